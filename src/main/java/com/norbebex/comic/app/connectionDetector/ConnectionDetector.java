/*
 * Checks whether the device has a network connection and offers a dialog that sends the user to
 * the Wi-Fi settings. isConnectingToInternet reads the connection state through
 * ConnectivityManager, and showAlertDialog builds its dialog through the application's shared
 * dialog helper.
 */
package com.norbebex.comic.app.connectionDetector;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;

import com.norbebex.comic.app.R;
import com.norbebex.comic.app.util.PutetApplication;

public class ConnectionDetector {

    private Context _context;

    public ConnectionDetector(Context context){
        this._context = context;
    }

    /**
     * Returns true as soon as one network reports CONNECTED; this says nothing about whether the
     * internet can actually be reached through it.
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or a null network list both count as offline and fall
        // through to false.
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                boolean isConnected = false;
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                    {
                        isConnected = true;
                    }
                }
                return isConnected;
            }
        }
        return false;
    }

    public void showAlertDialog(final Context context) {

        // The helper's layout must provide btn_ok and btn_exit, since both are looked up by id
        // below.
        final Dialog dialog = PutetApplication.getInstance().showDialogWithButtons(context, "No Internet Connection", context.getResources().getString(R.string.go_to_setting), R.drawable.error);
        Button ok = dialog.findViewById(R.id.btn_ok);
        ok.setText(context.getResources().getString(R.string.confirm_go_to_setting));
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi picker, then dismisses the dialog so it is gone when the
                // user returns.
                context.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                dialog.dismiss();
            }
        });

        Button exit = dialog.findViewById(R.id.btn_exit);
        // The exit button only closes the dialog; it does not leave the app.
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }
}
