/*
 * Holds process-wide state reached through the static instance that onCreate sets: the map of
 * running or paused DownloadTasks, and a DownloadController and JobManager built lazily. Its other
 * members are helpers for activities: a centred toast about the missing connection, message
 * dialogs returned already shown so callers can wire their buttons, ad display, and requests for
 * storage permission and phone login. Diamond totals come from NetworkEngine callbacks, and
 * storeDiamonds writes them to the "User" preferences. Those preferences also supply the id and
 * token that the calls send. getInstance gives null until onCreate has run, so every helper that
 * goes through it depends on the application having been created.
 */
package com.norbebex.comic.app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norbebex.comic.app.R;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.path.android.jobqueue.JobManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.myatminsoe.mdetect.MDetect;
import me.myatminsoe.mdetect.Rabbit;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Application object: shared download state, the job queue, dialogs and the user's diamonds.
 */
public class PutetApplication extends Application {

    /**
     * Passed to startActivityForResult so the result handler can tell the login's answer apart
     * from other results.
     */
    public static final int APP_REQUEST_CODE = 99;

    /**
     * Transfers that are running or paused, keyed by item id.
     */
    public static Map<Integer, DownloadTask> DownloadingList = new ConcurrentHashMap<Integer, DownloadTask>();

    /**
     * Set once in onCreate and null before that.
     */
    private static PutetApplication instance;
    /**
     * Built on first use by the synchronized getters below, so reach it only through them.
     */
    private DownloadController downloadController;
    private JobManager jobManager;

