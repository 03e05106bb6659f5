/*
 * Each public call creates an OAuth2Future and hands LocalClient a method name plus a Bundle that
 * carries the appId. A Result callback then turns the reply Bundle into the future's value. On an
 * error or a cancel, the future ends with a fallback value: -1 for showUserInfo and null for the
 * other LocalClient calls. login writes the Token that getToken exposes and logout clears it. A
 * null context argument falls back to the one given at construction. logout does not use
 * LocalClient; it starts AuthenticateActivity itself and receives the outcome through an
 * ActivityResponse passed in the Intent.
 */
package com.zalrelor.uac.android.api.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.Configuration;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.comm.AuthenticateActivity;
import com.zalrelor.uac.android.api.comm.LocalClient;
import com.zalrelor.uac.android.api.comm.OnResultListener;
import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;

/**
 * The app's side of sign-in: each call asks LocalClient (which opens the login, authorisation and
 * user centre screens when needed) and completes an OAuth2Future. A sign-in fills the Token.
 */
public class CoolOAuth2 implements OAuth2 {

    private static final String TAG = "CoolOAuth2";

    /**
     * Used whenever a call passes a null context.
     */
    private Context context;
    private String appId;
    private Configuration configuration;
    /**
     * One Token per instance, shared with every holder of getToken.
     */
    private Token token = new Token();

    public CoolOAuth2(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        // The key is only stored in the Configuration; the calls below send only the appId.
        this.configuration = new Configuration(appId, appKey);
    }

    public Token getToken() {
        return token;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public boolean isSSOEnabled() {
        return false;
    }

    public OAuth2Future<Session> getDefaultSession(Context context, Handler handler, OnAuthListener l) {
        final OAuth2Future<Session> future = new OAuth2Future<Session>(handler, l);
        invoke(context, "getDefaultSession", future, null, new Result() {
            @Override
            public void onResult(Bundle value) {
                // Bundle.getString gives null for a missing key, so an incomplete reply yields a
                // Session with null fields rather than an error.
                future.done(new Session(value.getString("uid"), value.getString("sid")));
            }
        });
        return future;
    }

    public OAuth2Future<Account> getDefaultAccount(final Context context, Handler handler, OnAuthListener l) {
        final OAuth2Future<Account> future = new OAuth2Future<Account>(handler, l);
        invoke(context, "getDefaultAccount", future, null, new Result() {
            @Override
            public void onResult(Bundle value) {
                // The avatar path is worked out locally from the reply's openId, not read from the
                // reply.
                String path = SDKUtils.getAvatarPath(context(context), value.getString("openId"));
                future.done(new Account(value.getString("username"), path));
            }
        });
        return future;
    }

    public OAuth2Future<Bundle> login(Context context, String account, Handler handler, OnAuthListener l) {
        final OAuth2Future<Bundle> future = new OAuth2Future<Bundle>(handler, l);
        invoke(context, "getTokenImplicit", future, null, new Result() {
            @Override
            public void onResult(Bundle value) {
                // The shared Token is filled before done, so a caller woken by getResult already
                // sees the new openId and access token.
                token.setOpenId(value.getString("openId"));
                token.setAccessToken(value.getString("accessToken"));
                future.done(value);
            }
        });
        return future;
    }

    public OAuth2Future<String> getAuthCode(Context context, String scope, Handler handler, OnAuthListener l) {
        final OAuth2Future<String> future = new OAuth2Future<String>(handler, l);
        Bundle input = new Bundle();
        // The scope goes into the same Bundle to which invoke then adds the appId.
        KVUtils.put(input, "scope", scope);
        invoke(context, "getAuthCode", future, null, new Result() {
            @Override
            public void onResult(Bundle value) {
                future.done(value.getString("authCode"));
            }
        }, input);
        return future;
    }

    // Results: 0 done, -1 cancelled, else the error code
    public OAuth2Future<Integer> showUserInfo(Context context, Handler handler, OnAuthListener l) {
        final OAuth2Future<Integer> future = new OAuth2Future<Integer>(handler, l);
        // With -1 as the failed value, getResult returns -1 both when LocalClient reports an error
        // and when it reports a cancel.
        invoke(context, "showUserInfo", future, -1, new Result() {
            @Override
            public void onResult(Bundle value) {
                future.done(0);
            }
        });
        return future;
    }

    /**
     * With an account signed in, asks for its password (AuthenticateActivity) and signs it out; then
     * the token is cleared and "com.zalrelor.uac.LOGOUT" is broadcast. Without one it is done at once.
     */
    public OAuth2Future<Integer> logout(Context context, Handler handler, OnAuthListener l) {
        final OAuth2Future<Integer> future = new OAuth2Future<Integer>(handler, l);
        final Context ctx = context(context);
        // Without saved login info there is nothing to sign out. Only the access token is dropped,
        // openId is left as it is, and the future ends with 0 at once.
        if (SettingsPersistence.get(ctx).getLoginInfo() == null) {
            token.setAccessToken(null);
            future.done(0);
            return future;
        }
        Intent i = new Intent(ctx, AuthenticateActivity.class);
        i.setAction("com.zalrelor.uac.LOGOUT");
        KVUtils.put(i, "appId", appId);
        // The callback object travels in the Intent as an ActivityResponse extra, which lets the
        // started activity report back to this future.
        i.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                token.setOpenId(null);
                token.setAccessToken(null);
                // The broadcast goes out after both token fields are cleared, so receivers that
                // read the token see the signed-out state.
                ctx.sendBroadcast(new Intent("com.zalrelor.uac.LOGOUT"));
                future.done(0);
            }

            @Override
            public void onError(int error, String message) {
                // The error code also becomes the future's value, so getResult returns that code.
                future.error(new ErrInfo(error, message), error);
            }

            @Override
            public void onCancel() {
                future.cancel(-1);
            }
        }));
        // Required because ctx may be a non-Activity context, such as the application context
        // given at construction.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
        return future;
    }

    private Context context(Context context) {
        return context == null ? this.context : context;
    }

    // Runs one LocalClient method; an error or cancel ends the future with the value given as failed
    private <V> void invoke(Context context, String method, OAuth2Future<V> future, V failed, Result result) {
        invoke(context, method, future, failed, result, new Bundle());
    }

    // As above, sending the given input along with the appId
    private <V> void invoke(Context context, String method, final OAuth2Future<V> future, final V failed,
            final Result result, Bundle input) {
        // Every LocalClient call carries the appId, whatever else the input holds.
        KVUtils.put(input, "appId", appId);
        try {
            new LocalClient(context(context)).invoke(method, input, new OnResultListener() {
                @Override
                public void onResult(Bundle value) {
                    result.onResult(value);
                }

                @Override
                public void onError(ErrInfo error) {
                    future.error(error, failed);
                }

                @Override
                public void onCancel() {
                    future.cancel(failed);
                }
            });
        } catch (Exception e) {
            // If LocalClient cannot be created or invoked, the future is ended as an error with
            // code -1. Otherwise its latch would never open and getResult would block forever.
            LOG.e(TAG, "[method:" + method + "] invoke failed(Exception)", e);
            future.error(new ErrInfo(-1, e.getMessage()), failed);
        }
    }

    /**
     * Each call's way of turning a reply Bundle into the future's value; an implementation must
     * call done itself, or the future stays open.
     */
    private interface Result {
        void onResult(Bundle value);
    }
}
