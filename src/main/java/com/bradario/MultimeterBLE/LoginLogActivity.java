/*
 * onCreate binds the views and hands the sign-in button to attemptLogin. attemptLogin checks both
 * fields, then calls the sign-in service on a worker thread and posts the answer back to the UI
 * thread, which restores the form and either closes the screen or marks the password.
 */
package com.bradario.MultimeterBLE;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.MCP.MultimeterBLE.R;

import signin.SignInService;

/**
 * Sign-in form of the log screen. Empty or malformed fields are refused before the sign-in
 * service is asked; while it answers, the status view replaces the form.
 */
public class LoginLogActivity extends Activity {
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_log);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        // Old errors are cleared first, so only this attempt's faults show.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        final String email = mEmailView.getText().toString();
        final String password = mPasswordView.getText().toString();
        View focusView = null;

        // Both fields are always checked so both errors show at once; email is checked last, so it
        // takes the focus when both are bad, e.g. an empty email and "abc" as password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        } else if (password.length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
        } else if (!email.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        showProgress(true);
        // The service call runs off the UI thread; its result is applied through runOnUiThread
        // because views may only be touched on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = new SignInService().signIn(email, password);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The form comes back in both cases, so a refused sign-in can be retried.
                        showProgress(false);
                        if (success) {
                            finish();
                        } else {
                            mPasswordView.setError(getString(R.string.error_incorrect_password));
                            mPasswordView.requestFocus();
                        }
                    }
                });
            }
        }).start();
    }

    private void showProgress(boolean show) {
        mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
