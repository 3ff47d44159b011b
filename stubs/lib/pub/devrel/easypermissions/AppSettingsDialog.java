// Small stand-in for the EasyPermissions library's AppSettingsDialog: a dialog whose button opens
// the app's system settings page, started for a result with request code 16061.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The Builder collects a title and rationale, and show opens an alert whose OK button starts the
 * app's settings page.
 */
public class AppSettingsDialog {

    private static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity mActivity;
    private final String mRationale;
    private final String mTitle;

    private AppSettingsDialog(Activity activity, String rationale, String title) {
        mActivity = activity;
        mRationale = rationale;
        mTitle = title;
    }

    public void show() {
        new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mRationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null));
                        mActivity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {

        private final Activity mActivity;
        private String mRationale;
        private String mTitle;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setRationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * An unset title or rationale is passed on as null, so the dialog shows none, unlike the
         * library, which fills in default text.
         */
        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity, mRationale, mTitle);
        }
    }
}
