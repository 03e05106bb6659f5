/*
 * Wraps the base web-service calls for login, logout and password change, running local storage
 * updates only when the server returns 0 and then passing the final code to the caller's listener.
 * The storage object is fixed when createApi builds the instance. A failed local save after a
 * server success is reported to the caller as 5004.
 */
package com.zalrelor.uac.android.common.ws2;

import android.content.Context;
import android.os.Handler;

import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.Persistence;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.LOG;

public class WsApi extends BasicWsApi {
  private static final String TAG = "WsApi";

  private Persistence persistence = null;

  /**
   * Private, so instances come only from createApi, which guarantees persistence is never null.
   */
  private WsApi(Context context, Handler handler, Persistence persistence) {
    super(context, handler);

    this.persistence = persistence;
  }

  public static WsApi createApi(Context context, Handler handler, Persistence persistence) {
    Persistence persistence2 = persistence;
    // Without a supplied store, the settings-backed one for this context is used.
    if (persistence == null) {
      persistence2 = SettingsPersistence.get(context);
    }

    return new WsApi(context, handler, persistence2);
  }

  @Override
  public boolean login(final String account, final String password, String appId,
      final OnLoginListener listener) {
    // The base call's return value is discarded, so this method returns true whatever the outcome.
    // The real result comes through the listener.
    super.login(account, password, appId, new OnLoginListener() {

      @Override
      public void onDone(int rcode, String uid, String sid) {
        if (rcode == 0) {
          boolean ok = persistence.putLoginInfo(new LoginInfo(account, password, uid, sid));
          // The server accepted the login, but the caller still gets 5004 if the account,
          // password, uid and sid could not be stored.
          rcode = ok ? 0 : 5004;
          if (rcode != 0) {
            LOG.e(TAG, "[account:" + account + "][uid:" + uid + "] set login info failed");
          }
        }

        if (listener != null) {
          listener.onDone(rcode, uid, sid);
        }
      }
    });

    return true;
  }

  @Override
  public boolean logout(final String uid, String sid, String password, String appId,
      final OnCommonListener listener) {
    super.logout(uid, sid, password, appId, new OnCommonListener() {

      @Override
      public void onDone(int rcode) {
        if (rcode == 0) {
          // The results of clearing storage are not checked, so the listener always gets the
          // server's rcode.
          persistence.clearLoginInfo();

          persistence.removeUserInfo(uid);
        }

        if (listener != null) {
          listener.onDone(rcode);
        }
      }
    });

    return true;
  }

  public boolean changePassword(final String account, String uid, String sid, String oldPassword,
      final String newPassword, String appId, final OnCommonListener listener) {
    // account is not sent to the server; it is only the key for updating the stored password.
    super.changePassword(uid, sid, oldPassword, newPassword, appId, new OnCommonListener() {

      @Override
      public void onDone(int rcode) {
        int retcode = rcode;
        // only store the new password once the server accepted the change
        if (rcode == 0) {
          boolean ok = persistence.updatePwd(account, newPassword);
          // As with login, a failed local save turns a server success into 5004.
          retcode = ok ? 0 : 5004;
          if (retcode != 0) {
            LOG.e(TAG, "[account:" + account + "] save pwd failed");
          }
        }

        if (listener != null) {
          listener.onDone(retcode);
        }
      }
    });

    return true;
  }
}
