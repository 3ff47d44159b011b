/*
 * When the scheduler starts a job, this service passes its parameters to a Handler. The Handler
 * posts a "long time no charge" notification that opens MainActivity, wakes the screen briefly if
 * it is off, and then ends the job without rescheduling.
 */
package quarinor.com.box.quarinor.Tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;

public class JobSchedulerService extends JobService {
    private static final String TAG = "JobSchedulerService";

    /**
     * Built with no Looper, so messages run on the thread that creates the service; msg.obj
     * carries the JobParameters that jobFinished needs.
     */
    private Handler mJobHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.e(TAG, "handleMessage:" + msg);
            mNotification();
            jobFinished((JobParameters) msg.obj, false);//是否需要重新安排job
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true tells the scheduler the work goes on after this returns, until
        // jobFinished is called from the handler.
        mJobHandler.sendMessage(Message.obtain(mJobHandler, 1, params));
        Log.e(TAG, "onStartJob");
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Drops a still-pending message with what = 1 so no notification follows a stop; returning
        // false asks for no reschedule.
        mJobHandler.removeMessages(1);
        Log.e(TAG, "onStopJob");
        return false;
    }


    private void mNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String msgTitle = getString(R.string.long_time_no_charge_title);
        String msgContent = getString(R.string.long_time_no_charge_content);
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(msgTitle)
                .setSmallIcon(R.mipmap.ic_ibc_logo)
                .setContentText(msgContent)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pi).build();
        notification.defaults = Notification.DEFAULT_SOUND;
        // The fixed id 1 means each run replaces the earlier notification instead of adding
        // another.
        manager.notify(1, notification);


        PowerManager mPowerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        boolean isScreenOn = mPowerManager.isScreenOn();

        Log.e("screen on", "" + isScreenOn);

        // Both locks are taken with a 2000 ms timeout, so they release themselves without an
        // explicit release call.
        if (!isScreenOn) {
            //组合多个标志位，最后的是调试用的Tag
            PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            //点亮屏幕
            mWakeLock.acquire(2000L);
            final PowerManager.WakeLock cpuWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            //保持CPU运行
            cpuWakeLock.acquire(2000L);

        }
    }
}
