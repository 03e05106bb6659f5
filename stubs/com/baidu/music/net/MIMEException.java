// Stand-in for the online music SDK: a response of another content type than asked for.
package com.baidu.music.net;

public class MIMEException extends Exception {

    public MIMEException(String message) {
        super(message);
    }
}
