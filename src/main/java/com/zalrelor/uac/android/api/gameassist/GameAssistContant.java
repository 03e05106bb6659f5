/*
 * Static screen width and height shared by the floating views; zero until assigned.
 */
package com.zalrelor.uac.android.api.gameassist;

public class GameAssistContant {

    public static int screenWidth;
    public static int screenHeight;
}
