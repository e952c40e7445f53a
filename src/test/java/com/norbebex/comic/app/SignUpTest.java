/*
 * Exercises the activation form: fields are filled, a birth date is set through the date picker, a
 * state and city are picked, and save posts the form to the test server. On success the form
 * finishes and starts the home screen, flagged as coming from activation. The server's user
 * record, found by name, is then compared with the form and with the stored preferences. Faults
 * are marked on the fields or shown in the app's dialog, and a server refusal shows the server's
 * message.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norbebex.comic.app.model.State;
import com.norbebex.comic.app.util.PreloadUtil;
import com.norbebex.comic.app.util.PutetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

import comicserver.ComicServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * After setup, Host.idleUntil is called with a condition that is always true and a zero limit.
     * The same call follows spinner changes, before dependent views are read.
     */
    private Activity open() {
        Host.server();
        Activity a = Robolectric.buildActivity(ProfileActivate.class).setup().get();
        Host.idleUntil(() -> true, 0);
        return a;
    }

    private static void fill(Activity a, String name, String phone, String password, String confirm) {
        ((EditText) a.findViewById(R.id.editText_Name)).setText(name);
        ((EditText) a.findViewById(R.id.editText_Telephone)).setText(phone);
        ((EditText) a.findViewById(R.id.editText_Email)).setText("a@b.mm");
        ((EditText) a.findViewById(R.id.editText_Password)).setText(password);
        ((EditText) a.findViewById(R.id.confirmText_Password)).setText(confirm);
    }

    /** Taps the date of birth and sets the given day in the picker that opens. */
    private static void pickDate(Activity a, int year, int month, int day) {
        // btn_fake is the control that opens the date picker.
        a.findViewById(R.id.btn_fake).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based as in Calendar, so 4 is May, which the month button shows as "5".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !picker.isShowing(), 1000);
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog has closed.
        return d.isShowing() ? ((TextView) d.findViewById(R.id.txt_dialog_message)).getText().toString() : null;
    }

    private static JsonObject userNamed(ComicServer server, String name) {
        // Returns the first user with that name, or null if there is none.
        return server.users.values().stream().filter(u -> u.get("name").getAsString().equals(name)).findFirst().orElse(null);
    }

    @Test
    public void signUpPostsTheFormAndOpensHome() {
        ComicServer server = Host.server();
        Activity a = open();
        fill(a, "Sign Up Mya", "09420012345", "secret", "secret");
        pickDate(a, 1990, 4, 17);
        assertEquals("5", ((Button) a.findViewById(R.id.btn_month)).getText().toString());
        assertEquals("17", ((Button) a.findViewById(R.id.btn_day)).getText().toString());
        assertEquals("1990", ((Button) a.findViewById(R.id.btn_year)).getText().toString());
        // The expected state and cities come from the same preload data the spinners use, not from
        // literals.
        State state = PreloadUtil.loadStatesAndCitiesData(a).get(1);
        ((Spinner) a.findViewById(R.id.sp_state)).setSelection(1);
        // The city spinner's list depends on the chosen state, so it is given a turn to fill
        // before a city is selected.
        Host.idleUntil(() -> true, 0);
        ((Spinner) a.findViewById(R.id.sp_city)).setSelection(2);
        a.findViewById(R.id.imgSave).performClick();

        Intent[] next = new Intent[1];
        // The assignment inside the condition records the first activity started.
        Host.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
        assertEquals(MainContentActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra(MainContentActivity.EXTRA_FROM_ACTIVATE_SUCCESS, false));
        assertTrue(a.isFinishing());
        JsonObject user = userNamed(server, "Sign Up Mya");
        assertEquals("09420012345", user.get("phone").getAsString());
        // The birth date is sent in seconds: the calendar's milliseconds in the default time zone,
        // divided by 1000.
        assertEquals(new GregorianCalendar(1990, 4, 17).getTimeInMillis() / 1000, user.get("dob").getAsLong());
        assertEquals("ျမန္မာ", user.get("country").getAsString());
        assertEquals(state.getState(), user.get("state").getAsString());
        assertEquals(state.getCities().get(2), user.get("city").getAsString());
        SharedPreferences prefs = a.getSharedPreferences("User", 0);
        assertEquals(user.get("id").getAsInt(), prefs.getInt("id", 0));
        assertEquals(user.get("authentication_token").getAsString(), prefs.getString("authentication_token", null));
    }

    @Test
    public void faultsInTheFormAreMarkedAndServerErrorsShown() {
        ComicServer server = Host.server();
        Activity a = open();
        View save = a.findViewById(R.id.imgSave);
        EditText name = a.findViewById(R.id.editText_Name);
        EditText password = a.findViewById(R.id.editText_Password);

        // An empty name, passwords that differ and no date of birth are all marked; nothing is posted.
        fill(a, " ", "09420054321", "secret", "secreT");
        save.performClick();
        // Only the presence of the name error is checked, not its text.
        assertNotNull(name.getError());
        assertEquals("Passwords are not the same", password.getError().toString());
        assertEquals("Please set Date of Birth", dialogMessage());
        // Save staying visible shows that no request started; the wait further down relies on save
        // being visible again once a request ends.
        assertEquals(View.VISIBLE, save.getVisibility());
        // Dismissing the dialog lets the next dialogMessage call see the next dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // A date is now set, so only the phone fault remains for the next save.
        pickDate(a, 1992, 0, 3);

        // A phone outside the pattern shows the invalid-phone dialog; nothing is posted.
        fill(a, "Sign Up Hla", "12345", "secret", "secret");
        save.performClick();
        // The expected text goes through myanmarFontDetect, as the shown message does.
        assertEquals(PutetApplication.getInstance().myanmarFontDetect(R.string.alert_invalid_phone), dialogMessage());
        assertEquals(View.VISIBLE, save.getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // Another country hides state and city; an email that the server refuses shows its 422.
        ((Spinner) a.findViewById(R.id.sp_country)).setSelection(3);
        Host.idleUntil(() -> true, 0);
        // The state spinner's whole parent row is hidden for this country.
        assertEquals(View.GONE, ((View) a.findViewById(R.id.sp_state).getParent()).getVisibility());
        fill(a, "Sign Up Hla", "09420054321", "secret", "secret");
        ((EditText) a.findViewById(R.id.editText_Email)).setText("a.b.mm");
        save.performClick();
        // Save becoming visible again marks the end of the refused request.
        Host.idleUntil(() -> save.getVisibility() == View.VISIBLE, 10000);
        assertEquals("email is invalid", dialogMessage());
        assertNull(userNamed(server, "Sign Up Hla"));

        // With a valid email the same form is taken, with empty state and city.
        ((EditText) a.findViewById(R.id.editText_Email)).setText("a@b.mm");
        save.performClick();
        Host.idleUntil(() -> a.isFinishing(), 10000);
        JsonObject user = userNamed(server, "Sign Up Hla");
        // Index 3 of the country spinner is stored as "Albania", and state and city are sent
        // empty.
        assertEquals("Albania", user.get("country").getAsString());
        assertEquals("", user.get("state").getAsString());
        assertEquals("", user.get("city").getAsString());
    }
}
