package de.zalronix.contexmonitoring.tools;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread safe Singleton. Supports best-effort-clipping of Runnables into the JFX thread. At most 5 runners are
 * scheduled on the JFX thread at a time; further Runnables are queued and executed by the runners already scheduled.
 */
public final class JFXQueueClipper {

    private static final JFXQueueClipper instance = new JFXQueueClipper();

    private final AtomicInteger fxRunnableCount = new AtomicInteger();

    private class FXRunnable implements Runnable {

        @Override
        public void run() {
            // The decrement comes before draining, so a push that lands after the last poll sees a
            // free slot and schedules a new runner. No Runnable is left in the queue.
            fxRunnableCount.decrementAndGet();

            Runnable runnable;
            while ((runnable = queue.poll()) != null) {
                try {
                    runnable.run();
                } catch (final Exception e) {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }
        }

    }

    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    private static final Logger logger = LoggerFactory.getLogger(JFXQueueClipper.class);

    private JFXQueueClipper() {
    }

    public static JFXQueueClipper getInstance() {
        return instance;
    }

    /**
     * Queue the runnable and schedule a runner on the JFX thread if the number of scheduled runners is less than 5.
     * Otherwise, the runnable is executed by one of the runners already scheduled.
     */
    public void push(final Runnable runnable) {
        // Queued first, so that a runner already scheduled can pick it up.
        queue.add(runnable);

        for (;;) {
            final int oldValue = fxRunnableCount.get();

            if (oldValue >= 5) {
                break;
            }

            // On contention the count is read again and the CAS retried.
            if (fxRunnableCount.compareAndSet(oldValue, oldValue + 1)) {
                Platform.runLater(new FXRunnable());
                break;
            }
        }
    }
}
