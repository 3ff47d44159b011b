/*
 * Logs each broadcast received; the "Data" extra is read, but its value is discarded.
 */
package quarinor.com.box.quarinor.Tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MyBroadcastReceiver", "MyBroadcastReceiver Get");
        intent.getStringExtra("Data");
    }
}
