/*
 * Marker interface with no methods, implemented by CoolUserInfo.
 */
package com.zalrelor.uac.android.api.user;

public interface UserInfo {
}
