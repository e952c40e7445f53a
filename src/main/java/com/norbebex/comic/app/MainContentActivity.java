/*
 * Runs the app's home screen. It builds its whole view tree in code and switches between three
 * panes with paired in and out animations: a category tree, a downloads pane and a settings list.
 * From these panes it opens the browse, reader, profile and promotion screens. Login state,
 * premium flag, diamonds and promo data are read from the "User" preferences in onCreate, then
 * refreshed from the server on each onResume by refreshUserScore, which can also swap the bird
 * image for a promo-code cloud. Download rows come from DownloadController, and both ad types are
 * reloaded on each resume; their callbacks credit diamonds.
 */
package com.norbebex.comic.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.path.android.jobqueue.JobManager;
import com.norbebex.comic.app.adapter.DownloadedCategoryListViewAdapter;
import com.norbebex.comic.app.adapter.DownloadedListViewAdapter;
import com.norbebex.comic.app.adapter.DownloadingListViewAdapter;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.custom.view.GridItemClickListener;
import com.norbebex.comic.app.custom.view.ScalableButtonView;
import com.norbebex.comic.app.custom.view.ScalableGridView;
import com.norbebex.comic.app.custom.view.ScalableImageView;
import com.norbebex.comic.app.custom.view.ScalableListView;
import com.norbebex.comic.app.custom.view.ScalableRelativeLayout;
import com.norbebex.comic.app.custom.view.ScalableTextView;
import com.norbebex.comic.app.database.controller.AdvertisementController;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.database.controller.NewestItemController;
import com.norbebex.comic.app.database.controller.OldestItemController;
import com.norbebex.comic.app.database.controller.PopularItemController;
import com.norbebex.comic.app.database.util.DatabaseManager;
import com.norbebex.comic.app.font.typeface.FontTypeface;
import com.norbebex.comic.app.model.Advertisement;
import com.norbebex.comic.app.model.ContentType;
import com.norbebex.comic.app.model.Download;
import com.norbebex.comic.app.model.ErrorAuthenticated;
import com.norbebex.comic.app.model.Errors;
import com.norbebex.comic.app.model.Item;
import com.norbebex.comic.app.model.User;
import com.norbebex.comic.app.util.DownloadJob;
import com.norbebex.comic.app.util.DownloadTask;
import com.norbebex.comic.app.util.HtmlUtils;
import com.norbebex.comic.app.util.MyDevice;
import com.norbebex.comic.app.util.PutetApplication;
import com.thuongnh.zprogresshud.ZProgressHUD;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements RewardedVideoAdListener itself so the rewarded ad loaded in onResume reports back to
 * this activity; of those callbacks only onRewarded changes anything, the rest just log.
 */
