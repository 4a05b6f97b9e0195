/*
 * Bundles crop and preview rectangles, a text string and six float settings so they can be written
 * to and rebuilt from a Parcel.
 */
package com.qk.right.module.audiotool;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Info implements Parcelable, Serializable {
    public RectF cropRect = new RectF();
    public String text;
    public RectF previewRect = new RectF();
    public float rotation;
    public float scale;
    public float alpha;
    public float textSize;
    public float spacing;
    public float strokeWidth;

    /**
     * Fields must be read in exactly the order writeToParcel writes them: both rectangles, the
     * text, then the six floats; any mismatch shifts every later value.
     */
    public Info(Parcel in) {
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        previewRect = in.readParcelable(RectF.class.getClassLoader());
        text = in.readString();
        rotation = in.readFloat();
        scale = in.readFloat();
        alpha = in.readFloat();
        textSize = in.readFloat();
        spacing = in.readFloat();
        strokeWidth = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cropRect, flags);
        dest.writeParcelable(previewRect, flags);
        dest.writeString(text);
        dest.writeFloat(rotation);
        dest.writeFloat(scale);
        dest.writeFloat(alpha);
        dest.writeFloat(textSize);
        dest.writeFloat(spacing);
        dest.writeFloat(strokeWidth);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild Info objects and arrays from a Parcel.
     */
    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };

}
