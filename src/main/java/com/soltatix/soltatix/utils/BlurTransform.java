/*
 * Picasso transformation that returns Bitmap.createBitmap(source); the constructor keeps nothing
 * from its context.
 */
package com.soltatix.soltatix.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BlurTransform implements Transformation {

    public BlurTransform(Context context) {

    }

    @Override
    public Bitmap transform(Bitmap source) {
        return Bitmap.createBitmap(source);
    }

    @Override
    public String key() {
        // Picasso's cache key for this transformation's output.
        return "blur";
    }
}
