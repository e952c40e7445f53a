/*
 * Shows a list of downloaded Download entries as rows with a cover loaded through Universal Image
 * Loader, a title, an unread badge and, in edit mode, a delete overlay. getView builds each row's
 * child views in code once, sizing them through MyDevice scaling, and keeps them in a ViewHolder
 * stored as the row's tag so that a recycled row is only rebound. An entry whose getID() is 0 is
 * drawn as an empty slot. Confirming a delete removes the entry from the list passed to the
 * constructor, deletes its folder under the external-storage journal directory with
 * recursiveDelete, deletes its DownloadController row, and then calls notifyDataSetChanged.
 */
package com.norbebex.comic.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norbebex.comic.app.R;
import com.norbebex.comic.app.custom.view.ScalableImageView;
import com.norbebex.comic.app.custom.view.ScalableImageViewWithUrl;
import com.norbebex.comic.app.custom.view.ScalableTextView;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.font.typeface.FontTypeface;
import com.norbebex.comic.app.model.Download;
import com.norbebex.comic.app.util.MyDevice;
import com.norbebex.comic.app.util.PutetApplication;

import java.io.File;
import java.util.List;

public class DownloadedListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

    /**
     * This list holds Download objects even though its type is Object: getView casts each entry,
     * so any other type throws ClassCastException. It is the caller's own list reference, so
     * deleting a row also changes the caller's list.
     */
    private List<Object> listItem;
    private Activity mActivity;
    private Context mContext;
    /**
     * This flag is fixed at construction and the class has no setter for it. When it is false the
     * delete overlay is hidden with GONE and no delete listener is attached.
     */
    private boolean isEditing;

    /**
     * This is the base folder for downloaded content. Each item has its own subfolder inside it,
     * which the delete confirmation removes.
     */
    private String filePath = Environment.getExternalStorageDirectory() + "/Putet_Journal/";

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public  DownloadedListViewAdapter(Activity act, Context context, List<Object> listItem, boolean isEditing)  {
        this.mInflater = LayoutInflater.from(context);
        this.listItem = listItem;
        this.mActivity = act;
        this.mContext = context;
        this.isEditing = isEditing;

        this.imageLoader = ImageLoader.getInstance();

        // The placeholder drawable shows while the cover loads, and the no-image drawable shows
        // for an empty URI or a failed load. Covers are cached in memory and on disk, fade in over
        // 250 ms, and are decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_cover)
                .showImageForEmptyUri(R.drawable.placeholder_cover_noimage)
                .showImageOnFail(R.drawable.placeholder_cover_noimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(250))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public Object getItem(int index) {
        return listItem.get(index);
    }

    public int getCount() {
        return listItem.size();
    }

    /**
     * The row id is just the position, so ids shift when an entry is removed.
     */
    public long getItemId(int index) {
        return index;
    }

    /**
     * Holds the child views that getView creates in code, so that a recycled row can be rebound
     * without building them again.
     */
    static class ViewHolder {
    	public RelativeLayout Container;
        public ScalableImageViewWithUrl Cover;
        public ScalableTextView Name;
        public ImageView Unread;
        public ScalableImageView Delete;
    }
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is filled in only when the row is new. A recycled row replaces it with the
        // holder stored in its tag.
        ViewHolder holder = new ViewHolder();
        View view;

        if (convertView == null) {
        	FontTypeface fontTypeface = new FontTypeface(mActivity);

            // Inflating with a null parent means the root's layout attributes are not applied. The
            // children get explicit RelativeLayout params below instead.
            view = mInflater.inflate(R.layout.list_item_downloaded, null);

            holder.Container = (RelativeLayout)view.findViewById(R.id.ly_container);

            MyDevice device = new MyDevice(mActivity);

            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(device.getFrameWidth(), device.getFrameHeight());
            p1.leftMargin = device.getPaddingX();
            p1.topMargin = device.getPaddingY();

            // image loader for cover
            holder.Cover = new ScalableImageViewWithUrl(mContext, device.getScale(145, device.getFrameScale()) , device.getScale(215, device.getFrameScale()));
            holder.Cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The cover is 145x215 design units scaled by the frame scale, at left 44 and top 10.
            // The unread badge and the delete overlay use the same margins, so all three line up
            // at the cover's top-left corner.
            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(device.getScale(145, device.getFrameScale()), device.getScale(215, device.getFrameScale()));
            l1.leftMargin = device.getScale(44,device.getFrameScale());
            l1.topMargin = device.getScale(10,device.getFrameScale());
            holder.Container.addView(holder.Cover,l1);

            // The badge is added after the cover, so RelativeLayout draws the 64x64 badge over the
            // cover's top-left corner.
            holder.Unread = new ScalableImageView(mContext, device.getScale(64, device.getFrameScale()), device.getScale(64, device.getFrameScale()));
            holder.Unread.setImageResource(R.drawable.ic_unread);
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(device.getScale(64, device.getFrameScale()), device.getScale(64, device.getFrameScale()));
            p2.leftMargin = device.getScale(44,device.getFrameScale());
            p2.topMargin = device.getScale(10,device.getFrameScale());
            holder.Container.addView(holder.Unread,p2);

            // The delete overlay has the cover's size and position and is added later, so in edit
            // mode it covers the cover completely and receives its taps.
            holder.Delete = new ScalableImageView(mContext, device.getScale(145, device.getFrameScale()), device.getScale(215, device.getFrameScale()));
            holder.Delete.setImageResource(R.drawable.ic_delete);
            RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(device.getScale(145, device.getFrameScale()), device.getScale(215, device.getFrameScale()));
            p3.leftMargin = device.getScale(44,device.getFrameScale());
            p3.topMargin = device.getScale(10,device.getFrameScale());
            holder.Container.addView(holder.Delete,p3);

            holder.Name = new ScalableTextView(mContext, device.getScale(145, device.getFrameScale()), device.getScale(50, device.getFrameScale()), device.getScale(20, device.getFrameScale()));
            holder.Name.setTextColor(Color.parseColor("#f37921"));
            holder.Name.setSingleLine(true);
            fontTypeface.setTypeface(holder.Name, FontTypeface.ZAWGYI_ONE);

            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(device.getScale(145, device.getFrameScale()), device.getScale(161, device.getFrameScale()));
            layoutparams.leftMargin = device.getScale(44,device.getFrameScale());
            // Top 225 equals the cover's top 10 plus its height 215, which puts the title directly
            // under the cover.
            layoutparams.topMargin = device.getScale(225 ,device.getFrameScale());
            holder.Container.addView(holder.Name, layoutparams);


            ScalableImageView borderImage = new ScalableImageView(mContext, device.getScale(234, device.getFrameScale()), device.getScale(36, device.getFrameScale()));
            borderImage.setBackgroundColor(Color.parseColor("#7c5517"));

            RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(device.getScale(234, device.getFrameScale()), device.getScale(36, device.getFrameScale()));
            layoutparams1.leftMargin = device.getScale(0,device.getFrameScale());
            // The strip is 234 wide, starts at x 0 and is added last. It therefore draws over the
            // title's 161-high box (225 to 386) where the two overlap, from 275 to 311.
            layoutparams1.topMargin = device.getScale(275 ,device.getFrameScale());
            holder.Container.addView(borderImage, layoutparams1);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = ((ViewHolder) view.getTag());
        }

        Download obj = (Download)listItem.get(position);
        // An id of 0 marks a placeholder entry. The four held views become INVISIBLE, which keeps
        // their space so the row size does not change. The border strip is not in the holder, so
        // it stays visible.
        if(obj.getID() == 0) {
            holder.Cover.setVisibility(View.INVISIBLE);
            holder.Unread.setVisibility(View.INVISIBLE);
            holder.Name.setVisibility(View.INVISIBLE);
            holder.Delete.setVisibility(View.INVISIBLE);
        } else {
            // The unread badge is left out here because the read flag below decides its
            // visibility.
            holder.Cover.setVisibility(View.VISIBLE);
            holder.Name.setVisibility(View.VISIBLE);
            holder.Delete.setVisibility(View.VISIBLE);
            holder.Name.setText(obj.getItemTitle());
            imageLoader.displayImage(obj.getItemCover(), holder.Cover,  options);

            // The item id is carried in the tag so the delete handler can read it from the clicked
            // view. Every bind sets it again, so a recycled row carries the current item's id.
            holder.Delete.setTag(String.valueOf(obj.getItemID()));

            // get icon opened
            SharedPreferences prefs = PutetApplication.getInstance().getSharedPreferences("Read", Context.MODE_PRIVATE);
            // The key is "item" plus the item id, for example item12. A stored true means the item
            // has been read and hides the badge; a missing key defaults to false and shows it.
            holder.Unread.setVisibility(prefs.getBoolean("item"+obj.getItemID(), false) ? View.INVISIBLE: View.VISIBLE);

            // icon for delete item
            if(!isEditing)
                holder.Delete.setVisibility(View.GONE);
            else {
                // Each bind replaces the previous listener, so a recycled row does not keep the
                // handler of the item it showed before.
                holder.Delete.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View clickView) {
                        if (clickView.getTag() == null) return;

                        // get item id
                        final String itemID = clickView.getTag().toString();

                        // Uses the application's two-button dialog. Only the confirm label is
                        // changed here, and both buttons dismiss the dialog before doing anything
                        // else.
                        final Dialog dialog = PutetApplication.getInstance().showDialogWithButtons(mActivity,  mActivity.getResources().getString(R.string.delete_book_title), mActivity.getResources().getString(R.string.delete_book), R.drawable.delete);

                        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_ok);
                        btnConfirm.setText(mActivity.getResources().getString(R.string.confirm_delete));
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                try {

                                    // The steps run in this order: drop the list entry, read the
                                    // stored row, delete the folder, delete the row, refresh. An
                                    // IndexOutOfBoundsException from the removal or from an empty
                                    // select result is printed, and the steps after it are
                                    // skipped but the refresh.
                                    listItem.remove(position);

                                    DownloadController downloadManager = PutetApplication.getInstance().downloadManager();
                                    // The stored row is read before it is deleted because its
                                    // content type is part of the folder name.
                                    Download item = (Download) downloadManager.select(itemID).get(0);

                                    String contentType = item.getContentType();


                                    // For example, content type <type> and item id 12 give
                                    // <external storage>/Putet_Journal/putet_<type>_12/.
                                    recursiveDelete(new File(filePath + "putet_" + contentType + "_" + itemID +"/"));
                                    downloadManager.delete(itemID);

                                    notifyDataSetChanged();
                                } catch (IndexOutOfBoundsException error) {
                                    error.printStackTrace();
                                    notifyDataSetChanged();
                                }


                            }
                        });
                        dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                });
            }
        }
        return view;
    }

    // delete all files and directories recursively
    private void recursiveDelete(File mFile) {
        //if directory, go inside and call recursively
        if (mFile.isDirectory()) {
            // Each directory's children are deleted before the directory itself, because
            // File.delete fails on a directory that is not empty. A plain file skips this loop.
            for (File f : mFile.listFiles()) {
                //call recursively
                recursiveDelete(f);
            }
        }
        // Deletes the file, or the directory once it has been emptied. The boolean result is
        // ignored.
        mFile.delete();
    }


}
