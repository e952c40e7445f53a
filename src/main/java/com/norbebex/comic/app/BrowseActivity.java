/*
 * Shows a three-tab browsing screen for one content type, named by the launching intent. The tabs
 * are newest, popular and oldest, and the screen also has filter buttons, a diamond counter in the
 * toolbar, and banner, rewarded and interstitial ads. onCreate resets the static filter fields,
 * builds the pager and refreshes the local category, artist and character tables from the server.
 * Each ArrayFragment tab reads those static fields to show locally cached items, then fetches
 * pages of 12 from the server and caches each reply by order mode. The activity and every tab
 * share the static fields (mActivity, mPager, mIndicator, the filter ids and names, OrderMode,
 * selectedPage, dbManager, isScrolling and the filter buttons), so onCreate must run before a tab
 * touches them. Download progress arrives as EventBus events on the main thread and updates the
 * matching grid cell. Ad rewards and closed interstitials credit diamonds through
 * PutetApplication.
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
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.norbebex.comic.app.database.controller.ArtistController;
import com.norbebex.comic.app.database.controller.CategoryController;
import com.norbebex.comic.app.database.controller.CharacterController;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.database.controller.NewestItemController;
import com.norbebex.comic.app.database.controller.OldestItemController;
import com.norbebex.comic.app.database.controller.PopularItemController;
import com.norbebex.comic.app.database.util.DatabaseManager;
import com.norbebex.comic.app.event.DownloadAbortedEvent;
import com.norbebex.comic.app.event.DownloadedEvent;
import com.norbebex.comic.app.event.DownloadingEvent;
import com.norbebex.comic.app.model.Artist;
import com.norbebex.comic.app.model.Category;
import com.norbebex.comic.app.model.ContentType;
import com.norbebex.comic.app.model.Filters;
import com.norbebex.comic.app.model.Item;
import com.norbebex.comic.app.util.PutetApplication;
import com.thuongnh.zprogresshud.ZProgressHUD;
import com.viewpagerindicator.TitlePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is also the rewarded video listener and the adapter's onItemClick callback. Every
 * tab's ItemListViewAdapter casts mActivity to that callback, so the interface must stay
 * implemented here.
 */
@SuppressLint("StaticFieldLeak")
public class BrowseActivity extends FragmentActivity implements RewardedVideoAdListener, ItemListViewAdapter.onItemClick {


    private static final String TAG = "BrowseActivity";
    /**
     * Shared by all tabs; each grid wraps its scroll listener in a PauseOnScrollListener over this
     * loader, so image loading pauses during touch scrolling and flinging.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Taken from the application in onCreate; the tab item click handler asks it whether an item
     * is downloaded and for its status before opening a reader.
     */
    private static DownloadController downloadManager;
    /**
     * The filter ids and names below are shared by every tab and read each time a tab loads.
     * onCreate resets ids to "0" and names to "All"; getItems sends an id of "0" as an empty
     * string, and getData shows a default button label while a name is "All".
     */
    public static String ArtistName;
    public static String ArtistID;
    public static String CharacterID;
    public static String CharacterName;
    public static String CategoryName;
    public static String CategoryID;
    /**
     * Copied from the "content_type" intent extra. It picks the visible filter row and the header
     * title, is sent to the server, filters cached rows, and is the suffix of the cache flags such
     * as "Ncomics".
     */
    public static String ContentType;
    /**
     * One of "newest", "popular" or "oldest". getData and onScroll set it from the page, getItems
     * sends it to the server, and a reply uses it to choose which cache table and flag prefix to
     * write.
     */
    public static String OrderMode;
    public static String GenreName;
    public static String GenreID;

    /**
     * Number of pager tabs; getPageTitle indexes title by position, so this must not exceed the
     * three entries of title.
     */
    public static int NUM_ITEMS = 3;

    /**
     * The most recently created instance, set first in onCreate; static helpers and the tab
     * fragments use it as their context and as the adapter's click callback.
     */
    private static Activity mActivity;
    private ConnectionDetector connectionDetector;
    /**
     * Reassigned to whichever database controller the current step needs, each time just before it
     * is used, so it carries nothing from one call to the next.
     */
    private static DatabaseManager dbManager;
    private static ViewPager mPager;
    private static TitlePageIndicator mIndicator;
    /**
     * Tab labels in pager order; position 0, 1 and 2 match the order modes newest, popular and
     * oldest used by getData and onScroll.
     */
    private static String[] title = {"Newest", "Popular", "Oldest"};
    /**
     * Written by getData(int) just before getData() reads it to choose the newest, popular or
     * oldest branch.
     */
    private static int selectedPage = 1;
    private SharedPreferences pref;

    private List<Object> categories;
    private List<Object> artists;
    private List<Object> characters;
    private TextView totalDiamond;
    /**
     * Set by the grid scroll listener: true during touch scrolling or flinging, false when idle.
     * While it is true, DownloadingEvent percent updates are skipped. It is shared by all tabs.
     */
    private static boolean isScrolling;

    private View actionGetFreeDiamondView;
    private Toolbar actionBar;
    private ImageButton actionBarBack;
    private static MyTextView actionBarTitle;
    private Animation diamondAnimation;
    /**
     * Read from resources in onCreate; each id is also passed to increaseDiamonds to say which ad
     * earned the credit.
     */
    private String ads_unit_id, interstitial_ads_unit_id;
    private RewardedVideoAd mAd;
    private InterstitialAd mInterstitialAd;

    AdView bannerView;
    /**
     * Static so the tab fragments can relabel them in getData(int) with the current filter names.
     */
    private static Button btn_artist, btn_categories, btn_character;