public class MainContentActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Boolean extra key: when true on launch, onCreate shows a welcome dialog whose text is chosen
     * by the stored premium flag.
     */
    public static final String isLogin = "ISLOGIN";
    /**
     * Boolean extra key read by isFromActivateSuccess; it is one of the conditions under which
     * onResume offers the promo-code input dialog.
     */
    public static final String EXTRA_FROM_ACTIVATE_SUCCESS = "extra.FROM_ACTIVATE_SUCCESS";
    private static final String TAG = MainContentActivity.class.getSimpleName();
    private ImageView imgFreeDiamond;
    // Preferences file 'User'
    private SharedPreferences sharedPreferences;
    /**
     * Pane state shared by buttonClickListener, clickButtonSetting and onBackPressed:
     * isSettingClicked and isMyComicClicked are never both true, and both false means the category
     * tree is showing. Each pane switch reads and flips them before animating, so they must stay
     * in step with which layout is visible.
     */
    private boolean isSettingClicked = false;
    private boolean isMyComicClicked = false;
    /**
     * True while the downloaded grid is in edit mode; item taps are ignored then, btn_edit reads
     * "Done" and the back arrow is hidden.
     */
    private boolean isEditing = false;
    /**
     * Progress overlay created on demand by showProcessingDialog or by the error branch of
     * onCreate, which is why hideProcessingDialog checks it for null.
     */
    private ZProgressHUD mProgressHUD;

    //Shares Components
    private RelativeLayout setting_layout;
    /**
     * Download store taken from the application object; it serves the in-progress list, the
     * per-type finished lists, the category filter and deletions.
     */
    private DownloadController downloadManager;
    //MyCommic components
    private ListView my_downloading_list;
    /**
     * Holds the downloaded-category grid; its header view carries my_downloading_list, so
     * in-progress downloads scroll above the categories in the same list.
     */
    private ScalableListView my_downloaded_category_list;
    private ScalableButtonView btn_edit;
    /**
     * Grid of finished downloads for the chosen category; its adapter is replaced whenever a
     * category is opened or edit mode toggles.
     */
    private ScalableGridView my_downloaded_list;

    private ScalableImageView btn_feed, btn_categories, btn_my_comic, btn_setting, img_back;
    //Main Components
    private ScalableRelativeLayout categories_layout, my_comic_layout, my_comic_category_layout, my_downloaded_item_layout;
    /**
     * The name cloud in the top left of the category pane; it also opens the profile for logged-in
     * users.
     */
    private ScalableRelativeLayout cloud_layout;
    private ScalableTextView txt_name;
    private TextView txtDiamondAmt;
    private ScalableButtonView btn_harta, btn_story, btn_buddha, btn_carton, btn_baydin, btn_lonechin, btn_knowledge_world;
    private ScalableRelativeLayout tree_layout;
    private ScalableImageView img_bird;
    private ScalableRelativeLayout mPromoCloudLayout;
    //Settings
    private Button btn_profile, btn_putet_song, btn_contact_support, btn_about_us, btn_logout;
    //Sharepreference Global
    private String Name;
    /**
     * Every size and margin built in uiDecorate and the promo and bird helpers is passed through
     * its getScale together with getFrameScale instead of being used as raw pixels.
     */
    private MyDevice mDevice;
    private ArrayList<Advertisement> advertisements;
    /**
     * Reused for whichever database controller a callback needs at that moment: the advertisement
     * table in getAdvertisements, or one of the three item tables on a downloaded-item tap.
     */
    private DatabaseManager dbManager;
    /**
     * All eight known content types, rebuilt by getDownloadedCategory; the downloaded-item tap
     * searches it to find the name passed as content_type_name.
     */
    private ArrayList<ContentType> contentTypes;
    /**
     * Only the content types that have downloads, padded to at least six with id-0 placeholders;
     * the category grid listener indexes it by position.
     */
    private List<ContentType> filterContentTypes;
    /**
     * In-progress downloads from the last getDownloading call; the downloading-row listener
     * indexes it by the tapped position.
     */
    private List<Download> lstDownloading;
    /**
     * Holds Download objects typed as Object because the controller's select returns them that
     * way; item taps cast entries back to Download. getDownloaded pads it to six with id-0
     * placeholders.
     */
    private List<Object> lstDownloaded = new ArrayList<>();
    private DownloadedListViewAdapter listAdapter;
    /**
     * Created on the first tap of the song button and reused by later taps; onDestroy releases it.
     */
    private MediaPlayer putetSongPlayer;
    private String interstitial_ads_unit_id;
    /**
     * Replaced with a fresh instance and reloaded on every onResume, then handed to showAds when
     * the free-diamond icon is tapped.
     */
    private RewardedVideoAd mAd;
    private String ads_unit_id;
    private InterstitialAd mInterstitialAd;
    private String app_unit_id;
    private Animation diamondAnimation;
    /**
     * Stored token; throughout the screen it is compared with the string "null" to decide whether
     * a user is logged in.
     */
    private String Authentication;
    private Boolean isPremium;
    private FontTypeface ft;
    /**
     * Diamond count as text for the cloud label, which exists only for logged-in non-premium
     * users.
     */
    private String mTotalDiamonds;
    private boolean mIsSubscriptionActive;
    private boolean mIsPromoOn;
    private String mPromoCode;
    private AlertDialog mPromoCodeDialog;
    /**
     * Set just before the promo-code dialog is first shown, so later onResume calls in the same
     * activity instance do not offer it again.
     */
    private boolean mPromoCodeDialogShown;

    /**
     * Sizes a ListView tall enough for every row, so it can sit unscrolled inside the header of
     * the category list. Each row is built and measured unconstrained, the heights are summed and
     * one divider is added between each pair of rows. Example: three rows of 100 px with a 2 px
     * divider give 300 + 2 × 2 = 304 px. Without an adapter the view is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so each call
            // inflates every row once; it runs after the adapter is set and after each removal.
            View view = listAdapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Reads the stored user, picks push topics, builds the UI, wires clicks and reacts to launch
     * extras. uiDecorate must run before the setOnClickListener calls because it creates every
     * view they refer to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_content);

        interstitial_ads_unit_id = getResources().getString(R.string.interstitial_ads_unit_id);
        ads_unit_id = getResources().getString(R.string.reward_ads_unit_id);
        app_unit_id = getResources().getString(R.string.app_unit_id);

        // User Information Receiving from SharePeferences
        sharedPreferences = getApplicationContext().getSharedPreferences("User", MODE_PRIVATE);
        Authentication = sharedPreferences.getString("authentication_token", null);
        Name = sharedPreferences.getString("name", null);
        isPremium = sharedPreferences.getBoolean("ispremium", false);
        sharedPreferences.getString("dob", null);
        sharedPreferences.getString("city", null);
        sharedPreferences.getString("state", null);
        sharedPreferences.getString("gender", null);
        mIsPromoOn = sharedPreferences.getBoolean("is_promo_on", false);
        mIsSubscriptionActive = sharedPreferences.getBoolean("subscription_is_active", false);
        mPromoCode = sharedPreferences.getString("promo_code", "");
        // The diamond count is stored as an int and turned into text once here; refreshUserScore
        // later writes the fresh value straight to the label instead.
        mTotalDiamonds = Integer.toString(sharedPreferences.getInt("total_diamonds", 0));

        // 0 is the default when no id is stored, so in the topic choice below it counts as no
        // logged-in user.
        int UserId = sharedPreferences.getInt("id", 0);

        // Every install joins "all". Then exactly one of "premium" and "free" is joined and the
        // other left, so a user whose premium state changes moves topics on the next launch.
        // Example: id 42 with ispremium true joins premium and leaves free; id 0 always lands in
        // free whatever the flag says.
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        if (UserId != 0 && isPremium) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("free");
            FirebaseMessaging.getInstance().subscribeToTopic("premium");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("premium");
            FirebaseMessaging.getInstance().subscribeToTopic("free");
        }

        downloadManager = PutetApplication.getInstance().downloadManager();

        ft = new FontTypeface(getApplicationContext());
        diamondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.diamond_animation);

        SharedPreferences.Editor spe = sharedPreferences.edit();
        spe.putString("loaded", "true");
        spe.apply();

        // getAdvertisements only refreshes the local advertisement table in the background and
        // does not touch any view built by uiDecorate.
        uiDecorate();
        getAdvertisements();
        // One shared listener serves every button; it tells them apart by comparing view identity.
        cloud_layout.setOnClickListener(buttonClickListener);
        btn_setting.setOnClickListener(buttonClickListener);
        btn_feed.setOnClickListener(buttonClickListener);
        btn_categories.setOnClickListener(buttonClickListener);
        btn_my_comic.setOnClickListener(buttonClickListener);

        btn_edit.setOnClickListener(buttonClickListener);
        img_back.setOnClickListener(buttonClickListener);

        btn_carton.setOnClickListener(buttonClickListener);
        btn_lonechin.setOnClickListener(buttonClickListener);
        btn_harta.setOnClickListener(buttonClickListener);
        btn_story.setOnClickListener(buttonClickListener);
        btn_buddha.setOnClickListener(buttonClickListener);
        btn_baydin.setOnClickListener(buttonClickListener);
        btn_knowledge_world.setOnClickListener(buttonClickListener);
        imgFreeDiamond.setOnClickListener(buttonClickListener);

        Intent intent = getIntent();

        // A login arrival shows a welcome dialog chosen by the premium flag. Otherwise an "Error"
        // arrival opens the settings pane, shows the text passed in "ErrorLog", and ends the
        // progress overlay with its failure state.
        if (intent != null) {
            if (intent.getBooleanExtra(isLogin, false)) {
                if (isPremium) {
                    PutetApplication.getInstance().showDialog(MainContentActivity.this, "Welcome Message", getResources().getString(R.string.alert_member_welcome), R.drawable.ic_info_outline);
                } else {
                    PutetApplication.getInstance().showDialog(MainContentActivity.this, "Welcome Message", getResources().getString(R.string.alert_free_user_welcome), R.drawable.ic_info_outline);
                }
            }
            else
            if (intent.getBooleanExtra("Error", false)){
                // The settings pane is switched in first so it is already animating behind the
                // error dialog.
                clickButtonSetting();
                PutetApplication.getInstance().showDialog(MainContentActivity.this, "Error Message", intent.getStringExtra("ErrorLog"), R.drawable.error);
                mProgressHUD = ZProgressHUD.getInstance(MainContentActivity.this);
                mProgressHUD.dismissWithFailure();
            }
        }

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    /**
     * Builds the whole screen in code on top of main_layout. background_layout receives, in order,
     * the ground images, categories_layout (name cloud, bird or promo cloud, tree with seven
     * buttons), my_comic_layout, setting_layout, the earth view and the bottom bar; later children
     * draw above earlier ones. Apart from a few raw pixel paddings and margins, each size passes
     * through mDevice.getScale. Only categories_layout is left visible at the end.
     */
    private void uiDecorate() {
        RelativeLayout main_layout = findViewById(R.id.main_layout);
        mDevice = new MyDevice(this);

        // Background Layout //
        RelativeLayout background_layout = new RelativeLayout(this);
        background_layout.setBackgroundResource(R.drawable.background);
        main_layout.addView(background_layout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // Boot Center Top Layout //
        ImageView img_top = new ImageView(this);
        img_top.setImageResource(R.drawable.boot);
        img_top.setScaleType(ScaleType.FIT_XY);
        // The ground strip is stretched to full width with FIT_XY and placed by a scaled top
        // margin rather than aligned to the bottom.
        LayoutParams properties_top_img = new LayoutParams(LayoutParams.FILL_PARENT, mDevice.getScale(399, mDevice.getFrameScale()));
        properties_top_img.leftMargin = 0;
        properties_top_img.topMargin = mDevice.getScale(737, mDevice.getFrameScale());
        background_layout.addView(img_top, properties_top_img);

        // Boot Left Layout //
        ScalableImageView img_left = new ScalableImageView(this, mDevice.getScale(164, mDevice.getFrameScale()), mDevice.getScale(196, mDevice.getFrameScale()));
        img_left.setImageResource(R.drawable.boot_left);
        LayoutParams properties_left_img = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        properties_left_img.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        properties_left_img.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        properties_left_img.bottomMargin = mDevice.getScale(60, mDevice.getFrameScale());
        background_layout.addView(img_left, properties_left_img);

        // Boot Right Layout //
        ScalableImageView img_right = new ScalableImageView(this, mDevice.getScale(241, mDevice.getFrameScale()), mDevice.getScale(233, mDevice.getFrameScale()));
        img_right.setImageResource(R.drawable.boot_right);
        LayoutParams properties_right_img = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        properties_right_img.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        properties_right_img.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        properties_right_img.bottomMargin = mDevice.getScale(60, mDevice.getFrameScale());
        background_layout.addView(img_right, properties_right_img);

        //Categories Layout LayoutParams properties_categories
        categories_layout = new ScalableRelativeLayout(this, mDevice.getScale(682, mDevice.getFrameScale()), mDevice.getScale(1136, mDevice.getFrameScale()));
        LayoutParams properties_categories = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        properties_categories.addRule(RelativeLayout.CENTER_IN_PARENT);
        background_layout.addView(categories_layout, properties_categories);

        //Cloud Layout
        cloud_layout = new ScalableRelativeLayout(this, mDevice.getScale(260, mDevice.getFrameScale()), mDevice.getScale(118, mDevice.getFrameScale()));
        cloud_layout.setBackgroundResource(R.drawable.ic_cloud);
        LayoutParams properties_cloud = new LayoutParams(mDevice.getScale(260, mDevice.getFrameScale()), mDevice.getScale(118, mDevice.getFrameScale()));
        properties_cloud.leftMargin = mDevice.getScale(40, mDevice.getFrameScale());
        properties_cloud.topMargin = mDevice.getScale(40, mDevice.getFrameScale());
        categories_layout.addView(cloud_layout, properties_cloud);

        // The name label, and for free users the diamond count, exist only when a token is stored;
        // txt_name and txtDiamondAmt stay null otherwise, which is why onResume calls
        // refreshUserScore only under this same check.
        if (!Authentication.equals("null")) {
            //Display Name of User
            txt_name = new ScalableTextView(this, mDevice.getScale(220, mDevice.getFrameScale()), mDevice.getScale(50, mDevice.getFrameScale()), mDevice.getScale(15, mDevice.getFrameScale()));
            txt_name.setText(Name);
            txt_name.setGravity(Gravity.CENTER);
            txt_name.setTextColor(getResources().getColor(R.color.button_hover));
            ft.setTypeface(txt_name, FontTypeface.ZAWGYI_ONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mDevice.getScale(226, mDevice.getFrameScale()), mDevice.getScale(50, mDevice
                    .getFrameScale()));
            params.leftMargin = mDevice.getScale(5, mDevice.getFrameScale());
            params.topMargin = mDevice.getScale(30, mDevice.getFrameScale());
            cloud_layout.addView(txt_name, params);
            // txtDiamondAmt is created only for non-premium users; refreshUserScore writes to it
            // under the same isPremium test, using the flag read in onCreate.
            if (!isPremium) {
                View view = getLayoutInflater().inflate(R.layout.diamond_amount_layout, null);
                txtDiamondAmt = view.findViewById(R.id.txt_diamond_amt);
                txtDiamondAmt.setText("" + mTotalDiamonds);
                txtDiamondAmt.setTextColor(getResources().getColor(R.color.putet));
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        mDevice.getScale(226, mDevice.getFrameScale()), mDevice.getScale(50, mDevice
                        .getFrameScale()));
                params2.leftMargin = mDevice.getScale(10, mDevice.getFrameScale());
                params2.topMargin = mDevice.getScale(60, mDevice.getFrameScale());
                cloud_layout.addView(view, params2);
            }
        }

        // Exactly one of the bird image and the promo cloud is added near the top right of the
        // category pane, chosen by shouldShowPromoCodeViews; refreshUserScore may later swap them.
        if (!shouldShowPromoCodeViews()) {
            addBirdsImagesIfNotExisted();
        } else {
            addPromoCloudViewsIfNotExisted();
        }

        //Tree Layout
        tree_layout = new ScalableRelativeLayout(this, mDevice.getScale(675, mDevice.getFrameScale()), mDevice.getScale(937, mDevice.getFrameScale()));
        tree_layout.setBackgroundResource(R.drawable.tree);
        LayoutParams properties_tree = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        properties_tree.addRule(RelativeLayout.CENTER_HORIZONTAL);
        properties_tree.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        categories_layout.addView(tree_layout, properties_tree);


        //First Button Layout
        btn_carton = new ScalableButtonView(this, mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(25, mDevice.getFrameScale()));
        btn_carton.setBackgroundResource(R.drawable.btn_cartoon);
        LayoutParams properties_btn_carton = new LayoutParams(mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()));
        properties_btn_carton.leftMargin = mDevice.getScale(272, mDevice.getFrameScale());
        properties_btn_carton.topMargin = mDevice.getScale(249, mDevice.getFrameScale());
        tree_layout.addView(btn_carton, properties_btn_carton);

        // Second Button Layout
        btn_harta = new ScalableButtonView(this, mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(25, mDevice.getFrameScale()));
        btn_harta.setBackgroundResource(R.drawable.btn_joke_plus_story);
        LayoutParams properties_btn_harta = new LayoutParams(mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()));
        properties_btn_harta.leftMargin = mDevice.getScale(198, mDevice.getFrameScale());
        properties_btn_harta.topMargin = mDevice.getScale(25, mDevice.getFrameScale());
        tree_layout.addView(btn_harta, properties_btn_harta);


        // Third Button Layout
        btn_story = new ScalableButtonView(this, mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(25, mDevice.getFrameScale()));
        btn_story.setBackgroundResource(R.drawable.btn_sound_file);
        LayoutParams properties_btn_story = new LayoutParams(mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()));
        properties_btn_story.leftMargin = mDevice.getScale(412, mDevice.getFrameScale());
        properties_btn_story.topMargin = mDevice.getScale(63, mDevice.getFrameScale());
        tree_layout.addView(btn_story, properties_btn_story);



        // Fourth Button Layout
        btn_buddha = new ScalableButtonView(this, mDevice.getScale(165, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(25, mDevice.getFrameScale()));
        btn_buddha.setBackgroundResource(R.drawable.btn_buddha);
        LayoutParams properties_btn_buddha = new LayoutParams(mDevice.getScale(165, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()));
        properties_btn_buddha.leftMargin = mDevice.getScale(490, mDevice.getFrameScale());
        properties_btn_buddha.topMargin = mDevice.getScale(229, mDevice.getFrameScale());
        tree_layout.addView(btn_buddha, properties_btn_buddha);


        // Fifth Button Layout
        btn_baydin = new ScalableButtonView(this, mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(25, mDevice.getFrameScale()));
        btn_baydin.setBackgroundResource(R.drawable.btn_baydin);
        LayoutParams properties_btn_baydin = new LayoutParams(mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()));
        properties_btn_baydin.leftMargin = mDevice.getScale(411, mDevice.getFrameScale());
        properties_btn_baydin.topMargin = mDevice.getScale(405, mDevice.getFrameScale());
        tree_layout.addView(btn_baydin, properties_btn_baydin);



        // Sixth Button Layout
        btn_lonechin = new ScalableButtonView(this, mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(25, mDevice.getFrameScale()));
        btn_lonechin.setBackgroundResource(R.drawable.btn_lonchin);
        LayoutParams properties_btn_lonechin = new LayoutParams(mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()));
        properties_btn_lonechin.leftMargin = mDevice.getScale(86, mDevice.getFrameScale());
        properties_btn_lonechin.topMargin = mDevice.getScale(376, mDevice.getFrameScale());
        tree_layout.addView(btn_lonechin, properties_btn_lonechin);

        // seventh Button Layout

        btn_knowledge_world = new ScalableButtonView(this, mDevice.getScale(160, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()), mDevice.getScale(25, mDevice.getFrameScale()));
        btn_knowledge_world.setBackgroundResource(R.drawable.btn_knowledge_world);
        LayoutParams properties_btn_knowledge_world = new LayoutParams(mDevice.getScale(160, mDevice.getFrameScale()), mDevice.getScale(158, mDevice.getFrameScale()));
        properties_btn_knowledge_world.leftMargin = mDevice.getScale(30, mDevice.getFrameScale());
        properties_btn_knowledge_world.topMargin = mDevice.getScale(152, mDevice.getFrameScale());
        tree_layout.addView(btn_knowledge_world, properties_btn_knowledge_world);



        //My Comic Layout LayoutParams properties_categories
        my_comic_layout = new ScalableRelativeLayout(this, mDevice.getScale(682, mDevice.getFrameScale()), mDevice.getScale(1136, mDevice.getFrameScale()));
        LayoutParams properties_my_comic = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        properties_my_comic.addRule(RelativeLayout.CENTER_HORIZONTAL);
        properties_my_comic.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        background_layout.addView(my_comic_layout, properties_my_comic);

        //My Comic Category Layout LayoutParams properties_categories
        my_comic_category_layout = new ScalableRelativeLayout(this, mDevice.getScale(558, mDevice.getFrameScale()), mDevice.getScale(925, mDevice.getFrameScale()));
        my_comic_category_layout.setBackgroundResource(R.drawable.my_comic_background);
        LayoutParams properties_my_comic_category = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        properties_my_comic_category.addRule(RelativeLayout.CENTER_HORIZONTAL);
        properties_my_comic_category.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        properties_my_comic_category.topMargin = mDevice.getScale(60, mDevice.getFrameScale());
        my_comic_layout.addView(my_comic_category_layout, properties_my_comic_category);


        //My Downloaded Category list View
        my_downloaded_category_list = new ScalableListView(this, mDevice.getScale(468, mDevice.getFrameScale()), mDevice.getScale(750, mDevice.getFrameScale()));
        LayoutParams properties_my_download_category_list = new LayoutParams(mDevice.getScale(468, mDevice.getFrameScale()), mDevice.getScale(750, mDevice.getFrameScale()));
        properties_my_download_category_list.leftMargin = mDevice.getScale(45, mDevice.getFrameScale());
        properties_my_download_category_list.topMargin = mDevice.getScale(61, mDevice.getFrameScale());
        my_comic_category_layout.addView(my_downloaded_category_list, properties_my_download_category_list);

        //MyDownloding ListView
        View header = View.inflate(this, R.layout.list_item_downloaded_header, null);
        LinearLayout linear_layout = (LinearLayout) header.findViewById(R.id.header);
        my_downloading_list = (ListView) header.findViewById(R.id.lst_downloading_item);

        // Divider Image
        ScalableImageView img_divider = new ScalableImageView(this, mDevice.getScale(682, mDevice.getFrameScale()), mDevice.getScale(36, mDevice.getFrameScale()));
        img_divider.setBackgroundColor(Color.parseColor("#7c5517"));
        LayoutParams properties_img_divider = new LayoutParams(mDevice.getScale(682, mDevice.getFrameScale()), mDevice.getScale(36, mDevice.getFrameScale()));
        properties_img_divider.leftMargin = mDevice.getScale(0, mDevice.getFrameScale());
        properties_img_divider.topMargin = mDevice.getScale(275, mDevice.getFrameScale());
        linear_layout.addView(img_divider, properties_img_divider);
        // Older platform versions require a header to be added before setAdapter; here it is added
        // before getDownloadedCategory first sets an adapter in onResume.
        my_downloaded_category_list.addHeaderView(header);

        // My Downloaded Item Layout //
        my_downloaded_item_layout = new ScalableRelativeLayout(this, mDevice.getScale(558, mDevice.getFrameScale()), mDevice.getScale(925, mDevice.getFrameScale()));
        my_downloaded_item_layout.setBackgroundResource(R.drawable.my_comic_background);
        LayoutParams properties_my_downloaded_item = new LayoutParams(mDevice.getScale(558, mDevice.getFrameScale()), mDevice.getScale(925, mDevice.getFrameScale()));
        properties_my_downloaded_item.leftMargin = mDevice.getScale(62, mDevice.getFrameScale());
        properties_my_downloaded_item.topMargin = mDevice.getScale(60, mDevice.getFrameScale());
        my_comic_layout.addView(my_downloaded_item_layout, properties_my_downloaded_item);

        //Button Back
        img_back = new ScalableImageView(this, mDevice.getScale(100, mDevice.getFrameScale()), mDevice.getScale(122, mDevice.getFrameScale()));
        img_back.setPadding(10, 10, 0, 0);
        img_back.setScaleType(ScaleType.CENTER_INSIDE);
        img_back.setImageResource(R.drawable.selector_btn_back);
        LayoutParams properties_back = new LayoutParams(mDevice.getScale(100, mDevice
                .getFrameScale()), mDevice.getScale(122, mDevice.getFrameScale()));
        // Negative margins pull the back arrow up and left past the panel's corner.
        properties_back.leftMargin = mDevice.getScale(-20, mDevice.getFrameScale());
        properties_back.topMargin = mDevice.getScale(-35, mDevice.getFrameScale());
        my_downloaded_item_layout.addView(img_back, properties_back);

        // Button Edit
        btn_edit = new ScalableButtonView(this, mDevice.getScale(230, mDevice.getFrameScale()), mDevice.getScale(50, mDevice.getFrameScale()), mDevice.getScale(20, mDevice.getFrameScale()));
        btn_edit.setGravity(Gravity.CENTER);
        btn_edit.setText(R.string.edit_my_commics_button_title);
        btn_edit.setPadding(0, 0, 0, 0);
        btn_edit.setTextColor(Color.parseColor("#ffffff"));

        LayoutParams properties_btn_edit = new LayoutParams(mDevice.getScale(350, mDevice
                .getFrameScale()), mDevice.getScale(50, mDevice.getFrameScale()));
        properties_btn_edit.leftMargin = mDevice.getScale(330, mDevice.getFrameScale());
        properties_btn_edit.topMargin = mDevice.getScale(10, mDevice.getFrameScale());
        my_downloaded_item_layout.addView(btn_edit, properties_btn_edit);


        //Downloaded List
        my_downloaded_list = new ScalableGridView(this, mDevice.getScale(468, mDevice.getFrameScale()), mDevice.getScale(856, mDevice.getFrameScale()));
        LayoutParams properties_mydownloaded_list = new LayoutParams(mDevice.getScale(468, mDevice.getFrameScale()), mDevice.getScale(856, mDevice.getFrameScale()));
        properties_mydownloaded_list.leftMargin = mDevice.getScale(45, mDevice.getFrameScale());
        properties_mydownloaded_list.topMargin = mDevice.getScale(61, mDevice.getFrameScale());
        my_downloaded_item_layout.addView(my_downloaded_list, properties_mydownloaded_list);

        // Setting Layout LayoutParams properties_settings
        setting_layout = new RelativeLayout(this);
        LayoutParams properties_settings = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setting_layout.setLayoutParams(properties_settings);
        background_layout.addView(setting_layout);

        LinearLayout settings_field = new LinearLayout(this);
        settings_field.setOrientation(LinearLayout.VERTICAL);
        // Raw pixel padding, not scaled, keeps the settings list off the screen's top-left corner.
        settings_field.setPadding(30, 40, 0, 0);
        setting_layout.addView(settings_field);

        // An empty white text row sits above the first settings button.
        TextView line1 = new TextView(this);
        line1.setBackgroundColor(Color.WHITE);
        settings_field.addView(line1);

        // createSettingsButton already wires buttonClickListener, so none of the settings buttons
        // is registered in onCreate.
        btn_profile = createSettingsButton(R.string.btn_profile);
        settings_field.addView(btn_profile);

        btn_contact_support = createSettingsButton(R.string.btn_contact);
        settings_field.addView(btn_contact_support);

        btn_about_us = createSettingsButton(R.string.btn_aboutus);
        settings_field.addView(btn_about_us);

        btn_putet_song = createSettingsButton(R.string.btn_putet_song);
        settings_field.addView(btn_putet_song);

        btn_logout = createSettingsButton(R.string.btn_logout);
        settings_field.addView(btn_logout);

        // The version row is added only when the package lookup succeeds; on NameNotFoundException
        // the list simply ends at the logout button.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            TextView version = new TextView(this);
            version.setPadding(0, 5, 15, 5);
            version.setText("v" + info.versionName);
            version.setTextColor(Color.parseColor("#CCCCCC"));
            version.setGravity(Gravity.RIGHT);
            version.setBackgroundColor(Color.WHITE);
            settings_field.addView(version);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        // PUTET Image
        ScalableImageView img_putet = new ScalableImageView(this, mDevice.getScale(258, mDevice.getFrameScale()), mDevice.getScale(258, mDevice.getFrameScale()));
        img_putet.setImageResource(R.drawable.putet_logo);
        RelativeLayout.LayoutParams properties_img_putet = new RelativeLayout.LayoutParams(img_putet.getWidth(), img_putet.getHeight());
        // The logo's left margin is never below 130 px however small the scaled 380 comes out.
        // Example: if getScale returned 100, the margin would be 130.
        properties_img_putet.leftMargin = Math.max(130, mDevice.getScale(380, mDevice.getFrameScale()));
        properties_img_putet.topMargin = 30;
        setting_layout.addView(img_putet, properties_img_putet);

        // Earth Image
        View view = getLayoutInflater().inflate(R.layout.earth_layout, null);
        RelativeLayout relativeLayout = view.findViewById(R.id.diamondLayout);
        imgFreeDiamond = view.findViewById(R.id.img_freeDiamond);
        ImageView imageView = view.findViewById(R.id.img_earth);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = mDevice.getScale(235, mDevice.getFrameScale());
        imageView.setLayoutParams(lp);
        background_layout.addView(view);
        // The diamond animation is also restarted in onResume and whenever the category pane
        // returns; onStop clears it.
        imgFreeDiamond.startAnimation(diamondAnimation);
        // Premium users never see the free-diamond group, so they cannot reach showAds through it.
        if (isPremium) {
            relativeLayout.setVisibility(View.GONE);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
        }


        // Layout LayoutParams properties_main_btns
        RelativeLayout main_btns = new RelativeLayout(this);
        LayoutParams properties_main_btns = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        properties_main_btns.addRule(RelativeLayout.CENTER_HORIZONTAL);
        properties_main_btns.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        properties_main_btns.bottomMargin = mDevice.getScale(30, mDevice.getFrameScale());
        background_layout.addView(main_btns, properties_main_btns);

        // Feed Button Layout //
        btn_feed = new ScalableImageView(this, mDevice.getScale(155, mDevice.getFrameScale()), mDevice.getScale(155, mDevice.getFrameScale()) / 2);
        // Each bar button gets a fixed id so the next one can be placed RIGHT_OF it, giving the
        // left-to-right order feed, categories, my comic, settings; the ids serve only these
        // rules.
        btn_feed.setId(3);
        btn_feed.setPadding(0, 0, 0, 0);
        btn_feed.setBackgroundResource(R.drawable.ic_home);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        main_btns.addView(btn_feed, params);

        // Categories Button Layout //
        btn_categories = new ScalableImageView(this, mDevice.getScale(155, mDevice.getFrameScale()), mDevice.getScale(155, mDevice.getFrameScale()) / 2);
        btn_categories.setId(2);
        btn_categories.setPadding(0, 0, 0, 0);
        // categories_mm is the active look; the other tabs start with inactive drawables, matching
        // the category pane that is visible at start.
        btn_categories.setBackgroundResource(R.drawable.categories_mm);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.RIGHT_OF, btn_feed.getId());
        main_btns.addView(btn_categories, params1);

        // My Comic Button Layout //
        btn_my_comic = new ScalableImageView(this, mDevice.getScale(155, mDevice.getFrameScale()), mDevice.getScale(155, mDevice.getFrameScale()) / 2);
        btn_my_comic.setId(1);
        ft = new FontTypeface(getApplicationContext());
        btn_my_comic.setPadding(0, 0, 0, 0);
        btn_my_comic.setBackgroundResource(R.drawable.my_comic_mm_inactive);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.RIGHT_OF, btn_categories.getId());
        main_btns.addView(btn_my_comic, params2);

        // Setting Button Layout //
        btn_setting = new ScalableImageView(this, mDevice.getScale(155, mDevice.getFrameScale()), mDevice.getScale(155, mDevice.getFrameScale()) / 2);
        btn_setting.setId(4);
        btn_setting.setPadding(0, 0, 0, 0);
        btn_setting.setBackgroundResource(R.drawable.setting_mm_inactive);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.RIGHT_OF, btn_my_comic.getId());
        main_btns.addView(btn_setting, params3);

        // The starting visibility matches isSettingClicked and isMyComicClicked both being false.
        categories_layout.setVisibility(View.VISIBLE);
        my_comic_layout.setVisibility(View.GONE);
        my_downloaded_item_layout.setVisibility(View.GONE);
        setting_layout.setVisibility(View.GONE);
    }

    /**
     * Adds the promo cloud at most once: the PROMO_CLOUD tag lets repeated calls from
     * refreshUserScore find an existing cloud and return early. The cloud shows the title and code
     * from addPromoCodeLayoutChildViews, and its click goes to buttonClickListener, which opens
     * PromotionActivity.
     */
    private void addPromoCloudViewsIfNotExisted() {
        if (categories_layout.findViewWithTag("PROMO_CLOUD") != null) {
            return;
        }
        int width = 240;
        int height = 110;

        mPromoCloudLayout = new ScalableRelativeLayout(this, mDevice.getScale(width, mDevice.getFrameScale()), mDevice.getScale(height, mDevice.getFrameScale()));
        mPromoCloudLayout.setBackgroundResource(R.drawable.ic_cloud);
        mPromoCloudLayout.setTag("PROMO_CLOUD");
        LayoutParams properties_cloud = new LayoutParams(mDevice.getScale(260, mDevice.getFrameScale()), mDevice.getScale(118, mDevice.getFrameScale()));
        properties_cloud.leftMargin = mDevice.getScale(400, mDevice.getFrameScale());
        properties_cloud.topMargin = mDevice.getScale(60, mDevice.getFrameScale());
        categories_layout.addView(mPromoCloudLayout, properties_cloud);

        // The children must be added after mPromoCloudLayout is assigned, because
        // addPromoCodeLayoutChildViews adds them into that field.
        addPromoCodeLayoutChildViews();

        mPromoCloudLayout.setOnClickListener(buttonClickListener);
    }

    /**
     * Only detaches the view from the category pane; mPromoCloudLayout keeps referring to it.
     */
    private void removePromoCloudViews() {
        categories_layout.removeView(mPromoCloudLayout);
    }

    /**
     * Adds the bird at most once: the PROMO_BIRDS tag lets a repeated call find the existing image
     * and return early.
     */
    private void addBirdsImagesIfNotExisted() {
        if (categories_layout.findViewWithTag("PROMO_BIRDS") != null) {
            return;
        }

        img_bird = new ScalableImageView(this, mDevice.getScale(150, mDevice.getFrameScale()), mDevice.getScale(67, mDevice.getFrameScale()));
        img_bird.setImageResource(R.drawable.bird);
        img_bird.setTag("PROMO_BIRDS");
        LayoutParams properties_img_bird = new LayoutParams(mDevice.getScale(150, mDevice.getFrameScale()), mDevice.getScale(67, mDevice.getFrameScale()));
        properties_img_bird.leftMargin = mDevice.getScale(500, mDevice.getFrameScale());
        properties_img_bird.topMargin = mDevice.getScale(60, mDevice.getFrameScale());
        categories_layout.addView(img_bird, properties_img_bird);
    }

    /**
     * Detaching the bird makes isBirdViewsShowing return false, since that check looks at the
     * image's parent.
     */
    private void removeBirdsImages() {
        categories_layout.removeView(img_bird);
    }

    /**
     * Builds the two text lines of the promo cloud: a fixed "Promo Code" title and the code read
     * from preferences in onCreate.
     */
    private void addPromoCodeLayoutChildViews() {
        ScalableTextView promoCodeTitle = new ScalableTextView(this, mDevice.getScale(220, mDevice.getFrameScale()), mDevice.getScale(50, mDevice.getFrameScale()), mDevice.getScale(15, mDevice.getFrameScale()));

        promoCodeTitle.setText("Promo Code");
        promoCodeTitle.setGravity(Gravity.CENTER);
        promoCodeTitle.setTextSize(10);
        promoCodeTitle.setTextColor(getResources().getColor(R.color.button_hover));
        ft.setTypeface(promoCodeTitle, FontTypeface.ZAWGYI_ONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                mDevice.getScale(226, mDevice.getFrameScale()), mDevice.getScale(50, mDevice
                .getFrameScale()));
        params.leftMargin = mDevice.getScale(5, mDevice.getFrameScale());
        params.topMargin = mDevice.getScale(26, mDevice.getFrameScale());
        mPromoCloudLayout.addView(promoCodeTitle, params);

        ScalableTextView code = new ScalableTextView(this, mDevice.getScale(226, mDevice.getFrameScale()), mDevice.getScale(50, mDevice.getFrameScale()), mDevice.getScale(25, mDevice.getFrameScale()));
        code.setText(mPromoCode);
        code.setGravity(Gravity.CENTER);
        code.setTextSize(9);
        code.setTextColor(getResources().getColor(R.color.putet));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                mDevice.getScale(226, mDevice.getFrameScale()), mDevice.getScale(50, mDevice
                .getFrameScale()));
        params2.leftMargin = mDevice.getScale(10, mDevice.getFrameScale());
        params2.topMargin = mDevice.getScale(50, mDevice.getFrameScale());
        mPromoCloudLayout.addView(code, params2);
    }

    /**
     * Promo views need all four conditions: a token other than the string "null", the promo switch
     * on, a non-empty code and an active subscription. Example: a logged-in user with an active
     * subscription but an empty promo_code still gets the bird.
     */
    private boolean shouldShowPromoCodeViews() {
        return !Authentication.equals("null") && mIsPromoOn && !TextUtils.isEmpty(mPromoCode) && mIsSubscriptionActive;
    }

    /**
     * Runs on every return to this screen. It reloads both ads, restarts the diamond animation and
     * rebuilds the downloading and downloaded-category lists from the database, so changes made
     * elsewhere appear. When logged in it refreshes the user from the server, and it may offer the
     * promo-code dialog.
     */
    @Override
    protected void onResume() {
        // A new rewarded-ad instance and a new interstitial are requested on each resume; the
        // rewarded listener is this activity, and interstitialListener attaches the other listener
        // right after creation.
        MobileAds.initialize(this, app_unit_id);
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(this);
        mAd.loadAd(ads_unit_id, new AdRequest.Builder().build());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitial_ads_unit_id);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialListener();

        imgFreeDiamond.startAnimation(diamondAnimation);
        // getDownloading replaces lstDownloading, which the downloading-row listener indexes by
        // position.
        getDownloading();
        getDownloadedCategory();
        my_downloaded_list.setOnItemClickListener(downloadedItemClickListener);
        my_downloading_list.setOnItemClickListener(downloadingItemClickListener);

        if (!Authentication.equals("null")) {
            refreshUserScore();
        }

        super.onResume();
        Chartboost.onResume(this);

        // Refreshes the downloaded grid if one has been shown before, picking up changes made
        // while the screen was away.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

        // The dialog appears only when launched with EXTRA_FROM_ACTIVATE_SUCCESS, not yet shown in
        // this instance, and with the stored has_applied_promo false; the flag is set before
        // showing so later resumes skip it.
        if (shouldShowPromoCodeDialog() && !hasAppliedPromoCode()) {
            mPromoCodeDialogShown = true;
            showPromoCodeDialog();
        }
    }

    /**
     * Only forwards to Chartboost; a playing song keeps playing while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    /**
     * Switches to the settings pane unless it is already showing. From the comic pane it only
     * slides that pane out. From the category pane it animates the tree, diamond, name cloud and
     * bird or promo cloud out and hides each after 500 ms, so the exit animation can run before
     * GONE is set.
     */
    private void clickButtonSetting() {
        if (!isSettingClicked) {
            isSettingClicked = true;
            btn_my_comic.setBackgroundResource(R.drawable.my_comic_mm_inactive);
            btn_categories.setBackgroundResource(R.drawable.categories_mm_inactive);
            btn_setting.setBackgroundResource(R.drawable.setting_mm);
            if (isMyComicClicked) {
                isMyComicClicked = false;
                my_comic_layout.startAnimation(bottomOut());
                my_comic_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        my_comic_layout.setVisibility(View.GONE);
                    }
                }, 500);
            } else {
                tree_layout.startAnimation(shrinkIn());
                imgFreeDiamond.startAnimation(scaleOut());
                cloud_layout.startAnimation(shakeOut());
                cloud_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cloud_layout.setVisibility(View.GONE);
                    }
                }, 500);

                // Only one of the bird and the promo cloud is animated, the bird checked first,
                // matching the order every other pane switch uses.
                if (isBirdViewsShowing()) {
                    img_bird.startAnimation(scaleOut());
                    img_bird.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            img_bird.setVisibility(View.GONE);
                        }
                    }, 500);
                } else if (isPromoCloudViewsShowing()) {
                    mPromoCloudLayout.startAnimation(scaleOut());
                    mPromoCloudLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPromoCloudLayout.setVisibility(View.GONE);
                        }
                    }, 500);
                }

                tree_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tree_layout.setVisibility(View.GONE);
                    }
                }, 500);
                imgFreeDiamond.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgFreeDiamond.setVisibility(View.GONE);
                    }
                }, 500);
            }
            // The pane is made visible before its animation starts, since a GONE view would not
            // draw the animation.
            setting_layout.setVisibility(View.VISIBLE);
            setting_layout.startAnimation(bottomIn());

        }
    }

    /**
     * Handles every click on the screen by comparing the clicked view with each field in turn. The
     * checks are separate ifs rather than an else chain, but each view matches at most one of
     * them. Pane changes read and update isMyComicClicked and isSettingClicked; the other buttons
     * start activities or control the song player.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The free-diamond icon passes both ad objects to the application's showAds; the
            // diamonds themselves are credited later, in onRewarded or when the interstitial
            // closes.
            if (view == imgFreeDiamond) {
                PutetApplication.getInstance().showAds(MainContentActivity.this, imgFreeDiamond, diamondAnimation, mAd, mInterstitialAd);
            }
            // The name cloud opens the profile only for a logged-in user; for others the tap does
            // nothing.
            if (!Authentication.equals("null")) {
                if (view == cloud_layout) {
                    startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                }
            }

            // shouldShowPromoCodeViews is checked again at click time because refreshUserScore can
            // change the promo flags after the cloud was added.
            if (mPromoCloudLayout == view) {
                if (shouldShowPromoCodeViews()) {
                    startActivity(PromotionActivity.getStartIntent(MainContentActivity.this, mPromoCode));
                    overridePendingTransition(R.anim.slide_in_top_right_corner, 0);
                }
            }

            // Tapping the comic tab while it is active does nothing. Coming from settings, only
            // the settings pane slides out. Coming from categories, the tree, diamond, bird or
            // promo cloud and name cloud animate out and are hidden after 500 ms.
            if (view == btn_my_comic) {
                if (!isMyComicClicked) {
                    isMyComicClicked = true;
                    btn_my_comic.setBackgroundResource(R.drawable.my_comic_mm);
                    btn_categories.setBackgroundResource(R.drawable.categories_mm_inactive);
                    btn_setting.setBackgroundResource(R.drawable.setting_mm_inactive);

                    if (isSettingClicked) {
                        isSettingClicked = false;
                        setting_layout.startAnimation(bottomOut());
                        setting_layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setting_layout.setVisibility(View.GONE);
                            }
                        }, 500);
                    } else {
                        tree_layout.startAnimation(shrinkIn());
                        imgFreeDiamond.startAnimation(scaleOut());
                        if (isBirdViewsShowing()) {
                            img_bird.startAnimation(scaleOut());
                            img_bird.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    img_bird.setVisibility(View.GONE);
                                }
                            }, 500);
                        } else if (isPromoCloudViewsShowing()) {
                            mPromoCloudLayout.startAnimation(scaleOut());
                            mPromoCloudLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPromoCloudLayout.setVisibility(View.GONE);
                                }
                            }, 500);
                        }

                        cloud_layout.startAnimation(shakeOut());
                        cloud_layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cloud_layout.setVisibility(View.GONE);
                            }
                        }, 500);
                        tree_layout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tree_layout.setVisibility(View.GONE);
                            }
                        }, 500);
                        imgFreeDiamond.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgFreeDiamond.setVisibility(View.GONE);
                            }
                        }, 500);
                    }
                    my_comic_layout.setVisibility(View.VISIBLE);
                    my_comic_layout.startAnimation(bottomIn());
                }
            }

            // The categories tab acts only when another pane is active: it slides that pane out
            // and brings back the bird or promo cloud, the name cloud, the tree and the diamond
            // animation. With categories already showing, both flags are false and nothing
            // happens.
            if (view == btn_categories) {
                if (isMyComicClicked) {
                    isMyComicClicked = false;
                    btn_my_comic.setBackgroundResource(R.drawable.my_comic_mm_inactive);
                    btn_categories.setBackgroundResource(R.drawable.categories_mm);
                    btn_setting.setBackgroundResource(R.drawable.setting_mm_inactive);
                    my_comic_layout.startAnimation(bottomOut());
                    my_comic_layout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            my_comic_layout.setVisibility(View.GONE);
                        }
                    }, 500);

                    if (isBirdViewsShowing()) {
                        img_bird.setVisibility(View.VISIBLE);
                        img_bird.startAnimation(scaleIn());
                    } else if (isPromoCloudViewsShowing()) {
                        mPromoCloudLayout.setVisibility(View.VISIBLE);
                        mPromoCloudLayout.startAnimation(scaleIn());
                    }
                    cloud_layout.setVisibility(View.VISIBLE);
                    cloud_layout.startAnimation(shakeIn());
                    tree_layout.setVisibility(View.VISIBLE);
                    tree_layout.startAnimation(shrinkOut());
                    imgFreeDiamond.setVisibility(View.VISIBLE);
                    imgFreeDiamond.startAnimation(diamondAnimation);
                }
                // This check is separate from the one above, but at most one of the two flags can
                // be true, so only one block runs.
                if (isSettingClicked) {
                    isSettingClicked = false;
                    btn_my_comic.setBackgroundResource(R.drawable.my_comic_mm_inactive);
                    btn_categories.setBackgroundResource(R.drawable.categories_mm);
                    btn_setting.setBackgroundResource(R.drawable.setting_mm_inactive);
                    setting_layout.startAnimation(bottomOut());
                    setting_layout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setting_layout.setVisibility(View.GONE);
                        }
                    }, 500);
                    if (isBirdViewsShowing()) {
                        img_bird.setVisibility(View.VISIBLE);
                        img_bird.startAnimation(scaleIn());
                    } else if (isPromoCloudViewsShowing()) {
                        mPromoCloudLayout.setVisibility(View.VISIBLE);
                        mPromoCloudLayout.startAnimation(scaleIn());
                    }

                    cloud_layout.setVisibility(View.VISIBLE);
                    cloud_layout.startAnimation(shakeIn());
                    tree_layout.setVisibility(View.VISIBLE);
                    tree_layout.startAnimation(shrinkOut());
                    imgFreeDiamond.setVisibility(View.VISIBLE);
                    imgFreeDiamond.startAnimation(diamondAnimation);
                }
            }


            if (view == btn_feed) {
                startActivity(new Intent(getApplicationContext(), FeedActivity.class));
            }
            if (view == btn_setting) {
                clickButtonSetting();
            }

            // Edit mode is toggled by replacing the grid adapter with a new one over the same
            // lstDownloaded list and the edit flag, rather than changing the current adapter. The
            // back arrow is hidden while editing, so the item panel cannot be left mid-edit.
            if (view == btn_edit) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_edit.getLayoutParams();
                MyDevice mDevice = new MyDevice(MainContentActivity.this);
                if (!isEditing) {
                    isEditing = true;
                    listAdapter = new DownloadedListViewAdapter(MainContentActivity.this, getApplicationContext(), lstDownloaded, true);
                    listAdapter.notifyDataSetChanged();
                    my_downloaded_list.setAdapter(listAdapter);
                    my_downloaded_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    params.leftMargin = mDevice.getScale(370, mDevice.getFrameScale());
                    btn_edit.setLayoutParams(params);
                    btn_edit.setText("Done");
                    img_back.setVisibility(View.GONE);
                } else {
                    isEditing = false;
                    listAdapter = new DownloadedListViewAdapter(MainContentActivity.this, getApplicationContext(), lstDownloaded, false);
                    listAdapter.notifyDataSetChanged();
                    my_downloaded_list.setAdapter(listAdapter);
                    my_downloaded_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    params.leftMargin = mDevice.getScale(330, mDevice.getFrameScale());
                    btn_edit.setLayoutParams(params);
                    btn_edit.setText(R.string.edit_my_commics_button_title);
                    img_back.setVisibility(View.VISIBLE);
                }
            }


            // Back from the item grid to the category grid; getDownloadedCategory queries the
            // database again so the category grid reflects the current downloads.
            if (view == img_back) {
                my_downloaded_item_layout.startAnimation(bottomOut());
                my_downloaded_item_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        my_downloaded_item_layout.setVisibility(View.GONE);
                    }
                }, 500);

                my_comic_category_layout.setVisibility(View.VISIBLE);
                getDownloadedCategory();
                my_comic_category_layout.startAnimation(bottomIn());
            }

            // Each tree button opens BrowseActivity with a content_type extra: btn_carton comics,
            // btn_story audios plus is_audio true, btn_buddha buddhawin, btn_harta the
            // comma-joined jokes,stories, btn_knowledge_world articles, btn_lonechin
            // graphic_novel, btn_baydin cartoon_baydin.
            if (view == btn_carton) {
                Bundle extras = new Bundle();
                extras.putString("content_type", "comics");
                startActivity(new Intent(getApplicationContext(), BrowseActivity.class).putExtras(extras));
            }

            if (view == btn_story) {
                Bundle extras = new Bundle();
                extras.putString("content_type", "audios");
                extras.putBoolean("is_audio",true);
                startActivity(new Intent(getApplicationContext(), BrowseActivity.class).putExtras(extras));
            }
            if (view == btn_buddha) {
                Bundle extras = new Bundle();
                extras.putString("content_type", "buddhawin");
                startActivity(new Intent(getApplicationContext(), BrowseActivity.class).putExtras(extras));
            }
            if (view == btn_harta) {
                Bundle extras = new Bundle();
                extras.putString("content_type", "jokes,stories");
                startActivity(new Intent(getApplicationContext(), BrowseActivity.class).putExtras(extras));
            }
            if (view == btn_knowledge_world) {
                Bundle extras = new Bundle();
                extras.putString("content_type", "articles");
                startActivity(new Intent(getApplicationContext(), BrowseActivity.class).putExtras(extras));
            }

            if (view == btn_lonechin) {
                Bundle extras = new Bundle();
                extras.putString("content_type", "graphic_novel");
                startActivity(new Intent(getApplicationContext(), BrowseActivity.class).putExtras(extras));
            }

            if (view == btn_baydin) {
                Bundle extras = new Bundle();
                extras.putString("content_type", "cartoon_baydin");
                startActivity(new Intent(getApplicationContext(), BrowseActivity.class).putExtras(extras));
            }




             //SubMenu Button Click Event

            if (view == btn_about_us) {
                startActivity(new Intent(MainContentActivity.this, AboutUsActivity.class));

            }
            if (view == btn_contact_support) {
                startActivity(new Intent(MainContentActivity.this, ContactSupportActivity.class));
            }
            if (view == btn_profile) {
                startActivity(new Intent(MainContentActivity.this, ProfileActivity.class));

            }
            // The first tap creates and starts the player. Later taps pause it while it plays, or
            // else seek to the start and play again, so a paused song restarts from the beginning
            // rather than resuming.
            if (view == btn_putet_song) {
                if (putetSongPlayer == null) {
                    putetSongPlayer = MediaPlayer.create(MainContentActivity.this, R.raw.putet_song);
                    putetSongPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            putetSongPlayer.start();
                        }
                    });
                    // create() returns the player already prepared.
                    putetSongPlayer.start();
                } else {
                    if (putetSongPlayer.isPlaying()) {
                        putetSongPlayer.pause();
                    } else {
                        putetSongPlayer.seekTo(0);
                        putetSongPlayer.start();
                    }
                }
            }
            // Logout clears every key in the User preferences, token and premium flag included,
            // then opens RegisterActivity and finishes this screen so Back does not return to it.
            if (view == btn_logout) {
                sharedPreferences.edit().clear().apply();
                startActivity(new Intent(MainContentActivity.this, RegisterActivity.class));
                finish();
            }

        }
    };


    /**
     * Fetches the user with the stored id and token. On HTTP 200 it copies points, premium flag,
     * expiry, subscription, promo fields and total diamonds into the User preferences, then
     * updates the name and diamond labels and swaps between bird and promo cloud. A failed request
     * is ignored, and an exception while applying the result is only printed, leaving the screen
     * as it was.
     */
    private void refreshUserScore() {

        SharedPreferences sharedpreferences;
        sharedpreferences = getApplicationContext().getSharedPreferences("User", MODE_PRIVATE);

        int UserId = sharedpreferences.getInt("id", 0);
        String authentication_token = sharedpreferences.getString("authentication_token", null);

        NetworkEngine.getInstance().getUser(UserId, "YOUR_API_KEY", authentication_token, new Callback<JsonObject>() {

            public void success(JsonObject result, Response response) {
                try {
                    if (response.getStatus() == 200) {
                        Gson gson = new Gson();
                        User user = gson.fromJson(result, User.class);
                        Log.d(TAG, "success: " + user.getPoints());
                        SharedPreferences sharedpreferences = getSharedPreferences("User", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putInt("points", user.getPoints());
                        editor.putBoolean("ispremium", user.getIs_premium());
                        editor.putInt("expiry_date", user.getExpiry_date());

                        editor.putBoolean("subscription_is_active", user.getSubscription_is_active());
                        editor.putBoolean("is_promo_on", user.getIs_promo_on());
                        editor.putString("promo_code", user.getPromo_code());
                        editor.putBoolean("has_applied_promo", user.getHas_applied_promo());
                        editor.putInt("promo_days", user.getPromo_days());
                        editor.putBoolean("is_promo_on", user.getIs_promo_on());
                        editor.putString("promo_code", user.getPromo_code());
                        editor.putInt("total_diamonds",user.getTotal_diamonds());
                        editor.apply();

                        txt_name.setText(user.getName());
                        // isPremium still holds the value read in onCreate, which keeps this write
                        // in step with whether txtDiamondAmt was created at all.
                        if (!isPremium) {
                            txtDiamondAmt.setText("" + user.getTotal_diamonds());
                        }
                        // Only these two flags are refreshed in memory before
                        // shouldShowPromoCodeViews is consulted; mPromoCode and isPremium keep
                        // their onCreate values.
                        mIsSubscriptionActive = user.getSubscription_is_active();
                        mIsPromoOn = user.getIs_promo_on();
                        // Removing one view and adding the other leaves a single one of them in
                        // place; each add helper returns early if its view is already there.
                        if (!shouldShowPromoCodeViews()) {
                            removePromoCloudViews();
                            addBirdsImagesIfNotExisted();
                        } else {
                            removeBirdsImages();
                            addPromoCloudViewsIfNotExisted();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            public void failure(RetrofitError error) {

            }

        });

    }
    //Downloaded Item Click
    private AdapterView.OnItemClickListener downloadedItemClickListener = new AdapterView.OnItemClickListener() {

        // Opens a tapped download; placeholder entries with id 0, and any tap in edit mode, are
        // ignored. The full Item is looked up by item id in the popular, newest or oldest table
        // named by the download's order mode; if none matches, the blank Item created first is
        // used. Items with zero pages or zero zip size open ContentDetailActivity, others open
        // BookReaderActivity. Any exception is swallowed, so the tap then has no effect.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int  position, long id) {
            try {
                if (((Download) lstDownloaded.get(position)).getID() != 0) {
                    if (!isEditing) {
                        Item item = new Item();
                        if (((Download) lstDownloaded.get(position)).getOrderMode().equals("popular")) {
                            dbManager = new PopularItemController(getApplicationContext());
                            List<Object> lst = ((PopularItemController) dbManager).select((String.valueOf(((Download) lstDownloaded.get(position)).getItemID())));
                            if (lst.size() > 0) {
                                item = (Item) lst.get(0);
                            }
                        }
                        if (((Download) lstDownloaded.get(position)).getOrderMode().equals("newest")) {
                            dbManager = new NewestItemController(getApplicationContext());
                            List<Object> lst = ((NewestItemController) dbManager).select((String.valueOf(((Download) lstDownloaded.get(position)).getItemID())));
                            if (lst.size() > 0) {
                                item = (Item) lst.get(0);
                            }
                        }
                        if (((Download) lstDownloaded.get(position)).getOrderMode().equals("oldest")) {
                            dbManager = new OldestItemController(getApplicationContext());
                            List<Object> lst = ((OldestItemController) dbManager).select((String.valueOf(((Download) lstDownloaded.get(position)).getItemID())));
                            if (lst.size() > 0) {
                                item = (Item) lst.get(0);
                            }
                        }
                        if(item != null) {
                            if (item.getTotal_pages() == 0 || item.getZip_size() == 0) {
                                // The name passed on comes from the contentTypes entry whose name
                                // equals the download's content type; with no match it stays null
                                // and is passed as null.
                                String content_type_name = null;
                                for (ContentType contentType : contentTypes) {
                                    if (contentType.getName().equals(((Download) lstDownloaded.get(position)).getContentType())) {
                                        content_type_name = contentType.getMMName();
                                    }
                                }
                                Bundle bundle = new Bundle();

                                bundle.putString("title", item.getTitle());
                                bundle.putInt("item_id", item.getId());
                                bundle.putString("content_body", item.getContent_body());
                                bundle.putString("content_type_name", content_type_name);
                                bundle.putString("content_type", item.getContent_type());
                                bundle.putString("cover_image_url", item.getCover_image_url());
                                bundle.putInt("item_id", item.getId());
                                bundle.putBoolean("has_audio",item.hasAudio());
                                startActivity(new Intent(getApplicationContext(), ContentDetailActivity.class).putExtras(bundle));
                            } else {
                                // The reader gets the page count and the download's own content
                                // type rather than the Item's.
                                Intent intent = new Intent(getApplicationContext(), BookReaderActivity.class);
                                intent.putExtra("item_id", item.getId());
                                intent.putExtra("book_title", item.getTitle());
                                intent.putExtra("content_type", ((Download) lstDownloaded.get(position)).getContentType());
                                intent.putExtra("total_pages", item.getTotal_pages());
                                startActivity(intent);
                            }
                        }
                    }
                }
            }catch (Exception ex){
            }
        }
    };
    //Downloaded Category Click
    private GridItemClickListener downloadedCategoryGridClickListener = new GridItemClickListener() {

        // Category grid tap: placeholder cells with id 0 do nothing. A real type slides the
        // category panel out, shows the item panel and loads that type's finished downloads into
        // the grid.
        @Override
        public void onGridItemClicked(View view, int position, long id) {
            if (filterContentTypes.get(position).getID() != 0) {
                my_comic_category_layout.startAnimation(bottomOut());
                my_comic_category_layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        my_comic_category_layout.setVisibility(View.GONE);
                    }
                }, 500);

                my_downloaded_item_layout.setVisibility(View.VISIBLE);
                my_downloaded_item_layout.startAnimation(bottomIn());
                getDownloaded(filterContentTypes.get(position).getName());
            }

        }

        // The five-argument callback of GridItemClickListener has no effect on this screen.
        @Override
        public void onGridItemClicked(View view, int position, TextView tv_title, TextView tv_subTitle, TextView tv_author) {

        }

    };
    // Downloading Item Click: enables its remove button
    private AdapterView.OnItemClickListener downloadingItemClickListener = new AdapterView.OnItemClickListener() {
        // A first tap does not delete anything: it makes the row non-clickable and arms that row's
        // remove button. Pressing the button deletes the download record by item id and, if a task
        // for the item is tracked in PutetApplication.DownloadingList, cancels it and drops it
        // from the map. It then removes the entry and its row and resizes the list to fit.
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            view.setClickable(false);
            final ScalableImageView btn_delete = (ScalableImageView) view.findViewById(R.id.remove_downloading);
            btn_delete.setClickable(true);

            btn_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        downloadManager.delete(String.valueOf(lstDownloading.get(position).getItemID()));
                        if (lstDownloading.size() > 0) {
                            if(PutetApplication.DownloadingList.size()>0 && PutetApplication.DownloadingList.containsKey(lstDownloading.get(position).getItemID())){
                                PutetApplication.DownloadingList.get(lstDownloading.get(position).getItemID()).cancelDownload();
                                // The key is boxed explicitly so the map entry for this item id is
                                // the one removed.
                                PutetApplication.DownloadingList.remove(Integer.valueOf(lstDownloading.get(position).getItemID()));

                            }
                            lstDownloading.remove(position);
                            my_downloading_list.removeViewsInLayout(position, 1);
                            setListViewHeightBasedOnChildren(my_downloading_list);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Fetches advertisements for the "rd" argument and replaces the local advertisement table:
     * delete clears it, then every received ad is saved. A failed request leaves the stored ads
     * untouched.
     */
    public void getAdvertisements() {
        NetworkEngine.getInstance().getAdvertisements("YOUR_API_KEY", "rd", new Callback<List<Advertisement>>() {
            @Override
            public void success(List<Advertisement> result, Response response) {
                // The result is also kept in the advertisements field; the controller's save takes
                // a List<Object>, hence the copy into ads.
                advertisements = new ArrayList<Advertisement>();
                advertisements.addAll(result);
                List<Object> ads = new ArrayList<>();
                for (Advertisement ad : result) {
                    ads.add(ad);
                }
                dbManager = new AdvertisementController(getApplicationContext());
                dbManager.delete();
                dbManager.save(ads);

            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });

    }

    /**
     * True while the bird image is in the layout. A score refresh that swaps it for the promo
     * cloud detaches it.
     */
    private boolean isBirdViewsShowing() {
        return img_bird != null && img_bird.getParent() != null;
    }

    /**
     * Checks only that the promo cloud was created at some point in this activity; every caller
     * tests isBirdViewsShowing first, so this branch is reached only when the bird is not
     * attached.
     */
    private boolean isPromoCloudViewsShowing() {
        return mPromoCloudLayout != null;
    }

    /**
     * Back closes the comic or settings pane and restores the category pane in the same way the
     * categories tab does. From the category pane, Chartboost.onBackPressed gets the press first
     * and the method returns if it reports true; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (isMyComicClicked) {
            isMyComicClicked = false;
            btn_my_comic.setBackgroundResource(R.drawable.my_comic_mm_inactive);
            btn_categories.setBackgroundResource(R.drawable.categories_mm);
            btn_setting.setBackgroundResource(R.drawable.setting_mm_inactive);
            my_comic_layout.startAnimation(bottomOut());
            my_comic_layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    my_comic_layout.setVisibility(View.GONE);
                }
            }, 500);
            if (isBirdViewsShowing()) {
                img_bird.setVisibility(View.VISIBLE);
                img_bird.startAnimation(scaleIn());
            } else if (isPromoCloudViewsShowing()) {
                mPromoCloudLayout.setVisibility(View.VISIBLE);
                mPromoCloudLayout.startAnimation(scaleIn());
            }
            cloud_layout.setVisibility(View.VISIBLE);
            cloud_layout.startAnimation(shakeIn());
            tree_layout.setVisibility(View.VISIBLE);
            tree_layout.startAnimation(shrinkOut());

            imgFreeDiamond.setVisibility(View.VISIBLE);
            imgFreeDiamond.startAnimation(diamondAnimation);
        } else if (isSettingClicked) {
            isSettingClicked = false;
            btn_my_comic.setBackgroundResource(R.drawable.my_comic_mm_inactive);
            btn_categories.setBackgroundResource(R.drawable.categories_mm);
            btn_setting.setBackgroundResource(R.drawable.setting_mm_inactive);
            setting_layout.startAnimation(bottomOut());
            setting_layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setting_layout.setVisibility(View.GONE);
                }
            }, 500);
            if (isBirdViewsShowing()) {
                img_bird.setVisibility(View.VISIBLE);
                img_bird.startAnimation(scaleIn());
            } else if (isPromoCloudViewsShowing()) {
                mPromoCloudLayout.setVisibility(View.VISIBLE);
                mPromoCloudLayout.startAnimation(scaleIn());
            }
            cloud_layout.setVisibility(View.VISIBLE);
            cloud_layout.startAnimation(shakeIn());
            tree_layout.setVisibility(View.VISIBLE);
            tree_layout.startAnimation(shrinkOut());
            imgFreeDiamond.setVisibility(View.VISIBLE);
            imgFreeDiamond.startAnimation(diamondAnimation);
        } else {
            if(Chartboost.onBackPressed())
                return;
            else {
                finish();
                super.onBackPressed();
            }
        }
    }
    /**
     * Reloads in-progress downloads with downloadManager.getDownloading(1) and, when any exist,
     * shows them and sizes the list to its rows. If PutetApplication.DownloadingList is empty, no
     * task is tracked yet, so the job queue is cleared and each download is registered again. If
     * the map already has entries, the existing work is left alone and nothing is queued twice.
     */
    private void getDownloading() {
        lstDownloading = new ArrayList<Download>();
        lstDownloading = downloadManager.getDownloading(1);
        if (lstDownloading.size() > 0) {

            DownloadingListViewAdapter downloadingListViewAdapter = new DownloadingListViewAdapter(MainContentActivity.this, lstDownloading);
            my_downloading_list.setAdapter(downloadingListViewAdapter);
            setListViewHeightBasedOnChildren(my_downloading_list);
            if(PutetApplication.DownloadingList.size()==0) {
                JobManager jobManager = PutetApplication.getInstance().getJobManager();
                // Clearing first keeps older queued jobs from running alongside the ones added
                // below.
                jobManager.clear();
                for (int i = 0; i < lstDownloading.size(); i++) {
                    Download download = lstDownloading.get(i);
                    // A paused download gets an idle DownloadTask so it is tracked without
                    // running. Every other download is queued as a DownloadJob, keeping its id
                    // for a pause while it waits.
                    if (lstDownloading.get(i).getPause() == 1) {
                        DownloadTask task = new DownloadTask(null);
                        PutetApplication.DownloadingList.put(download.getItemID(), task);
                    } else {
                        download.setJobID(jobManager.addJob(new DownloadJob(download)));
                    }
                }
            }
        }
    }
    /**
     * Rebuilds the category grid from the eight known content types, keeping, in the listed order,
     * those for which downloadManager.hasContentType is true. The result is padded to six with
     * id-0 placeholders so the two-column grid shows at least three rows. Example: downloads of
     * only comics and audios give comics, audios and four placeholders; with seven matches no
     * padding is added.
     */
    private void getDownloadedCategory() {

        contentTypes = new ArrayList<ContentType>();
        filterContentTypes = new ArrayList<ContentType>();
        //Initialize basic content type

        contentTypes.add(new ContentType(1, "comics",
                "\u1000\u102c\u1010\u103c\u1014\u1039\u1038 \u1007\u102c\u1010\u1039\u101c\u1019\u1039\u1039\u1038",
                R.drawable.icon_comics));
        contentTypes.add(new ContentType(2, "stories", "\u1015\u1036\u102f\u103b\u1015\u1004\u1039", R.drawable.icon_stories));
        contentTypes.add(new ContentType(3, "buddhawin", "\u1007\u102c\u1010\u1039\u1031\u1010\u102c\u1039", R.drawable.icon_buddhawin));
        contentTypes.add(new ContentType(4, "jokes", "\u101f\u102c\u101e", R.drawable.icon_jokes));
        contentTypes.add(new ContentType(5, "articles", "\u101e\u102f\u102f\u1010\u1000\u1019\u107b\u102c",
                R.drawable.icon_articles));
        contentTypes.add(new ContentType(6, "graphic_novel", "\u101c\u1036\u102f\u1038\u1001\u103a\u1004\u1039\u1038", R.drawable.icon_graphic_novel));
        contentTypes.add(new ContentType(7, "cartoon_baydin", "\u1031\u1017\u1012\u1004\u1039",
                R.drawable.icon_cartoon_baydin));
        contentTypes.add(new ContentType(8, "audios", "\u1021\u101e\u1036\u1016\u102d\u102f\u1004\u1039", R.drawable.icon_sound_file));

        for (ContentType c : contentTypes) {
            if (downloadManager.hasContentType(c.getName())) {
                filterContentTypes.add(c);
            }
        }
        int size = filterContentTypes.size();
        if (size < 6) {
            for (int i = 0; i < (6 - size); i++) {
                filterContentTypes.add(new ContentType(0, null, null, 0));
            }
        }

        DownloadedCategoryListViewAdapter downloadedCategoryListViewAdapter = new DownloadedCategoryListViewAdapter(MainContentActivity.this, filterContentTypes);
        my_downloaded_category_list.setAdapter(downloadedCategoryListViewAdapter);
        downloadedCategoryListViewAdapter.setNumColumns(2);
        // Category taps arrive through this grid listener, which indexes filterContentTypes by the
        // cell position.
        downloadedCategoryListViewAdapter.setOnGridClickListener(downloadedCategoryGridClickListener);

    }

    //Get Downloaded Book by Category //
    private void getDownloaded(String contentType) {
        // Loads finished downloads of one type. A Download object only carries the content type
        // and status 2, which become the query arguments. For stories and jokes the query adds
        // has_audio = 0. The list is padded to six with id-0 placeholders that the item listener
        // ignores, then shown through a new adapter that is not in edit mode.
        lstDownloaded = new ArrayList<>();
        Download where = new Download();
        where.setContentType(contentType);
        where.setStatus(2);
        String whereQuery = "";
        String[] arg;
        // stories and jokes only list items without audio
        if (("stories".equals(contentType))
                || "jokes".equals(contentType)) {
            arg = new String[] { where.getContentType(),String.valueOf(where.getStatus())};
            whereQuery = "content_type =? and status =? and has_audio = 0";
        } else {
            arg = new String[] { where.getContentType(),String.valueOf(where.getStatus())};
            whereQuery = "content_type =? and status =?";
        }
        lstDownloaded = downloadManager.select(where,whereQuery, arg);
        int size = lstDownloaded.size();

        // Example: two matching downloads give two real entries plus four placeholders; six or
        // more are shown as they are.
        if (size < 6) {
            for (int i = 0; i < (6 - size); i++) {
                lstDownloaded.add(new Download(0, 0, null, null, null, 0, null, 0, 0L, 0,0));
            }
        }
        listAdapter = new DownloadedListViewAdapter(MainContentActivity.this, getApplicationContext(), lstDownloaded, false);
        my_downloaded_list.setAdapter(listAdapter);

    }

    //Animation
    private Animation scaleIn(){
        // Each animation helper loads a new Animation instance from its resource, so several views
        // can run the same effect at once without sharing timing; reset() puts it back to its
        // start before it is returned.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_in);
        anim.reset();
        return anim;


    }
    private Animation scaleOut(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out);
        anim.reset();
        return anim;
    }
    private Animation bottomIn(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.botton_in);
        anim.reset();
        return anim;
    }
    private Animation bottomOut(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.botton_out);
        anim.reset();
        return anim;
    }
    private Animation shakeIn(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_in);
        anim.reset();
        return anim;
    }

    private Animation shakeOut(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_out);
        anim.reset();
        return anim;
    }

    private Animation shrinkIn(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_from_top_in);
        anim.reset();
        return anim;
    }

    private Animation shrinkOut(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_from_top_out);
        anim.reset();
        return anim;
    }

    /**
     * Builds one full-width row of the settings list: white background, text colour from a
     * selector, text aligned left and centred vertically at size 20, and horizontal padding of 20
     * scaled units. The -10 px top margin pulls each row up onto the previous one. Clicks go to
     * buttonClickListener, which matches the returned button against the settings fields.
     */
    private Button createSettingsButton(int label) {
        MyDevice mDevice = new MyDevice(MainContentActivity.this);
        final int one_two_padding = mDevice.getScale(20, mDevice.getFrameScale());
        Button btnSetting = new Button(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, -10, 0, 0);
        btnSetting.setLayoutParams(params);
        btnSetting.setPadding(one_two_padding, 3, one_two_padding, 3);
        btnSetting.setText(label);
        btnSetting.setTextColor(getResources().getColorStateList(R.color.selector_button_text));
        btnSetting.setBackgroundColor(getResources().getColor(R.color.white));
        btnSetting.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        btnSetting.setOnClickListener(buttonClickListener);
        btnSetting.setTextSize(20);

        ft.setZawgyi(btnSetting);
        return btnSetting;
    }

    /**
     * Redeems a typed promo code using the application's device id and user id plus the stored
     * token. On success the returned user is stored, its message shown and the input dialog
     * closed. On failure the error is logged and, for 400 or 401, the server's message is shown
     * while the input dialog stays open for another try. The progress overlay is hidden in both
     * paths.
     */
    private void startPromoRedeemProcess(String promoCode) {
        showProcessingDialog();

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                "User", MODE_PRIVATE);
        String authToken = sharedPreferences.getString("authentication_token", null);
        NetworkEngine.getInstance().redeemPromoCode("YOUR_API_KEY", PutetApplication.getInstance().DeviceID(),
                authToken, PutetApplication.getInstance().UserID(), promoCode, true,
                new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        handleRedeemSuccess(jsonObject, response);
                        hidePromoCodeDialog();

                        hideProcessingDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, "failure: " + error.getMessage(), error);
                        handleNetworkCallError(error);

                        hideProcessingDialog();
                    }
                });

    }

    /**
     * Copies the returned user profile into the User preferences and shows its message in a
     * dialog. expiry_date is written only when positive, so a zero value keeps the stored date. If
     * an exception is thrown before apply(), none of the edits are saved and no dialog appears;
     * the exception is only printed.
     */
    private void handleRedeemSuccess(JsonObject jsonObject, Response response) {
        try {
            Gson gson = new Gson();
            User user = gson.fromJson(jsonObject, User.class);
            SharedPreferences.Editor spe = getSharedPreferences("User",MODE_PRIVATE).edit();
            spe.putInt("id", user.getId());
            spe.putString("name", user.getName());
            spe.putString("dob", user.getDob());
            spe.putString("city", user.getCity());
            spe.putString("state", user.getState());
            spe.putInt("points", user.getPoints());
            spe.putString("phone", user.getPhone());
            spe.putString("email", user.getEmail());
            spe.putString("country", user.getCountry());
            spe.putString("username", user.getUsername());
            spe.putInt("downloads_count", user.getDownloads_count());
            spe.putLong("created_at", user.getCreated_at().intValue());
            spe.putLong("updated_at", user.getUpdated_at().intValue());
            spe.putString("authentication_token", user.getAuthentication_token());
            spe.putBoolean("isFbRegister", user.getFacebook_register());
            spe.putString("facebookID", user.getFacebook_id());
            spe.putBoolean("ispremium", user.getIs_premium());

            spe.putBoolean("is_promo_on", user.getIs_promo_on());
            spe.putString("promo_code", user.getPromo_code());
            spe.putString("operator", user.getOperator());
            spe.putBoolean("has_applied_promo", user.getHas_applied_promo());
            spe.putInt("promo_days", user.getPromo_days());
            spe.putInt("total_diamonds",user.getTotal_diamonds());
            if (user.getExpiry_date() > 0) {
                spe.putInt("expiry_date", user.getExpiry_date());
            }

            spe.apply();

            AlertDialog dialog = new AlertDialog.Builder(MainContentActivity.this).create();

            View view = getLayoutInflater().inflate(R.layout.redeem_promo_success_dialog_layout, null);
            TextView msgTextView = (TextView) view.findViewById(android.R.id.text1);
            // HtmlUtils.fromHtml turns the server message's markup into styled text for the dialog
            // body.
            msgTextView.setText(HtmlUtils.fromHtml(user.getMessage()));
            dialog.setView(view);
            dialog.setCancelable(true);

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a server error only when a response exists: a 400 body is read as ErrorAuthenticated
     * and a 401 body as Errors, each shown in an error dialog. With no response, or any other
     * status, nothing is shown here.
     */
    private void handleNetworkCallError(RetrofitError error) {
        if (error.getResponse() == null) {
            return;
        }

        switch (error.getResponse().getStatus()) {
            case 400:
                ErrorAuthenticated errorAuthenticated;
                errorAuthenticated = (ErrorAuthenticated) error.getBodyAs(ErrorAuthenticated.class);
                PutetApplication.getInstance().showDialog(this, "Error", errorAuthenticated.getError(), R.drawable.error);

                break;
            case 401:
                Errors errors = (Errors) error.getBodyAs(Errors.class);
                PutetApplication.getInstance().showDialog(this, "Error", errors.getError(), R.drawable.error);
                break;
        }
    }

    /**
     * Shows the loading overlay with spinner type 2 and a "Loading" message, keeping the instance
     * in mProgressHUD so hideProcessingDialog can close it.
     */
    private void showProcessingDialog() {
        mProgressHUD = ZProgressHUD.getInstance(this);
        mProgressHUD.setSpinnerType(2);
        mProgressHUD.setMessage("Loading");
        mProgressHUD.show();
    }

    private void hideProcessingDialog() {
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
    }

    private void hidePromoCodeDialog() {
        if (mPromoCodeDialog != null && mPromoCodeDialog.isShowing()) {
            mPromoCodeDialog.dismiss();
        }
    }

    /**
     * True only for a launch carrying EXTRA_FROM_ACTIVATE_SUCCESS, and only until the dialog has
     * been shown once in this activity instance.
     */
    private boolean shouldShowPromoCodeDialog() {
        return isFromActivateSuccess() && !mPromoCodeDialogShown;
    }

    private boolean isFromActivateSuccess() {
        return getIntent().getBooleanExtra(EXTRA_FROM_ACTIVATE_SUCCESS, false);
    }

    /**
     * has_applied_promo defaults to true, so with no stored value the code counts as already
     * applied and the dialog is not offered.
     */
    private boolean hasAppliedPromoCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);

        return sharedPreferences.getBoolean("has_applied_promo", true);
    }

    /**
     * Builds the promo input dialog and keeps it in mPromoCodeDialog so a successful redeem can
     * close it. Skip just dismisses it. OK rejects an empty field with a toast, otherwise it
     * starts the redeem and leaves the dialog open until success.
     */
    private void showPromoCodeDialog() {
        View view = getLayoutInflater().inflate(R.layout.promo_input_dialog_layout, null);
        final EditText promoInputTextView = view.findViewById(R.id.promotion_input);
        TextView skipButton = view.findViewById(R.id.promotion_skip);
        ImageView okButton = view.findViewById(R.id.promotion_ok_button);

        mPromoCodeDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPromoCodeDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promoCode = promoInputTextView.getText().toString();
                if (TextUtils.isEmpty(promoCode)) {
                    showRequiredPromoCodeMessage();
                } else {
                    startPromoRedeemProcess(promoCode);
                }
            }
        });

        mPromoCodeDialog.show();
    }

    private void showRequiredPromoCodeMessage() {
        Toast.makeText(this, "Please enter Promo Code.", Toast.LENGTH_SHORT).show();
    }
    /**
     * The rewarded-ad callbacks other than onRewarded only log, through the app's own Log class.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        com.norbebex.comic.app.util.Log.d("REWARD_AD","LOADED");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        com.norbebex.comic.app.util.Log.d("REWARD_AD","OPENED");
    }

    @Override
    public void onRewardedVideoStarted() {
        com.norbebex.comic.app.util.Log.d("REWARD_AD","STARTED");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        com.norbebex.comic.app.util.Log.d("REWARD_AD","CLOSED");

    }

    /**
     * The reward item is ignored; the application's increaseDiamonds gets the rewarded unit id,
     * while interstitial closes pass the interstitial id.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        PutetApplication.getInstance().increaseDiamonds(this,ads_unit_id);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        com.norbebex.comic.app.util.Log.d("REWARD_AD","LEFT");

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        com.norbebex.comic.app.util.Log.d("REWARD_AD","FAIL");
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Chartboost is forwarded each lifecycle step it uses here: start, resume, pause, stop,
     * destroy and back presses.
     */
    @Override
    public void onStart() {
        super.onStart();
        Chartboost.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        // The diamond animation stops while the screen is hidden; onResume starts it again.
        imgFreeDiamond.clearAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);
        // Releases the song player, if one was created, when the screen is destroyed.
        if (putetSongPlayer != null)
            putetSongPlayer.release();
    }

    /**
     * Attached in onResume right after each new interstitial is created. When the user closes the
     * ad, diamonds are credited with the interstitial unit id, without checking how long it was
     * watched.
     */
    private void interstitialListener(){
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                PutetApplication.getInstance().increaseDiamonds(MainContentActivity.this,interstitial_ads_unit_id);
            }
        });
    }


}
