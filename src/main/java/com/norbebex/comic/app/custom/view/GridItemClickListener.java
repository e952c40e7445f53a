package com.norbebex.comic.app.custom.view;

import android.view.View;
import android.widget.TextView;

/**
 * Callback for taps on grid cells, either by position and id or with the cell's title, genre and
 * price views.
 */
public interface GridItemClickListener {
    void onGridItemClicked(View v, int position, long id);

    void onGridItemClicked(View v, int position, TextView tvTitle, TextView tvGenre, TextView tvPrice);
}
