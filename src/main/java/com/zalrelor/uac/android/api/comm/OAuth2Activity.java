/*
 * Shows the consent screen. On Allow it reads the stored login info and asks LoginAgent for either
 * an auth code or a token, depending on the responseType extra. Both callbacks pack their values
 * into a Bundle and pass it to done, which maps rcode to a finishView outcome. Deny finishes with
 * RESULT_CANCELED and no error, which HandlerActivity turns into onCancel.
 */
package com.zalrelor.uac.android.api.comm;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

/**
 * Asks the signed-in user to let the app (appId) use the account. Allowing fetches the token or,
 * for responseType "code", an auth code, and answers with it; a session the server no longer knows
 * (1163) answers responseCode 112 so that the caller signs in again. Denying cancels.
 */
public class OAuth2Activity extends HandlerActivity<OAuth2Activity> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = CustomResourceMgmt.getInstance(getApplicationContext()).getLayout("uac_oauth2",
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        setContentView(view);
        ((TextView) view.findViewById(R.id.uac_oauth2_prompt)).setText(
                L10NString.getInstance().getString("uac_oauth2_prompt", getInputString("appId")));
        view.findViewById(R.id.uac_oauth2_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAuthorize();
            }
        });
        view.findViewById(R.id.uac_oauth2_deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishView(RESULT_CANCELED);
            }
        });
    }

    private void doAuthorize() {
        LoginInfo loginInfo = getPersistence().getLoginInfo();
        if (loginInfo == null) {
            // Missing login info is answered as a success carrying only responseCode 112, the same
            // answer done gives for 1163, rather than as an error.
            finishView(RESULT_OK, 0, responseCode(112));
            return;
        }
        // The dialog is hidden again in done, which both callbacks reach.
        showProgress(true);
        // Any value other than "code" takes the token branch.
        if (TextUtils.equal(getInputString("responseType"), "code")) {
            getLoginAgent().getAuthCode(loginInfo.getUid(), loginInfo.getRTKT(), getInputString("appId"), "",
                    new LoginAgent.OnAuthCodeListener() {
                        @Override
                        public void onAuthCode(int rcode, String authCode) {
                            Bundle output = new Bundle();
                            output.putString("authCode", authCode);
                            done(rcode, output);
                        }
                    });
        } else {
            getLoginAgent().getToken(loginInfo.getUid(), loginInfo.getRTKT(), getInputString("appId"), null, "",
                    new LoginAgent.OnTokenListener() {
                        @Override
                        public void onToken(int rcode, String appId, String openId, String thirdId, String token,
                                String refreshToken, long expiresin) {
                            Bundle output = new Bundle();
                            output.putString("thirdId", thirdId);
                            output.putString("openId", openId);
                            output.putString("accessToken", token);
                            output.putString("refreshToken", refreshToken);
                            // expiresin is stored under expireTimeMillis as received, without
                            // conversion.
                            output.putLong("expireTimeMillis", expiresin);
                            done(rcode, output);
                        }
                    });
        }
    }

    private void done(int rcode, Bundle output) {
        showProgress(false);
        // The output Bundle is built even for failures, but it reaches the caller only when rcode
        // is 0.
        if (rcode == 0) {
            finishView(RESULT_OK, 0, output);
        } else if (rcode == 1163) {
            finishView(RESULT_OK, 0, responseCode(112));
        } else {
            // rcode becomes the error, so onError receives it; 0 never gets here because the first
            // branch takes it.
            finishView(RESULT_CANCELED, rcode, null);
        }
    }

    private Bundle responseCode(int code) {
        Bundle output = new Bundle();
        output.putInt("responseCode", code);
        return output;
    }
}
