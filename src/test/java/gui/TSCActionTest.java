/*
 * Tests TSCAction. actionPerformed runs its listener on the caller's thread, or on a thread named
 * WorkerThread once useThread has been called. An action given to doWhenDone runs after the
 * listener, even when the listener throws, and only after the first call. A timed enabler is
 * polled to set the enabled state. The tests share no state, and each waits on other threads by
 * polling with waitFor instead of joining them.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TSCActionTest {

    /**
     * Polls cond every 20 ms until it holds or ms have passed. It then evaluates cond once more,
     * so a condition that turns true right at the deadline still counts; with ms = 5000 that is
     * about 250 polls.
     */
    private static boolean waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return cond.getAsBoolean();
    }

    @Test
    void j15ActionRunsListenerDirectlyOrInWorkerThenFollowUpOnce() throws Exception {
        List<String> log = new Vector<String>();
        List<ActionEvent> events = new Vector<ActionEvent>();
        TSCAction direct = new TSCAction(e -> {
            events.add(e);
            log.add(Thread.currentThread().getName());
        }, "Direct", null, "d");
        // Although null is passed in, the listener gets an event whose source is the action and
        // whose ID is ACTION_PERFORMED, as the asserts below show.
        direct.actionPerformed(null);
        assertEquals(List.of(Thread.currentThread().getName()), log);
        assertSame(direct, events.get(0).getSource());
        assertEquals(ActionEvent.ACTION_PERFORMED, events.get(0).getID());

        log.clear();
        TSCAction threaded = new TSCAction(e -> log.add("main in " + Thread.currentThread().getName()), "T", null, "t");
        // From here on the listener runs on a thread named WorkerThread, as the log entries show.
        threaded.useThread(new Object());
        threaded.doWhenDone(new TSCAction(e -> log.add("done"), "Done", null, "d"));
        threaded.actionPerformed(null);
        // Two entries are expected: the listener's run, then the follow-up.
        assertTrue(waitFor(() -> log.size() == 2, 5000), log.toString());
        threaded.actionPerformed(null);
        assertTrue(waitFor(() -> log.size() == 3, 5000));
        // Gives a second follow-up time to show up; the exact list below proves the follow-up ran
        // only after the first call.
        Thread.sleep(200);
        assertEquals(List.of("main in WorkerThread", "done", "main in WorkerThread"), log);
    }

    @Test
    void failingListenerIsReportedAndFollowUpStillRuns() throws Exception {
        AtomicBoolean done = new AtomicBoolean(), shown = new AtomicBoolean();
        TSCAction failing = new TSCAction(e -> { throw new IllegalStateException("boom"); }, "F", null, "f");
        // In a worker thread, so the error box (shown unless headless) blocks that thread, not this one.
        failing.useThread(new Object());
        failing.doWhenDone(new TSCAction(e -> done.set(true), "Done", null, "d"));
        failing.actionPerformed(null);
        // Besides waiting for the follow-up, each poll looks for a showing dialog titled Error. It
        // records the dialog and disposes it on the event thread, so a worker blocked on the box
        // can go on to the follow-up.
        assertTrue(waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle())) {
                    shown.set(true);
                    SwingUtilities.invokeLater(w::dispose);
                }
            return done.get();
        }, 10000));
        // A headless run shows no dialog, so shown must then stay false.
        assertEquals(!GraphicsEnvironment.isHeadless(), shown.get());
    }

    @Test
    void timedEnablerFollowsItsCondition() throws Exception {
        AtomicBoolean open = new AtomicBoolean(true);
        TSCAction save = new TSCAction(e -> { }, "Save", null, "s");
        save.setEnabled(false);
        // The enabler is polled in the background, so the state follows open within 1.5 s in each
        // direction.
        save.setTimedEnabler(open::get);
        assertTrue(waitFor(save::isEnabled, 1500));
        open.set(false);
        assertTrue(waitFor(() -> !save.isEnabled(), 1500));

        // an action that gets its enabler while the others are polled is polled too
        CountDownLatch polling = new CountDownLatch(1), added = new CountDownLatch(1);
        // This enabler blocks inside a polling pass until later has been given its own enabler, so
        // that registration happens mid-poll.
        save.setTimedEnabler(() -> {
            polling.countDown();
            try {
                added.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) { }
            return false;
        });
        assertTrue(polling.await(5, TimeUnit.SECONDS));
        TSCAction later = new TSCAction(e -> { }, "Later", null, "l");
        later.setTimedEnabler(() -> false);
        added.countDown();
        // later can only turn disabled if the poller picked up the enabler that was added while it
        // was busy.
        assertTrue(waitFor(() -> !later.isEnabled(), 1500));
    }
}
