/*
 * Shows the user's feed in a grid, fetched over the network, saved through NewestItemController
 * and reloaded in full when the header or footer is pulled. Tapping an item whose download has
 * finished opens it in ContentDetailActivity or BookReaderActivity, while the adapter's grid click
 * listener runs a storage permission check and then the adapter's checkDiamond. Download progress,
 * completion and abort arrive as EventBus events and are written straight into the matching grid
 * cells, so categories, the adapter and grid positions must stay in step. The toolbar shows the
 * diamond total from the "User" preferences, and rewarded video and interstitial ads credit
 * diamonds. Each resume refetches the user record into those preferences and rebuilds the toolbar.
 */
package com.norbebex.comic.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.chartboost.sdk.Chartboost;
import com.costum.android.widget.PullToRefreshView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norbebex.comic.app.adapter.ItemListViewAdapter;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.connectionDetector.ConnectionDetector;
import com.norbebex.comic.app.custom.view.GridItemClickListener;
import com.norbebex.comic.app.custom.view.MyTextView;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.database.controller.NewestItemController;
import com.norbebex.comic.app.database.util.DatabaseManager;
import com.norbebex.comic.app.event.DownloadAbortedEvent;
import com.norbebex.comic.app.event.DownloadedEvent;
import com.norbebex.comic.app.event.DownloadingEvent;
import com.norbebex.comic.app.model.Item;
import com.norbebex.comic.app.model.User;
import com.norbebex.comic.app.util.PutetApplication;
import com.thuongnh.zprogresshud.ZProgressHUD;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Suppresses the lint warning for the static Activity field mActivity, which getData passes to the
 * adapter as both context and click callback.
 */
@SuppressLint("StaticFieldLeak")
public class FeedActivity extends AppCompatActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, RewardedVideoAdListener, ItemListViewAdapter.onItemClick {

    /**
     * Only read here, to build the preference key "N" + ContentType written after a feed load.
     */
    public static String ContentType;
    /**
     * Set to "newest" on every successful feed load and copied onto each item, so the newest-items
     * save that follows always runs.
     */
    public static String OrderMode;
    public PullToRefreshView mPullToRefreshView;
    private ItemListViewAdapter itemListViewAdapter;
    /**
     * Filter IDs kept as strings and parsed with Integer.valueOf for every fetched item, so each
     * must hold a decimal integer or the success callback throws NumberFormatException; all start
     * at "0".
     */
    public static String ArtistID = "0", GenreID = "0", CharacterID = "0", CategoryID = "0";
    /**
     * How many items may remain below the visible window before the bottom loading bar slides in;
     * the scroll listener shows a worked case.
     */
    protected final static int RUNNING_LOW_ON_DATA_THRESHOLD = 2;
    private GridView gridView;
    /**
     * Grid data shared by the adapter, the item click listener and the download event handlers,
     * with indexes matching grid positions. getData only appends to it, so the refresh handlers
     * clear it first.
     */
    private List<Item> categories = new ArrayList<>();
    private ConnectionDetector connectionDetector;
    private ZProgressHUD progressHUD;
    private SharedPreferences pref = null;
    private Animation diamondAnimation;
    private LinearLayout layout_progress_bar;
    /**
     * True while the bottom loading bar is shown, so the in and out animations start once per
     * change instead of on every scroll callback.
     */
    protected boolean showAnimation = false;
    protected boolean noMore = false;
    /**
     * Set when a feed request starts; the scroll listener shows the bottom bar only while it is
     * false.
     */
    private boolean isLoading;
    AdView bannerView;
    private ImageButton actionBarBack;
    private View actionGetFreeDiamondView;
    private TextView totalDiamond;
    private RewardedVideoAd mAd;
    private InterstitialAd mInterstitialAd;
    private static DownloadController downloadManager;
    /**
     * Static reference to the most recently created instance, assigned first thing in onCreate.
     */
    private static Activity mActivity;
    private Toolbar actionBar;
    private String authToken;
    private String interstitial_ads_unit_id, reward_ads_unit_id;

    public static final String isLogin = "ISLOGIN";
    private static DatabaseManager dbManager;
    private static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Static and written by the scroll listener; DownloadingEvent updates are dropped while it is
     * true so cells are not rewritten mid-scroll.
     */
    private static boolean isScrolling;

