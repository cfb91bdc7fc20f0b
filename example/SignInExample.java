/*
 * Runs the whole login path once: SignInHost supplies an activity, StartGoogleLogin starts a login
 * with a sample client ID and a lambda that prints the callback arguments, and SignInHost then
 * finishes the sign-in with a sample account.
 */
import android.app.Activity;

import io.thebackend.googlelogin.GoogleLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import signinhost.SignInHost;

/** Does Unity's part of a Google sign-in and prints what the callback gets. */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {
    @Test
    public void run() throws Exception {
        Activity unityActivity = SignInHost.unityActivity();
        GoogleLogin.getInstance().StartGoogleLogin(unityActivity, "1234-example.apps.googleusercontent.com",
                (isSuccess, errorMessage, token) -> System.out.println(
                        "isSuccess=" + isSuccess + " errorMessage=" + errorMessage + " token=" + token));
        // Must come after StartGoogleLogin, because it picks up the activity that call started.
        SignInHost.signIn(unityActivity, "player@example.com", "example-id-token");
    }
}
