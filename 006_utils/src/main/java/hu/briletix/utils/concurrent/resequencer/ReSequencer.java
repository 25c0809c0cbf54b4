package hu.briletix.utils.concurrent.resequencer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lets parallel tasks pass named wait points one by one, in ascending task index order starting at 0.
 * Everything outside the wait points runs in parallel.
 */
public class ReSequencer {
	private final Map<String, WaitPoint> waitPoints = new HashMap<>();
	private final Set<Integer> aborted = new HashSet<>();
	/**
	 * Counts clear() calls; a waiter that sees the number change knows its wait point is gone.
	 */
	private int generation = 0;

	public ReSequencer() {
	}

	/**
	 * @return the wait point of this name, created at the first call
	 */
	public synchronized WaitPoint getWaitPoint(String name) {
		return waitPoints.computeIfAbsent(name, n -> new WaitPoint(n));
	}

	/**
	 * A failed task: its index counts as passed on every wait point it has not passed yet, also on those created later.
	 */
	public synchronized void abort(int index) throws ResequencerException {
		// Kept so that wait points created later also skip this index in advance().
		aborted.add(index);
		for (WaitPoint wp : waitPoints.values()) {
			wp.passed(index);
		}
		notifyAll();
	}

	/**
	 * Drops every wait point and aborted index; a task still waiting gets a ResequencerException.
	 */
	public synchronized void clear() {
		waitPoints.clear();
		aborted.clear();
		generation++;
		notifyAll();
	}

	public class WaitPoint {
		private final String name;
		private int next = 0;
		private final Set<Integer> passedAhead = new HashSet<>();

		private WaitPoint(String name) {
			this.name = name;
		}

		/** Called with the ReSequencer's monitor held. */
		private void passed(int index) {
			// An index below next is already counted and is not stored again.
			if (index >= next) {
				passedAhead.add(index);
			}
			advance();
		}

		/** Moves past the indices that have passed ahead or were aborted. */
		private void advance() {
			// E.g. next 0, passedAhead {1, 2}: after abort(0), next becomes 3.
			while (passedAhead.remove(next) || aborted.contains(next)) {
				next++;
			}
		}

		/**
		 * Blocks until every lower index has passed this point or was aborted.
		 */
		public void waitFor(int index) throws ResequencerException, InterruptedException {
			synchronized (ReSequencer.this) {
				int myGeneration = generation;
				// Catches up with indices aborted before this wait point existed.
				advance();
				if (index < next) {
					throw new ResequencerException("Task " + index + " has already passed " + name);
				}
				// notifyAll wakes waiters of every wait point, so the condition is checked again
				// after each wake-up. Index == next returns at once, and ready must follow to let
				// index + 1 go on.
				while (next < index) {
					ReSequencer.this.wait();
					if (myGeneration != generation) {
						throw new ResequencerException("Wait point " + name + " was cleared");
					}
				}
			}
		}

		/**
		 * The task of this index has passed this point; the next index may go on.
		 */
		public void ready(int index) {
			synchronized (ReSequencer.this) {
				passed(index);
				ReSequencer.this.notifyAll();
			}
		}
	}
}