    /**
     * Starts MainContentActivity in a fresh task that clears this one, forwarding this activity's
     * EXTRA_FROM_ACTIVATE_SUCCESS flag (false when absent), then finishes.
     */
    private void gotoMainContentActivity() {
        Intent intent = new Intent(this, MainContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(MainContentActivity.EXTRA_FROM_ACTIVATE_SUCCESS, getIntent().getBooleanExtra(MainContentActivity.EXTRA_FROM_ACTIVATE_SUCCESS, false));
        startActivity(intent);
        finish();
    }


    /**
     * Resumes the banner and Chartboost, refreshes the stored user record, then rebuilds the
     * toolbar. setUpToolbar must run before startAnimation because it is what assigns
     * actionGetFreeDiamondView; it reads total_diamonds at once, before the asynchronous user
     * refresh has stored anything new.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerView != null)
            bannerView.resume();
        Chartboost.onResume(this);
        try {
            // authToken is read again here, as getData reads it only when a connection was found.
            // A token never stored throws the caught NullPointerException and skips the user
            // refresh, and a stored literal "null" skips it too.
            authToken = pref.getString("authentication_token", null);
            if (!authToken.equals("null")) {
                refreshData();
            }
        } catch (NullPointerException e) {
        }


        // Installs a new close listener on each resume, replacing the one set before.
        interstitialListener();
        setUpToolbar();
        actionGetFreeDiamondView.startAnimation(diamondAnimation);

    }

    /**
     * Fetches the user by the id and token stored in "User" (id defaults to 0) and copies points,
     * premium, subscription, promo and diamond fields back into the same file. The edits are saved
     * with apply, so they land asynchronously; a non-200 status or a failure leaves the stored
     * values as they were.
     */
    private void refreshData() {

        SharedPreferences sharedPref = this.getApplicationContext().getSharedPreferences("User", Context.MODE_PRIVATE);
        int id = sharedPref.getInt("id", 0);
        String authentication_token = sharedPref.getString("authentication_token", null);

        NetworkEngine.getInstance().getUser(id, "API_KEY_PLACEHOLDER", authentication_token, new retrofit.Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, retrofit.client.Response response) {

                // Any exception here is printed and swallowed; if it happens before apply, none of
                // the edits are saved.
                try {
                    if (response.getStatus() == 200) {
                        Gson gson = new Gson();
                        User user = gson.fromJson(jsonObject, User.class);
                        SharedPreferences.Editor editor = FeedActivity.this.getSharedPreferences("User", Context.MODE_PRIVATE).edit();
                        editor.putInt("points", user.getPoints());
                        editor.putBoolean("ispremium", user.getIs_premium());
                        editor.putInt("expiry_date", user.getExpiry_date());
                        editor.putBoolean("subscription_is_active", user.getSubscription_is_active());
                        editor.putBoolean("is_promo_on", user.getIs_promo_on());
                        editor.putString("promo_code", user.getPromo_code());
                        editor.putBoolean("has_applied_promo", user.getHas_applied_promo());
                        editor.putInt("promo_days", user.getPromo_days());
                        // These two puts repeat the ones above with the same values, so they
                        // change nothing.
                        editor.putBoolean("is_promo_on", user.getIs_promo_on());
                        editor.putString("promo_code", user.getPromo_code());
                        editor.putInt("total_diamonds", user.getTotal_diamonds());

                        editor.apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onPause() {
        if (bannerView != null)
            bannerView.pause();
        super.onPause();
        Chartboost.onPause(this);
    }

    /**
     * mActivity is set before anything else so the static reference exists when getData's callback
     * builds the adapter. Each ad is loaded once here: the rewarded video with this activity as
     * its listener, the interstitial whose listener is attached in onResume, and the banner. The
     * EventBus registration is undone in onDestroy, and on API 23 and up the permission check runs
     * before the first feed load and the grid click wiring.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_feed);


        interstitial_ads_unit_id = getResources().getString(R.string.interstitial_ads_unit_id);
        reward_ads_unit_id = getResources().getString(R.string.reward_ads_unit_id);

        MobileAds.initialize(this, getResources().getString(R.string.app_unit_id));

        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(this);
        mAd.loadAd(reward_ads_unit_id, new AdRequest.Builder().build());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitial_ads_unit_id);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        bannerView = findViewById(R.id.bannerView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);

        // All user state read here (token, id, diamonds) lives in the private "User" preferences
        // file, the same file the network callbacks write to.
        pref = this.getSharedPreferences("User", Context.MODE_PRIVATE);

        diamondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.diamond_animation);

        EventBus.getDefault().register(this);

        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        downloadManager = PutetApplication.getInstance().downloadManager();

        connectionDetector = new ConnectionDetector(this);
        gridView = findViewById(R.id.lst_article);
        mPullToRefreshView = findViewById(R.id.main_pull_refresh_view);
        layout_progress_bar = findViewById(R.id.layout_progress_bar);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Pauses image loading during both touch scrolls and flings, and passes every scroll event
        // on to scrollListener below.
        gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, scrollListener));
        progressHUD = ZProgressHUD.getInstance(this);

        // A true ISLOGIN extra shows the free-user welcome dialog when the activity is created.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra(isLogin, false)) {
                showWelcomeDialog(getResources().getString(R.string.alert_free_user_welcome));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionForAndroid6();
        }
        getData();
        onClickListener();
    }

    @Override
    public void onBackPressed() {
        // Chartboost.onBackPressed returns true when the SDK used the press itself, and then
        // nothing else happens. Otherwise this activity finishes and MainContentActivity is
        // started in a cleared task.
        if (!Chartboost.onBackPressed()) {
            super.onBackPressed();
            gotoMainContentActivity();
        } else {
            return;
        }
    }


    /**
     * Opens an item only when downloadManager knows its id, its status is 2 and its folder exists
     * under the external storage root; the folder joins content type and id, so type "comic" and
     * id 42 give Putet_Journal/putet_comic_42. Status 1 shows a wait toast, and any other case
     * does nothing on tap.
     */
    private void onClickListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item category = categories.get(position);
                if (downloadManager.isDownloaded(category.getId().toString())) {
                    int status = downloadManager.getStatus(category.getId().toString());
                    // 1: download in progress
                    if (status == 1) {
                        Toast.makeText(getApplicationContext(), "Please wait, downloading...", Toast.LENGTH_SHORT).show();
                    }
                    // 2: download finished
                    if (status == 2 && new File(Environment.getExternalStorageDirectory()
                            + "/Putet_Journal/putet_" + category.getContent_type() + "_" + category.getId()).exists()) {

                        // Items with no pages, a zip size of 0 or audio open in
                        // ContentDetailActivity with their text and cover; the rest open in
                        // BookReaderActivity with their page count.
                        if (categories.get(position).getTotal_pages() == 0 || category.getZip_size() == 0 || category.hasAudio()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", category.getTitle());
                            bundle.putInt("item_id", category.getId());
                            bundle.putString("content_body", category.getContent_body());
                            bundle.putString("content_type", category.getContent_type());
                            bundle.putString("cover_image_url", category.getCover_image_url());
                            bundle.putBoolean("has_audio", category.hasAudio());
                            startActivity(new Intent(getApplicationContext(), ContentDetailActivity.class).putExtras(bundle));

                        } else {
                            Intent intent = new Intent(getApplicationContext(), BookReaderActivity.class);
                            intent.putExtra("item_id", category.getId());
                            intent.putExtra("book_title", category.getTitle());
                            intent.putExtra("content_type", category.getContent_type());
                            intent.putExtra("total_pages", category.getTotal_pages());
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    /**
     * Listener for the adapter's per-item control, set on the adapter in getData. On API 23 and up
     * it first asks Dexter for WRITE_EXTERNAL_STORAGE; with the permission and a connection it
     * refreshes the user's diamonds and hands the cell's three text views to the adapter's
     * checkDiamond. The three-argument variant does nothing.
     */
    private GridItemClickListener itemDownloadGridClickListener = new GridItemClickListener() {
        @Override
        public void onGridItemClicked(View view, int position, long id) {
        }

        @Override
        public void onGridItemClicked(View view, final int position, TextView downloading, TextView txt_percent, TextView txt_view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Dexter.withActivity(FeedActivity.this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                if (connectionDetector.isConnectingToInternet()) {

                                    PutetApplication putetApplication = PutetApplication.getInstance();
                                    putetApplication.refreshUserDiamond();

                                    itemListViewAdapter.checkDiamond(position, downloading, txt_percent, txt_view);

                                } else
                                    PutetApplication.showCustomAlert(FeedActivity.this);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // A plain denial does nothing here; only a permanent one offers
                                // the settings dialog, since the system will no longer show the
                                // request.
                                if (response.isPermanentlyDenied()) {
                                    showSettingsDialog();
                                }

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues straight to the system request without showing a
                                // rationale of its own.
                                token.continuePermissionRequest();
                            }
                        }).check();

            } else if (connectionDetector.isConnectingToInternet()) {
                // Below API 23 the storage permission comes with the install.
                PutetApplication.getInstance().refreshUserDiamond();
                itemListViewAdapter.checkDiamond(position, downloading, txt_percent, txt_view);
            } else
                PutetApplication.showCustomAlert(FeedActivity.this);
        }
    };


    /**
     * Unregisters from EventBus, matching the registration in onCreate, so no download events
     * reach this instance once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (bannerView != null)
            bannerView.destroy();
        super.onDestroy();
        Chartboost.onDestroy(this);
    }


    /**
     * Loads the feed when online, otherwise only shows the no-connection alert. On success each
     * item is tagged with the static filter IDs and OrderMode, appended to categories and saved as
     * one batch, and a new adapter is bound to the grid whenever categories is non-empty. On
     * failure only the progress HUD is dismissed, so the list stays as it was.
     */
    private void getData() {

        if (!connectionDetector.isConnectingToInternet()) {
            PutetApplication.showCustomAlert(FeedActivity.this);

        } else {
            // This flag is what the scroll listener checks before sliding in the bottom bar.
            progressHUD.setSpinnerType(2);
            progressHUD.setMessage("Loading...");
            progressHUD.show();
            isLoading = true;

            SharedPreferences sharedPref = this.getApplicationContext().getSharedPreferences("User", Context.MODE_PRIVATE);
            authToken = sharedPref.getString("authentication_token", null);
            // Both id and token come from the "User" preferences; with nothing stored, id is 0 and
            // the token null.
            final int id = sharedPref.getInt("id", 0);
            NetworkEngine.getInstance().getFeeds("API_KEY_PLACEHOLDER", id, authToken, new retrofit.Callback<List<Item>>() {
                @Override
                public void success(List<Item> items, retrofit.client.Response response) {
                    progressHUD.dismiss();
                    FeedActivity.OrderMode = "newest";
                    List<Object> temp = new ArrayList<>();
                    for (Item item : items) {
                        item.setCategory_id(Integer.valueOf(CategoryID));
                        item.setArtist_id(Integer.valueOf(ArtistID));
                        item.setCharacter_id(Integer.valueOf(CharacterID));
                        item.setGenre_id(Integer.valueOf(GenreID));
                        item.setOrder_mode(FeedActivity.OrderMode);
                        temp.add(item);
                        categories.add(item);
                    }
                    // Always true, since OrderMode was set to "newest" just above; the flag key is
                    // "N" followed by ContentType, e.g. "Ncomic" when ContentType is "comic".
                    if (OrderMode.equals("newest")) {

                        SharedPreferences.Editor editor = FeedActivity.this.pref.edit();
                        editor.putBoolean("N" + ContentType, true);
                        editor.apply();

                        // temp holds only this response's items, so the save gets just the new
                        // batch even when categories still holds earlier entries.
                        dbManager = new NewestItemController(getApplicationContext());
                        dbManager.save(temp);

                    }

                    if (categories.size() > 0) {
                        // The cast works because this class implements
                        // ItemListViewAdapter.onItemClick, so the adapter's callbacks land in
                        // onClick(int) below.
                        itemListViewAdapter = new ItemListViewAdapter(mActivity , categories ,  (ItemListViewAdapter.onItemClick) mActivity);
                        gridView.setAdapter(itemListViewAdapter);
                        itemListViewAdapter.setOnGridClickListener(itemDownloadGridClickListener);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    progressHUD.dismiss();


                }
            });
        }
    }


    /**
     * Offers to open the app settings after a permanent storage denial; Cancel only closes the
     * dialog.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        // The package URI built from this app's package name points the system details screen at
        // this app; the result is requested with code 101.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * Looks up the toolbar views, sets the title and click handler, and shows the diamond total
     * stored in preferences (0 if none). It runs on every resume, so the shown total is whatever
     * is stored at that moment; onClick(int) adjusts the text later.
     */
    private void setUpToolbar() {
        actionBar = findViewById(R.id.toolbar);
        actionGetFreeDiamondView = actionBar.findViewById(R.id.action_get_free_diamond_view);
        View amtView = actionBar.findViewById(R.id.action_diamond_amt);
        actionBarBack = actionBar.findViewById(R.id.btn_home);
        MyTextView txtTitle = actionBar.findViewById(R.id.txt_title);
        txtTitle.setText(getResources().getString(R.string.feed_activity_title));

        actionBarBack.setOnClickListener(clickListener);
        actionGetFreeDiamondView.setOnClickListener(clickListener);

        View amtLayout = actionBar.findViewById(R.id.action_diamond_amt_layout);
        totalDiamond = amtLayout.findViewById(R.id.txt_diamond_amt);
        totalDiamond.setText(pref.getInt("total_diamonds", 0) + "");

        actionGetFreeDiamondView.setVisibility(View.VISIBLE);
        amtView.setVisibility(View.VISIBLE);
        // Attaches the animation; onResume starts it right after this call and onStop clears it.
        actionGetFreeDiamondView.setAnimation(diamondAnimation);
    }


    /**
     * Asks for permissions through PutetApplication only when its check reports them missing;
     * onCreate calls this on API 23 and up.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionForAndroid6() {

        if (!PutetApplication.getInstance().checkPermission(FeedActivity.this)) {
            PutetApplication.getInstance().requestPermission(FeedActivity.this);
        }
    }


    /**
     * EventBus delivers onEventMainThread handlers on the main thread. For each position whose
     * item id matches, hides the percent text, shows the view button and drops the id from
     * PutetApplication.DownloadingList. Positions outside the visible window get a detached view
     * from getViewByPosition, so their change never appears on screen.
     */
    public void onEventMainThread(DownloadedEvent event) {
        int itemID = event.getDownload().getItemID();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == itemID) {
                View view = getViewByPosition(i, gridView);
                TextView percent = view.findViewById(R.id.txt_percent);
                TextView viewButton = view.findViewById(R.id.btn_view);

                percent.setVisibility(View.GONE);
                viewButton.setVisibility(View.VISIBLE);
                PutetApplication.DownloadingList.remove(Integer.valueOf(itemID));

            }

        }
    }

    /**
     * Progress updates are dropped while the grid scrolls; otherwise each matching cell's percent
     * text is set, e.g. 37 shows "37%". Skipped updates are not replayed, so the text jumps to the
     * next value reported after scrolling stops.
     */
    public void onEventMainThread(DownloadingEvent event) {
        if (isScrolling) {
            return;

        } else {

            int itemID = event.getItemID();
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == itemID) {
                    View view = getViewByPosition(i, gridView);
                    TextView percent = view.findViewById(R.id.txt_percent);
                    percent.setText(event.getDownloadedPercent() + "%");

                }
            }
        }

    }

    /**
     * On an aborted download the matching cell shows its download button again, any running
     * download for the id in DownloadingList is cancelled and removed, and the event's error is
     * shown in a dialog.
     */
    public void onEventMainThread(DownloadAbortedEvent event) {
        int itemID = event.getDownload().getItemID();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == itemID) {
                View view = getViewByPosition(i, gridView);
                TextView percent = view.findViewById(R.id.txt_percent);
                TextView download = view.findViewById(R.id.btn_download);

                percent.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                // containsKey alone decides whether there is a download to cancel; the size check
                // only skips the lookup when the map is empty.
                if (PutetApplication.DownloadingList.size() > 0 && PutetApplication.DownloadingList.containsKey(itemID)) {
                    PutetApplication.DownloadingList.get(itemID).cancelDownload();
                    PutetApplication.DownloadingList.remove(Integer.valueOf(itemID));
                }

                showErrorDialog(event.getError());

            }
        }
    }

