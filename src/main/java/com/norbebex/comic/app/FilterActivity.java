/*
 * Shows a list of artists, characters or categories, chosen by the "filter" extra of the launching
 * intent, and stores the tapped entry's id and name in static fields of BrowseActivity before
 * closing. onCreate picks the list type, puts an entry with id 0 and a fixed label first, appends
 * the database rows and binds a matching adapter. The item click listener reads the same list by
 * position, so the list kept here and the adapter's rows must stay in step. Any filter value other
 * than "Artist" or "Character" falls through to categories, limited to BrowseActivity.ContentType.
 */
package com.norbebex.comic.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norbebex.comic.app.adapter.ArtistFilterListViewAdapter;
import com.norbebex.comic.app.adapter.CategoryFilterListViewAdapter;
import com.norbebex.comic.app.adapter.CharacterFilterListViewAdapter;
import com.norbebex.comic.app.database.controller.ArtistController;
import com.norbebex.comic.app.database.controller.CategoryController;
import com.norbebex.comic.app.database.controller.CharacterController;
import com.norbebex.comic.app.database.util.DatabaseManager;
import com.norbebex.comic.app.font.typeface.FontTypeface;
import com.norbebex.comic.app.model.Artist;
import com.norbebex.comic.app.model.Category;
import com.norbebex.comic.app.model.Character;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppCompatActivity {

    /**
     * View UI Component
     */
    private ImageButton btn_home;

    /**
     * Utility
     */
    private String FilterType;
    /**
     * Assigned in onCreate and again in setToolbar, where it is used for the title font.
     */
    private FontTypeface ft;

    /**
     * Data Set
     */
    private ArrayList<Category> categories;
    /**
     * These lists start empty and are filled only when the controller reports data. The click
     * handler indexes them by list position, so index 0 is always the entry added by hand.
     */
    private List<Artist> artists;
    private List<Character> characters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ft = new FontTypeface(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);


        setToolbar();

        artists = new ArrayList<Artist>();
        characters = new ArrayList<Character>();
        categories = new ArrayList<Category>();

        ListView listView = (ListView)findViewById(R.id.lst_filter);
        listView.setOnItemClickListener(itemClickListener);

        // The click listener compares this same field, so the list shown and the list read on a
        // click come from one choice.
        FilterType = getIntent().getExtras().getString("filter");

        if(FilterType.equals("Artist")){
            DatabaseManager databaseManager = new ArtistController(getApplicationContext());
            ArtistController artistController = (ArtistController)databaseManager;

            // When the table has no rows no adapter is set, so the list stays empty and no item
            // click can happen.
            if(artistController.hasData()){

                artists.clear();

                // Position 0 is an entry built here with id 0 and the same fixed label in both
                // name fields, so choosing it stores "0" as the id in BrowseActivity.
                Artist artist = new Artist();
                artist.setId(0);
                artist.setName("\u1021\u102c\u1038\u101c\u1036\u102f\u1038");
                artist.setMm_name("\u1021\u102c\u1038\u101c\u1036\u102f\u1038");
                artists.add(artist);

                // Rows come after the id-0 entry, so list position n maps to the row at index n-1
                // returned by select.
                for(Object obj: databaseManager.select()){
                    artists.add((Artist)obj);
                }

                BaseAdapter adapter = new ArtistFilterListViewAdapter(this,artists);
                listView.setAdapter(adapter);

            }

        }else if(FilterType.equals("Character")){

            DatabaseManager databaseManager = new CharacterController(getApplicationContext());
            CharacterController characterController = (CharacterController)databaseManager;

            if(characterController.hasData()){

                characters.clear();

                Character character = new Character();
                character.setId(0);
                character.setName("\u1021\u102c\u1038\u101c\u1036\u102f\u1038");
                character.setMm_name("\u1021\u102c\u1038\u101c\u1036\u102f\u1038");
                characters.add(character);

                for(Object obj: databaseManager.select()){

                    characters.add((Character) obj);

                }

                BaseAdapter adapter = new CharacterFilterListViewAdapter(this,characters);
                listView.setAdapter(adapter);

            }

        }else{

            CategoryController controller = new CategoryController(getApplicationContext());

            if(controller.hasData()){

                categories.clear();

                // Only the name is set here because the click handler reads getName for categories
                // and not a Mm name.
                Category category = new Category();
                category.setId(0);
                category.setName("\u1021\u102c\u1038\u101c\u1036\u102f\u1038");
                categories.add(category);

                // Categories are limited to the content type currently held in
                // BrowseActivity.ContentType.
                for(Object obj : controller.selectWithContentType(BrowseActivity.ContentType)){

                    categories.add((Category)obj);

                }

                BaseAdapter adapter = new CategoryFilterListViewAdapter(this,categories);
                listView.setAdapter(adapter);

            }

        }

    }

    private void setToolbar(){

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        btn_home = (ImageButton)toolbar.findViewById(R.id.btn_home);
        btn_home.setImageResource(R.drawable.back);
        btn_home.setOnClickListener(clickListener);

        TextView txt_title = (TextView)toolbar.findViewById(R.id.txt_title);
        ft = new FontTypeface(getApplicationContext());
        ft.setTypeface(txt_title,FontTypeface.ZAWGYI_ONE);
        txt_title.setText("\u1031\u101b\u103c\u1038\u101b\u1014\u1039");

    }

    /**
     * For example, tapping position 2 in the artist list stores the second database artist's id as
     * a string in BrowseActivity.ArtistID and its Mm_name in ArtistName, then closes this screen
     * so BrowseActivity can read them.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if(FilterType.equals("Artist")){

                BrowseActivity.ArtistID = String.valueOf(artists.get(position).getId());
                BrowseActivity.ArtistName = String.valueOf(artists.get(position).getMm_name());

            }else if(FilterType.equals("Character")){

                BrowseActivity.CharacterID = String.valueOf(characters.get(position).getId());
                BrowseActivity.CharacterName = String.valueOf(characters.get(position).getMm_name());

            }else{
                BrowseActivity.CategoryID = String.valueOf(categories.get(position).getId());
                // Categories take getName, unlike artists and characters, which take getMm_name.
                BrowseActivity.CategoryName = String.valueOf(categories.get(position).getName());
            }

            FilterActivity.this.finish();

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the toolbar back button is handled by this listener.
            if(v==btn_home){
                FilterActivity.this.finish();
            }

        }
    };

}
