/*
 * Reads the account and password from the form, checks that both are filled in, then calls
 * LoginAgent.login with the appId extra. The progress dialog is shown before the call and hidden
 * in the callback. Success finishes through finishView with RESULT_OK and an empty result. Any
 * other code is shown as a prompt under the form, and the screen stays open for another try.
 */
package com.zalrelor.uac.android.api.comm;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

/**
 * Sign-in with account and password (LoginAgent.login). Extras: appId, username and password to
 * fill in, activityResponse to answer.
 */
public class LoginActivity extends HandlerActivity<LoginActivity> {

    private static final String TAG = "LoginActivity";

    private EditText etAccount = null;
    private EditText etPassword = null;
    private TextView tvError = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = CustomResourceMgmt.getInstance(getApplicationContext()).getLayout("uac_login",
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        setContentView(view);
        etAccount = (EditText) view.findViewById(R.id.uac_login_account);
        etPassword = (EditText) view.findViewById(R.id.uac_login_password);
        tvError = (TextView) view.findViewById(R.id.uac_login_error);
        etAccount.setText(getInputString("username"));
        etPassword.setText(getInputString("password"));
        view.findViewById(R.id.uac_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    private void doLogin() {
        // Only the account is trimmed; the password is sent exactly as typed, spaces included.
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            // The empty checks stop before any network call. The codes pick prompt strings through
            // PromptResource, which falls back to uac_prompt_unknown.
            tvError.setText(PromptResource.getResId(5001));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            tvError.setText(PromptResource.getResId(5002));
            return;
        }
        // Clears an earlier message before the new attempt.
        tvError.setText("");
        showProgress(true);
        getLoginAgent().login(account, password, getInputString("appId"), new LoginAgent.OnLoginListener() {
            @Override
            public void onLogin(final int rcode, String uid, String sessionId) {
                LOG.i(TAG, "[rcode:" + rcode + "][uid:" + uid + "] login callback");
                showProgress(false);
                if (rcode == 0) {
                    finishView(RESULT_OK, 0, null);
                } else {
                    // The callback may run on a worker thread, so the TextView update is posted
                    // with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvError.setText(PromptResource.getResId(rcode));
                        }
                    });
                }
            }
        });
    }
}
