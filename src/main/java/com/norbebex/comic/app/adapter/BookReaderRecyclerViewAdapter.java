/*
 * Shows a reader's pages in a RecyclerView. Position 0 is an advertisement image, or a fixed
 * background when there is no advertisement, and position n shows page file n-1. Each page bind
 * starts its own thread, which decrypts the file through CryptoUtil and decodes it into a bitmap,
 * then hands the result to the main thread. The holder's pageFailed flag carries a failure from
 * that thread to the UI step. The holder also serves as the lock for the decode. Because holders
 * are reused, the UI step first checks that the holder still sits at the position it was bound
 * for.
 */
package com.norbebex.comic.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norbebex.comic.app.R;
import com.norbebex.comic.app.font.typeface.FontTypeface;
import com.norbebex.comic.app.model.Advertisement;
import com.norbebex.comic.app.util.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BookReaderRecyclerViewAdapter extends RecyclerView.Adapter<BookReaderRecyclerViewAdapter.BookReaderRecyclerViewHolder> {

    /**
     * The activity lets worker threads post view updates to the main thread; context refers to the
     * same object and is used for resources and fonts.
     */
    Activity activity;
    private List<File> fileList;
    private List<Advertisement> advertisementList;
    private Context context;

    /**
     * Both lists are held by reference, not copied.
     */
    public BookReaderRecyclerViewAdapter(Activity _activity, List<File> _fileList, List<Advertisement> _advertisementList) {
        activity = _activity;
        context = _activity;
        fileList = _fileList;
        advertisementList = _advertisementList;
    }

    @NotNull
    @Override
    public BookReaderRecyclerViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false takes layout params from the
        // RecyclerView but leaves attaching to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_reader_item, parent, false);

        return new BookReaderRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull final BookReaderRecyclerViewHolder holder, int position) {

        final ProgressBar progressBar = holder.progressBar;
        final ImageView bookImgItem = holder.bookImgItem;
        // A one-slot array lets the worker thread store the bitmap where the inner UI Runnable can
        // read it, since captured locals must be effectively final.
        final Bitmap[] bitmap = new Bitmap[1];

        if (position == 0) {
            // Only the first advertisement is shown, even when the list holds several; an empty
            // list falls back to main_bg_01.
            if (advertisementList.size() > 0) {
                String image_url = advertisementList.get(0).getImage_url();
                // Shows one placeholder while loading and the no-image placeholder for an empty or
                // failed URL, caches on disk, fades in over 500 ms, and decodes as RGB_565, which
                // uses 2 bytes per pixel instead of 4.
                ImageLoader.getInstance().displayImage(image_url, bookImgItem,
                        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder_cover)
                                .showImageForEmptyUri(R.drawable.placeholder_cover_noimage)
                                .showImageOnFail(R.drawable.placeholder_cover_noimage).cacheOnDisk(true)
                                .displayer(new FadeInBitmapDisplayer(500))
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build());
            } else {
                bookImgItem.setImageDrawable(activity.getResources().getDrawable(R.drawable.main_bg_01));
            }
            // A holder that showed a page may come here with its spinner or error text still on.
            progressBar.setVisibility(View.GONE);
            bookImgItem.setVisibility(View.VISIBLE);
            holder.errorTxt.setVisibility(View.GONE);
        } else {
            // Shifted by one because position 0 is the advertisement, so position 1 reads
            // fileList.get(0).
            final File file = fileList.get(position - 1);

            // Binding runs on the main thread, so this runs at once: the spinner shows and the
            // image and error text hide before loading starts.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    bookImgItem.setVisibility(View.GONE);
                    holder.errorTxt.setVisibility(View.GONE);
                }
            });

            // A new thread starts on every bind, so quick scrolling can start several decodes for
            // one holder; the lock below makes them take turns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean failed;
                    // One page at a time per holder, so the flag read is this page's own.
                    synchronized (holder) {
                        bitmap[0] = getImageFromFile(file, holder);
                        failed = holder.pageFailed;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A holder recycled for another position meanwhile keeps what that
                            // position shows.
                            if (holder.getLayoutPosition() != position) {
                                return;
                            }
                            progressBar.setVisibility(View.GONE);
                            bookImgItem.setVisibility(View.VISIBLE);
                            // errorTxt is only turned on here; it was hidden at bind time.
                            if (failed) {
                                holder.errorTxt.setVisibility(View.VISIBLE);
                            }

                            // decodeByteArray returns null for bytes it can't decode, and the view
                            // is then left as it was.
                            if (bitmap[0] != null) {
                                bookImgItem.setImageBitmap(bitmap[0]);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the advertisement slot, so an empty file list still gives a count of
        // 1.
        return fileList.size() + 1;
    }

    /**
     * Reads the whole file, decrypts it, and decodes the bytes as RGB_565 at the file's own pixel
     * size. Missing file, read error, null and out of memory each set pageFailed, give errorTxt
     * the ZAWGYI_ONE typeface and return the no-image placeholder. This runs on the worker thread
     * under the holder's lock.
     */
    private Bitmap getImageFromFile(File file, BookReaderRecyclerViewHolder holder) {
        Bitmap bitmap;
        FontTypeface fontTypeface = new FontTypeface(context);
        try {
            // Cleared first so that a failure on the holder's earlier page isn't reported for this
            // one.
            holder.pageFailed = false;
            InputStream inputStream = new FileInputStream(file);
            byte[] bytes = CryptoUtil.decryptFile(inputStream);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // inScaled false skips density scaling, so the bitmap keeps the image's own pixel
            // size.
            options.inScaled = false;
            options.inDither = false;
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            inputStream.close();
        } catch (FileNotFoundException e) {
            fontTypeface.setTypeface(holder.errorTxt, FontTypeface.ZAWGYI_ONE);
            holder.pageFailed = true;
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_cover_noimage);
        } catch (IOException e) {
            fontTypeface.setTypeface(holder.errorTxt, FontTypeface.ZAWGYI_ONE);
            holder.pageFailed = true;
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_cover_noimage);
        } catch (NullPointerException e) {
            fontTypeface.setTypeface(holder.errorTxt, FontTypeface.ZAWGYI_ONE);
            holder.pageFailed = true;
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_cover_noimage);
        } catch (OutOfMemoryError e) {
            fontTypeface.setTypeface(holder.errorTxt, FontTypeface.ZAWGYI_ONE);
            holder.pageFailed = true;
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_cover_noimage);
        }

        return bitmap;
    }

    /**
     * Holds the page image, spinner and error text, and is the lock object for decodes bound to
     * it.
     */
    class BookReaderRecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView bookImgItem;
        ProgressBar progressBar;
        TextView errorTxt;
        // Set on the decoding thread when the page fails; the main thread then shows errorTxt.
        volatile boolean pageFailed;

        BookReaderRecyclerViewHolder(View itemView) {
            super(itemView);

            bookImgItem = (ImageView) itemView.findViewById(R.id.book_img_item);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            errorTxt = (TextView) itemView.findViewById(R.id.error_txt);
        }
    }
}
