/*
 * Follows the same flow as login with one more field. It checks name, email and password in that
 * order, builds its own Retrofit client, and sends a register request whose reply
 * ActLogin.signInCallback handles. Only the first empty field gets a snackbar, so each tap shows
 * at most one message. On success the task is cleared and the dashboard becomes its only screen.
 */
package com.renlara;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.api.ApiService;
import com.utils.CustomProgressDialog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Register: name, email and password are sent to the backend; on success the user id and access
 * token are stored and the dashboard opens.
 */
public class ActSignup extends BaseActivity {

    EditText etName, etEmail, etPassword;
    Button btnSignup;

    Retrofit retrofitApiCall;
    ApiService apiService;
    CustomProgressDialog customProgressDialog;

    String TAG = "==ActSignup==";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.act_signup, llContainerSub);
        try {
            App.showLog(TAG);
            // setApiData must run before the click events, because asyncRegister relies on
            // apiService and customProgressDialog.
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
            tvTitle.setText(getString(R.string.strScrSignup));
            // The drawer stays off before sign-in, as on the login screen.
            setEnableDrawer(false);
            etName = (EditText) findViewById(R.id.etName);
            etEmail = (EditText) findViewById(R.id.etEmail);
            etPassword = (EditText) findViewById(R.id.etPassword);
            btnSignup = (Button) findViewById(R.id.btnSignup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickEvents() {
        try {
            btnSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every field is trimmed, so whitespace-only input fails validation.
                    String strName = etName.getText().toString().trim();
                    String strEmail = etEmail.getText().toString().trim();
                    String strPassword = etPassword.getText().toString().trim();
                    if (strName.length() == 0) {
                        App.showSnackBar(etName, getString(R.string.strScrEnterName));
                    } else if (strEmail.length() == 0) {
                        App.showSnackBar(etEmail, getString(R.string.strScrEnterEmail));
                    } else if (strPassword.length() == 0) {
                        App.showSnackBar(etPassword, getString(R.string.strScrEnterPassword));
                    } else {
                        asyncRegister(strName, strEmail, strPassword);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setApiData() {
        try {
            // This client is separate from ActLogin's but is built with the same base URL and Gson
            // converter.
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

    private void asyncRegister(String strName, String strEmail, String strPassword) {
        // The offline check runs before the dialog is shown, so no dialog is left open when there
        // is no network.
        if (!App.isInternetAvail(getApplicationContext())) {
            App.showSnackBar(btnSignup, getString(R.string.strNetError));
            return;
        }
        try {
            customProgressDialog.show();
            // Logs the name and email but not the password.
            App.showLogApi("========?op=register&name=" + strName + "&email=" + strEmail);
            // btnSignup is the anchor for the callback's snackbars.
            apiService.register("register", strName, strEmail, strPassword).enqueue(ActLogin.signInCallback(this, btnSignup, customProgressDialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

