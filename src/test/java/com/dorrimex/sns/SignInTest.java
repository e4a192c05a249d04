/*
 * Each test starts launched and signed out, with sign-out callback 100 having sent exactly two
 * {"Status":true} messages. Google and Facebook sign-ins start a screen for result. screenAnswers
 * feeds that screen a result, and the JSON answer is then checked by callback number. While signed
 * in, a second sign-in answers the same account with no screen. A cancelled or empty result
 * answers "{}", and an unknown provider answers the empty string.
 */
package com.dorrimex.sns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorrimex.LaunchedApp;
import com.dorrimex.MOM;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends LaunchedApp {

    @Before
    public void startSignedOut() {
        launch();
        MOM.ins().signOut(100);
        idle();
        // sent gathers every message for callback 100, and the list must hold exactly these two,
        // in this order.
        assertEquals(Arrays.asList("{\"Status\":true}", "{\"Status\":true}"), sent("OnSendCallback 100"));
    }

    /** The sign-in screen that the last call started answers with this result. */
    private void screenAnswers(int resultCode, Intent data) {
        // Takes the next screen started for result, so each call consumes one started screen. It
        // returns that screen's own intent with the given code and data, then calls idle() before
        // the caller asserts.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        idle();
    }

    @Test
    public void googleSignsInThroughItsScreenThenAtOnceUntilSignOut() {
        MOM.ins().signIn("Google", 1);
        idle();
        // The extras become UserID, Name and Email, and the id is prefixed with the provider: id
        // 42 gives Google_42.
        screenAnswers(Activity.RESULT_OK, new Intent().putExtra("id", "42").putExtra("name", "Ann").putExtra("email", "ann@example.com"));
        String account = "{\"Status\":true,\"UserID\":\"Google_42\",\"Name\":\"Ann\",\"Email\":\"ann@example.com\"}";
        assertEquals(account, answer(1));
        // No screen is answered for this call, yet callback 2 gets the same account as callback 1.
        MOM.ins().signIn("Google", 2);
        idle();
        assertEquals(account, answer(2));

        // Sign-out 3 and sign-in 4 are called back to back with no idle between them; sign-in 4
        // still starts a screen, which screenAnswers takes.
        MOM.ins().signOut(3);
        MOM.ins().signIn("Google", 4);
        idle();
        // A cancel with null data answers "{}", not the empty string.
        screenAnswers(Activity.RESULT_CANCELED, null);
        assertEquals("{}", answer(4));

        // An unknown provider name answers the empty string, and there is no screen to answer.
        MOM.ins().signIn("Twitter", 5);
        idle();
        assertEquals("", answer(5));
    }

    @Test
    public void facebookSignsInThroughItsScreenAndAnswersTheGraphUser() {
        MOM.ins().signIn("Facebook", 1);
        idle();
        // The token extra becomes the first field, Token, and id 7 becomes UserID Facebook_7.
        screenAnswers(Activity.RESULT_OK, new Intent().putExtra("token", "fb-token").putExtra("id", "7").putExtra("name", "Bo").putExtra("email", "bo@example.com"));
        String user = "{\"Status\":true,\"Token\":\"fb-token\",\"UserID\":\"Facebook_7\",\"Name\":\"Bo\",\"Email\":\"bo@example.com\"}";
        assertEquals(user, answer(1));
        // Already logged in: the login status answers through the Graph request.
        MOM.ins().signIn("Facebook", 2);
        idle();
        assertEquals(user, answer(2));

        MOM.ins().signOut(3);
        MOM.ins().signIn("Facebook", 4);
        idle();
        screenAnswers(Activity.RESULT_CANCELED, null);
        assertEquals("{}", answer(4));
        MOM.ins().signIn("Facebook", 5);
        idle();
        // RESULT_OK with an intent that has no extras answers "{}", the same as a cancel.
        screenAnswers(Activity.RESULT_OK, new Intent());
        assertEquals("{}", answer(5));
    }
}
