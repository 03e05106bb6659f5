package com.zalrelor.uac.android.api.comm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The SDK's layouts and art, looked up by name in the app's resources. With landscape set, a
 * resource named NAME_land is taken when the app has one.
 */
public class CustomResourceMgmt {

    private static CustomResourceMgmt instance = null;

    private Context context;

    private CustomResourceMgmt(Context context) {
        this.context = context;
    }

    public static synchronized CustomResourceMgmt getInstance(Context context) {
        if (instance == null) {
            instance = new CustomResourceMgmt(context.getApplicationContext());
        }
        return instance;
    }

    public View getLayout(String name, boolean landscape) {
        return LayoutInflater.from(context).inflate(getId(name, "layout", landscape), null);
    }

    public Drawable getDrawable(String name, boolean landscape) {
        return context.getResources().getDrawable(getId(name, "drawable", landscape), null);
    }

    private int getId(String name, String type, boolean landscape) {
        int id = landscape ? context.getResources().getIdentifier(name + "_land", type, context.getPackageName()) : 0;
        return id != 0 ? id : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
