/*
 * A BottomSheetDialog with no added behaviour, which only this package or subclasses can create.
 */
package com.qk.right.module.audiotool;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 发布时底部弹框
 */

public class PublishDialog extends BottomSheetDialog {

    protected PublishDialog(Context context) {
        super(context);
    }


}
