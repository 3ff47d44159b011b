/*
 * RecyclerView adapter over saved device profiles (ConfigEntity) that shows each profile's alias,
 * device name, translated battery info and connection status. Tapping a profile checks its MAC
 * format and copies all its fields into static fields of BleControlCallback. It then saves the
 * battery info to shared preferences under MAC-based keys, connects, and stamps the profile's
 * update time in the database. A malformed MAC, or a tap on the close icon, opens a confirm
 * dialog. Confirming deletes the row from the database and from the list, then broadcasts a local
 * "delete" command.
 */
package quarinor.com.box.quarinor.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetro.blecharger.BleController;

import quarinor.com.box.quarinor.Fragments.ConfigFragment;
import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Repository.ConfigDatabase;
import quarinor.com.box.quarinor.Repository.ConfigEntity;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.ChangeLanguage;
import quarinor.com.box.quarinor.Tools.Shared;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ConfigAdapter extends RecyclerView.Adapter<ConfigAdapter.ViewHolder> {
    private FragmentManager fragmentManager;
    private Context context;
    private String select;
    /**
     * Held by reference and changed in place on delete, so the caller's list shrinks too.
     */
    private List<ConfigEntity> cfgList;
    /**
     * Address compared against each row's MAC to decide which row is shown as connected.
     */
    private String deviceAddress;
    private ChangeLanguage changeLanguage;

    public ConfigAdapter(FragmentManager fragmentManager, Context context, List<ConfigEntity> cfgList, String deviceAddress) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.cfgList = cfgList;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_config, parent, false);
        ViewHolder holder = new ViewHolder(itemView);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        changeLanguage = new ChangeLanguage(context);
        final ConfigEntity entity = cfgList.get(position);
        select = cfgList.get(position).getDeviceMac();
        holder.alias.setText(cfgList.get(position).getName());
        holder.bleName.setText(cfgList.get(position).getDeviceName());
        holder.batteryInfo.setText(changeLanguage.batterylanguageTrans(entity.getBatteryInfo(),entity.getBatteryInfoDetail()));

        // Key is the currently selected MAC plus "_id", so the saved id refers to the last
        // selected device, not necessarily this row's.
        long savedId = Shared.getSharedKeyLong(context, BleControlCallback.DeviceMac + "_id");
        // Shows "connected" only when all three hold: the row's MAC matches deviceAddress, the
        // saved id equals this row's id, and the controller reports a connection; otherwise the
        // status is blank.
        holder.status.setText(select.equals(deviceAddress) && savedId == cfgList.get(position).getId() && BleController.IsConnected ? context.getResources().getString(R.string.status_connected) : "");

        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-reads the entity at click time using the position captured at bind.
                final ConfigEntity mConfigEntity = cfgList.get(position);
                select = mConfigEntity.getDeviceMac();

                // Commons Lang split merges adjacent separators and drops empty tokens, so
                // "AA:BB:CC:DD:EE:FF" gives 6 parts, while "AA::BB" gives only 2 and is treated as
                // corrupt.
                String[] testSplit = StringUtils.split(select, ":");
                if (testSplit.length == 6) {

                    Log.e("click", mConfigEntity.getDeviceName());
                    Log.e("click", "" + mConfigEntity);

                    // Copies the whole profile into static fields that the rest of the app reads
                    // as the current device.
                    BleControlCallback.ConfigAlias = mConfigEntity.getName();
                    BleControlCallback.Connect_Ble_Name = mConfigEntity.getDeviceName();
                    BleControlCallback.Connect_Ble_Address = mConfigEntity.getDeviceMac();

                    BleControlCallback.DeviceName = mConfigEntity.getDeviceName();
                    BleControlCallback.DeviceMac = mConfigEntity.getDeviceMac();
                    BleControlCallback.DeviceTypeId = mConfigEntity.getDeviceTypeId();
                    BleControlCallback.SetBatteryInfo = mConfigEntity.getBatteryInfo();
                    BleControlCallback.SetBatteryInfo_Li = mConfigEntity.getBatteryInfo_Li();
                    BleControlCallback.SetBatteryInfoDetail = mConfigEntity.getBatteryInfoDetail();
                    BleControlCallback.OldState = mConfigEntity.getOldState();
                    Log.e("Adapter", String.format("%s %s", BleControlCallback.Connect_Ble_Name, BleControlCallback.Connect_Ble_Address));

                    BleControlCallback.StartCharging = mConfigEntity.isCharge();

                    // Keeps only the text before the first "、"; for example "A、B" gives "A". A
                    // string without that separator is kept whole.
                    BleControlCallback.Volt = StringUtils.split(BleControlCallback.SetBatteryInfo, "、")[0];

                    ConfigFragment.newId = mConfigEntity.getId();

                    // Each value is saved under the MAC plus its own suffix, so profiles for
                    // different devices do not overwrite one another.
                    String sharedKey;
                    sharedKey = BleControlCallback.DeviceMac + "_info";
                    Shared.saveSharedKey(context, sharedKey, BleControlCallback.SetBatteryInfo);
                    sharedKey = BleControlCallback.DeviceMac + "_info_li";
                    Shared.saveSharedKey(context, sharedKey, BleControlCallback.SetBatteryInfo_Li);
                    sharedKey = BleControlCallback.DeviceMac + "_info_detail";
                    Shared.saveSharedKey(context, sharedKey, BleControlCallback.SetBatteryInfoDetail);

                    BleControlCallback.mController.connect(BleControlCallback.Connect_Ble_Name, BleControlCallback.Connect_Ble_Address);
                    ConfigFragment.dialog_show.performClick();

                    // The update time is written through the DAO from inside the click handler,
                    // which runs on the UI thread.
                    mConfigEntity.setUpdated(System.currentTimeMillis());
                    ConfigDatabase.getInstance(context).getConfigDao().update(mConfigEntity);
                    // Rebinding all rows refreshes their status text after the selection changed.
                    notifyDataSetChanged();
                } else {
                    // Joins the corruption message and the delete prompt with a full-width comma.
                    String strMsg = context.getResources().getString(R.string.msg_profile_corruped) + "，" + context.getResources().getString(R.string.delete_setting);
                    confirmDelete(position, strMsg);
                }
            }
        });

        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cfgList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout info;
        public TextView alias;
        public ImageView close;
        public TextView bleName;
        public TextView batteryInfo;
        public TextView status;

        public ViewHolder(View itemView) {
            super(itemView);
            info = (LinearLayout) itemView.findViewById(R.id.L_Info);
            alias = (TextView) itemView.findViewById(R.id.Txt_alias);
            close = (ImageView) itemView.findViewById(R.id.ImageView_Close);
            bleName = (TextView) itemView.findViewById(R.id.TextView_BleName);
            batteryInfo = (TextView) itemView.findViewById(R.id.TextView_Battery_Setting);
            status = (TextView) itemView.findViewById(R.id.TextView_Status);
        }

        @Override
        public void onClick(View view) {

        }
    }

    // Broadcasts the command locally to registered receivers
    private static void sendNotification(String str) {
        // Receivers must register for the action "new-tasks" and read the "Cmd" extra.
        Intent intent = new Intent("new-tasks");
        intent.putExtra("Cmd", str);
        LocalBroadcastManager.getInstance(MainActivity.getContext()).sendBroadcast(intent);
    }

    /**
     * Builds an untitled, transparent dialog that asks before deleting the profile at the given
     * position; a null or blank message falls back to the default delete prompt.
     */
    private void confirmDelete(final int position, String strMsg) {
        final Dialog dialog_confirm = new Dialog(context);
        dialog_confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_confirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches do not close it, so the dialog ends only through its two buttons.
        dialog_confirm.setCanceledOnTouchOutside(false);
        dialog_confirm.setContentView(R.layout.dialog_info_2);
        TextView Txt_title = (TextView) dialog_confirm.findViewById(R.id.TextView_Title);
        TextView txt_content = (TextView) dialog_confirm.findViewById(R.id.TextView_Content);
        TextView btn_enter = (TextView) dialog_confirm.findViewById(R.id.Dialog_Enter);
        TextView btn_cancel = (TextView) dialog_confirm.findViewById(R.id.Dialog_cancel);
        Txt_title.setText(R.string.Alart);
        if(StringUtils.isBlank(strMsg)) strMsg = context.getResources().getString(R.string.delete_setting);
        txt_content.setText(strMsg);
        btn_enter.setText(R.string.sure);

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database row is deleted before the list entry, because cfgList.get(position)
                // must still find the entity.
                ConfigDatabase.getInstance(context).getConfigDao().delete(cfgList.get(position));
                cfgList.remove(position);
                notifyItemRemoved(position);
                // Rebinds every row from the removed position to the end so their listeners
                // capture new positions; for example, with 5 rows and position 1 removed, the old
                // rows 2 to 4 are rebound as rows 1 to 3.
                notifyItemRangeChanged(position, cfgList.size());
                dialog_confirm.dismiss();

                // Tells local listeners that a profile was deleted once the dialog has closed.
                sendNotification("delete");
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_confirm.dismiss();
            }
        });
        dialog_confirm.show();
    }

}
