/*
 * Shows a downloaded item as a vertical list: it lists the files of the item's folder, found by
 * the content_type and item_id extras through DownloadTask.getFolder, sorts them by the number in
 * their names, loads the stored advertisements and hands both lists to
 * BookReaderRecyclerViewAdapter. Opening the screen also marks the item as read in the Read
 * preferences.
 */
package com.norbebex.comic.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbebex.comic.app.adapter.BookReaderRecyclerViewAdapter;
import com.norbebex.comic.app.database.controller.AdvertisementController;
import com.norbebex.comic.app.model.Advertisement;
import com.norbebex.comic.app.util.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Page reader: the stored advertisement page, then the item's pages from its folder in the order
 * of the number in their file names.
 */
public class BookReaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader);

        // item_id may come as an Integer extra; getIntExtra reads it all the same.
        int itemID = getIntent().getIntExtra("item_id", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("book_title"));
        ImageButton btn_home = (ImageButton) toolbar.findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // listFiles returns null when the folder does not exist or cannot be read; the check below
        // then leaves an empty list, and the reader shows no pages instead of throwing.
        File[] pages = DownloadTask.getFolder(getIntent().getStringExtra("content_type"), itemID).listFiles();
        List<File> files = new ArrayList<File>();
        if (pages != null) {
            files.addAll(Arrays.asList(pages));
        }
        // Sorting by the parsed number instead of the name puts 2.png before 10.png; files with
        // equal numbers keep their listed order, since Collections.sort is stable.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(pageNumber(a), pageNumber(b));
            }
        });

        List<Advertisement> advertisements = new ArrayList<Advertisement>();
        // The rows come back as Object and each is cast to Advertisement.
        for (Object advertisement : new AdvertisementController(this).select()) {
            advertisements.add((Advertisement) advertisement);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BookReaderRecyclerViewAdapter(this, files, advertisements));

        // The key is "item" plus the id, for example item42; apply writes in the background, so
        // the screen does not wait on disk.
        getSharedPreferences("Read", MODE_PRIVATE).edit().putBoolean("item" + itemID, true).apply();
    }

    /**
     * "12.png" gives 12; a name without digits goes last.
     */
    private static long pageNumber(File file) {
        // Every non-digit is dropped and the rest joined, so "page_3_v2.png" gives 32; a digit run
        // too large for a long makes parseLong throw NumberFormatException.
        String digits = file.getName().replaceAll("\\D", "");
        return digits.isEmpty() ? Long.MAX_VALUE : Long.parseLong(digits);
    }
}
