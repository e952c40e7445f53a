/*
 * Binds a list of Item records to rows that show a cover, title, date, size, page count and
 * diamond cost, and reflect each item's download status from the shared DownloadController. A tap
 * on a not-yet-downloaded row's download button only reaches the registered GridItemClickListener.
 * The public checkDiamond, which takes the same position and views that listener receives,
 * compares the item's cost with the diamond total in the "User" preferences. It then either queues
 * a download job or opens a dialog offering ads. Closing an interstitial ad or earning a
 * rewarded-video reward adds diamonds through PutetApplication.
 */
package com.norbebex.comic.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norbebex.comic.app.R;
import com.norbebex.comic.app.connectionDetector.ConnectionDetector;
import com.norbebex.comic.app.custom.view.GridItemClickListener;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.model.Download;
import com.norbebex.comic.app.model.Item;
import com.norbebex.comic.app.util.DownloadJob;
import com.norbebex.comic.app.util.MyDevice;
import com.norbebex.comic.app.util.PutetApplication;

import java.util.List;

/**
 * The adapter is also its own rewarded-video listener, so the reward callbacks below run on this
 * instance.
 */
public class ItemListViewAdapter extends BaseAdapter implements RewardedVideoAdListener {
	private LayoutInflater mInflater;
	private Activity aty;
	private List<Item> listItem;
	private ConnectionDetector connectionDetector;
	/**
	 * Receives an item's diamond cost each time downloadItem starts, before its connectivity
	 * check.
	 */
	public interface onItemClick {
		public void onClick(int amount);
	}
	private onItemClick mCallback;
	/**
	 * Assigned lazily on the first getView call, as is connectionDetector; downloadItem uses both,
	 * so at least one row must have been bound before it runs.
	 */
	private DownloadController downloadManager;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private RewardedVideoAd mAd;
	private SharedPreferences sharedPreferences;
	private String interstitial_ads_unit_id,ads_unit_id;
	private InterstitialAd mInterstitialAd;

	/**
	 * Receives clicks from the download button of rows that are not yet downloaded; with none set,
	 * those clicks do nothing.
	 */
	private GridItemClickListener mGridItemClickListener;

	public final void setOnGridClickListener(GridItemClickListener listener) {
		mGridItemClickListener = listener;
	}

	private void onGridItemClicked(View view, int position, TextView download,
			TextView percent, TextView read ){
		if (mGridItemClickListener != null) {
			mGridItemClickListener.onGridItemClicked(view, position, download, percent, read);
		}
	}

