/*
 * Shows one text or audio item from the intent's extras: the title in the toolbar, the body
 * rendered from HTML, and the cover loaded by Universal Image Loader with placeholders. When
 * has_audio is set it picks the audio file from the item's folder, and the play button toggles a
 * MediaPlayer that is created on the first tap, paused or resumed after that, and released on
 * failure or when the screen is destroyed. Opening the screen also marks the item read.
 */
package com.norbebex.comic.app;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norbebex.comic.app.util.DownloadTask;
import com.norbebex.comic.app.util.HtmlUtils;

import java.io.File;

/**
 * Text or audio item: title, cover and body; an audio item plays the file downloaded into its
 * folder.
 */
public class ContentDetailActivity extends AppCompatActivity {

    private ImageButton btn_home, btn_play;
    /**
     * Stays null when the folder is missing or every name in it is a numbered page; a tap then
     * ends in togglePlayer's catch and its toast.
     */
    private File audioFile;
    /**
     * Created on the first play tap and set back to null after a failure, so the next tap builds a
     * fresh one.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_detail);

        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when item_id is missing.
        int itemID = extras.getInt("item_id");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.txt_title)).setText(extras.getString("title"));
        btn_home = (ImageButton) toolbar.findViewById(R.id.btn_home);
        btn_home.setOnClickListener(clickListener);

        String body = extras.getString("content_body");
        ((TextView) findViewById(R.id.txt_content_body)).setText(body == null ? "" : HtmlUtils.fromHtml(body));
        // The loading placeholder shows while fetching; a null or empty URL and a failed load both
        // show the noimage placeholder. RGB_565 uses two bytes per pixel instead of four, halving
        // the bitmap memory.
        ImageLoader.getInstance().displayImage(extras.getString("cover_image_url"), (ImageView) findViewById(R.id.img_cover),
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.placeholder_cover)
                        .showImageForEmptyUri(R.drawable.placeholder_cover_noimage)
                        .showImageOnFail(R.drawable.placeholder_cover_noimage)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .displayer(new FadeInBitmapDisplayer(250))
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build());

        btn_play = (ImageButton) findViewById(R.id.btn_play);
        btn_play.setOnClickListener(clickListener);
        if (extras.getBoolean("has_audio")) {
            // The audio is the file of the item's folder that is not a numbered page.
            File[] files = DownloadTask.getFolder(extras.getString("content_type"), itemID).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // Names such as 3.png or 12.jpg count as pages; any other name is taken as the
                // audio, and when several match, the last one listed wins.
                if (!files[i].getName().matches("\\d+\\..*")) {
                    audioFile = files[i];
                }
            }
        } else {
            btn_play.setVisibility(View.GONE);
        }

        getSharedPreferences("Read", MODE_PRIVATE).edit().putBoolean("item" + itemID, true).apply();
    }

    /**
     * One listener serves both buttons and tells them apart by identity; as a field initialiser it
     * is set in the constructor, before onCreate hands it out.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_home) {
                finish();
            }
            if (v == btn_play) {
                togglePlayer();
            }
        }
    };

    private void togglePlayer() {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(audioFile.getPath());
                // prepare loads synchronously on the main thread; an unreadable or unsupported
                // file throws here and goes to the catch.
                player.prepare();
                // When playback ends the icon goes back to play; the player stays prepared, so the
                // next start plays again from the beginning.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        btn_play.setImageResource(android.R.drawable.ic_media_play);
                    }
                });
            }
            if (player.isPlaying()) {
                player.pause();
                btn_play.setImageResource(android.R.drawable.ic_media_play);
            } else {
                player.start();
                btn_play.setImageResource(android.R.drawable.ic_media_pause);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failed player is released and cleared, so the next tap starts over with a new
            // one.
            if (player != null) {
                player.release();
                player = null;
            }
            Toast.makeText(this, "The audio file cannot be played.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources; the field is left as is, since the activity is
        // ending.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
