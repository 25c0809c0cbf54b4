package hu.briletix.utils.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stream helpers.
 */
public final class StreamUtil {

	private StreamUtil() {
	}

	/**
	 * Copies the whole stream into a new temporary file, deleted when the JVM exits, and closes the stream.
	 */
	public static File stream2file(InputStream in) throws IOException {
		File tempFile = File.createTempFile("stream2file", ".tmp");
		// Registered before the copy, so the file is also removed at exit when copying fails.
		tempFile.deleteOnExit();
		try (InputStream input = in) {
			// REPLACE_EXISTING is needed because createTempFile has already made the empty file;
			// without it the copy throws.
			Files.copy(input, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return tempFile;
	}
}
