/*
 * Builds each request URL from the fixed host, a path, the token's openId and access token, and
 * every input entry. It sends the URL through HTTPTransporter as a POST with an empty body or as a
 * GET, then passes the outcome to a listener. request runs an Agent in place and returns its code.
 * requestAsync hands the same call to Executor and returns 0 at once, so its outcome reaches only
 * the listener. Each Agent keeps the reply and code fields it inherits from HTTPAgent, and execute
 * calls reset before each transport.
 */
package com.zalrelor.uac.android.api;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws.HTTPAgent;
import com.zalrelor.uac.android.common.ws.HTTPTransporter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Calls the open API ("/UserManage/get_user_info" ...) with the app's token: the token and the input
 * go as query parameters, the JSON reply ("rtncode" 0 is success) comes back as a Bundle of strings.
 */
public class CoolRequest implements Request {

    private static final String TAG = "CoolRequest";

    private static final String HOST = "https://openapi.example";

    /**
     * The token is read each time an Agent is built, so later token changes affect later requests.
     * It must not be null by then, because the Agent constructor calls its getters.
     */
    private Token token = null;

    public CoolRequest(Context context, Token token) {
        this.token = token;
    }

    // Blocking; returns the reply's code after calling the listener
    public int request(String method, String url, Bundle input, OnResponseListener l) {
        Agent agent = new Agent(method, url, input);
        agent.execute();
        LOG.i(TAG, "[method:" + method + "][url:" + url + "][rcode:" + agent.getRcode() + "] request done");
        if (l != null) {
            // On success the listener gets the Agent's bundle. Otherwise it gets an ErrInfo built
            // from the Agent's rcode and rmsg.
            if (agent.ok()) {
                l.onResponse(agent.getBundle());
            } else {
                l.onError(new ErrInfo(agent.getRcode(), agent.getRmsg()));
            }
        }
        // The code is returned whether or not a listener was given.
        return agent.getRcode();
    }

    public int requestAsync(final String method, final String url, final Bundle input, final OnResponseListener l) {
        Executor.execute(new Runnable() {
            @Override
            public void run() {
                request(method, url, input, l);
            }
        });
        // 0 only means the call was queued, not that it succeeded.
        return 0;
    }

    private class Agent extends HTTPAgent {

        private String method;
        private String url;

        Agent(String method, String path, Bundle input) {
            this.method = method;
            // Token values are URL-encoded, and null becomes an empty value, so a missing openId
            // gives "?openId=&access_token=...".
            StringBuilder sb = new StringBuilder(HOST).append(path).append("?openId=").append(encode(token.getOpenId()))
                    .append("&access_token=").append(encode(token.getAccessToken()));
            if (input != null) {
                for (String key : input.keySet()) {
                    // Keys are appended as they are, while values pass through String.valueOf
                    // before encoding. A null value is therefore sent as the text "null".
                    sb.append('&').append(key).append('=').append(encode(String.valueOf(input.get(key))));
                }
            }
            this.url = sb.toString();
        }

        @Override
        public void execute() {
            reset();
            HTTPTransporter transporter = HTTPTransporter.createTransporter();
            if ("POST".equalsIgnoreCase(method)) {
                // The body is empty because every parameter already travels in the query string.
                transporter.upload(url, new byte[0], null, new HTTPTransporter.OnRequestListener() {
                    @Override
                    public void onRequest(int rcode, String response) {
                        done(rcode, response);
                    }
                });
            } else {
                transporter.download(url, new HTTPTransporter.OnDownloadListener() {
                    @Override
                    public void onDownload(int rcode, byte[] content) {
                        // Reply bytes are decoded as UTF-8; null content stays null.
                        done(rcode, content == null ? null : new String(content, StandardCharsets.UTF_8));
                    }
                }, null);
            }
        }

        private void done(int code, String reply) {
            response = reply;
            // A non-zero transport code is stored as rcode and the reply is not parsed. Only code
            // 0 lets parse read the reply.
            if (code != 0) {
                rcode = code;
            } else {
                parse(reply);
            }
        }
    }

    private static String encode(String value) {
        try {
            // Any encoding failure yields an empty value instead of an exception.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
