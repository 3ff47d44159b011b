/*
 * Wraps one lazily created progress dialog. While that dialog shows, it resends a BLE command
 * every three seconds through the shared controller, and the loop stops at the first run that
 * finds the dialog closed.
 */
package quarinor.com.box.quarinor.Tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.ChargerCommands;

import quarinor.com.box.quarinor.R;

public class LoadingShow {
    private Dialog dialog;
    private Context context;

    private Handler handler = new Handler();//Asynchronous delay mechanism
    private Runnable runnable;

    public LoadingShow(Context context) {
        this.context = context;
    }

    public void show(){
        // The first call creates and shows the dialog; later calls reuse the same instance and
        // only show it again if hidden.
        if (dialog==null){
            dialog = ProgressDialog.show(context,context.getString(R.string.plz_wait),context.getString(R.string.plz_wait));
        }else if (!dialog.isShowing()){
            dialog.show();
        }
    }

    public void close(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public boolean isShowCheck(){
        if (dialog == null){
            return false;
        }
        return dialog.isShowing();

    }

    public void CmdCheck(final ChargerCommands.Commands cmd, final ChargerCommands.Actions action, final int modelId, final byte[] bytes){

        // Each run calls CmdCheck again, which replaces this field and posts a fresh runnable, so
        // the field always holds the one pending post that cancelPostDelay removes.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (isShowCheck()){
                    sentCmdCheck(cmd,action,modelId,bytes);
                    CmdCheck(cmd,action,modelId,bytes);
                }else {
                    handler.removeCallbacks(runnable);
                }
            }
        };
        // The first resend comes 3000 ms after the call, not at once.
        handler.postDelayed(runnable, 3000);
    }

    public void cancelPostDelay(){
        handler.removeCallbacks(runnable);
    }

    public void sentCmdCheck(ChargerCommands.Commands command, ChargerCommands.Actions action, int modelId, byte[] bytes){
        try {
            // Failures are only printed, so the repeat loop goes on while the dialog shows.
            BleControlCallback.mController.Send(command, action, modelId,bytes);
        } catch (BleControllerException e) {
            e.printStackTrace();
        }
    }

}