    private void showErrorDialog(String message) {
        // Custom alert dialog
        PutetApplication.getInstance().showDialog(FeedActivity.this, "Error Message", message, R.drawable.error);
    }


    /**
     * Returns the grid's live child for visible positions and otherwise a fresh view from the
     * adapter. With first visible position 10 and 6 children, positions 10 to 15 are visible:
     * position 12 returns child 2, while 20 returns adapter.getView(20, null, gv), a detached
     * view. The adapter must be set; a match in categories means getData already set it.
     */
    private View getViewByPosition(int pos, GridView gv) {
        final int firstListItemPosition = gv.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + gv.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return gv.getAdapter().getView(pos, null, gv);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return gv.getChildAt(childIndex);
        }
    }

    /**
     * Waits 3 seconds, ends the footer animation, empties the list and fetches the whole feed
     * again, the same as a header pull; no further page is loaded.
     */
    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                categories.clear();
                if (itemListViewAdapter != null)
                    itemListViewAdapter.notifyDataSetChanged();
                getData();
            }
        }, 3000);
    }

    /**
     * Same 3 second delay and full reload as the footer; clearing categories and notifying the
     * adapter before getData keeps the new response from being appended to the old items.
     */
    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {

                mPullToRefreshView.onHeaderRefreshComplete();
                categories.clear();
                if (itemListViewAdapter != null)
                    itemListViewAdapter.notifyDataSetChanged();
                getData();
            }
        }, 3000);
    }

    /**
     * Tracks whether the grid is moving for the DownloadingEvent handler, and shows or hides the
     * bottom loading bar near the end of the list.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    isScrolling = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isScrolling = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    isScrolling = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Items left below the window are total minus first visible minus visible count: with
            // 20 items, first visible 15 and 4 visible, 1 is left, within 2, so the bar slides in
            // if no load is running and noMore is false. Any other state slides it out.
            if (totalItemCount > 0 && (totalItemCount - (firstVisibleItem + visibleItemCount)) <= RUNNING_LOW_ON_DATA_THRESHOLD && !isLoading && !noMore) {
                if (!showAnimation) {
                    showAnimation = true;
                    layout_progress_bar.setVisibility(View.VISIBLE);
                    layout_progress_bar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.botton_in));

                }
            } else {
                if (showAnimation) {
                    showAnimation = false;
                    layout_progress_bar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.botton_out));
                    // GONE is set after 1 second so the slide-out animation can play first.
                    layout_progress_bar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_progress_bar.setVisibility(View.GONE);
                        }
                    }, 1000L);


                }
            }

        }
    };

    public void showWelcomeDialog(String message) {
        // Custom alert dialog
        PutetApplication.getInstance().showDialog(FeedActivity.this, "Welcome Message", message, R.drawable.ic_info_outline);
    }

    /**
     * The back button goes to MainContentActivity; the diamond view hands both ads and the
     * animation to PutetApplication.showAds.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == actionBarBack) {
                gotoMainContentActivity();
            }
            if (v == actionGetFreeDiamondView) {
                PutetApplication.getInstance().showAds(FeedActivity.this, actionGetFreeDiamondView, diamondAnimation, mAd, mInterstitialAd);
            }

        }
    };

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    /**
     * Credits diamonds through PutetApplication, passing the rewarded ad unit id.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        PutetApplication.getInstance().increaseDiamonds(FeedActivity.this, reward_ads_unit_id);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);
    }

    /**
     * Clears the diamond animation that each onResume starts again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        actionGetFreeDiamondView.clearAnimation();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Callback from the adapter with a diamond amount: the shown total is the stored one minus
     * amount, e.g. 50 stored and 10 spent show 40. Only the text changes; the stored value is
     * read, not written.
     */
    @Override
    public void onClick(int amount) {
        View amtLayout = actionBar.findViewById(R.id.action_diamond_amt_layout);
        this.totalDiamond = amtLayout.findViewById(R.id.txt_diamond_amt);
        int total_diamonds = pref.getInt("total_diamonds", 0);
        total_diamonds = total_diamonds - amount;
        this.totalDiamond.setText(total_diamonds + "");
    }

    /**
     * Sets the interstitial's close listener, which credits diamonds with the interstitial unit id
     * each time the ad is closed.
     */
    private void interstitialListener() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                PutetApplication.getInstance().increaseDiamonds(FeedActivity.this, interstitial_ads_unit_id);

            }
        });

    }

}
