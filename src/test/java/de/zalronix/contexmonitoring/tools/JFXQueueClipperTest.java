/*
 * Checks that the shared JFXQueueClipper instance runs pushed runnables on the JavaFX application
 * thread and in the order they were pushed. It pushes 200 indexed runnables and then a latch
 * countdown, and it waits for the latch before comparing.
 */
package de.zalronix.contexmonitoring.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import org.junit.jupiter.api.Test;

class JFXQueueClipperTest {

    @Test
    void pushRunsEveryRunnableOnTheFxThreadInPushOrder() throws Exception {
        new JFXPanel(); // starts the JavaFX toolkit, as every panel does
        // Plain ArrayLists are enough here: only the JavaFX thread writes to them, and the await
        // on the latch orders those writes before the reads below.
        final List<Integer> ran = new ArrayList<Integer>();
        final List<Boolean> onFxThread = new ArrayList<Boolean>();
        final CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 200; i++) {
            final int index = i;
            JFXQueueClipper.getInstance().push(() -> {
                ran.add(index);
                onFxThread.add(Platform.isFxApplicationThread());
            });
        }
        // This is pushed last, so under the order being tested it runs only after all 200
        // runnables.
        JFXQueueClipper.getInstance().push(done::countDown);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<Integer> expected = new ArrayList<Integer>();
        for (int i = 0; i < 200; i++) {
            expected.add(i);
        }
        assertEquals(expected, ran);
        assertTrue(onFxThread.stream().allMatch(Boolean::booleanValue));
    }
}
