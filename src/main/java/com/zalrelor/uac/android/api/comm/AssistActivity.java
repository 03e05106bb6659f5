/*
 * Builds the user-centre screen from the stored login info and then refreshes it without blocking.
 * The cached head image is shown at once. LoginAgent.getUserInfo then fetches the nickname and
 * head-image URL, getLogo downloads the image, and showHead writes it over the cached file before
 * displaying it. LoginAgent callbacks may arrive on worker threads, so each view update made from
 * them goes through runOnUiThread. Logout is handed to AuthenticateActivity, whose
 * ActivityResponse callback sends the broadcast and closes this screen through finishView.
 */
package com.zalrelor.uac.android.api.comm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.callback.IActivityResponse;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SDKUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.io.FileOutputStream;

/**
 * The user centre: the signed-in account with its nickname and head image (fetched from the server,
 * the image kept at SDKUtils.getAvatarPath), and logout. Logging out asks for the password
 * (AuthenticateActivity) and then broadcasts "com.zalrelor.uac.LOGOUT". With requestCode 117 it
 * shows how to get a forgotten password back instead.
 */
public class AssistActivity extends HandlerActivity<AssistActivity> {

    private static final String TAG = "AssistActivity";

    private ImageView ivHead = null;
    private TextView tvNickname = null;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an Activity,
     * such as the application context.
     */
    public static Intent getIntent(Context context) {
        Intent i = new Intent(context, AssistActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read once and passed to each layout lookup, so CustomResourceMgmt can
        // pick a NAME_land variant.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        CustomResourceMgmt crMgmt = CustomResourceMgmt.getInstance(getApplicationContext());
        // This branch returns right after inflating, so none of the account views, listeners or
        // server calls below are set up for that layout.
        if (getIntent().getIntExtra("requestCode", 0) == 117) {
            setContentView(crMgmt.getLayout("uac_findpwd", landscape));
            return;
        }
        LoginInfo loginInfo = getPersistence().getLoginInfo();
        // Without stored login info there is no account to show. The screen closes with
        // RESULT_CANCELED and error 1107, which finishView reports through onError.
        if (loginInfo == null) {
            finishView(RESULT_CANCELED, 1107, null);
            return;
        }
        View view = crMgmt.getLayout("uac_assist", landscape);
        setContentView(view);
        ivHead = (ImageView) view.findViewById(R.id.uac_assist_head);
        tvNickname = (TextView) view.findViewById(R.id.uac_assist_nickname);
        ((TextView) view.findViewById(R.id.uac_assist_account)).setText(loginInfo.getUser());
        // The file is keyed by uid, so the image shown is whatever an earlier showHead saved for
        // this account. If the file is absent or cannot be decoded, the layout's own image stays.
        String avatarPath = SDKUtils.getAvatarPath(this, loginInfo.getUid());
        if (BitmapFactory.decodeFile(avatarPath) != null) {
            ivHead.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
        }
        view.findViewById(R.id.uac_assist_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
            }
        });
        // The fetch starts after the logout listener is set, so logout works while the fetch is
        // pending or if it fails.
        loadUserInfo(loginInfo.getUid(), avatarPath);
    }

    private void loadUserInfo(String uid, final String avatarPath) {
        getLoginAgent().getUserInfo(uid, new LoginAgent.OnUserInfoListener() {
            @Override
            public void onUserInfo(int rcode, String uid, final Bundle userInfo) {
                // A failed lookup is only logged; the nickname keeps its layout text and the
                // cached image stays.
                if (rcode != 0 || userInfo == null) {
                    LOG.e(TAG, "[rcode:" + rcode + "][uid:" + uid + "] get user info failed");
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvNickname.setText(userInfo.getString("nickname"));
                    }
                });
                // The download starts only when the reply carries a URL. onLogo checks rcode and
                // content again, so a failed download leaves the cached image untouched.
                String url = userInfo.getString("headIconUrl");
                if (url != null) {
                    getLoginAgent().getLogo(url, new LoginAgent.OnLogoListener() {
                        @Override
                        public void onLogo(int rcode, byte[] content) {
                            if (rcode == 0 && content != null) {
                                showHead(content, avatarPath);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves the bytes over the cached avatar file first, so the next onCreate can show them
     * immediately. A failed write is only logged, and the image is still displayed from memory.
     */
    private void showHead(final byte[] content, String avatarPath) {
        try {
            FileOutputStream out = new FileOutputStream(avatarPath);
            try {
                out.write(content);
            } finally {
                // Closing in finally releases the file even when write throws.
                out.close();
            }
        } catch (Exception e) {
            LOG.e(TAG, "[path:" + avatarPath + "] save head image failed(Exception)", e);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Decodes from the in-memory bytes rather than the file, so the display does not
                // depend on the write succeeding.
                ivHead.setImageBitmap(BitmapFactory.decodeByteArray(content, 0, content.length));
            }
        });
    }

    /**
     * Only starts AuthenticateActivity. The callback runs when that screen reports success: it
     * broadcasts the logout action and finishes this screen with RESULT_OK.
     */
    private void doLogout() {
        Intent i = new Intent(this, AuthenticateActivity.class);
        i.setAction("com.zalrelor.uac.LOGOUT");
        i.putExtra("appId", getInputString("appId"));
        // onError and onCancel do nothing, so a failed or cancelled password check leaves this
        // screen open.
        i.putExtra("activityResponse", new ActivityResponse(new IActivityResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                sendBroadcast(new Intent("com.zalrelor.uac.LOGOUT"));
                finishView(RESULT_OK, 0, null);
            }

            @Override
            public void onError(int error, String message) {
            }

            @Override
            public void onCancel() {
            }
        }));
        startActivity(i);
    }
}
