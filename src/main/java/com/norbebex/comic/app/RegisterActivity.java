/*
 * Entry screen that registers a user by phone or forwards a returning user to FeedActivity. A
 * nonzero saved "User" id counts as a returning user; otherwise the register button checks
 * READ_PHONE_STATE, shows a phone-format info dialog, and its OK button starts the Account Kit
 * login through the application object. The login result comes back in onActivityResult, which
 * sends the access token and the Firebase token to createUser. On a 201 response the returned User
 * is saved to preferences, messaging topics are subscribed, and FeedActivity opens; errors are
 * shown in a dialog.
 */
package com.norbebex.comic.app;

import static android.Manifest.permission.READ_PHONE_STATE;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.accountkit.AccountKitLoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.connectionDetector.ConnectionDetector;
import com.norbebex.comic.app.model.Errors;
import com.norbebex.comic.app.model.User;
import com.norbebex.comic.app.util.PutetApplication;
import com.thuongnh.zprogresshud.ZProgressHUD;

import me.myatminsoe.mdetect.MDetect;
import me.myatminsoe.mdetect.Rabbit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends AppCompatActivity {
    private ZProgressHUD progressHUD;
    /**
     * Request code shared by requestPermissions and the check in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_CODE_GRANT = 44;
    ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLovinSdk.initializeSdk(this);
        SharedPreferences sharePref = getSharedPreferences("User", Context.MODE_PRIVATE);

        // A missing key reads as 0, so only a previously saved user skips registration. finish
        // does not return from onCreate, so the layout and listener setup below still run.
        if (sharePref.getInt("id", 0) != 0) {
            finish();
            Intent setupIntent = new Intent(getApplicationContext(), FeedActivity.class);
            startActivity(setupIntent);
        }
        setContentView(R.layout.activity_register);
        Button btnLogin = (Button) findViewById(R.id.btn_register);

        connectionDetector = new ConnectionDetector(this);

        // When MDetect reports a Unicode device, the label resource is converted with
        // Rabbit.zg2uni; otherwise it is shown as stored.
        if (MDetect.INSTANCE.isUnicode()) {
            btnLogin.setText(Rabbit.zg2uni(getString(R.string.register_phone)));
        } else {
            btnLogin.setText(getString(R.string.register_phone));

        }
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Starts the permission check, which leads to the info dialog once the permission
                // is granted.
                updatePhoneState();
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the login screen returns no intent; loginResult then stays null and
        // nothing below runs.
        AccountKitLoginResult loginResult = data == null ? null : data.getParcelableExtra("account_kit_log_in_result");
        if (requestCode == PutetApplication.APP_REQUEST_CODE && loginResult != null) { // confirm that this response matches your request
            // A login error only shows its message as a toast; no request is sent.
            if (loginResult.getError() != null) {
                String toastMessage = loginResult.getError().getErrorType().getMessage();
                Toast.makeText(RegisterActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
            } else if (loginResult.getAccessToken() != null) {
                String accessToken = loginResult.getAccessToken().getToken();
                // Kept in a field so both createUser callbacks can dismiss it.
                progressHUD = ZProgressHUD.getInstance(this);
                progressHUD.setSpinnerType(2);
                progressHUD.setMessage("Loading");
                progressHUD.show();
                String token;
                // getToken can return null before a Firebase token exists, so an empty string is
                // sent in its place.
                if (FirebaseInstanceId.getInstance().getToken() == null) {
                    token = "";
                } else {
                    token = FirebaseInstanceId.getInstance().getToken();
                }
                NetworkEngine.getInstance().createUser("YOUR_APP_ID", PutetApplication.getInstance().DeviceID(), "android", accessToken, token, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject serverData, final Response response) {
                        try {
                            // Only status 201 counts as a created user; any other success status
                            // just dismisses the HUD below.
                            if (response.getStatus() == 201) {
                                Gson gson = new Gson();
                                User user = gson.fromJson(serverData, User.class);
                                SharedPreferences sharedpreferences = getSharedPreferences("User", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putInt("id", user.getId());
                                editor.putString("name", user.getName());
                                editor.putString("dob", user.getDob());
                                editor.putString("city", user.getCity());
                                editor.putString("state", user.getState());
                                editor.putInt("points", user.getPoints());
                                editor.putString("phone", user.getPhone());
                                editor.putString("email", user.getEmail());
                                editor.putString("country", user.getCountry());
                                editor.putString("username", user.getUsername());
                                editor.putInt("downloads_count", user.getDownloads_count());
                                editor.putLong("created_at", user.getCreated_at().intValue());
                                editor.putLong("updated_at", user.getUpdated_at().intValue());
                                editor.putString("authentication_token", user.getAuthentication_token());
                                editor.putBoolean("isFbRegister", user.getFacebook_register());
                                editor.putString("facebookID", user.getFacebook_id());
                                editor.putBoolean("ispremium", user.getIs_premium());
                                editor.putBoolean("is_promo_on", user.getIs_promo_on());
                                editor.putString("promo_code", user.getPromo_code());
                                editor.putString("operator", user.getOperator());
                                editor.putBoolean("has_applied_promo", user.getHas_applied_promo());
                                editor.putInt("promo_days", user.getPromo_days());
                                // Besides the keys PromotionActivity also writes, registration
                                // stores total_diamonds.
                                editor.putInt("total_diamonds", user.getTotal_diamonds());

                                // expiry_date is written only when positive, so a non-positive
                                // value leaves any earlier stored value in place.
                                if(user.getExpiry_date() > 0){
                                    editor.putInt("expiry_date", user.getExpiry_date());
                                }

                                editor.apply();
                                Intent setupIntent = new Intent(getApplicationContext(), FeedActivity.class);
                                // Both boolean extras are set to true for FeedActivity.
                                setupIntent.putExtra("ISLOGIN", true);
                                setupIntent.putExtra("extra.FROM_ACTIVATE_SUCCESS", true);
                                startActivity(setupIntent);
                                // Subscribes to the "all" and "free" topics only after the user
                                // has been saved.
                                FirebaseMessaging.getInstance().subscribeToTopic("all");
                                FirebaseMessaging.getInstance().subscribeToTopic("free");
                                // Finishing removes this screen, so back from the feed does not
                                // return to registration.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after both the 201 path and a caught exception, so the HUD always
                        // closes on success callbacks.
                        progressHUD.dismiss();
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        if (error.getResponse() != null) {
                            Errors errors = null;
                            try {
                                // getBodyAs can throw on a body that does not parse; the exception
                                // is caught, errors stays null, and no dialog is shown.
                                errors = (Errors) error.getBodyAs(Errors.class);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            progressHUD.dismiss();
                            if (errors != null) {
                                showErrorDialog(errors.getError());
                            }
                        }
                        // Runs for every failure, including after the plain dismiss above when a
                        // response was present.
                        progressHUD.dismissWithFailure();
                    }
                });
            }
        }
    }

    public void showErrorDialog(String message) {
        PutetApplication.getInstance().showDialog(RegisterActivity.this, "Error Message", message, R.drawable.error);
    }

    public void showPhoneFormatInfoAlert() {
        // OK dismisses the dialog and calls callAccountKit with this activity; Exit only dismisses
        // it, so the user can tap register again.
        final Dialog dialog = PutetApplication.getInstance().showDialogWithButtons(this, "Information", getResources().getString(R.string.alert_phone_format_info), R.drawable.ic_info_outline);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PutetApplication.getInstance().callAccountKit(RegisterActivity.this);
            }
        });

        dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grants) {
        // A denial asks for the permission once more only while the system still shows its request;
        // the info dialog is reached only after the permission is granted.
        if (requestCode == PERMISSIONS_CODE_GRANT && grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
            showPhoneFormatInfoAlert();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PHONE_STATE)) {
            updatePhoneState();
        }
    }

    public void updatePhoneState() {
        // Without the permission, this requests it and the answer arrives in
        // onRequestPermissionsResult under PERMISSIONS_CODE_GRANT; with it, the info dialog
        // appears at once.
        if (ContextCompat.checkSelfPermission(this, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{READ_PHONE_STATE}, PERMISSIONS_CODE_GRANT);

        }
        else {
            showPhoneFormatInfoAlert();
        }
    }
}
