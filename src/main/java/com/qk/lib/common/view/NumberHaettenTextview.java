/*
 * A TextView that sets its typeface from the bundled font asset "fonts/Haettenschweiler.TTF" in
 * each of its constructors. It has no Context-only constructor, so it is created with an
 * AttributeSet, normally from a layout.
 */
package com.qk.lib.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class NumberHaettenTextview extends TextView {

    public NumberHaettenTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }


    public void applyFont() {
        // The asset is loaded only at runtime, not when the layout editor renders the view.
        if (!isInEditMode()) {
            String fontPath = "fonts/Haettenschweiler.TTF";
            // Each instance creates its own Typeface from the app's AssetManager.
            // Typeface.createFromAsset throws if the asset path cannot be found.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            this.setTypeface(tf);
        }
    }

    public NumberHaettenTextview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }
}
