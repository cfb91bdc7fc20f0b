/*
 * Runs the Google sign-in flow and delivers its outcome to the unityCallback held by the
 * GoogleLogin singleton. onCreate builds the shared sign-in client on the singleton once,
 * requesting email and an ID token for the singleton's clientID, then starts
 * BackendGoogleLoginResultClass for a result. That activity reads mGoogleSignInClient from the
 * same singleton, so the client has to be set before it is started, which is the order onCreate
 * uses. onActivityResult reads the isSuccess, errorMessage and token extras, hands them to
 * onGetAccessToken on the UI thread and finishes. Any exception is reported as a failure with an
 * empty token.
 */
package io.thebackend.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class BackendGoogleLoginProcessClass extends Activity {
    // startActivityForResult code
    public static final int GOOGLE_SIGN_IN_CALLBACK = 9009;
    GoogleLogin googleLogin = GoogleLogin.getInstance();

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case GOOGLE_SIGN_IN_CALLBACK: {
                    final String successType = "isSuccess";
                    // getBooleanExtra defaults to false when the extra is absent, so that case is
                    // reported as a failure. If no intent comes back, data is null and this call
                    // throws, so the outer catch reports the failure instead.
                    final boolean isSuccess = data.getBooleanExtra(successType, false);
                    final String errorMessageType = "errorMessage";
                    final String errorMessage = data.getStringExtra(errorMessageType);
                    final String tokenType = "token";
                    final String token = data.getStringExtra(tokenType);
                    // The values are captured in final locals because the callback is posted to
                    // the UI thread from a new thread and runs after this method has returned.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        googleLogin.unityCallback.onGetAccessToken(isSuccess, errorMessage, token);
                                    } catch (Exception e) {
                                        String errorMessage = "GoogleLogin Failed. Process runOnUiThread : " + e.getMessage();
                                        Log.e("BACKEND_GOOGLE_LOG", errorMessage);
                                    }
                                    finally {
                                        // The activity is finished even when the callback throws.
                                        finish();
                                    }
                                }
                            });
                        }
                    });
                    thread.start();

                    finish();
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            String errorMessage = "GoogleLogin Failed. Process onActivityResult Exception : " + e.getMessage();
            Log.e("BACKEND_GOOGLE_LOG", errorMessage);
            // A failure is reported with an empty token rather than null.
            googleLogin.unityCallback.onGetAccessToken(false, errorMessage, "");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The client is built only once and kept on the singleton, so later launches reuse it.
            if (googleLogin.mGoogleSignInClient == null) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(googleLogin.clientID)
                        .build();
                googleLogin.mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            }
            // A recreated activity still waits for the result of the one it started before
            if (savedInstanceState == null) {
                // The launched activity returns the three extras that are read in
                // onActivityResult.
                Intent intent = new Intent(this, BackendGoogleLoginResultClass.class);
                startActivityForResult(intent, GOOGLE_SIGN_IN_CALLBACK);
            }

        } catch (Exception e) {
            String errorMessage = "GoogleLogin Failed. Process onCreate : " + e.getMessage();
            Log.e("BACKEND_GOOGLE_LOG", errorMessage);
            googleLogin.unityCallback.onGetAccessToken(false, errorMessage, "");
            finish();
        }
    }
}
