// Stand-in for the Cocos2d-x library's string resource ids; the strings are the app's (res/values/strings.xml).
package org.cocos2dx.lib;

import com.ralverex.R;

public final class A_2 {
    public static final int a = R.string.wallpaper_saved_message;
    public static final int b = R.string.wallpaper_failed_message;
    public static final int c = R.string.email_chooser_title;
    public static final int d = R.string.wallpaper_failed_title;
    public static final int f = R.string.wallpaper_saved_title;
    public static final int h = R.string.no_connection_message;
    public static final int i = R.string.no_connection_title;
    public static final int j = R.string.ok;

    private A_2() {}
}
