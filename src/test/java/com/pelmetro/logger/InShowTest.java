/*
 * Tests InShow's log pipeline. A logger writes into files under the app's "log" directory, and
 * callAsynchronousTask starts timed work that removes old rotated ".1" files past a count limit
 * and rotates the live file. That work also transmits rotated files, posting ERROR lines to the
 * critical URL and the rest to the non-critical URL, and deletes a file once it is sent.
 * StubServers records the posted bodies per path. InShow's settings are static and shared across
 * tests, so setUp sets them all again, and tests clear the private asyncTaskStarted flag by
 * reflection before starting the task.
 */
package com.pelmetro.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelmetro.testing.Await;
import com.valravel.us.inplay.stubs.StubServers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InShowTest {

    /**
     * These are path suffixes under the stub portal; received() looks bodies up by them.
     */
    private static final String ERRORS = "ajax/saveMobileErrorLogs.do";
    private static final String INFOS = "ajax/saveMobileInfoLogs.do";

    private Logger logger;
    private File dir;

    @Before
    public void setUp() {
        StubServers.start();
        Context app = RuntimeEnvironment.getApplication();
        logger = InShow.getLogger(app, InShowTest.class);
        InShow.setUseFileAppender(true);
        InShow.setRootLevel(Level.INFO);
        InShow.setLogTransferSwitch(true);
        // ERROR lines go to the critical destination; other levels go to the non-critical one.
        InShow.setDestinationCriticalApi(StubServers.BASE + "portal/" + ERRORS);
        InShow.setDestinationNonCriticalApi(StubServers.BASE + "portal/" + INFOS);
        dir = new File(app.getFilesDir(), "log");
    }

    /**
     * This is true if any body recorded for the suffix contains the text.
     */
    private static boolean received(String suffix, String text) {
        for (String body : StubServers.received(suffix)) {
            if (body.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only an exact message under the "LogTransmissionTask:" tag counts.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogTransmissionTask:")) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** As MainActivity starts it: clean-up, then the live file rotated and sent, split by level. */
    @Test
    public void logFileIsCleanedRotatedAndSentToTheCollector() throws Exception {
        final File stale = new File(dir, "stale.txt.1");
        // A last-modified time of 1000 ms after the epoch makes this file older than any other.
        // With a limit of 1 it is the one the clean-up removes.
        assertTrue(stale.createNewFile() && stale.setLastModified(1000));
        InShow.setLogFileAmountLimitation(1);
        InShow.setRotationInterval(5000);
        // StubServers keeps bodies from earlier runs, so a nanoTime mark ties each match to this
        // test.
        final String mark = "run " + System.nanoTime();
        logger.info("player opened " + mark);
        logger.error("licence refused " + mark);

        // A timer of another test class in this sandbox must not stand for this one.
        Field started = InShow.class.getDeclaredField("asyncTaskStarted");
        started.setAccessible(true);
        started.set(null, false);
        InShow.callAsynchronousTask();

        Await.until(() -> !stale.exists(), 5000);
        Await.until(() -> received(ERRORS, "licence refused " + mark) && received(INFOS, "player opened " + mark), 20000);
        // Each line must reach only the endpoint for its level.
        assertFalse(received(ERRORS, "player opened " + mark));
        assertFalse(received(INFOS, "licence refused " + mark));
        // No ".1" file remains once everything has been sent.
        Await.until(() -> dir.list((d, name) -> name.endsWith(".1")).length == 0, 5000);
    }

    /** The files counted at the limit can all be sent and gone before the clean-up removes one. */
    @Test
    public void cleanupAfterTheTransmissionSentEveryFile() throws Exception {
        File rotated = new File(dir, "2020-01-01 10:00:00.txt.1");
        // The file holds a single ERROR line in the rotated-file form, so it has only critical
        // content.
        Files.write(rotated.toPath(), ("2020-01-01 10:00:00.000 ERROR  [UserId] u sent " + System.nanoTime() + "\n").getBytes("UTF-8"));
        InShow.setLogFileAmountLimitation(1);
        // The executor runs tasks inline, so the transmission finishes inside callAsynchronousTask
        // and the file is already gone when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Field started = InShow.class.getDeclaredField("asyncTaskStarted");
        started.setAccessible(true);
        started.set(null, false);
        InShow.callAsynchronousTask();

        assertFalse(rotated.exists());
        // This runs what the task posted to the main looper, so it does not run during a later
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileStaysWhileTransferIsOffOrTheCollectorRefuses() throws Exception {
        final File rotated = new File(dir, "2020-01-01 10:00:00.txt.1");
        String mark = "crash " + System.nanoTime();
        Files.write(rotated.toPath(), ("2020-01-01 10:00:00.000 ERROR  [UserId] u " + mark + "\n").getBytes("UTF-8"));

        InShow.setLogTransferSwitch(false);
        InShow.invokeTransmissionTask();
        Await.until(() -> logged(" LogTransmissionTask Not Completed..."), 5000);
        // With transfer off, the task reports Not Completed and leaves the file in place.
        assertTrue(rotated.exists());

        InShow.setLogTransferSwitch(true);
        // The licence endpoint answers a POST with a 4xx status, as HttpUtilsTest checks. The task
        // still logs Completed, yet the file is kept.
        InShow.setDestinationCriticalApi(StubServers.BASE + "license/widevine");
        InShow.invokeTransmissionTask();
        Await.until(() -> logged(" LogTransmissionTask Completed..."), 5000);
        assertTrue(rotated.exists());

        // Only critical lines: the empty non-critical part counts as sent without a request.
        InShow.setDestinationCriticalApi(StubServers.BASE + "portal/" + ERRORS);
        InShow.invokeTransmissionTask();
        // The file goes only once the critical post succeeds.
        Await.until(() -> !rotated.exists(), 5000);
        assertTrue(received(ERRORS, mark));
        assertFalse(received(INFOS, mark));
    }
}
