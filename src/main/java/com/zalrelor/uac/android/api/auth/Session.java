/*
 * Holds a user id and a session id given to the constructor; the class offers only getters.
 */
package com.zalrelor.uac.android.api.auth;

public class Session {

    private String uid;
    private String sid;

    public Session(String uid, String sid) {
        this.uid = uid;
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public String getSid() {
        return sid;
    }
}
