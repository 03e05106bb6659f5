/*
 * Holds five bound account strings for mail, msn, qq, phone and weibo. The constructor turns each
 * null argument into an empty string, so all fields start non-null.
 */
package com.miraro.music.utils;

public class ZalreLorAccount {

    /**
     * 邮箱账号
     */
    public String bind_mail;
    /**
     * msn账号
     */
    public String bind_msn;
    /**
     * qq账号
     */
    public String bind_qq;
    /**
     * 手机账号
     */
    public String bind_phone;
    /**
     * 微博账号
     */
    public String bind_weibo;

    public ZalreLorAccount(String mail, String msn, String qq, String phone, String weibo) {
        bind_mail = (mail == null) ? "" : mail;
        bind_msn = (msn == null) ? "" : msn;
        bind_qq = (qq == null) ? "" : qq;
        bind_phone = (phone == null) ? "" : phone;
        bind_weibo = (weibo == null) ? "" : weibo;
    }
}
