/*
 * Shows a confirmation dialog that asks the stored user for a password before either logging out
 * or logging in again, choosing which by the intent action. onCreate loads the saved LoginInfo,
 * then initialize builds the dialog from a custom layout and shows it. The positive button checks
 * the input and dispatches to doLogout or doLogin, which call the LoginAgent asynchronously. Each
 * callback either dismisses the dialog and finishes with RESULT_OK, or leaves it open and writes
 * the error text; cancel finishes with RESULT_CANCELED. Temporary accounts get a disabled password
 * field and send a fixed value.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.lang.reflect.Field;

// life-cycle      : [log out | login]
@SuppressWarnings("rawtypes")
public class AuthenticateActivity extends HandlerActivity<AuthenticateActivity> {

    private final static String TAG = "AuthenticateActivity";
    /**
     * Static, so it is shared by every instance; each onCreate replaces it and onDestroy sets it
     * back to null.
     */
    private static THandler handler = null;

    private LoginInfo loginInfo = null;

    private View logoutView = null;
    private RelativeLayout uac_logout_layout = null;
    CustomResourceMgmt crMgmt=null;

    private TextView tvFindpwd = null;

    private TextView tvUser = null;
    private EditText etPassword = null;
    private TextView tvError = null;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.d(TAG, "on create ...");

        mContext = this; 
        // The handler is registered before initialize, so it is already in place when the dialog
        // appears.
        handler = new THandler(this);
        setHandler(handler); // for handler-callback

        // Must run before initialize, which reads loginInfo.getUser() for the prompt text and for
        // the temporary-account check.
        loginInfo = getPersistence().getLoginInfo();

        initialize();

        String intent = getIntent().getAction();
        String appId = getInputString("appId");
        LOG.i(TAG, "[action:" + intent + "][appId:" + appId + "] on create done ...");
    }

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    /**
     * Uses reflection to replace the mHandler field inside the dialog's mAlert object with a
     * ButtonHandler for this dialog, so button messages go through it instead of the platform's
     * handler. If a field is missing or inaccessible, the exception is printed and the dialog is
     * still shown with its default handler.
     */
    private void popUpDialog(AlertDialog alertDialog) {
        try {
            Field field = alertDialog.getClass().getDeclaredField("mAlert");
            field.setAccessible(true);
            Object obj = field.get(alertDialog);
            field = obj.getClass().getDeclaredField("mHandler");
            field.setAccessible(true);
            field.set(obj, new ButtonHandler(alertDialog));
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        alertDialog.show();
    }

    public void initialize() {
	    	// The boolean asks the resource manager for the landscape variant when the current
	    	// configuration is landscape.
	    	logoutView = CustomResourceMgmt.getInstance(getApplicationContext()).getLayout("uac_other_logout",getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			uac_logout_layout = (RelativeLayout)logoutView.findViewById(R.id.uac_otherlogout_rl);
			tvFindpwd = (TextView) logoutView.findViewById(R.id.uac_logout_findpwd);
			tvUser = (TextView) logoutView.findViewById(R.id.uac_logout_user);
			etPassword = (EditText) logoutView.findViewById(R.id.uac_lougout_password);
			tvError = (TextView) logoutView.findViewById(R.id.uac_logout_errinfo);
			crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
			uac_logout_layout.setBackground(crMgmt.getDrawable("uac_input",true));
		 

			tvFindpwd.setText(L10NString.getInstance().getString("umgr_whether_forget_password_ornot"));
			tvUser.setText(L10NString.getInstance().getString("uac_logout_prompty_body",loginInfo.getUser()));
			
			tvFindpwd.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View paramView) {
				startFindPwdActivity();
			    }
			});
	
			// Both branches set the same title and view. They differ only in the hint, whether the
			// field is editable, whether the find-password link is visible, and which click
			// handler the positive button calls.
			AlertDialog.Builder adb = SDKUtils.buildAlertDialog(this);
	
			if (isTemporaryAccount(loginInfo.getUser())) {
			    etPassword.setHint(L10NString.getInstance().getString("umgr_please_input_password_temp"));
			    etPassword.setEnabled(false);
			    tvFindpwd.setVisibility(View.INVISIBLE);
			    adb.setTitle(L10NString.getInstance().getString("uac_logout_title")).setView(logoutView);
			    adb.setPositiveButton(L10NString.getInstance().
				getString("uac_yes"), new DialogInterface.OnClickListener() {
		
			    @Override
				public void onClick(DialogInterface dialog, int which) {
					handleClickTempCallback(dialog);
				}
			    });
			} else {
				etPassword.setHint(L10NString.getInstance().getString("umgr_please_input_password"));
				etPassword.setEnabled(true);
				tvFindpwd.setVisibility(View.VISIBLE);
				adb.setTitle(L10NString.getInstance().getString("uac_logout_title")).setView(logoutView);
				adb.setPositiveButton(L10NString.getInstance().
				    getString("uac_yes"), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
						handleClickCallback(dialog);
				    }
				});
			}
	
			// Cancel dismisses explicitly and ends the activity with RESULT_CANCELED, without
			// contacting the server.
			adb.setNegativeButton(L10NString.getInstance().
				getString("uac_cancal"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				    dialog.dismiss();
				    finishView(Activity.RESULT_CANCELED);
				}
			    }
			);
	
			popUpDialog(adb.create());
    }

   private void handleClickTempCallback(DialogInterface di) {
	// temporary accounts have no password input; a fixed value is sent instead
	String password = "123";
	if (TextUtils.isEmpty(password)) {
	    tvError.setText(PromptResource.getResId(5002));
	    return;
	}

	// The intent action decides the operation. Any action other than the two below shows the
	// generic message for id -1 and leaves the dialog open.
	String action = getIntent().getAction();

	if (TextUtils.equal(action, "com.zalrelor.uac.LOGOUT")) {
	    doLogout(di, loginInfo, password);
	} else if (TextUtils.equal(action, "com.zalrelor.uac.LOGIN")) {
	    doLogin(di, loginInfo, password);
	} else {
	    tvError.setText(PromptResource.getResId(-1));
	}
	
   }
		
   /**
    * Reads the typed password. An empty one shows the prompt for 5002 and returns without a
    * network call, so the dialog stays up.
    */
   private void handleClickCallback(DialogInterface di) {

	String password = etPassword.getText().toString();
	if (TextUtils.isEmpty(password)) {
	    tvError.setText(PromptResource.getResId(5002));
	    return;
	}

	String action = getIntent().getAction();

	if (TextUtils.equal(action, "com.zalrelor.uac.LOGOUT")) {
	    doLogout(di, loginInfo, password);
	} else if (TextUtils.equal(action, "com.zalrelor.uac.LOGIN")) {
	    doLogin(di, loginInfo, password);
	} else {
	    tvError.setText(PromptResource.getResId(-1));
	}

   }

    /**
     * Shows progress while the agent logs out with the stored uid and RTKT plus the password; the
     * listener hides progress before it decides the outcome.
     */
    private void doLogout(final DialogInterface di, final LoginInfo loginInfo, final String password) {

        showProgress(true);
        getLoginAgent().logout(loginInfo.getUid(), loginInfo.getRTKT(), password,
            new LoginAgent.OnLogoutListener() {

                @Override
                public void onLogout(int rcode, String uid) {
                    showProgress(false);

                    LOG.i(TAG, "[rcode:" + rcode + "] logout callback");

                    // On failure the dialog stays open so the user can retry, and the message
                    // appears both as a toast and in the error line.
                    if (canLogout(rcode)) {
                        di.dismiss();

                        finishView(Activity.RESULT_OK, 0, null);
                    } else {
                    	ToastHelper.getInstance().shortToast(mContext,PromptResource.getResId(rcode));
                        tvError.setText(PromptResource.getResId(rcode));
                    }
                }
            });

    }

    /**
     * Treats zero and six other listed result codes as a completed logout. For example, rcode 1104
     * returns true, so the view finishes with RESULT_OK, while any unlisted code returns false.
     */
    private boolean canLogout(int rcode) {
        return 0 == rcode
                || 1107 == rcode
                || 1102 == rcode 
                || 1104 == rcode
                || 1147 == rcode
                || 1155 == rcode
                || 1163 == rcode;
    }

    /**
     * Logs in again as the stored user name, using the given password and the appId from the
     * input. Only rcode 0 counts as success; any other code shows its message in the error line,
     * with no toast.
     */
    private void doLogin(final DialogInterface di, final LoginInfo loginInfo, final String password) {

        final String appId = getInputString("appId");

        showProgress(true);

        getLoginAgent().login(loginInfo.getUser(), password, appId, new LoginAgent.OnLoginListener() {
            @Override
            public void onLogin(int rcode, String uid, String sid) {
                showProgress(false);
                LOG.i(TAG, "[rcode:" + rcode + "][uid:" + uid + "] login callback");

                if (rcode == 0) {
                    di.dismiss();

                    finishView(Activity.RESULT_OK, 0, null);
                } else {
                    tvError.setText(PromptResource.getResId(rcode));
                }
            }
        });
    }

    /**
     * Passes the appId read straight from the intent extras, along with a requestCode extra of
     * 117. startActivity returns no result here, and a failure to start is only logged.
     */
    private void startFindPwdActivity() {
        String appId = getIntent().getStringExtra("appId");

        try {
            Intent intent = new Intent(this, AssistActivity.class);
            intent.putExtra("requestCode", 117);
            intent.putExtra("appId", appId);

            startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, "[appId:" + appId + "] start findpwd activity failed(Exception)", e);
        }

    }

}
