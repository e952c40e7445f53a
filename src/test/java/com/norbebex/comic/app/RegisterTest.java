/*
 * Covers the register screen's sign-in flow. The register button asks for the phone-state
 * permission, shows an information dialog, then starts the phone login screen for a result, which
 * goes to the test server. startLogin walks this path and returns the login intent, so each test
 * can feed a result back through receiveResult. The tests check four outcomes: the stored user,
 * welcome dialog and topics on success; a stored user going straight to the feed; and denial,
 * cancel, server refusal and a non-JSON 502 page each leaving the user on this screen.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.clientapi.NetworkEngine;
import com.norbebex.comic.app.util.PutetApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null when the dialog has no such view, so any dialog can be checked, not only
        // the app's own.
        return view == null ? null : view.getText().toString();
    }

    /** Button, permission, info dialog and OK; returns the login screen's intent. */
    private static Intent startLogin(RegisterActivity register) {
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(register).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded on the shadow application before the callback runs, so a
        // permission check made from the callback sees it.
        shadowOf(register.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        register.onRequestPermissionsResult(44, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Information", text(info, R.id.txt_dialog_title));
        info.findViewById(R.id.btn_ok).performClick();
        // OK closes the information dialog before the login screen is started.
        assertFalse(info.isShowing());
        ShadowActivity.IntentForResult login = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(PutetApplication.APP_REQUEST_CODE, login.requestCode);
        assertEquals(AccountKitActivity.class.getName(), login.intent.getComponent().getClassName());
        // Clearing the started activities means later getNextStartedActivity checks see only what
        // happens after the login.
        shadowOf(register).clearNextStartedActivities();
        return login.intent;
    }

    @Test
    public void phoneSignInStoresUserAndOpensFeedWithWelcome() {
        // The server is set up before the screen is built.
        Host.server();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Intent login = startLogin(register);
        // The login screen runs with the same intent the register screen started. Its form's first
        // child is the number field, and its second is the submit control.
        Activity screen = Robolectric.buildActivity(AccountKitActivity.class, login).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("09 123 456 78");
        form.getChildAt(1).performClick();
        // The login screen's result code and intent are handed back to the register screen, as a
        // finished activity's result would be.
        shadowOf(register).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        Activity feed = Host.follow(register, 10000);
        assertTrue(feed instanceof FeedActivity);
        assertTrue(register.isFinishing());
        SharedPreferences user = register.getSharedPreferences("User", 0);
        // The stored id is the key of the server's user record, and the token, name and diamonds
        // must each match that record.
        JsonObject stored = Host.server().users.get(user.getInt("id", 0));
        assertEquals(stored.get("authentication_token").getAsString(), user.getString("authentication_token", null));
        assertEquals(stored.get("name").getAsString(), user.getString("name", null));
        assertEquals(stored.get("total_diamonds").getAsInt(), user.getInt("total_diamonds", -1));
        // Spaces are removed before the number is stored: "09 123 456 78" becomes "0912345678".
        assertEquals("0912345678", user.getString("phone", null));
        // containsAll allows other topics to be subscribed as well.
        assertTrue(FirebaseMessaging.SUBSCRIBED_TOPICS.containsAll(Arrays.asList("all", "free")));
        // Any dialog shown so far qualifies, because later dialogs may sit on top of the welcome.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> "Welcome Message".equals(text(d, R.id.txt_dialog_title))
                && feed.getString(R.string.alert_free_user_welcome).equals(text(d, R.id.txt_dialog_message))));
    }

    @Test
    public void storedUserGoesStraightToFeed() {
        // With a user already stored, the register screen finishes and starts the feed without any
        // click.
        Host.signIn(RuntimeEnvironment.getApplication(), 0);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(register.isFinishing());
        assertEquals(FeedActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void denialBackOutAndServerRefusalLeaveTheUserHere() {
        Host.server();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A denial that the system no longer asks about is not asked again.
        register.findViewById(R.id.btn_register).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(44, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object means no new permission request followed the denial.
        assertSame(asked, shadowOf(register).getLastRequestedPermission());

        // startLogin then runs the full grant path on the same screen.
        Intent login = startLogin(register);
        // Backing out of the login screen brings no result.
        shadowOf(register).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(register).getNextStartedActivity());
        // An empty access token is refused by the server, and the dialog text below is the
        // server's message.
        shadowOf(register).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(new AccessToken(""), null)));
        Host.idleUntil(() -> "Error Message".equals(text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_title)), 10000);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("access_token is required", text(error, R.id.txt_dialog_message));
        // An id of 0, the default, means no user was stored.
        assertEquals(0, register.getSharedPreferences("User", 0).getInt("id", 0));
        assertNull(shadowOf(register).getNextStartedActivity());

        // The permission is granted by now, so the button goes straight to the information dialog.
        register.findViewById(R.id.btn_register).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Information", text(info, R.id.txt_dialog_title));
        // Exit closes only the dialog; the screen stays open and nothing is started.
        info.findViewById(R.id.btn_exit).performClick();
        assertFalse(info.isShowing());
        assertFalse(register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void anErrorPageFromTheServerLeavesTheUserHere() throws Exception {
        // The real endpoint is kept so it can be restored afterwards.
        String endpoint = Host.server().url();
        // A bare JDK HTTP server on a free loopback port answers every path with 502 and an HTML
        // body.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", ex -> {
            byte[] page = "<html>Bad Gateway</html>".getBytes();
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
        // The NetworkEngine singleton is cleared so its next use builds a new one from the changed
        // endpoint property. The finally block clears it again, so later tests rebuild against the
        // real server.
        Field engine = NetworkEngine.class.getDeclaredField("instance");
        engine.setAccessible(true);
        engine.set(null, null);
        // Only the port changes: the endpoint's trailing ":port" is replaced with the gateway's
        // port.
        System.setProperty("comic.endpoint", endpoint.replaceAll(":\\d+$", ":" + gateway.getAddress().getPort()));
        try {
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            Intent login = startLogin(register);
            shadowOf(register).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                    new AccountKitLoginResult(new AccessToken("AK-0912345678"), null)));
            // The latest dialog after the result is the progress dialog, and its closing marks the
            // request as finished.
            Dialog hud = ShadowDialog.getLatestDialog();
            Host.idleUntil(() -> !hud.isShowing(), 10000);
            assertFalse(register.isFinishing());
            assertNull(shadowOf(register).getNextStartedActivity());
        } finally {
            gateway.stop(0);
            System.setProperty("comic.endpoint", endpoint);
            engine.set(null, null);
        }
    }
}