    /**
     * Resumes the banner, asks the application to refresh the user's diamonds, and shows the
     * "total_diamonds" value currently stored in the "User" preferences. It also restarts the
     * diamond animation that onStop cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (bannerView != null) {
            bannerView.resume();
        }
        Chartboost.onResume(this);
        PutetApplication.getInstance().refreshUserDiamond();
        totalDiamond.setText(String.valueOf(pref.getInt("total_diamonds", 0)));
        actionGetFreeDiamondView.startAnimation(diamondAnimation);
    }

    /**
     * Static so the tab fragments can call it. It inflates the toast layout through mActivity, so
     * it works only after onCreate has set that field, and shows the connection-required text
     * centred for the long duration.
     */
    @SuppressLint("InflateParams")
    public static void showCustomAlert() {

        LayoutInflater li = mActivity.getLayoutInflater();
        View layout = li.inflate(R.layout.toast, null);
        TextView customToastText = layout.findViewById(R.id.customToastText);
        customToastText.setText(PutetApplication.getInstance().myanmarFontDetect(R.string.alert_internet_connection_required));
        Toast toast = new Toast(mActivity);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * The banner is paused before super.onPause, then Chartboost is told about the pause.
     */
    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    public void onBackPressed() {

        // Chartboost gets the back press first; when it reports it handled the press, the activity
        // stays open.
        if (Chartboost.onBackPressed())

            return;
        else
            super.onBackPressed();
    }

    /**
     * The banner is destroyed before super.onDestroy so it stops working with this activity.
     */
    @Override
    protected void onDestroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        super.onDestroy();
        Chartboost.onDestroy(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which can recreate saved tab fragments that later use
        // mActivity as a context and click callback.
        mActivity = this;
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        // The intent must carry extras with "content_type"; a missing extra leaves ContentType
        // null, and the equals checks below then throw.
        ContentType = mIntent.getExtras().getString("content_type");
        setContentView(R.layout.pager_browse);

        // The rewarded ad is loaded at start-up so it can be ready when the diamond view is
        // tapped. With this activity as its listener, onRewarded credits the diamonds.
        interstitial_ads_unit_id = getResources().getString(R.string.interstitial_ads_unit_id);
        ads_unit_id = getResources().getString(R.string.reward_ads_unit_id);
        MobileAds.initialize(this, getResources().getString(R.string.app_unit_id));
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(this);
        mAd.loadAd(ads_unit_id, new AdRequest.Builder().build());

        // The interstitial is loaded now and gets a listener that credits diamonds when it closes;
        // showAds receives both ads from the click listener.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitial_ads_unit_id);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialListener();

        bannerView = (AdView) findViewById(R.id.bannerView);
        AdRequest adRequest = new AdRequest.Builder().build();

        bannerView.loadAd(adRequest);

        // The "User" preferences and the diamond animation must both exist before setUpToolbar
        // runs, because it reads the stored total and attaches the animation.
        pref = getApplicationContext().getSharedPreferences("User", MODE_PRIVATE);
        diamondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.diamond_animation);

        setUpToolbar();

        // Initialize Variables
        ArtistID = "0";
        // Every new browse screen starts unfiltered, with ids of "0" and names of "All", whatever
        // a previous screen left in these static fields.
        GenreID = "0";
        CharacterID = "0";
        CategoryID = "0";
        ArtistName = "All";
        GenreName = "All";
        CharacterName = "All";
        CategoryName = "All";

        LinearLayout ly_artist_character = (LinearLayout) findViewById(R.id.ly_artist_character);
        LinearLayout ly_categories = (LinearLayout) findViewById(R.id.ly_categories);

        btn_artist = (Button) findViewById(R.id.btn_artist);
        btn_artist.setOnClickListener(clickListener);
        btn_character = (Button) findViewById(R.id.btn_character);
        btn_character.setOnClickListener(clickListener);
        btn_categories = (Button) findViewById(R.id.btn_categories);
        btn_categories.setOnClickListener(clickListener);

        // Comics and graphic novels are filtered by artist and character, so that row is shown;
        // every other content type shows only the category button.
        if ((ContentType.equals("comics") || ContentType.equals("graphic_novel"))) {
            ly_artist_character.setVisibility(View.VISIBLE);
            ly_categories.setVisibility(View.GONE);
        } else {
            ly_artist_character.setVisibility(View.GONE);
            ly_categories.setVisibility(View.VISIBLE);
        }

        connectionDetector = new ConnectionDetector(this);
        downloadManager = PutetApplication.getInstance().downloadManager();
        // The pager gets one ArrayFragment per tab and opens on tab 0 (Newest). The indicator is
        // bound to it so titles and swipes stay in sync.
        MyAdapter mAdapter = new MyAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);

        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
        mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Runs after the pager is set up; the reply only refreshes local filter tables and does
        // not touch the tabs.
        getFilters();

        //For Custom Header Text
        List<ContentType> contentTypeList = new ArrayList<>();
        // Each entry pairs a content type key with header text and an icon. Only the key and
        // header text are used below; "jokes,stories" is a combined key.
        contentTypeList.add(new ContentType(1, "comics", "\u1000\u102c\u1010\u103c\u1014\u1039\u1038", R.drawable.icon_comics));
        contentTypeList.add(new ContentType(2, "stories", "\u1015\u1036\u102f\u103b\u1015\u1004\u1039", R.drawable.icon_stories));
        contentTypeList.add(new ContentType(3, "buddhawin", "\u1007\u102c\u1010\u1039\u1031\u1010\u102c\u1039", R.drawable.icon_buddhawin));
        contentTypeList.add(new ContentType(4, "jokes", "\u101f\u102c\u101e", R.drawable.icon_jokes));
        contentTypeList.add(new ContentType(5, "articles", "\u101e\u102f\u102f\u1010\u1000\u1019\u107b\u102c", R.drawable.icon_articles));
        contentTypeList.add(new ContentType(6, "graphic_novel", "\u101c\u1036\u102f\u1038\u1001\u103a\u1004\u1039\u1038", R.drawable.icon_graphic_novel));
        contentTypeList.add(new ContentType(7, "cartoon_baydin", "\u1031\u1017\u1012\u1004\u1039", R.drawable.icon_cartoon_baydin));
        contentTypeList.add(new ContentType(8, "jokes,stories", "\u101f\u102c\u101e/\u1015\u1036\u102f\u103b\u1015\u1004\u1039", R.drawable.icon_jokes));
        contentTypeList.add(new ContentType(9, "audios", "\u1021\u101e\u1036\u1016\u102d\u102f\u1004\u1039", R.drawable.icon_sound_file));

