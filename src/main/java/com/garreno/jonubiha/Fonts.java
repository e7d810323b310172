/*
 * Loads the two typeface files from the app's assets; each call reads the asset again and returns
 * a new Typeface.
 */
package com.garreno.jonubiha;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {

    public static Typeface Iransans_light(Context c)
    {
        return Typeface.createFromAsset(c.getAssets(), "iransans_light.ttf");
    }

    public static Typeface Iransans_bold(Context c)
    {
        return Typeface.createFromAsset(c.getAssets(), "iransans_bold.ttf");
    }
}
