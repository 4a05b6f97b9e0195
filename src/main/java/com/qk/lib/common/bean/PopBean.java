/*
 * Holds a pop-up style read from JSON: an id, two text colors, a decoration image URL and pop-up
 * image URLs, one of them chosen by screen density. getList turns a JSON array under a given key
 * into a CoverList of these beans. setPopBg loads an image from a URL and sets it as a view's
 * background only when the bitmap carries a nine-patch chunk.
 */
package com.qk.lib.common.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;

import com.qk.lib.common.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTask;
import unnamed.ApiResponse;
import unnamed.CoverList;
import unnamed.DensityUtils2;
import unnamed.ImageUtils;
import unnamed.LogUtil2;

public class PopBean  extends ApiResponse{

    public static final String TAG = PopBean.class.getSimpleName();
    public long id;
    public String decorateUrl;
    public int colorName;
    public int colorContent;
    public String popUrl;
    public String popUrl9;

    public PopBean(){

    }

    public PopBean(JSONObject o) {
        readJson(o);
    }

    @Override
    public void readJson(JSONObject o) {
        id = o.optLong("id");
        try{
            // The colors are hex strings without '#'. An empty or malformed value makes parseColor
            // throw, and a failure on name_color also skips content_color, so either field can
            // keep its earlier value (0 on a fresh bean).
            colorName = Color.parseColor("#" + o.optString("name_color"));
            colorContent = Color.parseColor("#" + o.optString("content_color"));
        }catch (Exception e){
            e.printStackTrace();
        }
        decorateUrl = o.optString("decorate_url");
        popUrl = o.optString("pop_url");
        // A density of 2.0 reads pop_url_android, while 2.5 or 3.0 reads pop_url_android3.
        popUrl9 = o.optString(DensityUtils2.density < 2.5 ? "pop_url_android" : "pop_url_android3");
    }

    public static CoverList<PopBean> getList(JSONObject json, String key) {
        CoverList<PopBean> list = new CoverList<>();
        // A missing key or a non-array value yields an empty list, and an element that is not an
        // object is skipped.
        JSONArray a = json.optJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                try {
                    PopBean p = new PopBean(a.getJSONObject(i));
                    list.add(p);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
    
    public static void setPopBg(final BaseActivity activity, final View targetView, final String url) {
        if (TextUtils.isEmpty(url)) return;
        new ActivityTask(activity, false) {
            @Override
            public Object doInBackground() {
                return ImageUtils.loadBitmap(url);
            }

            @Override
            public void onSuccess(View view, Object rs) {
                Bitmap bitmap = (Bitmap) rs;
                // Only a bitmap with a valid nine-patch chunk becomes the background, with zero
                // padding from the empty Rect; any other bitmap is only logged.
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    try {
                        targetView.setBackground(new NinePatchDrawable(activity.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.error(TAG ,"setPopBg error " + e.getMessage());
                    }
                } else {
                    LogUtil2.info(TAG, "setPopBg is not 9.png");
                }
            }

            @Override
            public void onEmpty(View view) {
                LogUtil2.info(TAG, "setPopBg load bmp fail");
            }
        };
    }
}