        // The header takes the text of the entry whose key equals ContentType; with no match, the
        // title keeps its layout text.
        for (ContentType content : contentTypeList) {
            if (content.getName().equals(ContentType))
                actionBarTitle.setText(content.getMMName());
        }

        // Keeps the screen awake while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runtime permission checks exist only from Android 6 (API 23); older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionForAndroid6();
        }
    }

    /**
     * One listener serves the toolbar views and the three filter buttons, matched by identity.
     * Each filter button needs a connection and opens FilterActivity with "filter" set to
     * "Artist", "Character" or "Category"; offline, the toast is shown instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == actionGetFreeDiamondView) {
                // showAds receives both ads loaded in onCreate along with the view and its
                // animation.
                PutetApplication.getInstance().showAds(BrowseActivity.this, actionGetFreeDiamondView, diamondAnimation, mAd, mInterstitialAd);
            }
            if (view == actionBarBack) {
                finish();
            }

            if (view == btn_artist) {
                if (connectionDetector.isConnectingToInternet()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("filter", "Artist");
                    startActivity(new Intent(getApplicationContext(), FilterActivity.class).putExtras(bundle));
                } else {
                    showCustomAlert();
                }
            }
            if (view == btn_character) {
                if (connectionDetector.isConnectingToInternet()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("filter", "Character");
                    startActivity(new Intent(getApplicationContext(), FilterActivity.class).putExtras(bundle));
                } else {
                    showCustomAlert();
                }
            }
            if (view == btn_categories) {
                if (connectionDetector.isConnectingToInternet()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("filter", "Category");
                    startActivity(new Intent(getApplicationContext(), FilterActivity.class).putExtras(bundle));
                } else {
                    showCustomAlert();
                }
            }
        }
    };

    /**
     * Finds the toolbar views, wires the back and free-diamond views to clickListener, and shows
     * the stored diamond total. It needs pref and diamondAnimation assigned first.
     */
    private void setUpToolbar() {

        // Set up Action Bar
        actionBar = findViewById(R.id.toolbar);
        actionBarBack = actionBar.findViewById(R.id.btn_home);
        actionBarTitle = actionBar.findViewById(R.id.txt_title);
        actionGetFreeDiamondView = actionBar.findViewById(R.id.action_get_free_diamond_view);
        View actionTotalDiamondView = actionBar.findViewById(R.id.action_diamond_amt);
        actionGetFreeDiamondView.setOnClickListener(clickListener);

        actionBarBack.setOnClickListener(clickListener);

        totalDiamond = (TextView) actionBar.findViewById(R.id.action_diamond_amt_layout).findViewById(R.id.txt_diamond_amt);
        totalDiamond.setText(String.valueOf(pref.getInt("total_diamonds", 0)));
        actionGetFreeDiamondView.setVisibility(View.VISIBLE);
        actionTotalDiamondView.setVisibility(View.VISIBLE);
        actionGetFreeDiamondView.setAnimation(diamondAnimation);
    }

    @Override
    public void onStart() {
        super.onStart();
        Chartboost.onStart(this);

    }

    /**
     * Stops the diamond animation while hidden; onResume starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        actionGetFreeDiamondView.clearAnimation();
    }

    /**
     * Static, so it holds no activity reference. FragmentPagerAdapter keeps the fragments it
     * creates in the fragment manager and reuses them, so getItem runs only for a position with no
     * fragment yet.
     */
    public static class MyAdapter extends FragmentPagerAdapter {


        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int page) {
            // The page index becomes the fragment's "num" argument, which onPageSelected matches
            // to find the fragment to reload.
            return ArrayFragment.newInstance(page);
        }

        @Override
        public int getItemPosition(@NotNull Object object) {
            // Same as the superclass, which treats pages as unchanged, so notifyDataSetChanged
            // does not rebuild existing fragments.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {


            // Valid for positions 0 to NUM_ITEMS - 1 only, matching the three titles.
            return title[position];
        }

    }

    /**
     * Asks the server for the categories, artists and characters of ContentType. Each non-empty
     * list replaces its local table: delete first, then save. An empty list leaves that table as
     * it was. Categories are stamped with ContentType before saving; artists and characters are
     * saved as received. On failure nothing changes.
     */
    private void getFilters() {

        NetworkEngine.getInstance()
                .getFilters(
                        "YOUR_API_KEY",
                        ContentType,
                        new Callback<Filters>() {
                            @Override
                            public void success(Filters filters, Response response) {
                                if (filters.getCategories().size() > 0) {
                                    //Save Offline
                                    dbManager = new CategoryController(getApplicationContext());
                                    // dbManager is assigned and then cast straight back, so the
                                    // controller methods delete and save can be called on it.
                                    CategoryController categoryController = (CategoryController) dbManager;
                                    categoryController.delete();
                                    categories = new ArrayList<Object>();
                                    for (Category category : filters.getCategories()) {
                                        category.setContent_type(ContentType);
                                        categories.add(category);
                                    }
                                    categoryController.save(categories);
                                }
                                if (filters.getArtists().size() > 0) {
                                    //Save Offline
                                    dbManager = new ArtistController(getApplicationContext());
                                    ArtistController artistController = (ArtistController) dbManager;
                                    artistController.delete();
                                    artists = new ArrayList<Object>();
                                    for (Artist artist : filters.getArtists()) {
                                        artists.add(artist);
                                    }
                                    artistController.save(artists);
                                }
                                if (filters.getCharacters().size() > 0) {
                                    //Save Offline
                                    dbManager = new CharacterController(getApplicationContext());
                                    CharacterController characterController = (CharacterController) dbManager;
                                    characterController.delete();
                                    characters = new ArrayList<Object>();
                                    for (com.norbebex.comic.app.model.Character character : filters.getCharacters()) {
                                        characters.add(character);
                                    }
                                    characterController.save(characters);
                                }

                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                            }
                        }
                );

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled, and only the first result is read; an empty result array
        // counts as denied.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission already granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionForAndroid6() {
        // Asks for the permission only when the application reports it is not yet granted.
        if (!PutetApplication.getInstance().checkPermission(this)) {
            PutetApplication.getInstance().requestPermission(this);//Request Permission
        }
    }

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
     * Credits diamonds through the application, tagged with the rewarded unit id; the amount in
     * rewardItem is not read here.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        PutetApplication.getInstance().increaseDiamonds(this, ads_unit_id);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Called by the item adapter when diamonds are spent. The label shows the stored total minus
     * diamondAmt without writing preferences: a stored 50 and a spend of 10 shows 40.
     */
    @Override
    public void onClick(int diamondAmt) {
        totalDiamond = (TextView) actionBar.findViewById(R.id.action_diamond_amt_layout).findViewById(R.id.txt_diamond_amt);
        int total = pref.getInt("total_diamonds", 0);
        totalDiamond.setText(String.valueOf(total - diamondAmt));
    }

    private void interstitialListener() {
        // Diamonds are credited each time the interstitial is closed, tagged with the interstitial
        // unit id.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                PutetApplication.getInstance().increaseDiamonds(BrowseActivity.this, interstitial_ads_unit_id);
            }
        });
    }

    /**
     * One tab of the pager, with mNum as its position. It shows a pull-to-refresh grid filled
     * first from the local cache and then page by page from the server, and updates cells from
     * download events.
     */
    public static class ArrayFragment extends Fragment
            implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

        /**
         * noMore stops scroll paging once a reply holds fewer than Limit items; showAnimation
         * records whether the bottom progress bar is currently slid in.
         */
        boolean noMore = false, showAnimation = false;
        PullToRefreshView mPullToRefreshView;
        /**
         * The "SelectCategory" preferences hold one flag per order mode and content type, such as
         * "Pcomics". getItems sets the flag after caching a reply, and getData reads it to decide
         * whether to show cached rows first.
         */
        SharedPreferences pref = null;
        private ConnectionDetector connectionDetector;
        private View rootView;
        private GridView lst_item;
        private ItemListViewAdapter itemAdapter;
        /**
         * The adapter is built over mState.items itself, so clearing or adding to this list
         * changes the grid once the adapter is notified.
         */
        private ActivityState mState = new ActivityState();
        /**
         * Offset is the next server page, starting at 1; Limit is the page size, 12. getData(int)
         * sets both.
         */
        private int Offset, Limit;
        /**
         * True while a getItems request is out, so the frequent onScroll callbacks do not start a
         * second one.
         */
        private boolean isLoading;
        private LinearLayout layout_progress_bar;
        private ZProgressHUD progressHUD;
        /**
         * Paging starts when no more than this many items remain below the last visible one.
         */
        static final int RUNNING_LOW_ON_DATA_THRESHOLD = 2;
        int mNum;

        private static class ActivityState {
            List<Item> items = new ArrayList<Item>();
        }

        /**
         * Create a new instance of ArrayFragment, providing "num" as an argument.
         */
        static ArrayFragment newInstance(int num) {
            ArrayFragment f = new ArrayFragment();
            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registers the onEventMainThread download handlers; onDestroy unregisters them.
            EventBus.getDefault().register(this);
            connectionDetector = new ConnectionDetector(getActivity());
            // Without arguments the fragment acts as tab 1.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
            // When the activity's retained non-configuration object is an ActivityState, its item
            // list is reused instead of the empty one.
            if (Objects.requireNonNull(getActivity()).getLastNonConfigurationInstance() instanceof ActivityState)
                mState = (ActivityState) getActivity().getLastNonConfigurationInstance();

            // The HUD is shown by getData(int) and dismissed by a cache hit, by the offline path,
            // or when a request ends.
            progressHUD = ZProgressHUD.getInstance(getActivity());
            progressHUD.setSpinnerType(2);
            progressHUD.setMessage("Loading...");

        }

        /**
         * The Fragment's UI is a pull-to-refresh grid of items.
         */
        @Override
        public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.activity_browse, container, false);

            return rootView;

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The views are looked up here because rootView exists only after onCreateView.
            super.onActivityCreated(savedInstanceState);
            layout_progress_bar = (LinearLayout) rootView.findViewById(R.id.layout_progress_bar);
            mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.main_pull_refresh_view);
            lst_item = (GridView) rootView.findViewById(R.id.lst_article);
            mPullToRefreshView.setOnHeaderRefreshListener(this);
            mPullToRefreshView.setOnFooterRefreshListener(this);
            lst_item.setOnItemClickListener(itemClickListener);
            // PauseOnScrollListener pauses image loading during touch scrolling and flinging, and
            // passes every scroll callback on to scrollListener.
            lst_item.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, scrollListener));
            {
                // This first adapter only binds the current list; getData replaces it with a fresh
                // adapter on every load.
                itemAdapter = new ItemListViewAdapter(getActivity(), mState.items, (ItemListViewAdapter.onItemClick) mActivity);
                lst_item.setAdapter(itemAdapter);
            }
            pref = Objects.requireNonNull(getActivity()).getSharedPreferences("SelectCategory", Context.MODE_PRIVATE);

            // Page switches reload the newly selected page's own fragment: setOnPageChangeListener
            // keeps only the listener of the page made last, which may be a neighbour.
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only the fragment whose mNum equals the newly selected position reloads; its
                    // neighbours keep their lists.
                    for (Fragment page : getFragmentManager().getFragments())
                        if (page instanceof ArrayFragment && ((ArrayFragment) page).mNum == position)
                            ((ArrayFragment) page).getData(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollstate) {
                switch (scrollstate) {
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
                // Loads the next page near the end of the list, unless a request is out or the
                // last page came back short. Example: 12 items, first visible 6 and 4 visible
                // leaves 2 below, which is at the threshold of 2, so it loads.
                if (totalItemCount > 0 && (totalItemCount - (firstVisibleItem + visibleItemCount)) <= RUNNING_LOW_ON_DATA_THRESHOLD && !isLoading && !noMore) {
                    // The order mode follows the pager's current page, so the next request asks
                    // for the same ordering the visible tab shows.
                    switch (mPager.getCurrentItem()) {
                        case 0:
                            OrderMode = "newest";
                            break;
                        case 1:
                            OrderMode = "popular";
                            break;
                        case 2:
                            OrderMode = "oldest";
                            break;
                    }
                    // The bottom bar slides in once per stretch of loading; later calls while
                    // still near the end skip the animation.
                    if (!showAnimation) {
                        showAnimation = true;
                        layout_progress_bar.setVisibility(View.VISIBLE);
                        layout_progress_bar.startAnimation(
                                AnimationUtils.loadAnimation(
                                        getActivity(),
                                        R.anim.botton_in));
                    }
                    getItems();
                } else {

                    // Once the list is no longer near its end, the bar slides out and is hidden 1
                    // second later so the animation can play first.
                    if (showAnimation) {
                        showAnimation = false;
                        layout_progress_bar.startAnimation(
                                AnimationUtils.loadAnimation(
                                        getActivity(),
                                        R.anim.botton_out));
                        layout_progress_bar.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        layout_progress_bar.setVisibility(View.GONE);
                                    }
                                }, 1000);
                    }

                }
            }
        };

        @Override
        public void onDestroy() {
            // Unregistered before super.onDestroy so no event reaches a destroyed fragment.
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Loads for the pager's current page rather than mNum, so a resumed neighbour fragment
            // loads the visible tab's ordering.
            getData(mPager.getCurrentItem());
        }

        // ///////////////////////////////////////////////////////////////////////////
        // Pull to refresh Methods
        // ///////////////////////////////////////////////////////////////////////////
        @Override
        public void onFooterRefresh(final PullToRefreshView view) {
            // Pulling up reloads after 10 ms. getData(int) resets Offset to 1, so this restarts
            // from page 1 rather than loading the next page, then ends the footer animation.
            mPullToRefreshView.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            getData(mPager.getCurrentItem());
                            mPullToRefreshView.onFooterRefreshComplete();
                        }
                    }, 10);
        }

        @Override
        public void onHeaderRefresh(final PullToRefreshView view) {
            // Pulling down waits 3 seconds, reloads from page 1 and ends the header animation.
            mPullToRefreshView.postDelayed(
                    new Runnable() {

                        @Override
                        public void run() {
                            Offset = 1;
                            getData(mPager.getCurrentItem());
                            mPullToRefreshView.onHeaderRefreshComplete();
                        }

                    }, 3000);

        }

        // ///////////////////////////////////////////////////////////////////////////
        // ListView OnItemClick Methods
        // ///////////////////////////////////////////////////////////////////////////
        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A click acts only on items the download controller knows about; other items open
                // nothing here, and downloading goes through the grid's own buttons.
                Item selectedItem = mState.items.get(position);
                if (downloadManager.isDownloaded(selectedItem.getId().toString())) {
                    int status = downloadManager.getStatus(selectedItem.getId().toString());
                    // 1: downloading, 2: downloaded
                    if (status == 1) {
                        Toast.makeText(getActivity(), "Please wait, downloading...", Toast.LENGTH_SHORT).show();
                    }
                    if (status == 2) {
                        // Items with a page count and a zip size and no audio open page by page in
                        // BookReaderActivity; any other downloaded item opens in
                        // ContentDetailActivity with its text body, cover and audio flag.
                        if (mState.items.get(position).getTotal_pages() != 0 && selectedItem.getZip_size() != 0 && !selectedItem.hasAudio()) {
                            Intent intent = new Intent(getContext(), BookReaderActivity.class);


                            intent.putExtra("item_id", selectedItem.getId());
                            intent.putExtra("book_title", selectedItem.getTitle());
                            intent.putExtra("content_type", selectedItem.getContent_type());
                            intent.putExtra("total_pages", selectedItem.getTotal_pages());

                            startActivity(intent);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", selectedItem.getTitle());
                            bundle.putInt("item_id", selectedItem.getId());
                            bundle.putString("content_body", selectedItem.getContent_body());
                            bundle.putString("content_type", selectedItem.getContent_type());
                            bundle.putString("cover_image_url", selectedItem.getCover_image_url());
                            bundle.putBoolean("has_audio", selectedItem.hasAudio());
                            startActivity(new Intent(getActivity(), ContentDetailActivity.class).putExtras(bundle));
                        }
                    }
                }

            }
        };
        // ///////////////////////////////////////////////////////////////////////////
        // ListView OnClickListener Methods
        // ///////////////////////////////////////////////////////////////////////////
        private GridItemClickListener itemDownloadGridClickListener = new GridItemClickListener() {

            // The three-argument click does nothing; only the overload with the cell's text views
            // starts a download check.
            @Override
            public void onGridItemClicked(View view, int position, long id) {
            }

            @Override
            public void onGridItemClicked(View view, final int position, final TextView download, final TextView percent, final TextView read) {

                // From Android 6, Dexter asks for external storage write access first. When
                // granted and online, diamonds are refreshed and the adapter's checkDiamond
                // handles the cell's download, percent and read views. A permanent denial opens
                // the settings dialog; a plain denial does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Dexter.withActivity(getActivity())
                            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    if (connectionDetector.isConnectingToInternet()) {
                                        PutetApplication.getInstance().refreshUserDiamond();
                                        itemAdapter.checkDiamond(position, download, percent, read);
                                    } else {
                                        PutetApplication.showCustomAlert(getActivity());
                                    }
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {
                                    if (response.isPermanentlyDenied())
                                        showSettingsDialog();
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                                    // The request continues without showing an explanation first.
                                    token.continuePermissionRequest();
                                }
                            }).check();
                } else if (connectionDetector.isConnectingToInternet()) {
                    // Below API 23 the storage permission comes with the install.
                    PutetApplication.getInstance().refreshUserDiamond();
                    itemAdapter.checkDiamond(position, download, percent, read);
                } else {
                    PutetApplication.showCustomAlert(getActivity());
                }


            }
        };

        /**
         * Offers to open this app's settings page so a permanently denied permission can be
         * granted there; Cancel just closes the dialog.
         */
        private void showSettingsDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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

        private void openSettings() {
            // Opens this package's app details screen in system settings, started with request
            // code 101.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 101);
        }

        /**
         * Restarts loading for a tab. It resets paging to page 1 of 12 and clears noMore, relabels
         * the filter buttons, shows the HUD and a toast when offline, then records the position
         * for getData().
         */
        private void getData(int position) {

            // Initialize Variables
            noMore = false;
            Offset = 1;
            Limit = 12;

            // A name of "All" shows the default label for that button; any other name shows the
            // name itself.
            btn_artist.setText(ArtistName.equals("All") ? "\u1000\u102c\u1010\u103c\u1014\u1039\u1038 \u1006\u101b\u102c" : ArtistName);
            btn_character.setText(CharacterName.equals("All") ? "\u1007\u102c\u1010\u1039\u1031\u1000\u102c\u1004\u1039" : CharacterName);
            btn_categories.setText(CategoryName.equals("All") ? "\u1021\u1019\u103a\u102d\u1033\u1038\u1021\u1005\u102c\u1038" : CategoryName);

            //Loading..
            progressHUD.show();
            if (!connectionDetector.isConnectingToInternet())
                showCustomAlert();
            selectedPage = position;
            // Get Data
            getData();

        }

        /**
         * Shows cached rows for the selected order mode, then fetches page 1 when online. Online,
         * cached rows appear only when the mode's flag for ContentType is set, and only the seven
         * single types are checked, so "jokes,stories" and "audios" show nothing until the reply.
         * Offline, every cached row of the type is shown whenever the table has data.
         */
        private void getData() {

            boolean newestComics = pref.getBoolean("Ncomics", false);
            boolean newestStories = pref.getBoolean("Nstories", false);
            boolean newestBuddhawin = pref.getBoolean("Nbuddhawin", false);
            boolean newestJokes = pref.getBoolean("Njokes", false);
            boolean newestArticles = pref.getBoolean("Narticles", false);
            boolean newestGraphicNovel = pref.getBoolean("Ngraphic_novel", false);
            boolean newestCartoonBaydin = pref.getBoolean("Ncartoon_baydin", false);

            boolean popularComics = pref.getBoolean("Pcomics", false);
            boolean popularStories = pref.getBoolean("Pstories", false);
            boolean popularBuddhawin = pref.getBoolean("Pbuddhawin", false);
            boolean popularJokes = pref.getBoolean("Pjokes", false);
            boolean popularArticles = pref.getBoolean("Particles", false);
            boolean popularGraphicNovel = pref.getBoolean("Pgraphic_novel", false);
            boolean popularCartoonBaydin = pref.getBoolean("Pcartoon_baydin", false);

            boolean oldestComics = pref.getBoolean("Ocomics", false);
            boolean oldestStories = pref.getBoolean("Ostories", false);
            boolean oldestBuddhawin = pref.getBoolean("Obuddhawin", false);
            boolean oldestJokes = pref.getBoolean("Ojokes", false);
            boolean oldestArticles = pref.getBoolean("Oarticles", false);
            boolean oldestGraphicNovel = pref.getBoolean("Ographic_novel", false);
            boolean oldestCartoonBaydin = pref.getBoolean("Ocartoon_baydin", false);


            // The three branches differ only in controller, flag prefix and order mode. A
            // selectedPage outside 0 to 2 takes no branch and keeps the previous adapter.
            if (selectedPage == 0) { // Newest


                OrderMode = "newest";
                List<Item> itemsLst = new ArrayList<>();
                dbManager = new NewestItemController(getActivity());
                // The shared list is emptied first so a tab switch never shows the other
                // ordering's rows.
                mState.items.clear();
                itemsLst.clear();

                Item item = new Item();
                item.setContent_type(ContentType);
                item.setCategory_id(Integer.valueOf(CategoryID));
                item.setArtist_id(Integer.valueOf(ArtistID));
                item.setCharacter_id(Integer.valueOf(CharacterID));

                // Show cached data from local database for content types loaded before
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("comics") && newestComics) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("stories") && newestStories) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("buddhawin") && newestBuddhawin) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("jokes") && newestJokes) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (connectionDetector.isConnectingToInternet() && ContentType.equals("articles") && newestArticles) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (connectionDetector.isConnectingToInternet() && ContentType.equals("graphic_novel") && newestGraphicNovel) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (connectionDetector.isConnectingToInternet() && ContentType.equals("cartoon_baydin") && newestCartoonBaydin) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                // Offline with cached data, the combined "jokes,stories" type shows cached jokes
                // followed by cached stories; any other type shows its own rows.
                if (((NewestItemController) dbManager).hasData() && !connectionDetector.isConnectingToInternet()) {
                    if (ContentType.equals("jokes,stories")) {
                        for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType("jokes"))
                            itemsLst.add(savedItem);
                        for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType("stories"))
                            itemsLst.add(savedItem);
                    } else
                        for (Item savedItem : (List<Item>) (List) ((NewestItemController) dbManager).selectWithContentType(ContentType))
                            itemsLst.add(savedItem);
                }
                // A new adapter is bound on each load over the refilled shared list.
                mState.items.addAll(itemsLst);
                itemAdapter = new ItemListViewAdapter(getActivity(), mState.items, (ItemListViewAdapter.onItemClick) mActivity);
                lst_item.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();


            } else if (selectedPage == 1) { // Popular


                OrderMode = "popular";
                List<Item> itemsLst = new ArrayList<>();
                dbManager = new PopularItemController(getActivity());
                // Same steps as the Newest branch, using the popular table and the "P" flags.
                mState.items.clear();
                itemsLst.clear();

                Item item = new Item();
                item.setContent_type(ContentType);
                item.setCategory_id(Integer.valueOf(CategoryID));
                item.setArtist_id(Integer.valueOf(ArtistID));
                item.setCharacter_id(Integer.valueOf(CharacterID));

                // Show cached data from local database for content types loaded before
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("comics") && popularComics) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("stories") && popularStories) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("buddhawin") && popularBuddhawin) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("jokes") && popularJokes) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (connectionDetector.isConnectingToInternet() && ContentType.equals("articles") && popularArticles) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (connectionDetector.isConnectingToInternet() && ContentType.equals("graphic_novel") && popularGraphicNovel) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (connectionDetector.isConnectingToInternet() && ContentType.equals("cartoon_baydin") && popularCartoonBaydin) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (((PopularItemController) dbManager).hasData() && !connectionDetector.isConnectingToInternet()) {
                    if (ContentType.equals("jokes,stories")) {
                        for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType("jokes"))
                            itemsLst.add(savedItem);
                        for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType("stories"))
                            itemsLst.add(savedItem);
                    } else
                        for (Item savedItem : (List<Item>) (List) ((PopularItemController) dbManager).selectWithContentType(ContentType))
                            itemsLst.add(savedItem);
                }
                mState.items.addAll(itemsLst);
                itemAdapter = new ItemListViewAdapter(getActivity(), mState.items, (ItemListViewAdapter.onItemClick) mActivity);
                lst_item.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();

            } else if (selectedPage == 2) { // Oldest


                OrderMode = "oldest";
                List<Item> itemsLst = new ArrayList<>();
                dbManager = new OldestItemController(getActivity());
                // Same steps as the Newest branch, using the oldest table and the "O" flags.
                mState.items.clear();
                itemsLst.clear();

                Item item = new Item();
                item.setContent_type(ContentType);
                item.setCategory_id(Integer.valueOf(CategoryID));
                item.setArtist_id(Integer.valueOf(ArtistID));
                item.setCharacter_id(Integer.valueOf(CharacterID));

                // Show cached data from local database for content types loaded before
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("comics") && oldestComics) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("stories") && oldestStories) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("buddhawin") && oldestBuddhawin) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }
                if (connectionDetector.isConnectingToInternet() && ContentType.equals("jokes") && oldestJokes) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (connectionDetector.isConnectingToInternet() && ContentType.equals("articles") && oldestArticles) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (connectionDetector.isConnectingToInternet() && ContentType.equals("graphic_novel") && oldestGraphicNovel) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (connectionDetector.isConnectingToInternet() && ContentType.equals("cartoon_baydin") && oldestCartoonBaydin) {
                    progressHUD.dismiss();
                    for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType(ContentType))
                        itemsLst.add(savedItem);
                }

                if (((OldestItemController) dbManager).hasData() && !connectionDetector.isConnectingToInternet()) {
                    if (ContentType.equals("jokes,stories")) {
                        for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType("jokes"))
                            itemsLst.add(savedItem);
                        for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType("stories"))
                            itemsLst.add(savedItem);
                    } else
                        for (Item savedItem : (List<Item>) (List) ((OldestItemController) dbManager).selectWithContentType(ContentType))
                            itemsLst.add(savedItem);
                }
                mState.items.addAll(itemsLst);
                itemAdapter = new ItemListViewAdapter(getActivity(), mState.items, (ItemListViewAdapter.onItemClick) mActivity);
                lst_item.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();

            }
            // Set after the branches because each load builds a new adapter, which would otherwise
            // lack the download click listener.
            itemAdapter.setOnGridClickListener(itemDownloadGridClickListener);

            // Online, page 1 is requested, and its reply clears and refills the list; offline, the
            // cached rows are final, so the HUD closes here.
            if (connectionDetector.isConnectingToInternet())
                getItems();
            else
                progressHUD.dismiss();
        }

        /**
         * Every item with the finished download's id gets its percent label hidden and its read
         * button shown, and the id is dropped from the application's DownloadingList.
         */
        public void onEventMainThread(DownloadedEvent event) {
            int itemId = event.getDownload().getItemID();
            for (int i = 0; i < mState.items.size(); i++) {
                {
                    if (mState.items.get(i).getId() == itemId) {
                        View v = getViewByPosition(i, lst_item);
                        TextView percent = v.findViewById(R.id.txt_percent);
                        TextView read = v.findViewById(R.id.btn_view);
                        percent.setVisibility(View.GONE);
                        read.setVisibility(View.VISIBLE);
                        PutetApplication.DownloadingList.remove(Integer.valueOf(itemId));
                    }
                }
            }
        }

        public void onEventMainThread(DownloadingEvent event) {
            // Progress is skipped while any grid is scrolling; the next event after scrolling
            // stops shows the current percent.
            if (isScrolling) return;
            int ItemID = event.getItemID();
            for (int i = 0; i < mState.items.size(); i++) {
                {
                    if (mState.items.get(i).getId() == ItemID) {
                        View view = getViewByPosition(i, lst_item);
                        TextView percent = view.findViewById(R.id.txt_percent);
                        // The event's percent is shown with a sign appended: 42 shows as "42%".
                        percent.setText(event.getDownloadedPercent() + "%");
                    }
                }
            }
        }

        /**
         * For the item whose download stopped, the percent label is hidden and the download button
         * shown again. A still-tracked download is cancelled and removed, then the event's error
         * text is shown in a dialog.
         */
        public void onEventMainThread(DownloadAbortedEvent event) {
            int itemId = event.getDownload().getItemID();
            for (int i = 0; i < mState.items.size(); i++) {
                {
                    if (mState.items.get(i).getId() == itemId) {
                        View v = getViewByPosition(i, lst_item);
                        TextView percent = v.findViewById(R.id.txt_percent);
                        TextView download = v.findViewById(R.id.btn_download);
                        percent.setVisibility(View.GONE);
                        download.setVisibility(View.VISIBLE);
                        if (PutetApplication.DownloadingList.size() > 0 && PutetApplication.DownloadingList.containsKey(itemId)) {
                            PutetApplication.DownloadingList.get(itemId).cancelDownload();
                            PutetApplication.DownloadingList.remove(Integer.valueOf(itemId));
                        }
                        showErrorDialog(event.getError());
                    }
                }
            }

        }

        /**
         * Returns the on-screen cell for a visible position. For any other position it asks the
         * adapter for a new view that is not attached to the grid, so changes made to it are not
         * seen.
         */
        private View getViewByPosition(int position, GridView gridView) {
            final int firstListItemPosition = gridView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1;

            if (position < firstListItemPosition || position > lastListItemPosition) {
                return gridView.getAdapter().getView(position, null, gridView);
            } else {
                // Example: first visible position 6 with 8 children covers positions 6 to 13;
                // position 9 is child 3.
                final int childIndex = position - firstListItemPosition;
                return gridView.getChildAt(childIndex);
            }
        }

        void getItems() {
            // Set before the request so onScroll cannot start another until a reply or failure
            // clears it.
            isLoading = true;
            // The page asked for. A reply to a page that a reload or an earlier reply has moved
            // Offset past is dropped.
            final int page = Offset;
            // Filter ids of "0" go out as empty strings, and Offset and Limit go out as text; the
            // order mode picks the server-side ordering.
            NetworkEngine.getInstance()
                    .getItems(
                            "YOUR_API_KEY",
                            ContentType
                            , CategoryID.equals("0") ? "" : CategoryID
                            , ArtistID.equals("0") ? "" : ArtistID
                            , GenreID.equals("0") ? "" : GenreID
                            , CharacterID.equals("0") ? "" : CharacterID
                            , String.valueOf(Offset)
                            , String.valueOf(Limit)
                            , OrderMode
                            , ""
                            , ""
                            , new Callback<List<Item>>() {
                                @Override
                                public void success(List<Item> items, Response response) {
                                    if (page != Offset)
                                        return;

                                    try {

                                        // A page-1 reply replaces whatever was shown, including
                                        // cached rows from getData.
                                        if (Offset == 1)
                                            mState.items.clear();

                                        List<Object> itemModels = new ArrayList<>();

                                        // Each item is stamped with the current filter ids and
                                        // order mode before it is cached, so stored rows record
                                        // the query that produced them.
                                        for (Item item : items) {
                                            item.setCategory_id(Integer.valueOf(CategoryID));
                                            item.setArtist_id(Integer.valueOf(ArtistID));
                                            item.setCharacter_id(Integer.valueOf(CharacterID));
                                            item.setGenre_id(Integer.valueOf(GenreID));
                                            item.setOrder_mode(OrderMode);
                                            itemModels.add(item);
                                        }
                                        // A reply is appended and shown, its mode's flag for
                                        // ContentType is set so later loads show the cache first,
                                        // and its items are saved to that mode's table.
                                        if (OrderMode.equals("newest")) {
                                            mState.items.addAll(items);
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putBoolean("N" + ContentType, true);
                                            editor.apply();
                                            itemAdapter.notifyDataSetChanged();
                                            dbManager = new NewestItemController(getActivity());
                                            dbManager.save(itemModels);
                                        }
                                        if (OrderMode.equals("popular")) {
                                            mState.items.addAll(items);
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putBoolean("P" + ContentType, true);
                                            editor.apply();
                                            itemAdapter.notifyDataSetChanged();
                                            dbManager = new PopularItemController(getActivity());
                                            dbManager.save(itemModels);
                                        }
                                        if (OrderMode.equals("oldest")) {
                                            mState.items.addAll(items);
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putBoolean("O" + ContentType, true);
                                            editor.apply();
                                            itemAdapter.notifyDataSetChanged();
                                            dbManager = new OldestItemController(getActivity());
                                            dbManager.save(itemModels);
                                        }


                                    } catch (Exception e) {
                                        // ignored; paging state is still updated below
                                    } finally {
                                        // A full page moves to the next one; a shorter page ends
                                        // paging. Example: 12 items move Offset from 1 to 2, while
                                        // 7 items set noMore. If the last page holds exactly 12,
                                        // one more request returns 0 and then sets noMore.
                                        if (items.size() == Limit)
                                            Offset++;
                                        else
                                            noMore = true;
                                        progressHUD.dismiss();
                                        isLoading = false;
                                    }

                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    // Offset and noMore stay as they were, so the next scroll near
                                    // the end asks for the same page again.
                                    progressHUD.dismiss();
                                    isLoading = false;
                                }
                            }
                    );

        }

        private void showErrorDialog(String message) {
            // Shows the message in the application's dialog with the error icon and a fixed title.
            PutetApplication.getInstance().showDialog(getContext(), "Error Message", message, R.drawable.error);
        }

    }
}
