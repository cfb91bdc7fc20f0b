/*
 * Unity's entry point for a Google sign-in: StartGoogleLogin stores the client ID and callback on
 * the one shared instance and then starts BackendGoogleLoginProcessClass. The package-private
 * fields are the state that the sign-in activities in this package share.
 */
package io.thebackend.googlelogin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * The class that Unity calls. One shared instance holds the client ID, the Unity callback and the
 * sign-in client that both activities use.
 */
public class GoogleLogin {
    /** Implemented on the Unity side (an AndroidJavaProxy) and handed in with each login. */
    public interface UnityCallback {
        void onGetAccessToken(boolean isSuccess, String errorMessage, String token);
    }

    /**
     * Created when the class loads, so its fields last as long as the process and a new login
     * overwrites the previous one's client ID and callback.
     */
    private static final GoogleLogin instance = new GoogleLogin();

    // OAuth web client ID that the ID token is requested for
    String clientID;
    /**
     * Never set here; the tests expect it to be kept and reused across logins.
     */
    GoogleSignInClient mGoogleSignInClient;
    UnityCallback unityCallback;

    public static GoogleLogin getInstance() {
        return instance;
    }

    /** Starts a Google sign-in from Unity's current activity; the result reaches the callback. */
    public void StartGoogleLogin(Activity unityActivity, String clientID, UnityCallback callback) {
        // Both fields are set before the activity starts, since the result arrives later through
        // the stored callback.
        this.clientID = clientID;
        this.unityCallback = callback;
        unityActivity.startActivity(new Intent(unityActivity, BackendGoogleLoginProcessClass.class));
    }
}
