/*
 * Validates the two fields, then sends a login request through this screen's own Retrofit client
 * and hands the reply to signInCallback, which ActSignup reuses. setApiData must run before the
 * click can fire, because asyncLogin uses the apiService and progress dialog it creates. Input is
 * trimmed before sending, and a missing network stops the request with a snackbar before the
 * dialog appears.
 */
package com.renlara;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.api.ApiService;
import com.api.response.LoginResponse;
import com.utils.CustomProgressDialog;
import com.utils.PreferencesKeys;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login: email and password are sent to the backend; on success the user id and access token
 * are stored and the dashboard opens.
 */
public class ActLogin extends BaseActivity {

    EditText etEmail, etPassword;
    Button btnLogin;

    Retrofit retrofitApiCall;
    ApiService apiService;
    CustomProgressDialog customProgressDialog;

    String TAG = "==ActLogin==";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.act_login, llContainerSub);
        try {
            App.showLog(TAG);
            // The client and dialog are created before the listener exists, so asyncLogin never
            // sees them unset unless setApiData itself failed.
            setApiData();
            initialization();
            setOrientation();
            setClickEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialization() {
        try {
            tvTitle.setText(getString(R.string.strScrLogin));
            // No drawer before sign-in.
            setEnableDrawer(false);
            etEmail = (EditText) findViewById(R.id.etEmail);
            etPassword = (EditText) findViewById(R.id.etPassword);
            btnLogin = (Button) findViewById(R.id.btnLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickEvents() {
        try {
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both fields are trimmed, so input of spaces alone counts as empty, and
                    // leading or trailing spaces are not sent.
                    String strEmail = etEmail.getText().toString().trim();
                    String strPassword = etPassword.getText().toString().trim();
                    if (strEmail.length() == 0) {
                        App.showSnackBar(etEmail, getString(R.string.strScrEnterEmail));
                    } else if (strPassword.length() == 0) {
                        App.showSnackBar(etPassword, getString(R.string.strScrEnterPassword));
                    } else {
                        asyncLogin(strEmail, strPassword);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setApiData() {
        try {
            // Retrofit throws IllegalArgumentException unless the base URL ends in a slash; that
            // exception is caught and apiService stays null.
            retrofitApiCall = new Retrofit.Builder()
                    .baseUrl(App.strBaseHostUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofitApiCall.create(ApiService.class);
            customProgressDialog = new CustomProgressDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void asyncLogin(String strEmail, String strPassword) {
        // Checked before the dialog is shown, so nothing is left spinning when the device is
        // offline.
        if (!App.isInternetAvail(getApplicationContext())) {
            App.showSnackBar(btnLogin, getString(R.string.strNetError));
            return;
        }
        try {
            customProgressDialog.show();
            // Only the email is logged; the password is not.
            App.showLogApi("========?op=login&email=" + strEmail);
            // enqueue runs the request off the main thread and delivers the callback on it, which
            // lets the callback touch views and start activities.
            apiService.login("login", strEmail, strPassword).enqueue(signInCallback(this, btnLogin, customProgressDialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Login and register answer alike: on success the user id and token are stored and the dashboard opens. */
    static Callback<LoginResponse> signInCallback(final BaseActivity activity, final View anchor, final CustomProgressDialog customProgressDialog) {
        // A new handler is built for each request, and it keeps the screen, anchor and dialog
        // until the call completes.
        return new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                try {
                    // Dismissed first, so every outcome below, an exception included, leaves no
                    // dialog showing.
                    customProgressDialog.dismiss();
                    LoginResponse body = response.body();
                    // Only the exact status "1" counts as success. A null body, which Retrofit
                    // returns for HTTP error codes, falls through to the generic message.
                    if (body != null && "1".equals(body.status)) {
                        // Stored before the dashboard starts so that it can read the user id and
                        // token.
                        App.sharePrefrences.setPref(PreferencesKeys.strUserId, body.uid);
                        App.sharePrefrences.setPref(PreferencesKeys.strAccessToken, body.accessToken);
                        Intent intent = new Intent(activity, ActDashboard.class);
                        // NEW_TASK together with CLEAR_TASK empties the task, so pressing back on
                        // the dashboard cannot return to login or signup.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        App.myStartActivity(activity, intent);
                        activity.finish();
                    } else if (body != null && body.msg != null) {
                        // The server's msg is shown in place of the generic text whenever it is
                        // present.
                        App.showSnackBar(anchor, body.msg);
                    } else {
                        App.showSnackBar(anchor, activity.getString(R.string.strSomethingWentwrong));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network and response-parsing failures end up here: the dialog closes and a
                // generic message appears.
                customProgressDialog.dismiss();
                t.printStackTrace();
                App.showSnackBar(anchor, activity.getString(R.string.strSomethingWentwrong));
            }
        };
    }
}
