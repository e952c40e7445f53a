/*
 * Shows the title and message extras of the intent and links two buttons to the URLs in the
 * playStore and mobigenie extras through setLink. Each button opens its link with an ACTION_VIEW
 * intent, or is hidden when its extra is missing or empty.
 */
package com.norbebex.comic.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Opened from an update notification: its title and message, and buttons to the app's Play Store
 * and Mobogenie pages.
 */
public class DownloadAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_app);

        Intent intent = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.txt_title)).setText(intent.getStringExtra("title"));
        toolbar.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.txt_message)).setText(intent.getStringExtra("message"));
        setLink((Button) findViewById(R.id.btn_play_store), intent.getStringExtra("playStore"));
        setLink((Button) findViewById(R.id.btn_mobigenie), intent.getStringExtra("mobigenie"));
    }

    /**
     * A button without a link is hidden.
     */
    private void setLink(Button button, final String url) {
        if (url == null || url.isEmpty()) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL goes to whichever installed app handles ACTION_VIEW for it, such as a
                // browser or a store app.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
