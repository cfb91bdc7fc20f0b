/*
 * Robolectric tests that start a login and let SignInHost drive the activities and the sign-in
 * screen. Every callback invocation is recorded in calls as an "isSuccess|errorMessage|token"
 * string. The tests cover two sign-ins in a row with client reuse, a cancelled sign-in, and a
 * callback that throws.
 */
package io.thebackend.googlelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import signinhost.SignInHost;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    /**
     * Entries are in call order; a null argument shows as "null" and an empty one as nothing
     * between the bars.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * When set, the callback throws after recording its first call and clears the flag, so any
     * later call would be recorded normally.
     */
    private boolean throwOnce;
    private Activity unity;

    @Before
    public void setUp() throws Exception {
        // The shared instance outlives each test's app
        GoogleLogin.getInstance().mGoogleSignInClient = null;
        unity = SignInHost.unityActivity();
    }

    private void start() {
        GoogleLogin.getInstance().StartGoogleLogin(unity, "1234-test.apps.googleusercontent.com",
                (isSuccess, errorMessage, token) -> {
                    calls.add(isSuccess + "|" + errorMessage + "|" + token);
                    if (throwOnce) {
                        throwOnce = false;
                        throw new IllegalStateException("unity failed");
                    }
                });
    }

    /**
     * The check passes when the entry starts with "false|" plus the expected message start and
     * ends with "|", meaning the token is empty; the rest of the message is not checked.
     */
    private void assertFailure(String call, String messagePrefix) {
        assertTrue(call, call.startsWith("false|" + messagePrefix) && call.endsWith("|"));
    }

    @Test
    public void twoSignInsGiveEachAccountsTokenAndReuseTheClient() throws Exception {
        start();
        SignInHost.signIn(unity, "first@example.com", "first-token");
        // Captured after the first sign-in, so that assertSame shows the second login reused this
        // client instead of creating another.
        GoogleSignInClient client = GoogleLogin.getInstance().mGoogleSignInClient;
        start();
        SignInHost.signIn(unity, "second@example.com", "second-token");

        // Each login reports only its own account's token, in order, with an empty error message.
        assertEquals(List.of("true||first-token", "true||second-token"), calls);
        assertSame(client, GoogleLogin.getInstance().mGoogleSignInClient);
    }

    @Test
    public void cancelledSignInFailsWithEmptyToken() throws Exception {
        start();
        SignInHost.cancel(unity);

        // A cancel must produce exactly one callback, a failure, and no success before it.
        assertEquals(1, calls.size());
        assertFailure(calls.get(0), "Google Login Failed. Result onComplete ApiException : ");
    }

    @Test
    public void throwingCallbackIsNotCalledAgain() throws Exception {
        throwOnce = true;
        start();
        SignInHost.signIn(unity, "player@example.com", "token");

        // One entry only: the exception thrown from the callback does not lead to a second call,
        // such as a failure report.
        assertEquals(List.of("true||token"), calls);
    }
}
