/*
 * Shows the user's own promo code with a copy action and, when the saved "User" preferences say no
 * promo has been applied yet, an input for redeeming another code. onCreate reads the code from
 * the start intent, binds the views, attaches the listeners, then sets the input's visibility from
 * has_applied_promo. Redeeming trims the input, shows a progress HUD, and sends the code with the
 * saved authentication token through NetworkEngine. A success maps the JSON into a User and
 * rewrites the shared "User" preference keys; a failure shows the server's error for status 400 or
 * 401. Either callback then hides the HUD.
 */
package com.norbebex.comic.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.model.ErrorAuthenticated;
import com.norbebex.comic.app.model.Errors;
import com.norbebex.comic.app.model.User;
import com.norbebex.comic.app.util.PutetApplication;
import com.thuongnh.zprogresshud.ZProgressHUD;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PromotionActivity extends AppCompatActivity{

    /**
     * Key that getStartIntent writes the code under and onCreate reads it back from.
     */
    public static final String EXTRA_PROMO_CODE = "extra.PROMO_CODE";

    private View mPromotionInputContainer;
    private Button mRedeemButton;
    private EditText mPromoCodeInputEditText;

    private TextView mCopyTextView;
    /**
     * The user's own code from the start intent, shown in the code text view and copied to the
     * clipboard; it is null when the extra was absent.
     */
    private String mPromoCode;

    /**
     * Kept in a field so the redeem callbacks can dismiss the HUD that startPromoRedeemProcess
     * created.
     */
    private ZProgressHUD mProgressHUD;

    @NonNull
    public static Intent getStartIntent(Activity activity, String promoCode){
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra(EXTRA_PROMO_CODE, promoCode);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        // Read before initViews, because initViews puts this value into the code text view.
        mPromoCode = getIntent().getStringExtra(EXTRA_PROMO_CODE);

        // initViews must run first: the listener setup and the visibility step both use fields
        // that only initViews assigns.
        initViews();
        initViewsListener();
        showHidePromotionInputViews();

    }

    private void showHidePromotionInputViews(){
        SharedPreferences sharedpreferences = getSharedPreferences("User", Context.MODE_PRIVATE);
        // The default is true when the key is missing, so the redeem input shows only when a
        // stored value of false exists. This runs only from onCreate, so a redeem does not change
        // visibility until the screen is opened again.
        boolean hasAppliedPromo = sharedpreferences.getBoolean("has_applied_promo", true);
        if (hasAppliedPromo) {
            mPromotionInputContainer.setVisibility(View.GONE);
        } else {
            mPromotionInputContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(){
        TextView promotionCodeTextView = (TextView) findViewById(R.id.promotion_code_textview);
        promotionCodeTextView.setText(mPromoCode);
        mCopyTextView = (TextView) findViewById(R.id.promotion_copy);

        mPromoCodeInputEditText = (EditText) findViewById(R.id.promotion_redeem_edittext);
        mRedeemButton = (Button) findViewById(R.id.promotion_redeem_button);
        mPromotionInputContainer = findViewById(R.id.promotion_input_container);

        TextView sharePromoInstructionTextView = (TextView) findViewById(R.id.share_promo_instruction_textview);
        sharePromoInstructionTextView.setText( prepareSharePromoInstructionText());

        TextView sharePromoExampleTextView = (TextView) findViewById(R.id.share_promo_instruction_example);
        sharePromoExampleTextView.setText( prepareSharePromoExampleText());
    }

    private void initViewsListener(){
        mCopyTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                copyPromoCodeToClipboard();
            }
        });

        mRedeemButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Trimming makes input of only spaces count as empty, so it shows the toast
                // instead of sending a request.
                String promoCode = mPromoCodeInputEditText.getText().toString().trim();
                if(!TextUtils.isEmpty(promoCode)) {
                    startPromoRedeemProcess(promoCode);
                }else{
                    showRequiredPromoCodeMessage();
                }
            }
        });
    }

    private String prepareSharePromoInstructionText(){
        SharedPreferences sharedpreferences = getSharedPreferences("User", Context.MODE_PRIVATE);
        // promo_days falls back to 0 when the key is missing; the value fills the instruction
        // string's format argument.
        int numberOfPromoDays = sharedpreferences.getInt("promo_days", 0);
        String shareInstruction = String.format(getResources().getString(R.string.share_promo_instruction), numberOfPromoDays);
        return shareInstruction;
    }

    private String prepareSharePromoExampleText(){
        SharedPreferences sharedpreferences = getSharedPreferences("User", Context.MODE_PRIVATE);
        int numberOfPromoDays = sharedpreferences.getInt("promo_days", 0);
        // Passes the day count and ten times that count as the two format arguments; with
        // promo_days 7 the arguments are 7 and 70.
        String shareExample = String.format(getResources().getString(R.string.share_promo_example), numberOfPromoDays * 1, numberOfPromoDays * 10);
        return shareExample;
    }

    private void showRequiredPromoCodeMessage(){
        Toast.makeText(this, "Please enter " + "Promo Code" + ".", Toast.LENGTH_SHORT).show();
    }

    private void copyPromoCodeToClipboard(){
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Puts mPromoCode on the clipboard as a plain-text clip labelled "Promotion Code".
        ClipData clipData = ClipData.newPlainText("Promotion Code", mPromoCode);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, "Promo Code is copied to Clipboard.", Toast.LENGTH_SHORT).show();
    }

    private void startPromoRedeemProcess(String promoCode){
        // Shown before the request; both callbacks below hide it again.
        showProcessingDialog();
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("User", Context.MODE_PRIVATE);
        // Read from the application context's "User" preferences; the token is null when none is
        // stored and is passed on unchanged.
        String token = sharedpreferences.getString("authentication_token", null);

        NetworkEngine.getInstance().redeemPromoCode("YOUR_APP_ID", PutetApplication.getInstance().DeviceID(), token, PutetApplication.getInstance().UserID(),
                                promoCode, false, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject serverData, Response response) {

                // handleRedeemSuccess catches its own exceptions, so the HUD is still hidden after
                // a bad response.
                handleRedeemSuccess(serverData, response);
                hideProcessingDialog();
            }

            @Override
            public void failure(RetrofitError error) {

                handleNetworkCallError(error);
                hideProcessingDialog();
            }

        });

    }

    /**
     * Overwrites the same preference keys that registration stores, using the User that Gson
     * builds from the response. This includes has_applied_promo and promo_days, which set this
     * screen's input visibility and text the next time it is created.
     */
    private void handleRedeemSuccess(JsonObject serverData, Response response){
        try {
            Gson gson = new Gson();
            User user = gson.fromJson(serverData, User.class);
            SharedPreferences sharedpreferences = getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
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
            editor.putInt("downloads_count", user.getDownloads_count());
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

            // expiry_date is written only when positive; otherwise any previously saved value is
            // kept.
            if(user.getExpiry_date() > 0){
                editor.putInt("expiry_date", user.getExpiry_date());
            }

            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();

            PutetApplication.getInstance().showDialog(this, "Redeem Success!", user.getMessage(), R.drawable.ic_info_outline);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleNetworkCallError(RetrofitError error) {
        // A failure without a response, such as a lost connection, shows nothing apart from the
        // HUD being hidden.
        if (error.getResponse() != null) {
            int errorStatus = error.getResponse().getStatus();
            ErrorAuthenticated errors;
            Errors ERRORS;
            // Status 400 and 401 bodies map to different error models; any other status shows no
            // dialog.
            switch (errorStatus) {
                case 400:
                    errors = (ErrorAuthenticated) error.getBodyAs(ErrorAuthenticated.class);
                    PutetApplication.getInstance().showDialog(this, "Redeem Failed!", errors.getError(), R.drawable.error);
                    break;
                case 401:
                    ERRORS = (Errors) error.getBodyAs(Errors.class);
                    PutetApplication.getInstance().showDialog(this, "Redeem Failed!", ERRORS.getError(), R.drawable.error);
                    break;
                default:
                    break;
            }
        }
    }

    private void showProcessingDialog() {
        mProgressHUD = ZProgressHUD.getInstance(this);
        mProgressHUD.setSpinnerType(2);
        mProgressHUD.setMessage("Loading");
        mProgressHUD.show();
    }

    private void hideProcessingDialog() {
        // Both checks let this run safely when no HUD was ever created or it is already closed.
        if (mProgressHUD != null) {
            if (mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_promotion, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The close menu item finishes the activity, so the exit animation from the finish
        // override plays.
        if (item.getItemId() == R.id.action_close) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation acts the same as the back button.
        super.onBackPressed();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition (0, R.anim.slide_out_top_right_corner);
    }

}
