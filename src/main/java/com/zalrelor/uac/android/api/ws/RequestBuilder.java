/*
 * Each build method turns a command name and a flat key/value list into a form-encoded body. build
 * adds DeviceID and DeviceModel first and skips null values, so setDeviceId and setDeviceModel
 * must be called before building if those fields are to be sent. The returned Requester holds the
 * body; execute posts it through HTTPTransporter and parses the reply into rcode and the Body
 * fields, which isOK, getRcode and getString read afterwards. Reading before execute gives rcode
 * -1 and no fields.
 */
package com.zalrelor.uac.android.api.ws;

import android.os.Bundle;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws.HTTPTransporter;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the account server's requests: a form POST naming the command ("Cmd") and its fields. The
 * reply is XML, <Response><RtnCode/><RtnMsg/><Body>fields</Body></Response>; RtnCode 0 is success.
 */
public class RequestBuilder {

    private static final String TAG = "RequestBuilder";

    private static final String URL = "https://usermgr.example/UserManage/usermgrnew/";

    /**
     * Null until set; a null value is left out of every body built afterwards.
     */
    private String deviceId = null;
    private String deviceModel = null;

    public static RequestBuilder createInstance() {
        return new RequestBuilder();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * The password value is sent as passed in; no hashing happens in this class.
     */
    public Requester buildLoginRequest(String user, String pwdMD5, String appId) {
        return build("Login", "UserName", user, "Password", pwdMD5, "AppID", appId);
    }

    public Requester buildLoginThirdRequest(String appId, String user, String password) {
        return build("LoginThird", "AppID", appId, "UserName", user, "Password", password);
    }

    public Requester buildBindThirdRequest(String appId, String uid, String thirdId) {
        return build("BindThird", "AppID", appId, "UserID", uid, "OwnId", thirdId);
    }

    public Requester buildCheckUserBindedRequest(String account) {
        return build("CheckUserBinded", "UserName", account);
    }

    public Requester buildLogoutRequest(String uid, String sid) {
        return build("Logout", "UserID", uid, "Session", sid);
    }

    public Requester buildGetAppInfoRequest(String appId) {
        return build("GetAppInfo", "AppID", appId);
    }

    public Requester buildGetUserInfoRequest(String uid) {
        return build("GetUserInfo", "UserID", uid);
    }

    public Requester buildChangePasswordRequest(String uid, String sid, String oldPwdMD5, String newPwdMD5) {
        return build("ChangePassword", "UserID", uid, "Session", sid, "OldPassword", oldPwdMD5, "Password", newPwdMD5);
    }

    public Requester buildChangeUserInfoRequest(String uid, String sid, String value, int modifyType) {
        // ModifyType is sent as decimal text, so 3 becomes "3".
        return build("ChangeUserInfo", "UserID", uid, "Session", sid, "Value", value, "ModifyType", String.valueOf(modifyType));
    }

    public Requester buildCheckAuthRequest(String uid, String appId, String scope) {
        return build("CheckAuth", "UserID", uid, "AppID", appId, "Scope", scope);
    }

    public Requester buildRequestTokenRequest(String uid, String sid, String appId, String appKey, String scope) {
        return build("RequestToken", "UserID", uid, "Session", sid, "AppID", appId, "AppKey", appKey, "Scope", scope);
    }

    public Requester buildAccessTokenRequest(String uid, String sid, String appId, String appKey, String scope, String authCode) {
        return build("AccessToken", "UserID", uid, "Session", sid, "AppID", appId, "AppKey", appKey, "Scope", scope, "Authcode", authCode);
    }

    public Requester buildRequestTokenDirectlyRequest(String uid, String sid, String appId, String appKey, String scope) {
        return build("RequestTokenDirectly", "UserID", uid, "Session", sid, "AppID", appId, "AppKey", appKey, "Scope", scope);
    }

    public Requester buildRequestAuthCodeRequest(String user) {
        return build("RequestAuthCode", "UserName", user);
    }

    public Requester buildFindPwdAuthCodeRequest(String user) {
        return build("FindPwdAuthCode", "UserName", user);
    }

    public Requester buildValidateAuthCodeRequest(String user, String authCode) {
        return build("ValidateAuthCode", "UserName", user, "Authcode", authCode);
    }

    public Requester buildRegisterRequest(String appId, String user, String pwdMD5) {
        return build("Register", "AppID", appId, "UserName", user, "Password", pwdMD5);
    }

    public Requester buildLightRegisterRequest(String appId) {
        return build("LightRegister", "AppID", appId);
    }

    public Requester buildBindPhoneNoRequestAuthCodeRequest(String appId, String uid, String sid, String phoneNo) {
        return build("BindPhoneNoRequestAuthCode", "AppID", appId, "UserID", uid, "Session", sid, "PhoneNo", phoneNo);
    }

    public Requester buildBindPhoneNoValidateAuthCodeRequest(String appId, String uid, String sid, String phoneNo, String authCode) {
        return build("BindPhoneNoValidateAuthCode", "AppID", appId, "UserID", uid, "Session", sid, "PhoneNo", phoneNo, "Authcode", authCode);
    }

    public Requester buildBindPhoneNoRequest(String appId, String uid, String tempUser, String phoneNo, String pwdMD5) {
        return build("BindPhoneNo", "AppID", appId, "UserID", uid, "UserName", tempUser, "PhoneNo", phoneNo, "Password", pwdMD5);
    }

    public Requester buildBindEmailRequest(String appId, String uid, String email, boolean rebind, String pwdMD5) {
        // The boolean is sent as "1" or "0".
        return build("BindEmail", "AppID", appId, "UserID", uid, "Email", email, "Rebind", rebind ? "1" : "0", "Password", pwdMD5);
    }

    public Requester buildResetPwdRequest(String user, String pwdMD5, String authCode) {
        return build("ResetPwd", "UserName", user, "Password", pwdMD5, "Authcode", authCode);
    }

    public Requester buildModifyPhotoRequest(String uid, String sid, String photoId) {
        return build("ModifyPhoto", "UserID", uid, "Session", sid, "PhotoID", photoId);
    }

    /**
     * Example: with only deviceId "d" set, build("GetUserInfo", "UserID", "u 1") gives
     * Cmd=GetUserInfo&DeviceID=d&UserID=u+1. The command name itself is not encoded.
     */
    private Requester build(String cmd, String... fields) {
        StringBuilder body = new StringBuilder("Cmd=").append(cmd);
        append(body, "DeviceID", deviceId);
        append(body, "DeviceModel", deviceModel);
        // Walks the pairs; the i + 1 bound drops a trailing key that has no value.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            append(body, fields[i], fields[i + 1]);
        }
        return new Requester(body.toString());
    }

