/*
 * Shows the user's profile from the "User" shared preferences and refreshes the fields in
 * onResume, so changes made in ProfileEditActivity appear on return. onCreate must call
 * setUpToolBar first, because that is where ft is created for the typeface calls that follow. The
 * edit button opens ProfileEditActivity, and the toolbar back button closes the screen.
 */
package com.norbebex.comic.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norbebex.comic.app.font.typeface.FontTypeface;

import java.sql.Date;

public class ProfileActivity extends AppCompatActivity{


    /**
     * View UI Components
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView name;
    private Button day, month, year;
    private TextView username;
    private TextView location;
    private TextView point;
    @SuppressLint("StaticFieldLeak")
    public static TextView lblName;
    private TextView phone;
    private Button editButton;

    /**
     * View UI Action
     */
    private ImageButton actionBarBack;

    /**
     * Utility
     */
    private FontTypeface ft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Must come before the ft.setTypeface calls below, since ft is assigned inside
        // setUpToolBar and would still be null otherwise.
        setUpToolBar();

        lblName = (TextView) findViewById(R.id.lbl_name);
        username = (TextView) findViewById(R.id.txt_user_name);
        location = (TextView) findViewById(R.id.txt_location);
        point = (TextView) findViewById(R.id.txtscore);
        name = (TextView) findViewById(R.id.txtname);
        day = (Button) findViewById(R.id.btn_day);
        month = (Button) findViewById(R.id.btn_month);
        year = (Button) findViewById(R.id.btn_year);
        phone = (TextView) findViewById(R.id.txt_telephone);

        /**
         * Typeface
         */
        ft.setTypeface(username, FontTypeface.ZAWGYI_ONE);

        editButton = (Button) findViewById(R.id.btnEditProfile);
        editButton.setText(R.string.btn_edit_profile);
        ft.setTypeface(editButton, FontTypeface.ZAWGYI_ONE);
        editButton.setOnClickListener(clickListener);
        
    }

    private void setUpToolBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txt_title = (TextView) toolbar.findViewById(R.id.txt_title);
        ft = new FontTypeface(getApplicationContext());
        ft.setTypeface(txt_title, FontTypeface.ZAWGYI_ONE);
        txt_title.setText(R.string.profile_title_bar);

        actionBarBack = (ImageButton) toolbar.findViewById(R.id.btn_home);
        actionBarBack.setOnClickListener(clickListener);

    }

    @Override
    protected void onResume() {

        super.onResume();

        SharedPreferences sp = getApplicationContext().getSharedPreferences("User", MODE_PRIVATE);

        // Missing keys come back as null, or 0 for points, and are passed to setText as they are.
        String name = sp.getString("name", null);
        String dob = sp.getString("dob", null);
        String city = sp.getString("city", null);
        String state = sp.getString("state", null);
        int point = sp.getInt("points", 0);
        String username = sp.getString("username", null);
        String country = sp.getString("country", null);
        String phone = sp.getString("phone", null);

        SharedPreferences.Editor ed = sp.edit();
        // Writes "loaded" as "true" on every resume, before the fields are filled.
        ed.putString("loaded", "true");
        ed.apply();

        // The username view gets the stored "name" value, and the static name view gets the stored
        // "username" value.
        this.username.setText(name);
        this.name.setText(username);

        if (dob != null && dob.length() > 0) {
            // dob is stored in seconds since the epoch, so it is multiplied by 1000 to get
            // milliseconds. For example, "86400" becomes 86400000, which formats as 01/02/1970 in
            // a UTC time zone and splits into month 01, day 02 and year 1970. A non-numeric value
            // throws NumberFormatException.
            long dv = Long.parseLong(dob) * 1000;

            Date df = new Date(dv);
            String DOB = DateFormat.format("MM/dd/yyyy", df).toString();

            String[] dobsplit = DOB.split("/");
            day.setText(dobsplit[1]);
            month.setText(dobsplit[0]);
            year.setText(dobsplit[2]);
        }
        // With no country, the location shows that null or empty value; otherwise city, state and
        // country are joined as "city, state, country".
        if(country==null || country.equalsIgnoreCase("")){
            location.setText(country);
        }else{
            location.setText(city + ", " + state + ", " + country);
        }
        this.point.setText(String.valueOf(point));
        this.phone.setText(phone);


        // The font is applied again on every resume to the three fields that show stored text.
        ft.setZawgyi(location);
        ft.setZawgyi(this.username);
        ft.setZawgyi(this.name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == actionBarBack) {
                ProfileActivity.this.finish();
            }

            // Both checks run on every click; a single view can match at most one of them.
            if (v == editButton) {

                Intent intent = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

            }


        }
    };
}
