/*
 * Checks that the application start enqueues unique work named "MyWorker" and that the worker
 * actually runs. The first check reads the WorkManager that the normal app start set up. Then a
 * test WorkManager with a synchronous executor replaces it, and onCreate is called again so the
 * work is enqueued on that instance. The test driver releases the work, which runs on the calling
 * thread, and the test looks for its log line.
 */
package voicerecording.livehearing.hearingamplifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import voicerecording.livehearing.hearingamplifier.bb.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class WorkerTest {
    @Test
    public void theAppStartSchedulesMyWorkerWhichRuns() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // get() blocks on the returned future until WorkManager's database answers.
        List<WorkInfo> scheduled = WorkManager.getInstance(app).getWorkInfosForUniqueWork("MyWorker").get();
        assertEquals(1, scheduled.size());
        // WorkManager tags each request with its worker's class name.
        assertTrue(scheduled.get(0).getTags().contains("voicerecording.livehearing.hearingamplifier.bb.MyWorker"));

        // The same start, now on WorkManager's test driver, which runs the work when it is due.
        Context context = app;
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Re-running onCreate enqueues on the test instance; if nothing is enqueued, get(0) below
        // throws IndexOutOfBoundsException.
        app.onCreate();
        WorkInfo work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("MyWorker").get().get(0);
        // Marks this periodic work's interval as elapsed, so the synchronous executor runs the
        // worker before this call returns.
        WorkManagerTestInitHelper.getTestDriver(context).setPeriodDelayMet(work.getId());

        // ShadowLog captured the worker's Log output; the message must match exactly.
        assertTrue(ShadowLog.getLogsForTag("MyWorker").stream()
                .anyMatch(log -> log.msg.equals("Performing long running task in scheduled job")));
    }
}
