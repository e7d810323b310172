package com.garreno.jonubiha;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs the picture through RSBlur, on a mutable copy, as RSBlur needs.
 */
public class BlurTransformation implements Transformation {

    /** Within ScriptIntrinsicBlur's range of above 0 up to 25. */
    static final int RADIUS = 25;

    Context context;

    public BlurTransformation(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // RSBlur needs a mutable bitmap, so the copy is taken before the source is freed.
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        // Picasso expects a transformation that returns a new bitmap to recycle its input.
        source.recycle();
        return RSBlur.blur(context, copy, RADIUS);
    }

    @Override
    public String key() {
        // The radius is in the key so that cached results change when it does.
        return "blur" + RADIUS;
    }
}
