/*
 * Background job that shows an alert notification and wakes the screen if it is off. onStartJob
 * hands the job parameters to a Handler message, the Handler shows the notification and then calls
 * jobFinished, and onStopJob drops any message not yet handled.
 */
package quarinor.com.box.quarinor.Tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;

public class DisconnectNotification extends JobService {

    /**
     * Built without a Looper, so it runs on the thread that creates the service, where the job
     * callbacks also arrive; message what value 1 is the one onStopJob removes.
     */
    private Handler mJobHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage( Message msg ) {
            Log.e("DisconnectNotification","handleMessage:"+msg);
            mNotification();

            // Reporting completion with false means the job is not rescheduled.
            jobFinished( (JobParameters) msg.obj, false );
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters params) {
        mJobHandler.sendMessage( Message.obtain( mJobHandler, 1, params ) );
        Log.e("DisconnectNotification","onStartJob");
        // True tells the system the work continues after this method returns, until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        mJobHandler.removeMessages(1);
        Log.e("DisconnectNotification","onStopJob");
        // False asks the system not to reschedule the stopped job.
        return false;
    }

    private void mNotification (){

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String contentTitle = this.getString(R.string.Alart);
        String contentText  = this.getString(R.string.DisConnected);

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);


        Notification mNotify = new Notification.Builder(this)
                .setContentTitle(contentTitle)
                .setSmallIcon(R.mipmap.ic_ibc_logo)
                .setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent).build();
        mNotify.defaults = Notification.DEFAULT_SOUND;
        // Fixed id 1, so a later notification replaces the earlier one instead of stacking.
        mNotifyMgr.notify(1, mNotify);


        PowerManager pm = ( PowerManager ) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        Log.e("screen on", "" + isScreenOn);
        // Both wake locks are acquired with a 2000 ms timeout, so they release themselves;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on.
        if (isScreenOn == false)
        {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wl.acquire(2000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(2000);
        }


    }
}
