package hu.briletix.pdfterminator.print.stream;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The writer of a print stream, which copies the queued PostScript files into the printer job.
 */
class WriteTaskTest {

    @TempDir
    Path tmp;

    @Test
    void writesTheFilesQueuedRightBeforeTheClose() throws Exception {
        // A print job of one group: the file is queued and the stream closed at once.
        for (int i = 0; i < 200; i++) {
            // Repeated 200 times so that a race between queueing the file and closing the stream
            // has many chances to show. Each round uses its own file, pipe and writer.
            File ps = tmp.resolve("group" + i + ".ps").toFile();
            Files.writeString(ps.toPath(), "%!PS group " + i);
            PipedInputStream pis = new PipedInputStream();
            WriteTask writeTask = new WriteTask(new PipedOutputStream(pis));
            writeTask.getThread().start();

            writeTask.addToQueue(ps);
            writeTask.close();

            // readAllBytes returns only once the writer closes its end of the pipe. ISO-8859-1
            // maps each byte to one char, so the ASCII text compares exactly.
            assertEquals("%!PS group " + i, new String(pis.readAllBytes(), StandardCharsets.ISO_8859_1));
            // A queued file is deleted once it has been copied into the stream.
            assertFalse(ps.exists());
        }
    }

    @Test
    void aMissingFileDoesNotHoldUpTheFilesQueuedAfterIt() throws Exception {
        File ps = tmp.resolve("group.ps").toFile();
        Files.writeString(ps.toPath(), "%!PS group");
        PipedInputStream pis = new PipedInputStream();
        WriteTask writeTask = new WriteTask(new PipedOutputStream(pis));
        // Both files are queued before the thread starts, so the writer meets the missing file
        // first with the other one already waiting behind it.
        writeTask.addToQueue(tmp.resolve("missing.ps").toFile());
        writeTask.addToQueue(ps);
        writeTask.getThread().start();

        // Read before the close: the writer must not wait for it to write the queued file.
        assertEquals("%!PS group", assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new String(pis.readNBytes(10), StandardCharsets.ISO_8859_1)));
        // Closed only after the read, so the read cannot succeed just because the close flushed
        // the queue.
        writeTask.close();
    }
}
