/*
 * Checks that the profile screen shows what the "User" preferences hold, and that the edit screen
 * sends changes to the in-process server and handles its errors. seconds turns a calendar day into
 * epoch seconds, the form in which dob is stored and checked on the server. pick opens the
 * date-of-birth dialog fragment, optionally moves its picker, and confirms it. Months are
 * zero-based, as in GregorianCalendar and DatePicker, so month 4 is May and is shown as 05.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.accessibility.AccessibilityManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norbebex.comic.app.model.State;
import com.norbebex.comic.app.util.PreloadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static long seconds(int year, int month, int day) {
        // Uses the default time zone at local midnight; for example (1991, 0, 2) is 2 January
        // 1991, and the division leaves whole seconds.
        return new GregorianCalendar(year, month, day).getTimeInMillis() / 1000;
    }

    /** Taps the date of birth, moves the picker to the given day if one is given, and confirms. */
    private static void pick(Activity edit, int... date) {
        edit.findViewById(R.id.btnfake).performClick();
        // An always-true condition with no wait, used here to let queued main-thread work run so
        // the dialog fragment can be found by its tag.
        Host.idleUntil(() -> true, 0);
        AlertDialog picker = (AlertDialog) ((DialogFragment) edit.getFragmentManager().findFragmentByTag("dialog.DATE_OF_BIRTH")).getDialog();
        if (date.length > 0)
            ((DatePicker) picker.findViewById(R.id.dialog_date_datePicker)).updateDate(date[0], date[1], date[2]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog has closed so the chosen date has reached the form.
        Host.idleUntil(() -> !picker.isShowing(), 1000);
    }

    @Test
    public void profileShowsTheUserAndEditSavesTheChange() {
        Context c = RuntimeEnvironment.getApplication();
        JsonObject user = Host.signIn(c, 0);
        // Takes the second state and its third city, so the spinners must restore positions other
        // than the first.
        State state = PreloadUtil.loadStatesAndCitiesData(c).get(1);
        String city = state.getCities().get(2);
        c.getSharedPreferences("User", 0).edit().putString("name", "Profile Mya").putString("username", "mya")
                .putString("dob", String.valueOf(seconds(1990, 4, 17))).putString("country", "ျမန္မာ")
                .putString("state", state.getState()).putString("city", city).putInt("points", 7)
                .putString("phone", "09420012345").commit();

        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        Activity profile = controller.get();
        assertEquals("Profile Mya", text(profile, R.id.txt_user_name));
        assertEquals("mya", text(profile, R.id.txtname));
        assertEquals(city + ", " + state.getState() + ", ျမန္မာ", text(profile, R.id.txt_location));
        assertEquals("7", text(profile, R.id.txtscore));
        assertEquals("09420012345", text(profile, R.id.txt_telephone));
        // The stored day (1990, 4, 17) is 17 May 1990, and the profile pads month and day to two
        // digits.
        assertEquals("05/17/1990", text(profile, R.id.btn_month) + "/" + text(profile, R.id.btn_day) + "/" + text(profile, R.id.btn_year));

        // With accessibility on, the spinners report their restored selection late: the city stays.
        shadowOf((AccessibilityManager) c.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        profile.findViewById(R.id.btnEditProfile).performClick();
        Activity edit = Host.follow(profile, 5000);
        ((EditText) edit.findViewById(R.id.editText_NickName)).setText("Profile Mya Mya");
        // Confirming the picker as it opens keeps the stored day.
        pick(edit);
        // The edit screen shows the month unpadded, here 5.
        assertEquals("5/17/1990", text(edit, R.id.btnMonth) + "/" + text(edit, R.id.btnDay) + "/" + text(edit, R.id.btnYear));
        pick(edit, 1991, 0, 2);
        edit.findViewById(R.id.imgSave).performClick();
        Host.idleUntil(edit::isFinishing, 10000);

        // The server record holds the new name and date and still the stored city.
        assertEquals("Profile Mya Mya", user.get("name").getAsString());
        assertEquals(seconds(1991, 0, 2), user.get("dob").getAsLong());
        assertEquals(city, user.get("city").getAsString());
        // Pausing and resuming must make the profile show the saved values.
        controller.pause().resume();
        assertEquals("Profile Mya Mya", text(profile, R.id.txt_user_name));
        assertEquals("01/02/1991", text(profile, R.id.btn_month) + "/" + text(profile, R.id.btn_day) + "/" + text(profile, R.id.btn_year));
    }

    @Test
    public void editWithARejectedTokenShowsTheServerError() {
        Context c = RuntimeEnvironment.getApplication();
        JsonObject user = Host.signIn(c, 0);
        // The token "expired" makes the server reject the save.
        c.getSharedPreferences("User", 0).edit().putString("name", "Profile Hla").putString("phone", "09420054321")
                .putString("authentication_token", "expired").commit();
        Activity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        Host.idleUntil(() -> true, 0);
        edit.findViewById(R.id.imgSave).performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Invalid authentication token", ShadowToast.getTextOfLatestToast());
        // The server record keeps an empty name, so the rejected save changed nothing there.
        assertEquals("", user.get("name").getAsString());
        assertFalse(edit.isFinishing());

        // Another failure (the user is gone from the server) ends the wait as well.
        Host.server().users.remove(user.get("id").getAsInt());
        edit.findViewById(R.id.imgSave).performClick();
        // hud is the latest dialog, shown once save is tapped; the test needs it to close after
        // the failure while the screen stays open.
        Dialog hud = ShadowDialog.getLatestDialog();
        Host.idleUntil(() -> !hud.isShowing(), 10000);
        assertFalse(edit.isFinishing());
    }
}
