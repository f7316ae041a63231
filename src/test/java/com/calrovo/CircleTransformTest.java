/*
 * Checks that CircleTransform turns a square bitmap into a round one and recycles the input.
 */
package com.calrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTransformTest {
    @Test
    public void squareAvatarBecomesRound() {
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);

        Bitmap round = new CircleTransform().transform(square);

        assertEquals(Color.RED, round.getPixel(50, 50));
        // (1, 1) and (98, 98) lie in corners outside the circle, so they must be fully transparent
        // while the centre keeps its red.
        assertEquals(0, Color.alpha(round.getPixel(1, 1)));
        assertEquals(0, Color.alpha(round.getPixel(98, 98)));
        assertTrue(square.isRecycled());
    }
}
