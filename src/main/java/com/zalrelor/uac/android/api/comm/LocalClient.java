/*
 * Runs account, ticket and OAuth requests for a caller and reports every outcome through an
 * OnResultListener. A public entry method is picked by name through reflection; it reads the
 * stored login from persistence and then either answers at once or starts a chain of steps. The
 * chain can run the login, logout, authenticate and OAuth2 activities and the asynchronous
 * LoginAgent calls, each step's callback starting the next. The input Bundle is shared state along
 * the chain: entry methods write "responseType" into it first, and later steps read that value to
 * choose between ticket, auth code and token.
 */
package com.zalrelor.uac.android.api.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.Persistence;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocalClient {

    private static final String TAG = "LocalClient";

    private Context context = null;
    private Persistence persistence = null;
    /**
     * Created once in the constructor and shared by every asynchronous token, auth-code and
     * authorization-check call.
     */
    private LoginAgent agent = null;

    /**
     * Persistence must be built before the agent because the agent is created with it; the agent's
     * SSO flag is turned off before any request can use it.
     */
    public LocalClient(Context context) {
        this.context = context;
        this.persistence = SettingsPersistence.get(context);
        this.agent = LoginAgent.createInstance(context, persistence);
        this.agent.setSSO(false);
    }

    // Dispatches by name to a public method taking (Bundle, OnResultListener)
    public int invoke(String method, Bundle input, OnResultListener listener)
            throws Exception {
        // Logged with each attempt and passed along as the log prefix for any error callback
        // below.
        final String prefix = "[method:" + method + "][input:" + input + "]";
        LOG.i(TAG, prefix + " do invoke ...");
        try {
            // getMethod only finds public methods with exactly the parameters (Bundle,
            // OnResultListener), so private helpers such as doOAuth2 cannot be reached by name;
            // for example invoke("getTicket", b, l) runs getTicket(b, l), while
            // invoke("doGetTicket", b, l) ends in NoSuchMethodException and error 4011.
            Method caller = getClass().getMethod(method, Bundle.class,
                    OnResultListener.class);
            // Target methods return nothing; their outcome reaches the listener, often later from
            // an activity or agent callback.
            caller.invoke(this, input, listener);
        } catch (NoSuchMethodException e) {
            // Lists every declared method name so the log shows what could have been called.
            LOG.e(TAG, prefix + "[methods:" + getMethods()
                    + "] invoke failed(NoSuchMethodException)", e);
            callbackError(prefix, 4011, null, listener);
        } catch (IllegalAccessException e) {
            LOG.e(TAG, prefix + " invoke failed(IllegalAccessException)", e);
            callbackError(prefix, -1, null, listener);
        } catch (IllegalArgumentException e) {
            LOG.e(TAG, prefix + " invoke failed(IllegalArgumentException)", e);
            callbackError(prefix, 4017, null, listener);
        } catch (InvocationTargetException e) {
            LOG.e(TAG, prefix + " invoke failed(InvocationTargetException)", e);
            // Any exception thrown inside the target method, such as a failed startActivity,
            // arrives here wrapped and is reported as -1.
            callbackError(prefix, -1, null, listener);
        } catch (Exception e) {
            LOG.e(TAG, prefix + " invoke failed(Exception)", e);
            callbackError(prefix, -1, null, listener);
        } catch (Throwable e) {
            LOG.e(TAG, prefix + " invoke failed(Throwable)", e);
            callbackError(prefix, -1, null, listener);
        }
        // Always 0 whatever happened; success or failure is only visible through the listener.
        return 0;
    }

    /**
     * Never reports an error and ignores input; "login" is the string "1" when a default login is
     * stored, else "0".
     */
    public void isLogin(Bundle input, OnResultListener listener) {
        LoginInfo loginInfo = persistence.getDefaultLoginInfo();
        if (loginInfo == null) {
            Bundle output = new Bundle();
            KVUtils.put(output, "login", "0");
            callbackResult("", output, listener);
        } else {
            Bundle output = new Bundle();
            KVUtils.put(output, "login", "1");
            callbackResult("", output, listener);
        }
    }

    /**
     * Error 1107 when no login is stored; otherwise the stored uid is returned under the key
     * "openId".
     */
    public void getDefaultAccount(Bundle input, OnResultListener listener) {
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (loginInfo == null) {
            callbackError("", 1107, null, listener);
        } else {
            Bundle output = new Bundle();
            KVUtils.put(output, "openId", loginInfo.getUid());
            KVUtils.put(output, "username", loginInfo.getUser());
            callbackResult("", output, listener);
        }
    }

    /**
     * Returns the same uid and sid pair that doGetTicket builds, without starting any login.
     */
    public void getDefaultSession(Bundle input, OnResultListener listener) {
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (loginInfo == null) {
            callbackError("", 1107, null, listener);
        } else {
            Bundle output = new Bundle();
            KVUtils.put(output, "uid", loginInfo.getUid());
            KVUtils.put(output, "sid", loginInfo.getRTKT());
            callbackResult("", output, listener);
        }
    }

    /**
     * Writes "responseType" into the caller's own Bundle, so after the login activity
     * handleLoginCallback sees "tkt" and returns uid and sid rather than a token or code.
     */
    public void getTicket(Bundle input, OnResultListener listener) {
        KVUtils.put(input, "responseType", "tkt");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (loginInfo == null) {
            doLoginForOAuth(input, null, null, listener);
        } else {
            Bundle output = new Bundle();
            KVUtils.put(output, "uid", loginInfo.getUid());
            KVUtils.put(output, "sid", loginInfo.getRTKT());
            callbackResult("", output, listener);
        }
    }

    /**
     * All input extras are forwarded to AssistActivity, and the Binder stub sends its result,
     * error or cancel straight to the listener with no further steps.
     */
    public void showUserInfo(Bundle input, OnResultListener listener) {
        Intent i = AssistActivity.getIntent(context);
        i.putExtras(input);
        i.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
            @Override
            public void onResult(Bundle value) throws RemoteException {
                callbackResult("", value, listener);
            }

            @Override
            public void onError(int error, String message) throws RemoteException {
                callbackError("", error, message, listener);
            }

            @Override
            public void onCancel() throws RemoteException {
                callbackCancel("", listener);
            }
        }));
        // Exceptions from starting the activity are not caught here, so they surface in invoke as
        // error -1.
        context.startActivity(i);
    }

    /**
     * Example: with a stored login and appId "1015", no authorization check runs and an auth code
     * is fetched directly; with appId "2015" the check runs first; with no login the login
     * activity opens.
     */
    public void getAuthCode(Bundle input, OnResultListener listener) {
        KVUtils.put(input, "responseType", "code");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (loginInfo == null) {
            doLoginForOAuth(input, null, null, listener);
        } else {
            String appId = KVUtils.get(input, "appId");
            if (isUserAuthorizeRequired(appId)) {
                doCheckForAuthorize(input, loginInfo, null, listener);
            } else {
                doGetTokenOrAuthCode(input, loginInfo, null, listener);
            }
        }
    }

    /**
     * With a stored login, that account is logged out first and the login activity follows; with
     * none, login starts at once.
     */
    public void getAuthCodeBySwitchAccount(Bundle input, OnResultListener listener) {
        KVUtils.put(input, "responseType", "code");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (loginInfo != null) {
            doReloginBySwitchAccount(input, loginInfo, listener);
        } else {
            doLoginForOAuth(input, null, null, listener);
        }
    }

    /**
     * A temporary account (user starting with "CT") is sent back through the login activity with
     * its stored username and password filled in, instead of getting a token directly.
     */
    public void getTokenImplicit(Bundle input, OnResultListener listener) {
        KVUtils.put(input, "responseType", "token");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (loginInfo == null) {
            doLoginForOAuth(input, null, null, listener);
        } else if (isTemporaryAccount(loginInfo.getUser())) {
            doLoginForOAuth(input, loginInfo.getUser(), loginInfo.getPwd(), listener);
        } else {
            String appId = KVUtils.get(input, "appId");
            if (isUserAuthorizeRequired(appId)) {
                doCheckForAuthorize(input, loginInfo, null, listener);
            } else {
                doGetTokenOrAuthCode(input, loginInfo, null, listener);
            }
        }
    }

    public void getTokenImplicitBySwitchAccount(Bundle input, OnResultListener listener) {
        KVUtils.put(input, "responseType", "token");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (loginInfo != null) {
            doReloginBySwitchAccount(input, loginInfo, listener);
        } else {
            doLoginForOAuth(input, null, null, listener);
        }
    }

    /**
     * Uses the LOGOUT action; the returned Bundle is ignored and only a successful result goes on
     * to login, while error or cancel end the flow through BasicActivityResponse.
     */
    private void doReloginBySwitchAccount(final Bundle input, LoginInfo loginInfo, OnResultListener listener) {
        final String appId = KVUtils.get(input, "appId");
        final String uid = loginInfo.getUid();
        final String account = loginInfo.getUser();
        final String prefix = "[uid:" + uid + "][account:" + account + "][appId:" + appId + "]";
        try {
            Intent i = new Intent(context, AuthenticateActivity.class);
            i.setAction("com.zalrelor.uac.LOGOUT");
            KVUtils.put(i, input, "screenOrientation");
            KVUtils.put(i, "appId", appId);
            i.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
                @Override
                public void onResult(Bundle value) {
                    doLoginForOAuth(input, null, null, listener);
                }
            }));
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context, and
            // SINGLE_TOP reuses an instance already on top instead of stacking another.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "][uid:" + uid + "] start oauth2 activity failed(Exception)", e);
            callbackError(prefix, -1, null, listener);
        }
    }

    /**
     * Called when a token or code request returns the relogin code; after the LOGIN action
     * succeeds it re-reads persistence rather than reusing the loginInfo argument, so the retry
     * uses the session stored by the activity.
     */
    private void doReloginByAuthenticate(final Bundle input, LoginInfo loginInfo, OnResultListener listener) {
        final String uid = loginInfo.getUid();
        final String account = loginInfo.getUser();
        final String appId = KVUtils.get(input, "appId");
        String prefix = "[uid:" + uid + "][account:" + account + "][appId:" + appId + "]";
        try {
            Intent i = new Intent(context, AuthenticateActivity.class);
            i.setAction("com.zalrelor.uac.LOGIN");
            KVUtils.put(i, input, "screenOrientation");
            KVUtils.put(i, "appId", appId);
            i.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
                @Override
                public void onResult(Bundle value) {
                    LoginInfo loginfo = persistence.getLoginInfo();
                    doGetTokenOrAuthCode(input, loginfo, null, listener);
                }
            }));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        } catch (Exception e) {
            LOG.e(TAG, prefix + " start authenticate activity failed(Exception)", e);
            callbackError(prefix, -1, null, listener);
        }
    }

    /**
     * account and password are null for a first login and filled in only for a temporary account
     * or when the authorization page asks for a fresh login; the activity's result Bundle becomes
     * the extra that is merged into the final output.
     */
    private void doLoginForOAuth(final Bundle input, String account, String password, final OnResultListener listener) {
        final String appId = KVUtils.get(input, "appId");
        final String prefix = "[appId" + appId + "][account:" + account + "]";
        try {
            Intent i = new Intent(context, LoginActivity.class);
            KVUtils.put(i, input, "screenOrientation");
            KVUtils.put(i, "appId", appId);
            KVUtils.put(i, "username", account);
            KVUtils.put(i, "password", password);
            i.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
                @Override
                public void onResult(Bundle value) {
                    handleLoginCallback(input, value, listener);
                }
            }));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        } catch (Exception e) {
            LOG.e(TAG, prefix + " start login activity failed(Exception)", e);
            callbackError(prefix, -1, null, listener);
        }
    }

    /**
     * Passes uid, appId and the chosen responseType to the authorization page; its result Bundle
     * is delivered unchanged unless its responseCode is 112.
     */
    private void doOAuth2(final Bundle input, final LoginInfo loginInfo, final OnResultListener listener) {
        final String appId = KVUtils.get(input, "appId");
        final String uid = loginInfo.getUid();
        final String prefix = "[uid" + uid + "][appId:" + appId + "]";
        try {
            Intent i = new Intent(context, OAuth2Activity.class);
            KVUtils.put(i, input, "screenOrientation");
            KVUtils.put(i, "uid", uid);
            KVUtils.put(i, "appId", appId);
            KVUtils.put(i, input, "responseType");
            i.putExtra("activityResponse", new ActivityResponse(new BasicActivityResponse(listener) {
                @Override
                public void onResult(Bundle value) {
                    int resultCode = value.getInt("responseCode", -1);
                    // The authorization page asks for a fresh login
                    if (112 == resultCode) {
                        doLoginForOAuth(input, loginInfo.getUser(), loginInfo.getPwd(), listener);
                    } else {
                        callbackResult(prefix, value, listener);
                    }
                }
            }));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "][uid:" + uid + "] start oauth2 activity failed(Exception)", e);
            callbackError(prefix, -1, null, listener);
        }
    }

    /**
     * rcode 0 means the app may proceed to the request; the four listed codes send the user to the
     * authorization page, and any other rcode is reported as the error code itself.
     */
    private void doCheckForAuthorize(final Bundle input, final LoginInfo loginInfo, final Bundle extra, final OnResultListener listener) {
        final String uid = loginInfo.getUid();
        final String appId = KVUtils.get(input, "appId");
        agent.checkAppAuthed(uid, appId, "", new LoginAgent.OnCheckAppAuthedListener() {
            @Override
            public void onCheckAppAuthed(int rcode, String uid, String appId, String scope) {
                // uid and appId here are the callback's own parameters, which shadow the outer
                // locals, so the log shows the values the agent returned.
                final String prefix = "[rcode:" + rcode + "][uid:" + uid + "][appId:" + appId + "]";
                LOG.i(TAG, prefix + " check authorized callback");
                if (rcode == 0) {
                    doGetTokenOrAuthCode(input, loginInfo, extra, listener);
                } else if (2034 == rcode ||
                        2028 == rcode ||
                        2014 == rcode ||
                        2015 == rcode) {
                    // The user has to grant authorization first
                    doOAuth2(input, loginInfo, listener);
                } else {
                    callbackError(prefix, rcode, null, listener);
                }
            }
        });
    }

    /**
     * Builds the ticket from stored data alone, with no network call.
     */
    private void doGetTicket(LoginInfo loginInfo, OnResultListener listener) {
        Bundle output = new Bundle();
        KVUtils.put(output, "uid", loginInfo.getUid());
        KVUtils.put(output, "sid", loginInfo.getRTKT());
        callbackResult("", output, listener);
    }

    /**
     * Anything other than "code", including a missing responseType, takes the token path.
     */
    private void doGetTokenOrAuthCode(Bundle input, LoginInfo loginInfo, Bundle extra, OnResultListener listener) {
        if (TextUtils.equal(KVUtils.get(input, "responseType"), "code")) {
            doGetAuthCode(input, loginInfo, extra, listener);
        } else {
            doGetTokenImplicit(input, loginInfo, extra, listener);
        }
    }

    /**
     * Both token and code requests use the stored uid and RTKT; the callback runs whenever the
     * agent answers, after this method has returned.
     */
    private void doGetTokenImplicit(final Bundle input, final LoginInfo loginInfo, final Bundle extra, final OnResultListener listener) {
        final String uid = loginInfo.getUid();
        final String sid = loginInfo.getRTKT();
        final String appId = KVUtils.get(input, "appId");
        agent.getToken(uid, sid, appId, null, "", new LoginAgent.OnTokenListener() {
            @Override
            public void onToken(int rcode, String appId, String openId, String thirdId, String accessToken, String refreshToken, long expiresin) {
                String prefix = "[rcode:" + rcode + "][appId:" + appId + "][openId:" + openId + "][thirdId:" + "" + "][expiresin:" + expiresin + "]";
                LOG.i(TAG, prefix + " get token callback");
                if (rcode == 0) {
                    Bundle output = new Bundle();
                    if (extra != null) {
                        // Extra is copied first so the token fields below overwrite any clashing
                        // keys from the login result.
                        output.putAll(extra);
                    }
                    KVUtils.put(output, "thirdId", thirdId);
                    KVUtils.put(output, "openId", openId);
                    KVUtils.put(output, "accessToken", accessToken);
                    KVUtils.put(output, "refreshToken", refreshToken);
                    // expiresin is stored as given under "expireTimeMillis", with no conversion
                    // here.
                    output.putLong("expireTimeMillis", expiresin);
                    callbackResult(prefix, output, listener);
                } else if (isNeedRelogin(rcode)) {
                    doReloginByAuthenticate(input, loginInfo, listener);
                } else {
                    callbackError(prefix, rcode, null, listener);
                }
            }
        });
    }

    private void doGetAuthCode(final Bundle input, final LoginInfo loginInfo, final Bundle extra, final OnResultListener listener) {
        final String uid = loginInfo.getUid();
        final String sid = loginInfo.getRTKT();
        final String appId = KVUtils.get(input, "appId");
        agent.getAuthCode(uid, sid, appId, "", new LoginAgent.OnAuthCodeListener() {
            @Override
            public void onAuthCode(int rcode, String code) {
                String prefix = "[rcode:" + rcode + "]";
                LOG.i(TAG, prefix + " get auth code callback");
                if (rcode == 0) {
                    Bundle output = new Bundle();
                    if (extra != null) {
                        // Login-result extras go in first, so the "authCode" key written next
                        // takes precedence.
                        output.putAll(extra);
                    }
                    KVUtils.put(output, "authCode", code);
                    callbackResult(prefix, output, listener);
                } else if (isNeedRelogin(rcode)) {
                    doReloginByAuthenticate(input, loginInfo, listener);
                } else {
                    callbackError(prefix, rcode, null, listener);
                }
            }
        });
    }

    /**
     * Runs after the login activity reports success and reads the login it stored; if none is
     * found the caller gets error 5004.
     */
    private void handleLoginCallback(Bundle input, Bundle extra, OnResultListener listener) {
        String appId = KVUtils.get(input, "appId");
        LoginInfo loginInfo = persistence.getLoginInfo();
        if (loginInfo == null) {
            callbackError("", 5004, null, listener);
        } else if (TextUtils.equal(KVUtils.get(input, "responseType"), "tkt")) {
            doGetTicket(loginInfo, listener);
        } else if (!isUserAuthorizeRequired(appId)) {
            doGetTokenOrAuthCode(input, loginInfo, extra, listener);
        } else {
            doCheckForAuthorize(input, loginInfo, extra, listener);
        }
    }

    private boolean isNeedRelogin(int rcode) {
        // Example: 1163 returns true, 0 or 2034 return false.
        return (1163 == rcode);
    }

    private boolean isTemporaryAccount(String user) {
        // The prefix test is case sensitive: "CT12" is temporary, "ct12" and an empty or null name
        // are not.
        return !TextUtils.isEmpty(user) && user.startsWith("CT");
    }

    // App ids starting with "101" skip the authorization check
    private boolean isUserAuthorizeRequired(String appId) {
        // A null or empty appId also requires the check; for example "1012" skips it while "2101"
        // does not.
        if (TextUtils.isEmpty(appId) || !appId.startsWith("101")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the names of all declared methods, private ones included, with ";" in the order
     * getDeclaredMethods returns them, which Java does not fix; the string is only used in a log
     * line.
     */
    private String getMethods() {
        StringBuffer sb = new StringBuffer(128);
        boolean first = true;
        Method[] methods = this.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (first) {
                first = false;
            } else {
                sb.append(";");
            }
            sb.append(methods[i].getName());
        }
        return sb.toString();
    }

    private void callbackResult(String prefix, Bundle data, OnResultListener listener) {
        // A null listener means the result is silently dropped; anything thrown by the listener is
        // logged and kept out of the Binder or agent callback that called this.
        if (listener != null) {
            try {
                listener.onResult(data);
            } catch (Throwable e) {
                LOG.e(TAG, prefix + "[data:" + (data == null ? null : data.keySet()) + "] callback result failed(Throwable)", e);
            }
        }
    }

    private void callbackError(String prefix, int error, String message, OnResultListener listener) {
        if (listener != null) {
            try {
                // The message is null for errors raised in this class and carries text only when
                // an activity supplies one.
                listener.onError(new ErrInfo(error, message));
            } catch (Throwable e) {
                LOG.e(TAG, prefix + "[error:" + error + "][message:" + message + "] callback error failed(Throwable)", e);
            }
        }
    }

    /**
     * Like the other callbacks, a failing listener is only logged so the flow that reached here is
     * not broken.
     */
    private void callbackCancel(String prefix, OnResultListener listener) {
        if (listener != null) {
            try {
                listener.onCancel();
            } catch (Throwable e) {
                LOG.e(TAG, prefix + " callback cancel failed(Throwable)", e);
            }
        }
    }

    /**
     * Forwards all three activity outcomes to one listener; the anonymous subclasses above
     * override only onResult to start the next step, so error and cancel always end the flow.
     */
    private class BasicActivityResponse extends IActivityResponse.Stub {
        private OnResultListener listener = null;

        public BasicActivityResponse(OnResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(Bundle value) {
            callbackResult("", value, listener);
        }

        @Override
        public void onError(int error, String message) {
            callbackError("", error, message, listener);
        }

        @Override
        public void onCancel() {
            callbackCancel("", listener);
        }
    }

}
