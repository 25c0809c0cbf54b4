/*
 * Feeds queued PostScript files, one after another, into the write end of a pipe on its own
 * thread. Producers call addToQueue and close, which change the queue and the closed flag under
 * this object's lock and wake the thread with notify. run holds that same lock for its whole loop
 * and releases it only inside wait. Each readable file is written whole and then deleted, so all
 * files form one continuous stream, and the pipe is closed only after close was called and the
 * queue is empty.
 */
package hu.briletix.pdfterminator.print.stream;

import hu.briletix.pdfterminator.application.Application;

import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class WriteTask implements Runnable {
    private static final Logger logger = Logger.getLogger(WriteTask.class.getName());
    private final PipedOutputStream pipedOutputStream;
    /**
     * Raw list of File objects kept in FIFO order; it is touched only while holding this object's
     * lock.
     */
    private final LinkedList fileQueue;
    /**
     * Set once by close and never reset; it is read only under the lock.
     */
    private boolean isClosed;

    private final Thread thread;

    public final Thread getThread() {
        return thread;
    }

    public final Object started = new Object();

    WriteTask(PipedOutputStream pos) throws InterruptedException {
        pipedOutputStream = pos;
        fileQueue = new LinkedList();
        isClosed = false;

        logger.trace("Starting write-print-stream thread.");
        thread = new Thread(this, "write-print-stream");

    }

    /**
     * Because run keeps the lock while it writes a file into the pipe, this call waits until that
     * write finishes, which can take as long as the reader needs to consume the data.
     */
    public void addToQueue(File psFile) throws InterruptedException {
        synchronized (this) {
            logger.trace("Adding file to queue.");
            logger.debug(String.format("Adding document PS file to print-stream queue: %s", psFile.toString()));
            fileQueue.add(psFile);
            notify();
        }
    }

    public void close() throws InterruptedException {
        synchronized (this) {
            isClosed = true;
            notify();
        }
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                while (true) {
                    if (!fileQueue.isEmpty()) {
                        File psFile = (File) fileQueue.removeFirst();
                        logger.debug(String.format("Writing document PS file to print-stream: %s", psFile.toString()));
                        if (psFile.exists() && psFile.canRead()) {
                            // The file is loaded into memory in full, and the write blocks while
                            // the pipe's buffer is full until the read thread consumes data.
                            pipedOutputStream.write(Files.readAllBytes(psFile.toPath()));
                            Application.deleteFile(psFile);
                            // keep draining the queue without waiting
                            continue;
                        } else {
                            // An unreadable file is skipped and dropped from the queue, and the
                            // rest of the queue is drained without waiting.
                            logger.error(String.format("%s nem létezik vagy nem olvasható", psFile.getAbsolutePath()));
                            continue;
                        }
                    }

                    if (!isClosed) {
                        wait();
                    }

                    // Reached after a wake-up, and on close with an empty queue; a wake-up that
                    // brought a new file, even together with the close, loops back to drain it.
                    if (isClosed && fileQueue.isEmpty()) {
                        // Closing the pipe is what lets the reading side reach end of stream and
                        // finish the print job.
                        pipedOutputStream.close();
                        logger.debug("Exits.");
                        break;
                    }

                }
            }
        } catch (InterruptedException | IOException ex) {
            logger.error(ex, ex);
        }
    }
}
