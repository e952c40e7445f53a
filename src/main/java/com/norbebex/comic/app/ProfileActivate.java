/*
 * Runs a profile activation screen. It fills name, email and phone from the "User" preferences,
 * lets the user pick country, state, city, gender and a birth date, checks the form, and posts the
 * result through NetworkEngine. The spinner listeners and the date dialog write their picks into
 * shared fields (country, state, city, gender, DOB), and the save handler reads those fields when
 * it builds the request. The state and city rows are shown only while the picked country name
 * matches the one paired with code MM. A 201 reply is copied into the "User" preferences before
 * MainContentActivity starts and this screen finishes, while error replies show the server's
 * message in a dialog.
 */
package com.norbebex.comic.app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.adapter.CitySpinnerAdapter;
import com.norbebex.comic.app.adapter.CountrySpinnerAdapter;
import com.norbebex.comic.app.adapter.GenderSpinnerAdapter;
import com.norbebex.comic.app.adapter.StateSpinnerAdapter;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.connectionDetector.ConnectionDetector;
import com.norbebex.comic.app.font.typeface.FontTypeface;
import com.norbebex.comic.app.model.Countries;
import com.norbebex.comic.app.model.Errors;
import com.norbebex.comic.app.model.State;
import com.norbebex.comic.app.model.User;
import com.norbebex.comic.app.util.PreloadUtil;
import com.norbebex.comic.app.util.PutetApplication;
import com.thuongnh.zprogresshud.ZProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileActivate extends AppCompatActivity {

	/**
	 * DOB holds the birth date as Unix seconds in decimal text, and the literal "null" means no
	 * date is picked yet. checkField rejects that value, and getDate uses it to open the picker at
	 * a default date. Code is read from the "Code" preferences and decides isPremium.
	 */
	private String username, password, email, phone, DOB = "null", name, facebookID, authToken, Code;
	/**
	 * Only ever assigned false in this class, so the save handler always clears facebookID to an
	 * empty string before posting.
	 */
	private Boolean isFbregister = false;
	/**
	 * month, day and year only display the picked date parts; all_date is the button whose click
	 * opens the date picker.
	 */
	private Button month, day, year,all_date ;
	private EditText txt_name, txt_phone, txt_email, txt_password,txt_confirmPassword;
	private ImageButton btnSave;
	private SharedPreferences userPref;
	private Spinner sp_state, sp_city, sp_gender;
	private ConnectionDetector connectionDetector;

	/**
	 * State list loaded once in onCreate; each State carries its own list of city names for the
	 * city spinner.
	 */
	private List<State> mStates;

	/**
	 * Index into mStates of the current state. The city listener resolves its position against
	 * this state's cities, so it must be updated before the city adapter is replaced.
	 */
	private int mSelectedState;
	/**
	 * Filled by the spinner listeners and overwritten by the save handler just before postUser
	 * sends them.
	 */
	private String state, city, country, gender;
	/**
	 * True when a non-empty code was stored under "Code"; sent to the server as the premium flag.
	 */
	private Boolean isPremium=false;
	//Added for loading ...
	private ZProgressHUD progressHUD;
	/**
	 * Builds a new list on every call. The country listener maps a spinner position back to a name
	 * by calling this again, so the adapter and the lookup rely on both lists having the same
	 * order. Position 0 is the entry paired with code MM, so a fresh country spinner starts on it.
	 */
	public static List<Countries> getCountry() {

		List<Countries> cList = new ArrayList<Countries>();

		cList.add(new Countries("MM", "ျမန္မာ"));
		cList.add(new Countries("AF", "Afghanistan"));
		cList.add(new Countries("AF", "Afghanistan"));
		cList.add(new Countries("AL", "Albania"));
		cList.add(new Countries("DZ", "Algeria"));
		cList.add(new Countries("AS", "American Samoa"));
		cList.add(new Countries("AD", "Andorra"));
		cList.add(new Countries("AO", "Angola"));
		cList.add(new Countries("AI", "Anguilla"));
		cList.add(new Countries("AQ", "Antarctica"));
		cList.add(new Countries("AG", "Antigua And Barbuda"));
		cList.add(new Countries("AR", "Argentina"));
		cList.add(new Countries("AM", "Armenia"));
		cList.add(new Countries("AW", "Aruba"));
		cList.add(new Countries("AU", "Australia"));
		cList.add(new Countries("AT", "Austria"));
		cList.add(new Countries("AZ", "Azerbaijan"));
		cList.add(new Countries("BS", "Bahamas"));
		cList.add(new Countries("BH", "Bahrain"));
		cList.add(new Countries("BD", "Bangladesh"));
		cList.add(new Countries("BB", "Barbados"));
		cList.add(new Countries("BY", "Belarus"));
		cList.add(new Countries("BE", "Belgium"));
		cList.add(new Countries("BZ", "Belize"));
		cList.add(new Countries("BJ", "Benin"));
		cList.add(new Countries("BM", "Bermuda"));
		cList.add(new Countries("BT", "Bhutan"));
		cList.add(new Countries("BO", "Bolivia"));
		cList.add(new Countries("BA", "Bosnia And Herzegovina"));
		cList.add(new Countries("BW", "Botswana"));
		cList.add(new Countries("BV", "Bouvet Island"));
		cList.add(new Countries("BR", "Brazil"));
		cList.add(new Countries("IO", "British Indian Ocean Territory"));
		cList.add(new Countries("BN", "Brunei Darussalam"));
		cList.add(new Countries("BG", "Bulgaria"));
		cList.add(new Countries("BF", "Burkina Faso"));
		cList.add(new Countries("BI", "Burundi"));
		cList.add(new Countries("KH", "Cambodia"));
		cList.add(new Countries("CM", "Cameroon"));
		cList.add(new Countries("CA", "Canada"));
		cList.add(new Countries("CV", "Cape Verde"));
		cList.add(new Countries("KY", "Cayman Islands"));
		cList.add(new Countries("CF", "Central African Republic"));
		cList.add(new Countries("TD", "Chad"));
		cList.add(new Countries("CL", "Chile"));
		cList.add(new Countries("CN", "China"));
		cList.add(new Countries("CX", "Christmas Island"));
		cList.add(new Countries("CC", "Cocos (keeling) Islands"));
		cList.add(new Countries("CO", "Colombia"));
		cList.add(new Countries("KM", "Comoros"));
		cList.add(new Countries("CG", "Congo"));
		cList.add(new Countries("CD", "Congo, The Democratic Republic Of The"));
		cList.add(new Countries("CK", "Cook Islands"));
		cList.add(new Countries("CR", "Costa Rica"));
		cList.add(new Countries("CI", "Cote D'ivoire"));
		cList.add(new Countries("HR", "Croatia"));
		cList.add(new Countries("CU", "Cuba"));
		cList.add(new Countries("CY", "Cyprus"));
		cList.add(new Countries("CZ", "Czech Republic"));
		cList.add(new Countries("DK", "Denmark"));
		cList.add(new Countries("DJ", "Djibouti"));
		cList.add(new Countries("DM", "Dominica"));
		cList.add(new Countries("DO", "Dominican Republic"));
		cList.add(new Countries("TP", "East Timor"));
		cList.add(new Countries("EC", "Ecuador"));
		cList.add(new Countries("EG", "Egypt"));
		cList.add(new Countries("SV", "El Salvador"));
		cList.add(new Countries("GQ", "Equatorial Guinea"));
		cList.add(new Countries("ER", "Eritrea"));
		cList.add(new Countries("EE", "Estonia"));
		cList.add(new Countries("ET", "Ethiopia"));
		cList.add(new Countries("FK", "Falkland Islands (malvinas)"));
		cList.add(new Countries("FO", "Faroe Islands"));
		cList.add(new Countries("FJ", "Fiji"));
		cList.add(new Countries("FI", "Finland"));
		cList.add(new Countries("FR", "France"));
		cList.add(new Countries("GF", "French Guiana"));
		cList.add(new Countries("PF", "French Polynesia"));
		cList.add(new Countries("TF", "French Southern Territories"));
		cList.add(new Countries("GA", "Gabon"));
		cList.add(new Countries("GM", "Gambia"));
		cList.add(new Countries("GE", "Georgia"));
		cList.add(new Countries("DE", "Germany"));
		cList.add(new Countries("GH", "Ghana"));
		cList.add(new Countries("GI", "Gibraltar"));
		cList.add(new Countries("GR", "Greece"));
		cList.add(new Countries("GL", "Greenland"));
		cList.add(new Countries("GD", "Grenada"));
		cList.add(new Countries("GP", "Guadeloupe"));
		cList.add(new Countries("GU", "Guam"));
		cList.add(new Countries("GT", "Guatemala"));
		cList.add(new Countries("GN", "Guinea"));
		cList.add(new Countries("GW", "Guinea-bissau"));
		cList.add(new Countries("GY", "Guyana"));
		cList.add(new Countries("HT", "Haiti"));
		cList.add(new Countries("HM", "Heard Island And Mcdonald Islands"));
		cList.add(new Countries("VA", "Holy See (vatican City State)"));
		cList.add(new Countries("HN", "Honduras"));
		cList.add(new Countries("HK", "Hong Kong"));
		cList.add(new Countries("HU", "Hungary"));
		cList.add(new Countries("IS", "Iceland"));
		cList.add(new Countries("IN", "India"));
		cList.add(new Countries("ID", "Indonesia"));
		cList.add(new Countries("IR", "Iran, Islamic Republic Of"));
		cList.add(new Countries("IQ", "Iraq"));
		cList.add(new Countries("IE", "Ireland"));
		cList.add(new Countries("IL", "Israel"));
		cList.add(new Countries("IT", "Italy"));
		cList.add(new Countries("JM", "Jamaica"));
		cList.add(new Countries("JP", "Japan"));
		cList.add(new Countries("JO", "Jordan"));
		cList.add(new Countries("KZ", "Kazakstan"));
		cList.add(new Countries("KE", "Kenya"));
		cList.add(new Countries("KI", "Kiribati"));
		cList.add(new Countries("KP", "Korea, Democratic People's Republic Of"));
		cList.add(new Countries("KR", "Korea, Republic Of"));
		cList.add(new Countries("KV", "Kosovo"));
		cList.add(new Countries("KW", "Kuwait"));
		cList.add(new Countries("KG", "Kyrgyzstan"));
		cList.add(new Countries("LA", "Lao People's Democratic Republic"));
		cList.add(new Countries("LV", "Latvia"));
		cList.add(new Countries("LB", "Lebanon"));
		cList.add(new Countries("LS", "Lesotho"));
		cList.add(new Countries("LR", "Liberia"));
		cList.add(new Countries("LY", "Libyan Arab Jamahiriya"));
		cList.add(new Countries("LI", "Liechtenstein"));
		cList.add(new Countries("LT", "Lithuania"));
		cList.add(new Countries("LU", "Luxembourg"));
		cList.add(new Countries("MO", "Macau"));
		cList.add(new Countries("MK", "Macedonia, The Former Yugoslav Republic Of"));
		cList.add(new Countries("MG", "Madagascar"));
		cList.add(new Countries("MW", "Malawi"));
		cList.add(new Countries("MY", "Malaysia"));
		cList.add(new Countries("MV", "Maldives"));
		cList.add(new Countries("ML", "Mali"));
		cList.add(new Countries("MT", "Malta"));
		cList.add(new Countries("MH", "Marshall Islands"));
		cList.add(new Countries("MQ", "Martinique"));
		cList.add(new Countries("MR", "Mauritania"));
		cList.add(new Countries("MU", "Mauritius"));
		cList.add(new Countries("YT", "Mayotte"));
		cList.add(new Countries("MX", "Mexico"));
		cList.add(new Countries("FM", "Micronesia, Federated States Of"));
		cList.add(new Countries("MD", "Moldova, Republic Of"));
		cList.add(new Countries("MC", "Monaco"));
		cList.add(new Countries("MN", "Mongolia"));
		cList.add(new Countries("MS", "Montserrat"));
		cList.add(new Countries("ME", "Montenegro"));
		cList.add(new Countries("MA", "Morocco"));
		cList.add(new Countries("MZ", "Mozambique"));
		cList.add(new Countries("MM", "ျမန္မာ")); //Burma
		cList.add(new Countries("NA", "Namibia"));
		cList.add(new Countries("NR", "Nauru"));
		cList.add(new Countries("NP", "Nepal"));
		cList.add(new Countries("NL", "Netherlands"));
		cList.add(new Countries("AN", "Netherlands Antilles"));
		cList.add(new Countries("NC", "New Caledonia"));
		cList.add(new Countries("NZ", "New Zealand"));
		cList.add(new Countries("NI", "Nicaragua"));
		cList.add(new Countries("NE", "Niger"));
		cList.add(new Countries("NG", "Nigeria"));
		cList.add(new Countries("NU", "Niue"));
		cList.add(new Countries("NF", "Norfolk Island"));
		cList.add(new Countries("MP", "Northern Mariana Islands"));
		cList.add(new Countries("NO", "Norway"));
		cList.add(new Countries("OM", "Oman"));
		cList.add(new Countries("PK", "Pakistan"));
		cList.add(new Countries("PW", "Palau"));
		cList.add(new Countries("PS", "Palestinian Territory, Occupied"));
		cList.add(new Countries("PA", "Panama"));
		cList.add(new Countries("PG", "Papua New Guinea"));
		cList.add(new Countries("PY", "Paraguay"));
		cList.add(new Countries("PE", "Peru"));
		cList.add(new Countries("PH", "Philippines"));
		cList.add(new Countries("PN", "Pitcairn"));
		cList.add(new Countries("PL", "Poland"));
		cList.add(new Countries("PT", "Portugal"));
		cList.add(new Countries("PR", "Puerto Rico"));
		cList.add(new Countries("QA", "Qatar"));
		cList.add(new Countries("RE", "Reunion"));
		cList.add(new Countries("RO", "Romania"));
		cList.add(new Countries("RU", "Russian Federation"));
		cList.add(new Countries("RW", "Rwanda"));
		cList.add(new Countries("SH", "Saint Helena"));
		cList.add(new Countries("KN", "Saint Kitts And Nevis"));
		cList.add(new Countries("LC", "Saint Lucia"));
		cList.add(new Countries("PM", "Saint Pierre And Miquelon"));
		cList.add(new Countries("VC", "Saint Vincent And The Grenadines"));
		cList.add(new Countries("WS", "Samoa"));
		cList.add(new Countries("SM", "San Marino"));
		cList.add(new Countries("ST", "Sao Tome And Principe"));
		cList.add(new Countries("SA", "Saudi Arabia"));
		cList.add(new Countries("SN", "Senegal"));
		cList.add(new Countries("RS", "Serbia"));
		cList.add(new Countries("SC", "Seychelles"));
		cList.add(new Countries("SL", "Sierra Leone"));
		cList.add(new Countries("SG", "Singapore"));
		cList.add(new Countries("SK", "Slovakia"));
		cList.add(new Countries("SI", "Slovenia"));
		cList.add(new Countries("SB", "Solomon Islands"));
		cList.add(new Countries("SO", "Somalia"));
		cList.add(new Countries("ZA", "South Africa"));
		cList.add(new Countries("GS", "South Georgia And The South Sandwich Islands"));
		cList.add(new Countries("ES", "Spain"));
		cList.add(new Countries("LK", "Sri Lanka"));
		cList.add(new Countries("SD", "Sudan"));
		cList.add(new Countries("SR", "Suriname"));
		cList.add(new Countries("SJ", "Svalbard And Jan Mayen"));
		cList.add(new Countries("SZ", "Swaziland"));
		cList.add(new Countries("SE", "Sweden"));
		cList.add(new Countries("CH", "Switzerland"));
		cList.add(new Countries("SY", "Syrian Arab Republic"));
		cList.add(new Countries("TW", "Taiwan, Province Of China"));
		cList.add(new Countries("TJ", "Tajikistan"));
		cList.add(new Countries("TZ", "Tanzania, United Republic Of"));
		cList.add(new Countries("TH", "Thailand"));
		cList.add(new Countries("TG", "Togo"));
		cList.add(new Countries("TK", "Tokelau"));
		cList.add(new Countries("TO", "Tonga"));
		cList.add(new Countries("TT", "Trinidad And Tobago"));
		cList.add(new Countries("TN", "Tunisia"));
		cList.add(new Countries("TR", "Turkey"));
		cList.add(new Countries("TM", "Turkmenistan"));
		cList.add(new Countries("TC", "Turks And Caicos Islands"));
		cList.add(new Countries("TV", "Tuvalu"));
		cList.add(new Countries("UG", "Uganda"));
		cList.add(new Countries("UA", "Ukraine"));
		cList.add(new Countries("AE", "United Arab Emirates"));
		cList.add(new Countries("GB", "United Kingdom"));
		cList.add(new Countries("US", "United States"));
		cList.add(new Countries("UM", "United States Minor Outlying Islands"));
		cList.add(new Countries("UY", "Uruguay"));
		cList.add(new Countries("UZ", "Uzbekistan"));
		cList.add(new Countries("VU", "Vanuatu"));
		cList.add(new Countries("VE", "Venezuela"));
		cList.add(new Countries("VN", "Viet Nam"));
		cList.add(new Countries("VG", "Virgin Islands, British"));
		cList.add(new Countries("VI", "Virgin Islands, U.s."));
		cList.add(new Countries("WF", "Wallis And Futuna"));
		cList.add(new Countries("EH", "Western Sahara"));
		cList.add(new Countries("YE", "Yemen"));
		cList.add(new Countries("ZM", "Zambia"));
		cList.add(new Countries("ZW", "Zimbabwe"));
		return cList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionDetector = new ConnectionDetector(getApplicationContext());
		setContentView(R.layout.activity_profile_activate);
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				"Code", Context.MODE_PRIVATE);
		userPref = getApplicationContext().getSharedPreferences("User", Context.MODE_PRIVATE);
		// An empty default means a missing code leaves isPremium false.
		Code = prefs.getString("code", "");

		// Marks the "Code" preferences as loaded; apply writes in the background and does not
		// block onCreate.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("loaded", "true");
		editor.apply();
		// Token from the "User" preferences, passed through unchanged in the post request.
		authToken = userPref.getString("authentication_token", "");
		isPremium = Code != null && !Code.equals("");
		// Two gender labels written as Unicode escapes; the picked label's text is what gets sent
		// as gender.
		List<String> genders = new ArrayList<String>();
		genders.add("\u1000\u103a\u102c\u1038");
		genders.add("\u1019");
		//get list of states
		mStates = PreloadUtil.loadStatesAndCitiesData(this);
		// Starting at 0 makes the city spinner show the first state's cities until a state is
		// picked, so mStates must hold at least one state or the get call below throws.
		mSelectedState = 0;

		month = (Button) findViewById(R.id.btn_month);
		day = (Button) findViewById(R.id.btn_day);
		year = (Button) findViewById(R.id.btn_year);
		all_date  = (Button)findViewById(R.id.btn_fake);
		// One listener serves both the date button and the save button, telling them apart by the
		// view it receives.
		all_date.setOnClickListener(clickListener);
		txt_name = (EditText) findViewById(R.id.editText_Name);
		txt_phone = (EditText) findViewById(R.id.editText_Telephone);
		txt_email = (EditText) findViewById(R.id.editText_Email);
		txt_password = (EditText) findViewById(R.id.editText_Password);
		txt_confirmPassword = (EditText) findViewById(R.id.confirmText_Password);
		Spinner sp_country = (Spinner) findViewById(R.id.sp_country);
		// The adapter gets its own getCountry list, in the same order the country listener uses
		// for its lookup.
		sp_country.setAdapter(new CountrySpinnerAdapter(ProfileActivate.this, getCountry()));
		sp_country.setOnItemSelectedListener(itemSelectedListener);

		sp_city = (Spinner) findViewById(R.id.sp_city);
		// Set up before the state spinner, using the cities of state index 0.
		sp_city.setAdapter(new CitySpinnerAdapter(this, mStates.get(mSelectedState).getCities()));
		sp_city.setOnItemSelectedListener(itemCitySelectedListener);

		sp_state = (Spinner) findViewById(R.id.sp_state);
		sp_state.setAdapter(new StateSpinnerAdapter(this, mStates));
		sp_state.setOnItemSelectedListener(itemStateSelectedListener);

		sp_gender = (Spinner) findViewById(R.id.sp_gender);
		sp_gender.setAdapter(new GenderSpinnerAdapter(this, genders));
		sp_gender.setOnItemSelectedListener(itemGenderSelectedListener);

		btnSave = (ImageButton) findViewById(R.id.imgSave);
		TextView title = (TextView) findViewById(R.id.textView1);
		btnSave.setOnClickListener(clickListener);
		// The progress overlay is shown when a save starts and dismissed by postUser's callbacks.
		progressHUD = ZProgressHUD.getInstance(ProfileActivate.this);
		progressHUD.setSpinnerType(2);
		progressHUD.setMessage("Loading");
		// Runs after the text fields are found, because it writes stored values into them.
		setUserData();

		// Font Type
		//init font typeface
		FontTypeface fontTypeface = new FontTypeface(getApplicationContext());
		// Applies the Zawgyi typeface to every text field, date button and the title.
		fontTypeface.setZawgyi(txt_name);
		fontTypeface.setZawgyi(txt_phone);
		fontTypeface.setZawgyi(txt_email);
		fontTypeface.setZawgyi(txt_password);
		fontTypeface.setZawgyi(txt_confirmPassword);
		fontTypeface.setZawgyi(month);
		fontTypeface.setZawgyi(day);
		fontTypeface.setZawgyi(year);
		fontTypeface.setZawgyi(title);
		//let's show last selected state and cities
		if (country != null && country.equalsIgnoreCase("ျမန္မာ")) {

			//find input state
			for (int i = 0; i < mStates.size(); i++) {
				// Finds the state whose name matches the stored state, ignoring case, and selects
				// it. The loop stops at the first match, and if nothing matches mSelectedState
				// stays 0.
				State state1 = mStates.get(i);
				if (state1.getState().equalsIgnoreCase(state)) {
					sp_state.setSelection(i);
					mSelectedState = i;
					break;
				}
			}

			//find input city
			for (int i = 0; i < mStates.get(mSelectedState).getCities().size(); i++) {
				String tempCity = mStates.get(mSelectedState).getCities().get(i);
				if (tempCity.equalsIgnoreCase(state)) {
					sp_state.setSelection(i);
				}
			}

			// country is set only by the country spinner's listener; when it is still null here,
			// the else branch hides the state and city rows, and that listener later shows or
			// hides them again.
			showSpinners();
		}else {
			hideSpinners();
		}

	}

	/**
	 * Missing keys fall back to empty strings, so a first run shows blank fields rather than
	 * failing.
	 */
	private void setUserData() {
		if(userPref!=null) {
			txt_name.setText(userPref.getString("name", ""));
			txt_email.setText(userPref.getString("email", ""));
			txt_phone.setText(userPref.getString("phone", ""));
		}
	}

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			// Looks the name up by position in a freshly built country list. For example, position
			// 0 gives the MM entry and shows the state and city rows, while any other name hides
			// them.
			country = getCountry().get(i).getName();
			if (country.equalsIgnoreCase("ျမန္မာ")) {
				showSpinners();
			}
			else{
				hideSpinners();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};

	private void showSpinners() {
		// Both spinners must sit directly inside a LinearLayout; the whole parent row is shown, so
		// any label in that row appears with it.
		LinearLayout lyCity = (LinearLayout) sp_city.getParent();
		LinearLayout lyState = (LinearLayout) sp_state.getParent();

		lyCity.setVisibility(View.VISIBLE);
		lyState.setVisibility(View.VISIBLE);
	}

	private void hideSpinners(){
		// GONE rather than INVISIBLE, so the hidden rows take up no space in the form.
		LinearLayout lyCity = (LinearLayout) sp_city.getParent();
		LinearLayout lyState = (LinearLayout) sp_state.getParent();

		lyCity.setVisibility(View.GONE);
		lyState.setVisibility(View.GONE);
	}

	private AdapterView.OnItemSelectedListener itemGenderSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			// Reads the spinner's selected item text instead of using the position argument; both
			// point to the same entry.
			gender  = sp_gender.getSelectedItem().toString();
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};

	//get state
	private AdapterView.OnItemSelectedListener itemStateSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			// Updates mSelectedState first, then swaps in that state's cities. The new adapter
			// resets the city spinner's selection, so the city listener then resolves positions
			// against the new list.
			state = mStates.get(i).getState();
			mSelectedState = i;
			sp_city.setAdapter(new CitySpinnerAdapter(ProfileActivate.this, mStates.get(mSelectedState).getCities()));
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};

	//get city
	private AdapterView.OnItemSelectedListener itemCitySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			// The position indexes the cities of mSelectedState, which the state listener keeps in
			// step with the city adapter.
			city = mStates.get(mSelectedState).getCities().get(i);
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};

	/**
	 * Parses a year-month-day string in the device's default time zone and returns the parsed time
	 * in milliseconds. For example, "1990-2-1" parses, because the numeric fields accept fewer
	 * digits than the pattern shows.
	 */
	public long longDate(String mDate) {
		// Value returned when parsing fails: the current time in seconds.
		long unixTime = System.currentTimeMillis() / 1000L;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		// Strict parsing makes impossible dates such as month 13 fail, so the fallback value is
		// returned instead.
		formatter.setLenient(false);
		try {
			unixTime = formatter.parse(mDate).getTime();
		} catch (ParseException e) {
		}
		return unixTime;

	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Save path. The fields are checked first, then connectivity, then the phone format,
			// and the request is sent only when all three pass.
			if (view == btnSave) {
				// checkField runs every check before returning, so all field errors show at once.
				if (checkField() == true) {

					if (connectionDetector.isConnectingToInternet()) {

						if (view == btnSave) {
							// Name and username both take the name field's text.
							username = txt_name.getText().toString();
							name = txt_name.getText().toString();
							email = txt_email.getText().toString();
							phone = txt_phone.getText().toString();
							password = txt_password.getText().toString();
							if (isFbregister == false) {
								facebookID = "";
							}
							// The phone pattern comes from string resources; a mismatch shows a
							// localized error and sends nothing.
							if (phone.matches(getString(R.string.phone_checking_pattern))) {
								// Only the MM country sends the spinner's state and city; any
								// other country sends both as empty strings.
								if (country.equalsIgnoreCase("ျမန္မာ")) {
									city = sp_city.getSelectedItem().toString();
									state = sp_state.getSelectedItem().toString();
								} else {
									city = "";
									state = "";
								}
								// The overlay is shown before the request starts; postUser's
								// callbacks are what dismiss it.
								progressHUD.show();
								postUser();
							}else{
								//Show dialog
								showErrorDialog(PutetApplication.getInstance().myanmarFontDetect(R.string.alert_invalid_phone));
							}
						}
					} else {
						// Show Alert when there is no internet
						showCustomNetworkAlert();
					}
				}
			}else if(view == all_date){
				// The date button opens the picker, preset from DOB when one is already set.
				getDate();
			}
		}
	};




	private void getDate() {
		// With no date chosen yet, the dialog is first built at today's date and then moved to a
		// preset before it is shown.
		if (DOB.equals("null")) {

			java.util.Calendar calendar = Calendar.getInstance();
			int Year = calendar.get(Calendar.YEAR);
			int Month = calendar.get(Calendar.MONTH);
			int Day = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dp = new DatePickerDialog(this,
					new mDateSetListener(), Year, Month, Day);

			// Moves the preset to year 1990, month index 1 and day 1; DatePickerDialog counts
			// months from zero.
			dp.updateDate(1990, 1, 1);
			dp.show();
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);
			// Turns the stored seconds back into milliseconds, formats them and splits the text.
			// For example, "1990-02-01" splits into 1990, 02 and 01, and the month is passed to
			// the dialog as index 1.
			String dateString = sdf.format(new Date(Long.parseLong(DOB) * 1000));
			String[] parts = dateString.split("-");
			String s_year = parts[0];
			String s_month = parts[1];
			String s_day = parts[2];

			int Year = Integer.valueOf(s_year);
			int Month = Integer.valueOf(s_month);
			int Day = Integer.valueOf(s_day);
			new DatePickerDialog(this,
					new mDateSetListener(), Year, Month - 1, Day).show();

		}

	}

	/**
	 * Receives the picked date, fills the three display buttons and stores the date in DOB.
	 */
	class mDateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int Year, int Month, int Day) {
			// The picker gives a zero-based month, so picking February arrives as 1 and becomes 2.
			// The string built is then "1990-2-1" for that day.
			Month++;
			month.setText(String.valueOf(Month));
			day.setText(String.valueOf(Day));
			year.setText(String.valueOf(Year));
			String inp_date = Year + "-" + Month + "-" + Day;
			// longDate returns milliseconds on a successful parse, so dividing by 1000 stores
			// seconds, the unit getDate later multiplies back.
			DOB = String.valueOf(longDate(inp_date) / 1000);
		}
	}

	private void showCustomNetworkAlert() {
		Context context = getApplicationContext();
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the custom toast layout; its text view must have the id customToastText.
		View customToastroot = inflater.inflate(R.layout.toast, null);
		Toast customtoast = new Toast(context);
		TextView toastTV = (TextView) customToastroot
				.findViewById(R.id.customToastText);
		// The message is passed through myanmarFontDetect before display, as the other localized
		// alerts are.
		toastTV.setText(PutetApplication.getInstance().myanmarFontDetect(R.string.alert_internet_connection_required));
		customtoast.setView(customToastroot);
		customtoast.setGravity(Gravity.CENTER, 0, 0);
		customtoast.setDuration(Toast.LENGTH_LONG);
		customtoast.show();
	}

	private void postUser() {

		// Hides the save button while the request runs, so it cannot be tapped to send a second
		// request.
		btnSave.setVisibility(View.INVISIBLE);

		// Arguments are passed in the order postNewUser declares them, so reordering the values
		// here changes which field the server receives.
		NetworkEngine.getInstance().postNewUser(
				"YOUR_API_KEY",
				Code,
				PutetApplication.getInstance().DeviceID(),
				"android",
				name,
				city,
				state,
				phone,
				DOB,
				country,
				email,
				username,
				password,
				isFbregister,
				facebookID,
				isPremium,
				authToken,
				gender,
				new Callback<JsonObject>() {

					@Override
					public void success(JsonObject jsonElements,
										Response response) {

						try {

							// Only status 201 counts as a created user; any other successful
							// status just dismisses the overlay.
							if (response.getStatus() == 201) {
								Gson gson = new Gson();
								User user = gson.fromJson(jsonElements, User.class);



								// Writes the same keys that setUserData and onCreate read, such as
								// name, email, phone and authentication_token, so the next visit
								// sees the new values.
								SharedPreferences.Editor editor = getSharedPreferences(
										"User", Context.MODE_PRIVATE).edit();
								editor.putInt("id", user.getId());
								editor.putString("name", user.getName());
								editor.putString("dob", user.getDob());
								editor.putString("city", user.getCity());
								editor.putString("state", user.getState());
								editor.putInt("points", user.getPoints());
								editor.putString("phone", user.getPhone());
								editor.putString("email", user.getEmail());
								editor.putString("country", user.getCountry());
								editor.putString("username", user.getUsername());
								editor.putString("email", user.getEmail());
								editor.putInt("downloads_count", user.getDownloads_count());
								// The timestamps are narrowed with intValue before being stored
								// through putLong.
								editor.putLong("created_at", user.getCreated_at().intValue());
								editor.putLong("updated_at", user.getUpdated_at().intValue());
								editor.putString("authentication_token", user.getAuthentication_token());
								editor.putBoolean("isFbRegister", user.getFacebook_register());
								editor.putString("facebookID", user.getFacebook_id());


								editor.putBoolean("ispremium", user.getIs_premium());
								editor.putBoolean("is_promo_on", user.getIs_promo_on());
								editor.putString("promo_code", user.getPromo_code());
								editor.putString("operator", user.getOperator());
								editor.putBoolean("has_applied_promo", user.getHas_applied_promo());
								editor.putInt("promo_days", user.getPromo_days());
								// expiry_date is written only when it is positive; otherwise any
								// value stored earlier is kept.
								if(user.getExpiry_date() > 0)
									editor.putInt("expiry_date", user.getExpiry_date());
								editor.apply();

								Intent intent = new Intent(getApplicationContext(),
										MainContentActivity.class);
								// The extra tells MainContentActivity it was opened after a
								// successful activation.
								intent.putExtra(MainContentActivity.EXTRA_FROM_ACTIVATE_SUCCESS, true);
								startActivity(intent);
								progressHUD.dismiss();
								// finish removes this screen, so going back from the main screen
								// does not return to the form.
								finish();
							}
							else {
								progressHUD.dismiss();
							}
						} catch (Exception exp) {
							// Any exception while parsing or saving is printed and swallowed; no
							// message reaches the user.
							exp.printStackTrace();
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						// Restores the save button so the user can fix the form and try again.
						btnSave.setVisibility(View.VISIBLE);
						progressHUD.dismiss();
						// Network failures carry no response, so for them only the overlay is
						// dismissed and no dialog is shown.
						if(retrofitError.getResponse() != null){

							switch (retrofitError.getResponse().getStatus()) {
								case 400:
									// Statuses 400, 401 and 422 all decode the error body into
									// Errors and show its text in the dialog.
									Errors errors = (Errors) retrofitError.getBodyAs(Errors.class);
									showErrorDialog(errors.getError());
									break;

								case 401:
									Errors errors1 = (Errors) retrofitError.getBodyAs(Errors.class);
									showErrorDialog(errors1.getError());
									break;

								case 422:
									Errors errors2 = (Errors) retrofitError.getBodyAs(Errors.class);
									showErrorDialog(errors2.getError());
									break;

								// Other statuses show nothing beyond dismissing the overlay.
								default:
									break;
							}
						}
					}
				});
	}

	public void showErrorDialog(String error){
		// Shows the given text with a fixed title and the error drawable, through the
		// application's shared dialog helper.
		PutetApplication.getInstance().showDialog(ProfileActivate.this,"Error Message",error,R.drawable.error);
	}

	/**
	 * Runs every rule without stopping at the first failure, marking each failing field so the
	 * user sees every problem at once.
	 */
	private boolean checkField() {
		boolean ret = true;
		// The trim check also rejects a name made only of spaces, such as "   ".
		if ((txt_name.getText().toString().length() == 0)
				|| (txt_name.getText().toString().trim().equals(""))) {
			txt_name.setError("Enter The Name");
			ret = false;
		}
		// The literal "null" means no birth date has been picked from the dialog yet.
		if (DOB.equals("null")) {
			showErrorDialog("Please set Date of Birth");
			ret = false;
		}
		if (txt_phone.getText().toString().length() == 0) {
			txt_phone.setError("Enter The Phone");
			ret = false;
		}
		// Reports a missing password only when both fields are empty. If one field is filled and
		// the other is blank, the mismatch check below catches it instead.
		if ((txt_password.getText().toString().length() == 0) && (txt_confirmPassword.getText().toString().length() == 0)) {
			txt_password.setError("Enter the Password");
			ret = false;
		}else {
			if (!txt_password.getText().toString().equals(txt_confirmPassword.getText().toString())) {
				txt_password.setError("Passwords are not the same");
				ret = false;
			}
		}
		return ret;

	}

}
