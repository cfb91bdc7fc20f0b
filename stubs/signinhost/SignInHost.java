/*
 * Stand-in for the host parts around this library, compiled with the tests only:
 * the Unity app (its activity and the Google Play services meta-data that its manifest merge adds),
 * Android's starting of activities and return of results, and Google's sign-in screen with Google's
 * servers behind it, which answers the sign-in intent with an account or a cancel.
 */
package signinhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;

import io.thebackend.googlelogin.BackendGoogleLoginProcessClass;
import io.thebackend.googlelogin.BackendGoogleLoginResultClass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;

public final class SignInHost {
    // Google's status code for a sign-in that the player cancelled
    private static final int SIGN_IN_CANCELLED = 12501;

    private SignInHost() {
    }

    /** The Unity game's activity, in an app whose manifest carries the Play services version. */
    public static Activity unityActivity() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.google.android.gms.version",
                GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        shadowOf(packageManager).installPackage(info);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Follows a started login; the sign-in screen signs in as this account. */
    public static void signIn(Activity unity, String email, String idToken) throws InterruptedException {
        // The account is built directly from the given email and token, with an expiry far in the
        // future, instead of coming from Google's servers after the player chooses an account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(email, idToken, email, null, null, null,
                null, Long.MAX_VALUE / 1000, email, new HashSet<>());
        follow(unity, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    /** Follows a started login; the player cancels on the sign-in screen. */
    public static void cancel(Activity unity) throws InterruptedException {
        follow(unity, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(SIGN_IN_CANCELLED)));
    }

    private static void follow(Activity unity, int screenResultCode, Intent screenResult)
            throws InterruptedException {
        Intent toProcess = shadowOf(unity).getNextStartedActivity();
        Activity process = Robolectric.buildActivity(BackendGoogleLoginProcessClass.class, toProcess).setup().get();
        IntentForResult toResult = shadowOf(process).getNextStartedActivityForResult();
        Activity result = Robolectric.buildActivity(BackendGoogleLoginResultClass.class, toResult.intent).setup().get();
        IntentForResult toScreen = shadowOf(result).getNextStartedActivityForResult();
        shadowOf(result).receiveResult(toScreen.intent, screenResultCode, screenResult);
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        mainLooper.idle();
        shadowOf(process).receiveResult(toResult.intent, shadowOf(result).getResultCode(),
                shadowOf(result).getResultIntent());
        // The relay posts from its own thread to the main looper
        for (int waited = 0; mainLooper.isIdle() && waited < 5000; waited += 10) {
            Thread.sleep(10);
        }
        mainLooper.idle();
    }
}
