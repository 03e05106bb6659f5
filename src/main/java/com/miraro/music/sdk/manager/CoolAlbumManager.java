/*
 * Album manager marked with the manager interface; it declares only a context field.
 */
package com.miraro.music.sdk.manager;

import android.content.Context;

public class CoolAlbumManager implements manager {

    private Context mContext;

}
