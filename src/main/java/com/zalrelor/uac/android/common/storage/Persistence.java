/*
 * Declares the storage operations for the signed-in account: the login record and its password and
 * user name updates, per-uid string items and bundles, and named boolean flags. Every method that
 * changes data reports success as a boolean.
 */
package com.zalrelor.uac.android.common.storage;

import android.os.Bundle;

/**
 * Where the signed-in account is kept (SettingsPersistence, SystemAccountPersistence).
 */
public interface Persistence {

    LoginInfo getLoginInfo();

    boolean putLoginInfo(LoginInfo loginInfo);

    boolean clearLoginInfo();

    boolean updatePwd(String user, String pwd);

    boolean updateUser(String oldUser, String newUser);

    boolean getMetaBoolean(String name, boolean defaultValue);

    boolean putMetaBoolean(String name, boolean value);

    boolean removeMetaBoolean(String name);

    LoginInfo getDefaultLoginInfo();

    String getUserItem(String uid, String name);

    boolean putUserItem(String uid, String name, String value);

    boolean removeUserItem(String uid, String name);

    Bundle getUserInfo(String uid);

    boolean putUserInfo(String uid, Bundle userInfo);

    boolean removeUserInfo(String uid);
}
