/*
 * Edits the signed-in user's profile. onCreate reads the saved profile from the "User" shared
 * preferences and fills the text fields, the three date buttons and the country, state and city
 * spinners, and only after that attaches the state and city listeners. The state and city rows are
 * shown only when the chosen country equals one fixed name, and for any other country both are
 * sent as empty strings. The birth date is kept in DOB as a string of Unix seconds, both when read
 * from preferences and when set from the date picker. Saving checks the fields, the connection and
 * the phone pattern, then posts everything; a 201 reply overwrites the stored profile and closes
 * the screen.
 */
package com.norbebex.comic.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.adapter.CitySpinnerAdapter;
import com.norbebex.comic.app.adapter.CountrySpinnerAdapter;
import com.norbebex.comic.app.adapter.StateSpinnerAdapter;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.connectionDetector.ConnectionDetector;
import com.norbebex.comic.app.custom.view.DatePickerFragment;
import com.norbebex.comic.app.font.typeface.FontTypeface;
import com.norbebex.comic.app.model.Errors;
import com.norbebex.comic.app.model.State;
import com.norbebex.comic.app.model.User;
import com.norbebex.comic.app.util.PreloadUtil;
import com.norbebex.comic.app.util.PutetApplication;
import com.thuongnh.zprogresshud.ZProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileEditActivity extends AppCompatActivity {

    private Button month, day, year, all_date;
    private ImageButton Save, actionBarBack;
    private EditText txt_email, txt_phone, txt_name, txt_user_name;
    private ZProgressHUD progressHUD;
    private int ID;
    /**
     * City, Country and state start from preferences and are then overwritten by the spinner
     * listeners and again by the save click, so the values posted are whatever was written last.
     */
    private String City, Country, state, DOB, Authentication;
    private FontTypeface ft;

    private ConnectionDetector connectionDetector;

    private Spinner sp_city, sp_state;
    /**
     * Index into mStates of the state whose cities fill sp_city; the city listener reads its list
     * through this index, so it must always match the adapter currently set on sp_city.
     */
    private int mSelectedState;
    private List<State> mStates;
    private static final String DIALOG_DATE_OF_BIRTH = "dialog.DATE_OF_BIRTH";

    /**
     * Looks the country up by position in ProfileActivate.getCountry(), so the country adapter
     * must list the same items in the same order; it also fires for the selection made in
     * onCreate, replacing a null saved country with the shown item's name.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Country = ProfileActivate.getCountry().get(position).getName();

            // The same fixed literal is compared in onCreate and in the save click; all three
            // places must agree or the spinners and the posted values fall out of step.
            if (Country.equalsIgnoreCase("ျမန္မာ")) {
                showSpinners();
            } else {
                hideSpinners();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener itemStateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A new state drops the previous city choice; the same state keeps it. City only
            // changes again when the city listener fires for the new list.
            state = mStates.get(position).getState();
            if (position != mSelectedState) {
                mSelectedState = position;
                sp_city.setAdapter(new CitySpinnerAdapter(ProfileEditActivity.this, mStates.get(mSelectedState).getCities()));
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener itemCitySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reads the city from the list of the state at mSelectedState, which is the list the
            // current city adapter was built from.
            City = (mStates.get(mSelectedState).getCities()).get(position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Uses ft, so onCreate must create the FontTypeface before calling this; clickListener is a
     * field and is already set when it is attached here.
     */
    private void setUpToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.txt_title);
        actionBarBack = (ImageButton) toolbar.findViewById(R.id.btn_home);

        ft.setTypeface(txtTitle, FontTypeface.ZAWGYI_ONE);
        txtTitle.setText(R.string.edit_profile_title);
        actionBarBack.setOnClickListener(clickListener);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        ft = new FontTypeface(getApplicationContext());

        setUpToolBar();

        connectionDetector = new ConnectionDetector(getApplicationContext());

        // Index 0 is the default state before anything is restored, so an empty list would make
        // the next lines throw.
        mStates = PreloadUtil.loadStatesAndCitiesData(this);
        mSelectedState = 0;
        sp_city = (Spinner) findViewById(R.id.sp_city);
        sp_state = (Spinner) findViewById(R.id.sp_state);
        sp_state.setAdapter(new StateSpinnerAdapter(this, mStates));
        sp_city.setAdapter(new CitySpinnerAdapter(this, mStates.get(mSelectedState).getCities()));

        // txt_name is filled from the "username" key and txt_user_name from the "name" key; the
        // success callback writes the server's username and name back under those same keys.
        SharedPreferences pre = getApplicationContext().getSharedPreferences("User", Context.MODE_PRIVATE);

        final String name, dob, phone, email, username;
        ID = pre.getInt("id", 0);
        name = pre.getString("username", null);
        dob = pre.getString("dob", null);
        City = pre.getString("city", null);
        state = pre.getString("state", null);
        Country = pre.getString("country", null);
        phone = pre.getString("phone", null);
        email = pre.getString("email", null);
        username = pre.getString("name", null);
        Authentication = pre.getString("authentication_token", null);
        // Marks the "User" preferences as loaded; apply writes asynchronously, so onCreate does
        // not wait for it.
        SharedPreferences.Editor pPres = pre.edit();
        pPres.putString("loaded", "true");
        pPres.apply();

        DOB = dob;

        month = (Button)findViewById(R.id.btnMonth);
        day = (Button)findViewById(R.id.btnDay);
        year = (Button)findViewById(R.id.btnYear);
        all_date = (Button) findViewById(R.id.btnfake);
        all_date.setOnClickListener(clickListener);

        txt_email = (EditText)findViewById(R.id.editText_Email);
        txt_name = (EditText)findViewById(R.id.editText_UserName);
        txt_phone = (EditText)findViewById(R.id.editText_Phone);
        txt_user_name = (EditText)findViewById(R.id.editText_NickName);

        Spinner country = (Spinner) findViewById(R.id.sp_country);
        country.setAdapter(new CountrySpinnerAdapter(ProfileEditActivity.this, ProfileActivate.getCountry()));
        country.setOnItemSelectedListener(itemSelectedListener);
        // The loop has no break, so if two countries share a name the last one is selected; a null
        // Country matches none and the spinner stays on its first item.
        for (int i = 0; i < ProfileActivate.getCountry().size(); i++) {
            if (ProfileActivate.getCountry().get(i).getName().equals(Country)) {
                country.setSelection(i);
            }
        }

        ft.setZawgyi(txt_user_name);

        // Country is null-checked here because the preference may be missing; the listener has not
        // yet run at this point.
        if (Country != null && Country.equalsIgnoreCase("ျမန္မာ")) {
            // State
            for (int i = 0; i < mStates.size(); i++) {
                // If no state matches the saved one (including a null state, which
                // equalsIgnoreCase never matches), mSelectedState stays 0 and the city search
                // below runs over the first state's cities.
                if (mStates.get(i).getState().equalsIgnoreCase(state)) {
                    sp_state.setSelection(i, true);
                    mSelectedState = i;
                    sp_city.setAdapter(new CitySpinnerAdapter(ProfileEditActivity.this, mStates.get(mSelectedState).getCities()));
                    break;
                }
            }

            // City
            List<String> cities = mStates.get(mSelectedState).getCities();
            // A saved city that is not in the chosen state's list, or is null, leaves the spinner
            // on that list's first city.
            for (int i = 0; i < cities.size(); i++) {
                String city = mStates.get(mSelectedState).getCities().get(i);
                if (city.equalsIgnoreCase(City)) {
                    sp_city.setSelection(i, true);
                    break;
                }
            }

            showSpinners();
        } else {
            hideSpinners();
        }

        // Both listeners are attached only after the saved state and city are restored. The state
        // listener replaces the city adapter, which starts again at its first city, only for
        // another state, so a late call for the restored state keeps the restored city.
        sp_state.setOnItemSelectedListener(itemStateSelectedListener);
        sp_city.setOnItemSelectedListener(itemCitySelectedListener);

        txt_name.setText(name);
        txt_user_name.setText(username);

        // DOB holds seconds and is multiplied by 1000 for Date; e.g. "631152000" gives
        // 631152000000 ms, which in UTC formats as "01/01/1990" and splits into month "01", day
        // "01", year "1990". The formatter uses the default time zone, and a non-numeric DOB makes
        // parseLong throw.
        if (!TextUtils.isEmpty(DOB) && !DOB.equals("0")) {
            long dobSeconds = Long.parseLong(DOB);
            long milliseconds = dobSeconds * 1000;
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            String date = sdf.format(new Date(milliseconds));
            String[] result = date.split("/");

            month.setText(result[0]);
            day.setText(result[1]);
            year.setText(result[2]);
        } else {
            // With no birth date the three buttons show placeholder texts, which need the Zawgyi
            // typeface set on them to display.
            month.setText("ရက္");
            day.setText("လ");
            year.setText("ႏွစ္");
            ft.setZawgyi(month);
            ft.setZawgyi(day);
            ft.setZawgyi(year);
        }

        txt_phone.setText(phone);
        txt_email.setText(email);

        Save = (ImageButton)findViewById(R.id.imgSave);

        Save.setOnClickListener(clickListener);
    }

    /**
     * Shows or hides the spinners' parent rows rather than the spinners, so the whole row goes;
     * each parent must be a LinearLayout or the cast throws.
     */
    private void showSpinners() {
        LinearLayout cityParent = (LinearLayout) sp_city.getParent();
        LinearLayout stateParent = (LinearLayout) sp_state.getParent();
        cityParent.setVisibility(View.VISIBLE);
        stateParent.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the rows' space from the layout, not just their drawing.
     */
    private void hideSpinners() {
        LinearLayout cityParent = (LinearLayout) sp_city.getParent();
        LinearLayout stateParent = (LinearLayout) sp_state.getParent();
        cityParent.setVisibility(View.GONE);
        stateParent.setVisibility(View.GONE);
    }

    public void showErrorDialog(String source) {
        PutetApplication.getInstance().showDialog(this
                , "Error Message", source
                , R.drawable.error);
    }

    /**
     * Parses strictly, so out-of-range values such as month 13 fail, while single-digit fields
     * like "1990-1-5" still parse. A successful parse returns the milliseconds of local midnight
     * on that day; on a ParseException the current time divided by 1000 is returned as it stands.
     */
    public long longDate(String sDate) {
        long dd = System.currentTimeMillis()/1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        sdf.setLenient(false);
        try {
            Date date = sdf.parse(sDate);
            dd =date.getTime();
        } catch (ParseException e) {
        }
        return dd;
    }

    /**
     * Opens the picker at the stored birth date, converted back to year, month and day in the
     * local time zone, or at 1 January 1990 when DOB is empty or "0". The parsed month is
     * one-based, so it is reduced by one for Calendar, whose months start at 0; the time of day is
     * left as now.
     */
    private void getDate() {
        java.util.Date date;
        if(!TextUtils.isEmpty(DOB) && !"0".equals(DOB)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dateString = sdf.format(new Date(Long.parseLong(DOB)*1000));
            String[] parts = dateString.split("-");
            int year = Integer.valueOf(parts[0]);
            int month = Integer.valueOf(parts[1]);
            int day = Integer.valueOf(parts[2]);
            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, day);
            date = cal.getTime();
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(1990, 0, 1);
            date = calendar.getTime();
        }

        DatePickerFragment dialog = DatePickerFragment.newInstance(date);
        dialog.setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // The picker's month is treated as zero-based, matching Calendar; updateDate adds
                // one for display.
                updateDate(year, month, day);
            }
        });
        dialog.show(getFragmentManager(), DIALOG_DATE_OF_BIRTH);
    }

    /**
     * Both checks always run, so the name and phone fields can show their errors at the same time;
     * the phone format is checked later, in the save click.
     */
    private boolean checkField(){
        boolean valid = true;

        if (TextUtils.isEmpty(txt_user_name.getText().toString())){
            valid = false;
            txt_user_name.setError("Enter The Name");
        }
        if (txt_phone.getText().toString().length() == 0) {
            valid = false;
            txt_phone.setError("Enter The Phone");
        }

        return valid;
    }

    /**
     * One listener serves the save, back and date buttons and tells them apart by comparing view
     * references.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == Save) {
                if (checkField()) {
                    if (connectionDetector.isConnectingToInternet()){
                        // For the fixed country, city and state are reread from the spinners'
                        // current items, overriding what the listeners stored; any other country
                        // posts empty strings for both.
                        if (Country.equalsIgnoreCase("ျမန္မာ")) {
                            City = sp_city.getSelectedItem().toString();
                            state = sp_state.getSelectedItem().toString();
                        } else {
                            City = "";
                            state = "";
                        }

                        // The pattern comes from a string resource; a phone that fails it shows an
                        // error dialog, and no request is sent and no HUD is shown.
                        if (txt_phone.getText().toString().matches(getString(R.string.phone_checking_pattern))){
                            // The HUD is dismissed when the request ends, whatever its outcome.
                            progressHUD = ZProgressHUD.getInstance(ProfileEditActivity.this);
                            progressHUD.setSpinnerType(2);
                            progressHUD.setMessage("Loading");
                            progressHUD.show();
                            postEditUser();
                        } else {
                            showErrorDialog(getResources().getString(R.string.alert_invalid_phone));
                        }
                    } else {
                        showCustomNetworkAlert();
                    }

                }
            }

            if (v == actionBarBack){
                finish();
            }
            if (v ==  all_date) {
                getDate();
            }

        }
    };

    @SuppressLint("InflateParams")
    private void showCustomNetworkAlert() {
        Context context = getApplicationContext();
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.toast, null);
        Toast toast = new Toast(context);
        TextView tv = (TextView) view.findViewById(R.id.customToastText);
        tv.setText(PutetApplication.getInstance().myanmarFontDetect(R.string.alert_internet_connection_required));
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Posts the current text of the fields together with DOB, City, state and Country as last set;
     * the result arrives in one of the two callbacks below.
     */
    private void postEditUser() {
        NetworkEngine.getInstance().postEditUser(ID, "YOUR_API_KEY", Authentication,
                txt_user_name.getText().toString(), DOB, City, state, Country, txt_phone.getText().toString(), txt_email.getText().toString(), txt_name.getText().toString(), "",
                new Callback<JsonObject>() {

                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        try {
                            // Only status 201 counts as success here; any other status that
                            // reaches this callback just dismisses the HUD and leaves the screen
                            // open with the stored profile unchanged.
                            if (response.getStatus() == 201) {
                                Gson gson = new Gson();
                                User user = gson.fromJson(jsonObject, User.class);
                                SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
                                SharedPreferences.Editor persistor = preferences.edit();
                                persistor.putInt("id", user.getId());
                                persistor.putString("name", user.getName());
                                persistor.putString("dob", user.getDob());
                                persistor.putString("city", user.getCity());
                                persistor.putString("state", user.getState());
                                persistor.putInt("points", user.getPoints());
                                persistor.putString("phone", user.getPhone());
                                persistor.putString("email", user.getEmail());
                                persistor.putString("country", user.getCountry());
                                persistor.putString("username", user.getUsername());
                                persistor.putString("email", user.getEmail());
                                persistor.putInt("downloads_count", user.getDownloads_count());
                                persistor.putLong("created_at", user.getCreated_at().intValue());
                                persistor.putLong("updated_at", user.getUpdated_at().intValue());
                                persistor.putString("authentication_token", user.getAuthentication_token());
                                persistor.putString("gender", user.getGender());
                                persistor.putBoolean("isFbRegister", user.getFacebook_register());
                                persistor.putString("facebookID", user.getFacebook_id());
                                persistor.putBoolean("ispremium", user.getIs_premium());
                                persistor.putString("operator", user.getOperator());
                                persistor.putBoolean("has_applied_promo", user.getHas_applied_promo());
                                // expiry_date is written only when positive, so a stored value
                                // from before stays in place otherwise.
                                if (user.getExpiry_date() > 0) {
                                    persistor.putInt("expiry_date", user.getExpiry_date());
                                }
                                persistor.apply();
                                finish();
                            }
                        }

                        catch (Exception e){
                            e.printStackTrace();
                        }
                        progressHUD.dismiss();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The HUD is closed first. Only replies with status 400 or 401 show the
                        // server's error text; errors with no response and all other statuses end
                        // silently.
                        progressHUD.dismiss();
                        if (error.getResponse() != null) {
                            switch (error.getResponse().getStatus()) {
                                case 401:
                                    Errors errors = (Errors) error.getBodyAs(Errors.class);
                                    Toast.makeText(getApplicationContext(), errors.getError(), Toast.LENGTH_LONG).show();
                                    break;
                                case 400:
                                    Errors errorss = (Errors) error.getBodyAs(Errors.class);
                                    Toast.makeText(getApplicationContext(), errorss.getError(), Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    }
                }
        );
    }

    /**
     * Example: picking year 1990, month 0, day 5 shows "1", "5" and "1990", and DOB becomes the
     * local-midnight time of "1990-1-5" divided by 1000.
     */
    private void updateDate(int year, int month, int day) {
        this.month.setText(String.valueOf(month + 1));
        this.day.setText(String.valueOf(day));
        this.year.setText(String.valueOf(year));
        DOB = String.valueOf(longDate(year + "-" + (month + 1) + "-" + day) / 1000L); // seconds for the API
    }
}
