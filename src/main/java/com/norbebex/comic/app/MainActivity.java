/*
 * Splash screen that waits about a second, then closes itself and opens RegisterActivity. In
 * parallel it asks Firebase for the instance id token and, if the device is online, posts the
 * token and the device id to the server. The token is written to the "User" preferences under
 * "firebase_token" only after that call succeeds; failures at either step are ignored.
 */
package com.norbebex.comic.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.connectionDetector.ConnectionDetector;
import com.norbebex.comic.app.util.PutetApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed token request ends here: nothing is sent or saved.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        String token = task.getResult().getToken();

                        ConnectionDetector connectionDetector = new ConnectionDetector(MainActivity.this.getApplicationContext());

                        // Registration is skipped when the device is offline, and this class does
                        // not try again later.
                        if (connectionDetector.isConnectingToInternet()){
                            NetworkEngine.getInstance().postRegisterNotification("YOUR_APP_KEY", PutetApplication.getInstance().DeviceID(), token, new Callback<JsonObject>() {
                                @Override
                                public void success(JsonObject s, Response response) {
                                    // Saving only in the success callback means a stored token
                                    // always belongs to a registration the server accepted.
                                    SharedPreferences sp = MainActivity.this.getSharedPreferences("User", MODE_PRIVATE);
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putString("firebase_token", token);
                                    ed.apply();
                                }

                                @Override
                                public void failure(RetrofitError error) { }
                            });
                        }
                    }
                });

        // Off the UI thread so the delay does not block rendering. The finally block navigates
        // even if the sleep is interrupted, unless this screen was destroyed meanwhile (backed
        // out of, or recreated with a splash of its own).
        Thread splash = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fixed one-second delay; any exception, including an interrupt, still falls
                    // through to the finally block.
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
                finally{
                    if (!MainActivity.this.isDestroyed()) {
                        MainActivity.this.finish();
                        startActivity(new Intent(MainActivity.this, RegisterActivity.class));
                    }
                }
            }
        });
        splash.start();
    }
}
