package voicerecording.livehearing.hearingamplifier.bb;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Scheduled worker with no inputs. doWork only writes a log line and returns Result.success().
 */
public final class MyWorker extends Worker {
    public static final Companion companion = new Companion();
    private static final String TAG = "MyWorker";

    public MyWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override // androidx.work.Worker
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        return ListenableWorker.Result.success();
    }

    /**
     * Holds no members.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
