package voicerecording.livehearing.hearingamplifier.bb;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Scheduled worker with no inputs. doWork only writes a log line and returns Result.success().
 */
public final class MyWorker extends Worker {
    public static final Companion companion = new Companion(null);
    private static final String TAG = "MyWorker";

    public MyWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override // androidx.work.Worker
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }

    /**
     * Holds no members. The constructor argument is ignored.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
