/*
 * Checks for an available network and, when there is none, asks the user whether to open the
 * network settings. The dialog is shown without blocking, so netWorkStatus() returns false before
 * the user answers. Answering yes starts a settings screen and then finishes the activity.
 * Answering no cancels the dialog and calls the subclass hook doNoNet(). When a network is
 * available, no dialog appears and doNoNet() is not called.
 */
package cc.jalnevan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

public abstract class NetStatus {

    private Activity mActivity;

    public NetStatus(Activity activity) {
        this.mActivity = activity;
    }

    public boolean netWorkStatus() {
        boolean netStatus = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();
        if (connectivityManager.getActiveNetworkInfo() != null) {
            netStatus = connectivityManager.getActiveNetworkInfo().isAvailable();
        }

        // Every part of the dialog depends on netStatus being false, which covers both "no active
        // network" and "active network not available".
        if (!netStatus) {
            AlertDialog.Builder b = new AlertDialog.Builder(mActivity).setTitle("没有可用的网络")
                    .setMessage("是否对网络进行设置？");
            b.setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // before API 14 open the wireless settings screen directly
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // setAction below replaces this "/" action with VIEW, and setComponent
                        // aims the intent directly at the wireless settings screen of the settings
                        // app.
                        Intent mIntent = new Intent("/");
                        ComponentName comp = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        mIntent.setComponent(comp);
                        mIntent.setAction("android.intent.action.VIEW");
                        mActivity.startActivityForResult(mIntent, 0);
                    } else {
                        // From API 14 on, the general settings screen is opened through the public
                        // ACTION_SETTINGS intent.
                        mActivity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    }
                    // This runs after either branch, so the calling activity closes as soon as the
                    // settings screen is started.
                    mActivity.finish();
                }
            }).setNeutralButton("否", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    // Subclasses put their offline behaviour here; it only runs when the user
                    // declines the settings prompt.
                    doNoNet();
                }
            }).show();
        }

        return netStatus;
    }

    public abstract void doNoNet();

}