    private void append(StringBuilder body, String key, String value) {
        // A null value drops the whole pair, so an absent optional field is omitted; an empty
        // string is still sent as key=.
        if (value != null) {
            try {
                body.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                // After a failure the pair is left out of the body and the request is still built.
                LOG.e(TAG, "[key:" + key + "] encode failed(Exception)", e);
            }
        }
    }

    public static class Requester {

        private String body = null;
        /**
         * -1 until execute runs; afterwards it holds the transport code, the parsed RtnCode, or
         * 3002.
         */
        private int rcode = -1;
        private String response = null;
        /**
         * Starts empty, so getString before execute, or after a transport error, returns null.
         */
        private Bundle fields = new Bundle();

        private Requester(String body) {
            this.body = body;
        }

        /**
         * Posts to the fixed account-server address.
         */
        public void execute() {
            execute(URL);
        }

        // Blocking: sends the request and keeps the reply's code and Body fields
        public void execute(String url) {
            Map<String, String> headers = new HashMap<String, String>();
            // Matches the key=value&... encoding that build produced.
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            try {
                HTTPTransporter.createTransporter().upload(url, body.getBytes("UTF-8"), headers,
                        new HTTPTransporter.OnRequestListener() {
                            @Override
                            public void onRequest(int code, String reply) {
                                // The raw reply is kept whatever the code, for getResponse.
                                response = reply;
                                // A non-zero transport code becomes rcode as it is, and the reply
                                // is not parsed.
                                if (code != 0) {
                                    rcode = code;
                                } else {
                                    SimpleXmlParser parser = new SimpleXmlParser(reply);
                                    String rtncode = parser.getString("RtnCode");
                                    // A reply without RtnCode counts as 3002. The value is trimmed
                                    // before parsing, so " 0 " gives 0.
                                    rcode = rtncode == null ? 3002 : Integer.parseInt(rtncode.trim());
                                    fields = parser.getBundle("Body");
                                }
                            }
                        });
            } catch (Exception e) {
                LOG.e(TAG, "[url:" + url + "] execute failed(Exception)", e);
                // Anything thrown inside the try also ends as rcode 3002.
                rcode = 3002;
            }
        }

        /**
         * Also false before execute, since rcode starts at -1.
         */
        public boolean isOK() {
            return rcode == 0;
        }

        public int getRcode() {
            return rcode;
        }

        public String getString(String key) {
            return fields.getString(key);
        }

        public String getResponse() {
            return response;
        }
    }
}