	/**
	 * Builds cover-image options before the ads are set up: a placeholder while loading, a
	 * fallback for empty or failed URLs, memory and disk caching, a 250 ms fade, and RGB_565 to
	 * halve per-pixel memory against ARGB_8888. Both ads then start loading so they can be ready
	 * when the not-enough-diamond dialog asks for them.
	 */
	public ItemListViewAdapter(Activity context,List<Item> itemList,onItemClick mCallback) {
		this.mInflater = LayoutInflater.from(context);
		this.listItem = itemList;
		this.aty = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder_cover)
		.showImageForEmptyUri(R.drawable.placeholder_cover_noimage)
		.showImageOnFail(R.drawable.placeholder_cover_noimage)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new FadeInBitmapDisplayer(250))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Same preferences file that checkDiamond reads total_diamonds from.
		sharedPreferences = aty.getSharedPreferences( "User", Context.MODE_PRIVATE);
		interstitial_ads_unit_id = aty.getString(R.string.interstitial_ads_unit_id);
		ads_unit_id = aty.getString(R.string.reward_ads_unit_id);
		MobileAds.initialize(aty, aty.getString(R.string.app_unit_id));
		// Reward Video Ad
		mAd = MobileAds.getRewardedVideoAdInstance(aty);
		// Registered before loadAd so the load and reward callbacks reach this adapter.
		mAd.setRewardedVideoAdListener(this);
		mAd.loadAd(ads_unit_id, new AdRequest.Builder().build());

		// Interstitial Ad
		mInterstitialAd = new InterstitialAd(aty);
		mInterstitialAd.setAdUnitId(interstitial_ads_unit_id);
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		// Attaches the close listener that credits diamonds for interstitial views.
		interstitialListener();
		this.mCallback=mCallback;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Item getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are looked up once per inflated row and cached in a ViewHolder tag, so
		// recycled rows skip the findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_article, null);

			holder = new ViewHolder();
			holder.Photo = (ImageView) convertView.findViewById(R.id.img_article);
			holder.Title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.Date = (TextView) convertView.findViewById(R.id.txt_date);
			holder.FileSize = (TextView) convertView.findViewById(R.id.txt_file_size);
			holder.TotalPages = (TextView) convertView.findViewById(R.id.txt_pages);
			holder.Download = (TextView) convertView.findViewById(R.id.btn_download);
			holder.Read = (TextView) convertView.findViewById(R.id.btn_view);
			holder.Percent = (TextView) convertView.findViewById(R.id.txt_percent);
			holder.DiamondAmount = (TextView) convertView.findViewById(R.id.txt_diamond_amount);
			holder.diamondAmtLayout = (LinearLayout) convertView.findViewById(R.id.diamond_amnt_layout);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (downloadManager == null) {
			downloadManager = PutetApplication.getInstance().downloadManager();
		}

		if (connectionDetector == null) {
			connectionDetector = new ConnectionDetector(aty);
		}


		// An index outside listItem is caught, and the view is returned with whatever it showed
		// before.
		try {
			Item i = listItem.get(position);
			// Item ids are passed to the controller as strings. Status 1 is shown as in progress
			// and status 2 as finished, matching the values downloadItem saves.
			if (downloadManager.isDownloaded(i.getId().toString())) {
				int mStatus = this.downloadManager.getStatus(i.getId().toString());
				if (mStatus == 1) {
					holder.Percent.setText("0%");
					holder.Percent.setVisibility(View.VISIBLE);
					holder.Read.setVisibility(View.INVISIBLE);

				}
				if (mStatus == 2) {
					holder.Percent.setVisibility(View.INVISIBLE);
					holder.Read.setVisibility(View.VISIBLE);
					holder.DiamondAmount.setText(i.getDiamonds() + "");
				}
				// A downloaded item never offers the download button, whatever its status.
				holder.Download.setVisibility(View.INVISIBLE);
			} else {
				holder.Percent.setVisibility(View.INVISIBLE);
				holder.Read.setVisibility(View.INVISIBLE);
				holder.Download.setVisibility(View.VISIBLE);
				holder.Title.setText(i.getTitle());

				holder.Date.setText(i.getDisplayDate());


				holder.DiamondAmount.setText(i.getDiamonds() + "");
				if(i.getZip_size()==0){
					holder.FileSize.setVisibility(View.INVISIBLE);
				}else{
					holder.FileSize.setText(i.getZip_size_human());
					holder.FileSize.setVisibility(View.VISIBLE);
				}
				if(i.getTotal_pages()==0){
					holder.TotalPages.setVisibility(View.INVISIBLE);
				}else{
					holder.TotalPages.setText(i.getTotal_pages() + " pages");
					holder.TotalPages.setVisibility(View.VISIBLE);
				}
				// Cover height is a third of the screen height, e.g. a 1920 px screen gives a 640
				// px cover.
				int screenHeight = new MyDevice(aty).getHeight();
				holder.Photo.getLayoutParams().height = screenHeight/3;
				imageLoader.displayImage(i.getCover_image_url_thumb(), holder.Photo, options);
				
				TextView download = holder.Download;
				TextView percent = holder.Percent;
				TextView read = holder.Read;
				// The listener captures this row's position and views, so a later click acts on
				// the row as bound now.
				holder.Download.setOnClickListener(new ListItemClickListener(position, download, percent, read));
			}


			// These fields are set for every item, downloaded or not.
			holder.Title.setText(i.getTitle());

			holder.Date.setText(i.getDisplayDate());
			// The icon is cleared explicitly because a recycled row may still carry it from an
			// earlier item.
			if(i.hasAudio()){
				holder.Date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_volume_down_grey_18dp, 0);
			}else{
				holder.Date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			if(i.getZip_size()==0){
				holder.FileSize.setVisibility(View.INVISIBLE);
			}else{
				holder.FileSize.setText(i.getZip_size_human());
				holder.FileSize.setVisibility(View.VISIBLE);
			}
			if(i.getTotal_pages()==0){
				holder.TotalPages.setVisibility(View.INVISIBLE);
			}else{
				holder.TotalPages.setText(i.getTotal_pages() + " pages");
				holder.TotalPages.setVisibility(View.VISIBLE);
			}
			int screenHeight = new MyDevice(aty).getHeight();
			holder.Photo.getLayoutParams().height = screenHeight/3;
			imageLoader.displayImage(i.getCover_image_url_thumb(), holder.Photo, options);

		} catch (IndexOutOfBoundsException e) {}
		return convertView;
	}

	/**
	 * Carries one row's position and views so the grid listener knows which item and which widgets
	 * to update.
	 */
	private class ListItemClickListener implements View.OnClickListener
	{
		private int mPosition;
		private TextView download;
		private TextView percent;
		private TextView read;

		ListItemClickListener(int position, TextView downloadBtn, TextView percentTxt, TextView readBtn) {
			mPosition = position;
			download = downloadBtn;
			percent = percentTxt;
			read = readBtn;
		}

		@Override
		public void onClick(View view) {
			onGridItemClicked(view, mPosition, download, percent, read);
		}
	}

	/**
	 * The cost callback runs first, whether or not the device is online, and then one of two job
	 * kinds is chosen.
	 */
	private void downloadItem(final Item item,final TextView btn_download,final TextView txt_percent,final TextView btn_view)
	{
		mCallback.onClick(item.getDiamonds());
		//download Book
		if ((item.getTotal_pages()!=0&&item.getZip_size()!=0)||(item.hasAudio())) {

			if (connectionDetector.isConnectingToInternet()) {
				Download download = item.getDownload();

				DownloadJob downloadJob = new DownloadJob(download);
				// The job is queued before the record is saved, so the saved record holds its job
				// id.
				long job_id = PutetApplication.getInstance().getJobManager().addJob(downloadJob);

				download.setStatus(1);
				download.setJobID(job_id);
				download.setDownloadPercent(0);
				download.setPause(0);
				downloadManager.save(download);
				btn_download.setVisibility(View.GONE);
				txt_percent.setVisibility(View.VISIBLE);
				txt_percent.setText("0%");

			} else {
				showNetworkUnavailableCustomToast();
			}
		}
		// no pages or archive: mark as readable right away
		else {
			// Example: an item with 12 pages but archive size 0 and no audio lands here. Its job
			// gets only the item id, and the record is saved as finished (status 2, 100%), so the
			// read button appears at once.
			if (connectionDetector.isConnectingToInternet()) {
				Download download = item.getDownload();

				DownloadJob downloadJob = new DownloadJob(download.getItemID());
				long job_id = PutetApplication.getInstance().getJobManager().addJob(downloadJob);

				download.setStatus(2);
				download.setJobID(job_id);
				download.setDownloadPercent(100);
				download.setPause(0);
				downloadManager.save(download);
				btn_download.setVisibility(View.INVISIBLE);
				txt_percent.setVisibility(View.INVISIBLE);
				btn_view.setVisibility(View.VISIBLE);
			} else {
				showNetworkUnavailableCustomToast();
			}
		}
	}

	/**
	 * Builds a centred long toast from the custom toast layout; the message passes through
	 * myanmarFontDetect before display.
	 */
	@SuppressLint("InflateParams")
	private void showNetworkUnavailableCustomToast()
	{
		LayoutInflater inflater = aty.getLayoutInflater();
		View customToastView = inflater.inflate(R.layout.toast, null);
		TextView customToastText = (TextView)customToastView.findViewById(R.id.customToastText);
		customToastText.setText(PutetApplication.getInstance().myanmarFontDetect(R.string.alert_internet_connection_required));

		Toast toast = new Toast(aty);
		toast.setView(customToastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Credits diamonds tagged with the rewarded-video unit id; the remaining rewarded callbacks do
	 * nothing.
	 */
	@Override
    public void onRewarded(RewardItem reward) {
        // Reward the user.
		PutetApplication.getInstance().increaseDiamonds(aty,ads_unit_id);
    }

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onRewardedVideoAdClosed() {

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {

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
	public void onRewardedVideoCompleted() {
	}

	/**
	 * The stored total defaults to 0 when none is saved. Example: with a total of 5, an item
	 * costing 5 downloads because the comparison is <=, while an item costing 6 opens the dialog.
	 */
	public void checkDiamond(int pos,final TextView download, final TextView percent, final TextView read) {
		int my_diamonds = sharedPreferences.getInt( "total_diamonds",0);
		int book_diamond = listItem.get(pos).getDiamonds();
		if(book_diamond <= my_diamonds) {
			downloadItem(listItem.get(pos), download, percent, read);
		} else {
			notEnoughDiamond();
		}
	}

	/**
	 * Shows the application's not-enough-diamond dialog with two fixed messages and wires its two
	 * controls.
	 */
	private void notEnoughDiamond() {
		final Dialog dialog = PutetApplication.getInstance().showNotEnoughDiamond(aty,
				"\u1005\u102d\u1014\u1039\u1015\u103c\u1004\u1039\u1037 \u1019\u101c\u102f\u1036\u1031\u101c\u102c\u1000\u1039\u1015\u102b",
				"\u1005\u102d\u1014\u1039\u1015\u103c\u1004\u1039\u1037\u1019\u103a\u102c\u1038 free \u101b\u101a\u1030\u101b\u1014\u1039 \u108f\u103d\u102d\u1015\u1039\u1015\u102b\u104b");


		// The free-diamond image dismisses the dialog and hands both preloaded ad objects to
		// showAds.
		dialog.findViewById(R.id.img_freeDiamond).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PutetApplication.getInstance().showAds(aty,dialog.findViewById(R.id.img_freeDiamond),null, mAd, mInterstitialAd);
			}
		});
		dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Diamonds are credited when an interstitial is closed, not when it opens.
	 */
	private void interstitialListener() {
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				PutetApplication.getInstance().increaseDiamonds(aty,interstitial_ads_unit_id);
			}
		});
	}
	/**
	 * Holds one row's child views and is stored as that row's tag.
	 */
	public static class ViewHolder {
		ImageView Photo;
		TextView Title;
		TextView Date;
		TextView FileSize;
		TextView TotalPages;
		TextView Download;
		TextView Percent;
		TextView Read;
		TextView DiamondAmount;
		LinearLayout diamondAmtLayout;
	}

}
