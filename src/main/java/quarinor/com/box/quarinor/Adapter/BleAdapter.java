/*
 * RecyclerView adapter that lists Bluetooth devices by name and connects to the one the user taps.
 * A tap records the device's name and address in static fields of BleControlCallback and asks the
 * shared controller there to connect. It then triggers a static view on BleSelect_Fragment and
 * redraws the list. The device list is held by reference, so changes the caller makes to it show
 * up after the next notify call.
 */
package quarinor.com.box.quarinor.Adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetro.blecharger.BleControllerInterface;

import quarinor.com.box.quarinor.Fragments.BleSelect_Fragment;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Tools.BleControlCallback;

import java.util.ArrayList;

public class BleAdapter extends RecyclerView.Adapter<BleAdapter.ViewHolder> {
    private FragmentManager fragmentManager;
    private Context context;
    private String select;
    private static BleControllerInterface mInterface;
    private ArrayList<BluetoothDevice> bleList;

    public BleAdapter(FragmentManager fragmentManager, Context context, ArrayList<BluetoothDevice> bleList) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.bleList = bleList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_ble, parent, false);
        ViewHolder holder = new ViewHolder(itemView);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        holder.textView.setText(bleList.get(position).getName());


        // The listener captures the position from bind time, so it stays correct only while the
        // list is not reordered without a rebind.
        holder.R_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                select = bleList.get(position).getAddress();
                Log.e("click", "" + bleList.get(position).getName());
                Log.e("click", "" + bleList.get(position));


                // Marks the tapped row grey; onBindViewHolder never sets the background, so the
                // colour stays on that view when it is rebound.
                holder.R_list.setBackgroundColor(context.getResources().getColor(R.color.color_878787));

                // Drops any current connection before starting the new one, so the controller is
                // never asked to connect while an old link is still open.
                if (BleControlCallback.mController != null) {
                    Log.e("click", "SSSSSS  BleControlCallback.mController != null");
                    BleControlCallback.mController.DisconnectToDevice();
                }


                // Stores the chosen device's name and address in shared static fields, where other
                // code reads them, before the connect call uses them.
                BleControlCallback.Connect_Ble_Name = bleList.get(position).getName();
                BleControlCallback.Connect_Ble_Address = bleList.get(position).getAddress();
                BleControlCallback.mController.connect(BleControlCallback.Connect_Ble_Name, BleControlCallback.Connect_Ble_Address);
                // Fires the click handler of a static view on BleSelect_Fragment, so that view
                // must already be created when a row is tapped.
                BleSelect_Fragment.dialog_show.performClick();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return bleList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout R_list;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            R_list = (RelativeLayout) itemView.findViewById(R.id.R_list);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