    public static PutetApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Saved before anything else runs, so getInstance works for activities and for
        // DownloadTask's worker threads. ImageLoader must be initialised once before any view
        // loads images through it.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    @SuppressLint("InflateParams")
    public static void showCustomAlert(Activity activity) {
        // Inflated without a parent because the Toast hosts the view, which is why the lint check
        // is suppressed.
        View layout = activity.getLayoutInflater().inflate(R.layout.toast, null);
        TextView customToastText = layout.findViewById(R.id.customToastText);
        // The string resource goes through myanmarFontDetect, so it is converted when the device
        // renders Unicode.
        customToastText.setText(getInstance().myanmarFontDetect(R.string.alert_internet_connection_required));
        Toast toast = new Toast(activity);
        toast.setView(layout);
        // Both centre flags with zero offsets place the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * ANDROID_ID, or when the device has none a random id kept in the "Device" preferences.
     */
    public String DeviceID() {
        // ANDROID_ID can be null, and only in that case is the preference fallback used.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            SharedPreferences pref = getSharedPreferences("Device", Context.MODE_PRIVATE);
            id = pref.getString("device_id", null);
            // The id is generated once and then persisted, so later calls on the same install
            // return it. apply writes to disk asynchronously, but the in-memory preferences hold
            // the id at once.
            if (id == null) {
                id = UUID.randomUUID().toString();
                pref.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public int UserID() {
        // Gives 0 when no user is stored, the same default that increaseDiamonds and
        // refreshUserDiamond send as the id.
        return getSharedPreferences("User", Context.MODE_PRIVATE).getInt("id", 0);
    }

    /**
     * Message dialog with one button (btn_ok) that closes it.
     */
    public Dialog showDialog(Context context, String title, String message, int icon) {
        // Reuses the two-button dialog, which is already shown, and then hides btn_exit so that
        // one button is left.
        final Dialog dialog = showDialogWithButtons(context, title, message, icon);
        dialog.findViewById(R.id.btn_exit).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Shown message dialog; the caller wires btn_ok and btn_exit.
     */
    public Dialog showDialogWithButtons(Context context, String title, String message, int icon) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        ((ImageView) dialog.findViewById(R.id.img_icon)).setImageResource(icon);
        ((TextView) dialog.findViewById(R.id.txt_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.txt_dialog_message)).setText(message);
        // Shown before it returns, so the caller wires the buttons on a visible dialog.
        dialog.show();
        return dialog;
    }

    /**
     * Shown dialog; the caller wires img_freeDiamond and btn_exit.
     */
    public Dialog showNotEnoughDiamond(Activity activity, String title, String message) {
        // Built the same way as showDialogWithButtons but from its own layout, with no icon.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_not_enough_diamond);
        ((TextView) dialog.findViewById(R.id.txt_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.txt_dialog_message)).setText(message);
        dialog.show();
        return dialog;
    }

    /**
     * Shows the rewarded video when loaded, else the interstitial, and loads the next one. The
     * diamond view stops its animation while an ad is up; the activity restarts it on resume.
     */
    public void showAds(Activity activity, View view, Animation anim, RewardedVideoAd rewardedVideoAd, InterstitialAd interstitialAd) {
        // The rewarded video is checked first, and the interstitial is only the fallback.
        if (rewardedVideoAd.isLoaded()) {
            view.clearAnimation();
            rewardedVideoAd.show();
            // Starts loading the next rewarded ad right after show, so one may be ready for the
            // next tap. The unit id comes from resources.
            rewardedVideoAd.loadAd(activity.getString(R.string.reward_ads_unit_id), new AdRequest.Builder().build());
        } else if (interstitialAd.isLoaded()) {
            view.clearAnimation();
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            // Neither ad is loaded and nothing was shown, so the animation is restarted here and
            // not on resume.
            Toast.makeText(activity, "No ad is ready yet, please try again later.", Toast.LENGTH_SHORT).show();
            // When anim is null the view is left as it is.
            if (anim != null) {
                view.startAnimation(anim);
            }
        }
    }

    /**
     * Credits the diamonds of a watched ad; the server's new total is stored and shown in the
     * activity's txt_diamond_amt, if it has one.
     */
    public void increaseDiamonds(final Activity activity, String adsUnitId) {
        SharedPreferences pref = getSharedPreferences("User", Context.MODE_PRIVATE);
        // Sends the stored user id (0 if none) and token (null if none) with the ad unit id. The
        // answer arrives later in the callback.
        NetworkEngine.getInstance().increaseDiamonds("YOUR_API_KEY", pref.getInt("id", 0), pref.getString("authentication_token", null), adsUnitId, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject result, Response response) {
                // The view is updated only when storeDiamonds found a total, so getAsInt below
                // never meets a missing or null field.
                if (storeDiamonds(result)) {
                    TextView txtDiamondAmt = activity.findViewById(R.id.txt_diamond_amt);
                    // An activity without a diamond counter only gets the stored total.
                    if (txtDiamondAmt != null) {
                        txtDiamondAmt.setText(String.valueOf(result.get("total_diamonds").getAsInt()));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Fetches the user record and keeps only its diamond total. Nothing on screen changes.
     */
    public void refreshUserDiamond() {
        SharedPreferences pref = getSharedPreferences("User", Context.MODE_PRIVATE);
        NetworkEngine.getInstance().getUser(pref.getInt("id", 0), "YOUR_API_KEY", pref.getString("authentication_token", null), new Callback<JsonObject>() {
            @Override
            public void success(JsonObject result, Response response) {
                storeDiamonds(result);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Stores the reply's total_diamonds in the "User" preferences; false when it has none.
     */
    boolean storeDiamonds(JsonObject result) {
        // A missing reply, an absent field and a JSON null each count as no total. For example,
        // {"total_diamonds": null} returns false and leaves the stored value untouched.
        if (result == null || !result.has("total_diamonds") || result.get("total_diamonds").isJsonNull()) {
            return false;
        }
        getSharedPreferences("User", Context.MODE_PRIVATE).edit().putInt("total_diamonds", result.get("total_diamonds").getAsInt()).apply();
        return true;
    }

    public String myanmarFontDetect(int id) {
        // Resources are written in Zawgyi. On a device that renders Unicode they are converted,
        // and otherwise they are returned as written.
        if (MDetect.INSTANCE.isUnicode()) {
            return Rabbit.zg2uni(getString(id));
        }
        return getString(id);
    }

    /**
     * Synchronized because DownloadTask threads and the main thread both call it, and they must
     * share one controller.
     */
    public synchronized DownloadController downloadManager() {
        if (downloadController == null) {
            downloadController = new DownloadController(this);
        }
        return downloadController;
    }

    /**
     * Synchronized so that two first calls at the same time cannot create two queues.
     */
    public synchronized JobManager getJobManager() {
        if (jobManager == null) {
            jobManager = new JobManager(this);
        }
        return jobManager;
    }

    public boolean checkPermission(Activity activity) {
        // Checks only write access to external storage, which is where DownloadTask puts item
        // folders.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity) {
        // Uses request code 1. The answer arrives in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Starts the phone login; RegisterActivity.onActivityResult reads its result.
     */
    public void callAccountKit(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AccountKitActivity.class), APP_REQUEST_CODE);
    }
}
