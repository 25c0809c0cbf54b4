package hu.briletix.utils.concurrent.lock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * An operating system lock on a file, so that only one instance of a program runs at a time.
 * The lock is released when the process ends, so a file left behind by a crash does not block the next start.
 */
public class LockFile {
	private final File file;
	private FileChannel channel;
	private FileLock lock;

	public LockFile(File file) {
		this.file = file;
	}

	/**
	 * @return true if this process holds the lock now, false if another holder has it
	 * @throws IOException if the file cannot be created or opened
	 */
	public synchronized boolean lock() throws IOException {
		// A repeated call by the holder returns true without opening the file again.
		if (lock != null && lock.isValid()) {
			return true;
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// The channel is kept open for as long as the lock is held, because closing it releases
		// the lock.
		channel = new RandomAccessFile(file, "rw").getChannel();
		try {
			// tryLock returns null when another process holds the lock. It throws when this JVM
			// already holds it, e.g. through a second LockFile on the same file.
			lock = channel.tryLock();
		} catch (OverlappingFileLockException ex) {
			lock = null;
		}
		if (lock == null) {
			// A failed attempt must not leave the file open.
			channel.close();
			channel = null;
			return false;
		}
		return true;
	}
}
