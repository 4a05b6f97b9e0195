/*
 * Holds two rectangles, a scale type name and several float values that describe an image's
 * placement, and moves them through a Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in the same order.
 */
package com.qk.right.view;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import java.io.Serializable;

public class Info implements Parcelable, Serializable {
    public RectF startRect = new RectF();
    public RectF endRect = new RectF();
    public String scaleTypeName;

    public float alpha;

    public float offsetX;
    public float offsetY;
    public float scale;
    public float width;
    public float height;

    public Info(Parcel in) {
        startRect = in.readParcelable(RectF.class.getClassLoader());
        endRect = in.readParcelable(RectF.class.getClassLoader());
        scaleTypeName = in.readString();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        scale = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        // alpha is read last to match writeToParcel, even though it is declared before the
        // offsets.
        alpha = in.readFloat();
    }

    public ImageView.ScaleType getScaleType() {
        // valueOf needs an exact enum constant name such as "CENTER_CROP". Any other name throws
        // IllegalArgumentException, and a null name throws NullPointerException.
        return ImageView.ScaleType.valueOf(scaleTypeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(startRect, flags);
        dest.writeParcelable(endRect, flags);
        dest.writeString(scaleTypeName);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeFloat(scale);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(alpha);
    }

    /**
     * Parcel readers use CREATOR to rebuild instances through the Parcel constructor.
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
