/*
 * Shows in-progress downloads as rows with a title, a scaled progress bar, a pause/resume button
 * and a remove button. getView builds the bar and the buttons in code once per row, keeps them in
 * a ViewHolder, and then binds progress, title and pause state from the Download at that position.
 * The pause button's tag, "pause" or "refresh", records which action the next tap performs, and
 * its view id is set to the item id, which is the key into PutetApplication.DownloadingList.
 * Pausing cancels the JobManager job and any transfer held in DownloadingList, resuming queues a
 * new DownloadJob, and each path saves the Download through DownloadController.update.
 */
package com.norbebex.comic.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.path.android.jobqueue.JobManager;
import com.norbebex.comic.app.R;
import com.norbebex.comic.app.custom.view.MyTextView;
import com.norbebex.comic.app.custom.view.ScalableImageView;
import com.norbebex.comic.app.custom.view.ScalableProgressbar;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.font.typeface.FontTypeface;
import com.norbebex.comic.app.model.Download;
import com.norbebex.comic.app.util.DownloadJob;
import com.norbebex.comic.app.util.MyDevice;
import com.norbebex.comic.app.util.PutetApplication;

import java.util.List;

public class DownloadingListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Assigned, not copied: rows read and change the same Download objects that the caller holds.
     */
    private List<Download> listItem;
    private Activity mActivity;
    /**
     * Fetched once and used to save pause, status and job-id changes.
     */
    private DownloadController downloadManager;

    public DownloadingListViewAdapter(Activity act, List<Download> data)  {
        this.mInflater = LayoutInflater.from(act);
        this.listItem = data;
        this.mActivity = act;
        this.downloadManager = PutetApplication.getInstance().downloadManager();
    }

    public int getCount() {
        return listItem.size();
    }

    public Download getItem(int index) {
        return listItem.get(index);
    }

    public long getItemId(int index) {
        return index;
    }
    /**
     * Holds the row's views. The bar and both buttons are created in code, while the title and
     * progress label come from the layout.
     */
    static class ViewHolder {
        RelativeLayout layout;
        MyTextView Name;
        ScalableProgressbar pgDownloading;
        TextView Progress;
        ScalableImageView btnPause;
        ScalableImageView btnRemove;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root's layout attributes are not applied. The
            // added children get explicit params.
            view = mInflater.inflate(R.layout.list_item_downloading_progess, null);
            FontTypeface fontTypeface = new FontTypeface(mActivity);
            MyDevice device = new MyDevice(mActivity);

            holder.Name = (MyTextView) view.findViewById(R.id.txt_title);
            fontTypeface.setTypeface(holder.Name, FontTypeface.ZAWGYI_ONE);

            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(device.getFrameWidth(), device.getFrameHeight());
            p1.leftMargin = device.getPaddingX();
            p1.topMargin = device.getPaddingY();

            holder.layout = (RelativeLayout) view.findViewById(R.id.container);
            holder.Progress =  (TextView) view.findViewById(R.id.progress);
            holder.Progress.setId(R.id.lbl_downloading);

            holder.pgDownloading = new ScalableProgressbar(mActivity, device.getScale(298, device.getFrameScale()), device.getScale(22, device.getFrameScale()) );
            holder.pgDownloading.setId(R.id.pg_downloading);
            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(device.getScale(298, device.getFrameScale()), device.getScale(22, device.getFrameScale()));
            l1.leftMargin = device.getScale(0, device.getFrameScale());
            l1.topMargin = device.getScale(10,device.getFrameScale());
            holder.layout.addView(holder.pgDownloading, l1);
            // The bar is added after the label, so bringToFront is needed to draw the label above
            // the bar.
            holder.Progress.bringToFront();

            holder.btnPause = new ScalableImageView(mActivity, device.getScale(50, device.getFrameScale()), device.getScale(42, device.getFrameScale()));
            holder.btnPause.setBackgroundResource(R.drawable.selector_btn_pause);
            holder.btnPause.setTag("pause");
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(device.getScale(50, device.getFrameScale()), device.getScale(42, device.getFrameScale()));
            // The pause button sits at x 318, 20 units past the 298-wide bar, and the remove
            // button follows at 400. Both are 2 units from the top.
            p2.leftMargin = device.getScale(318,device.getFrameScale());
            p2.topMargin = device.getScale(2,device.getFrameScale());
            holder.layout.addView(holder.btnPause,p2);


            holder.btnRemove = new ScalableImageView(mActivity, device.getScale(42, device.getFrameScale()), device.getScale(42, device.getFrameScale()));
            holder.btnRemove.setImageResource(R.drawable.selector_btn_remove);
            holder.btnRemove.setId(R.id.remove_downloading);
            RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(device.getScale(42, device.getFrameScale()), device.getScale(42, device.getFrameScale()));
            p3.leftMargin = device.getScale(400,device.getFrameScale());
            p3.topMargin = device.getScale(2,device.getFrameScale());
            holder.layout.addView(holder.btnRemove,p3);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = ((ViewHolder) view.getTag());
        }

        final Download previousObject = listItem.get(position);

        // A pause value of 0 binds the pause action; any other value binds refresh, which resumes.
        // Binding from the model keeps a recycled row from showing the previous item's state.
        if(previousObject.getPause() == 0) {
            holder.btnPause.setBackgroundResource(R.drawable.selector_btn_pause);
            holder.btnPause.setTag("pause");
        } else {
            holder.btnPause.setBackgroundResource(R.drawable.selector_btn_refresh);
            holder.btnPause.setTag("refresh");
        }

        // The bar takes the percent stored on the Download, and the text label is cleared on every
        // bind.
        holder.pgDownloading.setProgress(previousObject.getDownloadPercent());
        holder.Progress.setText("");
        holder.Name.setText(previousObject.getItemTitle());
        // The item id becomes the button's view id, which the click handler uses as the
        // DownloadingList key. Each bind sets it again for the current item.
        holder.btnPause.setId(previousObject.getItemID());


        holder.btnPause.setOnClickListener(new View.OnClickListener() {
            private JobManager jobManager;
            @Override
            public void onClick(View v) {
                // Reads the Download at the position captured when the row was bound, so the list
                // must not be reordered between binding and the tap.
                final Download currentObject = listItem.get(position);
                // The tag, not the model, decides the action, so it has to stay in step with what
                // getView set from pause.
                if(v.getTag().toString().equals("pause")) {


                    try {
                        jobManager = PutetApplication.getInstance().getJobManager();
                        // A job still waiting is dropped from the queue, and pause = 1 is persisted
                        // as for a running transfer.
                        if(jobManager.cancelJob(currentObject.getJobID(), true)) {
                            v.setBackgroundResource(R.drawable.selector_btn_refresh);
                            v.setTag("refresh");
                            currentObject.setPause(1);
                            downloadManager.update(currentObject);
                            return;
                        }
                        // If no queued job was cancelled, a running transfer is looked up by item
                        // id. It is stopped both through the job manager and through its own
                        // cancelDownload, and then status 1 and pause 1 are saved.
                        if(PutetApplication.DownloadingList.containsKey(v.getId())) {

                            jobManager.cancelJobInBackground(currentObject.getJobID(), false);
                            PutetApplication.DownloadingList.get(v.getId()).cancelDownload();

                            v.setBackgroundResource(R.drawable.selector_btn_refresh);
                            v.setTag("refresh");

                            currentObject.setStatus(1);
                            currentObject.setPause(1);

                            downloadManager.update(currentObject);

                        } else {

                            // With no queued job and no DownloadingList entry, only the button
                            // changes to refresh and nothing is saved.
                            v.setBackgroundResource(R.drawable.selector_btn_refresh);
                            v.setTag("refresh");
                        }
                    } catch (NullPointerException error) {
                    }
                } else {
                    // Resuming first drops any old DownloadingList entry for this item, then
                    // queues a new DownloadJob for the same Download, keeping its id for a later
                    // pause. It then persists pause = 0.
                    try {
                        if(PutetApplication.DownloadingList.containsKey(v.getId())) {
                            PutetApplication.DownloadingList.remove(v.getId());
                        }
                    } catch(IndexOutOfBoundsException error) {

                    } catch (NullPointerException error) {

                    }
                    v.setBackgroundResource(R.drawable.pause);
                    v.setTag("pause");

                    DownloadJob downloadingJob = new DownloadJob(currentObject);

                    // addJob returns the new job id. It is stored so that a later pause cancels
                    // this exact job.
                    currentObject.setJobID(PutetApplication.getInstance().getJobManager().addJob(downloadingJob));
                    currentObject.setStatus(1);
                    currentObject.setPause(0);
                    downloadManager.update(currentObject);


                }
            }
        });
        return view;
    }
}
