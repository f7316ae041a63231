/*
 * Picasso transformation that crops a bitmap to an anti-aliased circle, using the key "circle" to
 * tell its results apart from other transformations.
 */
package com.calrovo;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap bitmap) {
        // The circle is centred on the bitmap and its diameter is the shorter side, while the
        // output keeps full size with transparent corners; a 200x100 input gives radius 50 at
        // (100,50).
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 2;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        new Canvas(output).drawCircle(x, y, size / 2.0f, paint);
        if (output != bitmap) {
            bitmap.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "circle";
    }
}
