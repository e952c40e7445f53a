/*
 * Covers the promo-code screen and the promo dialog shown after sign-up, both against the
 * in-process server. Two users are signed in so that the later one, the current user, can redeem
 * the earlier one's code. The server records then show the applied flag and the friend's diamonds,
 * and the "User" preferences show what the app stored. shownMessage reads a view from the latest
 * dialog only while it is showing, so a wait on it ends when a result dialog appears, not on an
 * older, closed one.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String code(JsonObject user) {
        return user.get("promo_code").getAsString();
    }

    /**
     * Starts the screen directly with a user's code in the extra, without going through home.
     */
    private PromotionActivity promotion(String code) {
        return Robolectric.buildActivity(PromotionActivity.class,
                new Intent(app, PromotionActivity.class).putExtra(PromotionActivity.EXTRA_PROMO_CODE, code)).setup().get();
    }

    /** The message of the dialog the screen shows now, or null. */
    private static String shownMessage(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing or closed dialog gives null, and so does a dialog without a view of that id.
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(id);
        return message == null ? null : message.getText().toString();
    }

    private static void redeem(Activity a, String code) {
        ((EditText) a.findViewById(R.id.promotion_redeem_edittext)).setText(code);
        a.findViewById(R.id.promotion_redeem_button).performClick();
    }

    @Test
    public void promoCloudOpensPromotionWhichSharesCopiesAndRedeems() {
        JsonObject friend = Host.signIn(app, 0);
        JsonObject me = Host.signIn(app, 0);
        // The later sign-in is the user the app acts for, as the redeem below changes me and not
        // friend.
        me.addProperty("subscription_is_active", true);
        MainContentActivity home = Robolectric.buildActivity(MainContentActivity.class).setup().get();
        View[] cloud = new View[1];
        // The assignment inside the condition keeps the found cloud view for the tap after the
        // wait.
        Host.idleUntil(() -> (cloud[0] = home.getWindow().getDecorView().findViewWithTag("PROMO_CLOUD")) != null, 10000);
        cloud[0].performClick();
        Activity a = Host.follow(home, 1000);

        assertEquals(code(me), ((TextView) a.findViewById(R.id.promotion_code_textview)).getText().toString());
        assertEquals(String.format(a.getString(R.string.share_promo_instruction), 30),
                ((TextView) a.findViewById(R.id.share_promo_instruction_textview)).getText().toString());
        assertEquals(String.format(a.getString(R.string.share_promo_example), 30, 300),
                ((TextView) a.findViewById(R.id.share_promo_instruction_example)).getText().toString());
        a.findViewById(R.id.promotion_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the user's own code as the first item of the primary clip.
        assertEquals(code(me), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        redeem(a, code(friend));
        Host.idleUntil(() -> shownMessage(R.id.txt_dialog_message) != null, 10000);
        assertTrue(shownMessage(R.id.txt_dialog_message).startsWith("Promo code applied"));
        assertTrue(me.get("has_applied_promo").getAsBoolean());
        // Redeeming credits the owner of the code: friend's server record shows 5 diamonds.
        assertEquals(5, friend.get("total_diamonds").getAsInt());
        assertTrue(a.getSharedPreferences("User", 0).getBoolean("has_applied_promo", false));

        // Once applied, the next visit hides the input; close leaves.
        Activity again = promotion(code(me));
        assertEquals(View.GONE, again.findViewById(R.id.promotion_input_container).getVisibility());
        shadowOf(again).clickMenuItem(R.id.action_close);
        assertTrue(again.isFinishing());
    }

    @Test
    public void emptyUnknownAndUnauthorisedCodesShowTheirMessages() {
        JsonObject friend = Host.signIn(app, 0);
        JsonObject me = Host.signIn(app, 0);
        Activity a = promotion(code(me));
        assertEquals(View.VISIBLE, a.findViewById(R.id.promotion_input_container).getVisibility());

        // A code of only spaces counts as empty: a toast shows and no dialog is opened.
        redeem(a, "  ");
        assertEquals("Please enter Promo Code.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        redeem(a, "NOSUCH");
        Host.idleUntil(() -> "Unknown promo code".equals(shownMessage(R.id.txt_dialog_message)), 10000);
        // Closing it means only a newly shown dialog can end the next wait.
        ShadowDialog.getLatestDialog().dismiss();

        // A stale token makes the server refuse the redeem, so me stays unapplied.
        a.getSharedPreferences("User", 0).edit().putString("authentication_token", "stale").commit();
        redeem(a, code(friend));
        Host.idleUntil(() -> "Invalid authentication token".equals(shownMessage(R.id.txt_dialog_message)), 10000);
        assertFalse(me.get("has_applied_promo").getAsBoolean());
    }

    @Test
    public void promoDialogAfterSignUpRedeemsOnOkAndClosesOnSkip() {
        JsonObject friend = Host.signIn(app, 0);
        JsonObject me = Host.signIn(app, 0);
        // The phone sign-up opens the Feed with the extra; back from the Feed opens home.
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, new Intent(app, FeedActivity.class)
                .putExtra("ISLOGIN", true).putExtra(MainContentActivity.EXTRA_FROM_ACTIVATE_SUCCESS, true)).setup().get();
        feed.onBackPressed();
        Activity home = Host.follow(feed, 1000);
        // The promo dialog opens on home without any tap.
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.promotion_input)).setText(code(friend));
        input.findViewById(R.id.promotion_ok_button).performClick();
        // This result dialog shows its text in android.R.id.text1 rather than in
        // txt_dialog_message as on the promotion screen.
        Host.idleUntil(() -> shownMessage(android.R.id.text1) != null, 10000);
        assertTrue(shownMessage(android.R.id.text1).startsWith("Promo code applied"));
        assertFalse(input.isShowing());
        SharedPreferences prefs = home.getSharedPreferences("User", 0);
        assertTrue(prefs.getBoolean("has_applied_promo", false));
        // After redeeming, the app stores 5 diamonds for the current user.
        assertEquals(5, prefs.getInt("total_diamonds", 0));
        assertTrue(me.get("has_applied_promo").getAsBoolean());

        // The sign-up form opens home with the extra itself; Skip closes, a resume does not reopen.
        Host.signIn(app, 0);
        ActivityController<MainContentActivity> signedUp = Robolectric.buildActivity(MainContentActivity.class,
                new Intent(app, MainContentActivity.class).putExtra(MainContentActivity.EXTRA_FROM_ACTIVATE_SUCCESS, true)).setup();
        Dialog skipped = ShadowDialog.getLatestDialog();
        skipped.findViewById(R.id.promotion_skip).performClick();
        assertFalse(skipped.isShowing());
        signedUp.pause().resume();
        // The latest dialog is still the skipped one, so the resume opened no new dialog.
        assertEquals(skipped, ShadowDialog.getLatestDialog());
    }
}
