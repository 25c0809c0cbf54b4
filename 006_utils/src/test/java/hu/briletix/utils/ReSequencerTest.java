/*
 * Tests ReSequencer, which lets tasks pass a named wait point in ascending index order. Each task
 * blocks in waitFor until every lower index has called ready or been aborted. Aborting an index
 * lets the later ones pass without it. Clearing the resequencer wakes any blocked waiter with a
 * ResequencerException.
 */
package hu.briletix.utils;

import hu.briletix.utils.concurrent.resequencer.ReSequencer;
import hu.briletix.utils.concurrent.resequencer.ResequencerException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class ReSequencerTest {

    @Test
    public void tasksPassInAscendingOrderAndAnAbortedIndexIsSkipped() throws Exception {
        ReSequencer reSequencer = new ReSequencer();
        List<Integer> passed = Collections.synchronizedList(new ArrayList<>());
        ExecutorService executor = Executors.newFixedThreadPool(4);
        // Index 0 sleeps 60 ms and index 11 only 5 ms, so tasks arrive in roughly reverse order.
        int count = 12;
        for (int i = 0; i < count; i++) {
            final int index = i;
            executor.submit(() -> {
                try {
                    // later tasks are ready first, so the wait point must hold them back
                    Thread.sleep((count - index) * 5L);
                    if (index == 5) {
                        // fails before reaching the wait point, which does not exist yet for it
                        reSequencer.abort(index);
                        return null;
                    }
                    // Every task fetches the wait point by the same name, so they all share one
                    // ordering.
                    ReSequencer.WaitPoint wp = reSequencer.getWaitPoint("wp");
                    wp.waitFor(index);
                    try {
                        passed.add(index);
                    } finally {
                        // Calling ready in finally releases the next index even if the add throws;
                        // a missed ready would leave every later task blocked.
                        wp.ready(index);
                    }
                } catch (ResequencerException | InterruptedException ex) {
                    // Any failure is recorded as -1 so that it breaks the list comparison below.
                    passed.add(-1);
                }
                return null;
            });
        }
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        // Index 5 is absent, no -1 appears, and the rest keep ascending order despite their
        // reverse arrival.
        assertEquals(List.of(0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11), passed);
    }

    @Test
    public void clearWakesAWaitingTaskWithAnException() throws Exception {
        ReSequencer reSequencer = new ReSequencer();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> waiting = executor.submit(() -> {
            reSequencer.getWaitPoint("wp").waitFor(1);
            return null;
        });
        // The pause lets the task reach waitFor(1), where it stays blocked because index 0 never
        // arrives.
        Thread.sleep(200);
        reSequencer.clear();
        // Future.get wraps the task's exception, so the ResequencerException is checked as the
        // cause; the timeout keeps a still-blocked task from hanging the test.
        Exception ex = assertThrows(Exception.class, () -> waiting.get(5, TimeUnit.SECONDS));
        assertInstanceOf(ResequencerException.class, ex.getCause());
        executor.shutdown();
    }
}
