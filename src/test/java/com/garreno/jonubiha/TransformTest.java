package com.garreno.jonubiha;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformTest {

    static Bitmap picture() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        source.setPixel(199, 50, Color.BLUE);
        return source;
    }

    @Test
    public void circleCutsTheCentredSquare() {
        Bitmap source = picture();
        Bitmap circle = new CircleTransform().transform(source);
        assertEquals(100, circle.getWidth());
        assertEquals(100, circle.getHeight());
        assertEquals(Color.RED, circle.getPixel(50, 50));
        assertEquals(0, Color.alpha(circle.getPixel(2, 2)));
        assertTrue(source.isRecycled());
    }

    @Test
    public void blurGivesAMutableCopyOfTheSameSize() {
        Bitmap source = picture();
        Bitmap blurred = new BlurTransformation(RuntimeEnvironment.getApplication()).transform(source);
        assertEquals(200, blurred.getWidth());
        assertTrue(blurred.isMutable());
        assertTrue(source.isRecycled());
    }
}
