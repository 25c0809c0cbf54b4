/*
 * Checks that a lock on one path can be taken again by the same LockFile object but is refused to
 * a second object for that path.
 */
package hu.briletix.utils;

import hu.briletix.utils.concurrent.lock.LockFile;
import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class LockFileTest {

    @Test
    public void aSecondLockOnTheSameFileIsRefused(@TempDir Path dir) throws Exception {
        // The appdata directory does not exist yet under the fresh temp dir, so the first lock
        // must succeed on a missing parent.
        File file = dir.resolve("appdata/application.lck").toFile();
        LockFile first = new LockFile(file);
        assertTrue(first.lock());
        assertTrue(first.lock());
        assertFalse(new LockFile(file).lock());
    }
}
