/*
 * Shows the Google sign-in screen using the client the caller stored on the singleton and returns
 * the outcome to the caller. onCreate starts the client's sign-in intent. onActivityResult turns
 * the returned intent into a task, and handleSignInResult waits for that task to complete. Every
 * path, including exceptions, ends in End, which packs the isSuccess, errorMessage and token
 * extras and finishes.
 */
package io.thebackend.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class BackendGoogleLoginResultClass extends Activity {
    // startActivityForResult code
    private static final int RC_SIGN_IN = 9001;
    GoogleLogin googleLogin = GoogleLogin.getInstance();

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        completedTask.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                try {
                    // getResult rethrows a failed sign-in as ApiException, and its message is
                    // passed on to End.
                    GoogleSignInAccount account = task.getResult(ApiException.class);

                    String token = account.getIdToken();
                    End(true, "", token);
                } catch (ApiException e) {
                    End(false, "onComplete ApiException : " + e.getMessage(), "");
                } catch (Exception e) {
                    End(false, "onComplete Exception : " + e.getMessage(), "");
                }
            }
        });
    }

    void End(boolean isSuccess, String errorMessage, String token)
    {
        Intent intent = new Intent();
        intent.putExtra("isSuccess", isSuccess);
        // On success the literal "" is passed, which gets no prefix. A failure such as "onComplete
        // Exception : x" becomes "Google Login Failed. Result onComplete Exception : x".
        intent.putExtra("errorMessage", (errorMessage != "") ? "Google Login Failed. Result " + errorMessage : errorMessage);
        intent.putExtra("token", token);
        // RESULT_OK is set even on failure, so the caller tells the two apart only through the
        // isSuccess extra.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case RC_SIGN_IN: {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            End(false, "onActivityResult Exception : " + e.getMessage(), "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // A recreated activity does not start a second sign-in.
            if (savedInstanceState == null) {
                // If the caller has not set the client, this line throws and End reports the
                // failure.
                Intent signInIntent = googleLogin.mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        } catch (Exception e) {
            String errorMessage = "onCreate Exception : " + e.getMessage();
            End(false, errorMessage, "");
        }
    }
}
