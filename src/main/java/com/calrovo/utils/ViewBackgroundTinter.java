/*
 * Recolors a view's existing background drawable using a color held as a string resource, leaving
 * the drawable's shape and type as they are.
 */
package com.calrovo.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import com.calrovo.MainApplication;

public class ViewBackgroundTinter {
        /**
         * The resource must hold text that Color.parseColor accepts, such as "#RRGGBB"; otherwise
         * parseColor throws IllegalArgumentException. Backgrounds of other types, and a null
         * background, are left unchanged.
         */
        public static void setBackgroundColorFromResource(View view, int resId) {
        String colorString = MainApplication.getAppContext().getResources().getString(resId);
        Drawable background = view.getBackground();

        // mutate() gives this view its own drawable state, so the new color does not spread to
        // other views whose backgrounds share the same constant state.
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background.mutate()).getPaint().setColor(Color.parseColor(colorString));
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(Color.parseColor(colorString));
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background.mutate()).setColor(Color.parseColor(colorString));
        }
    }
}
