/*
 * Lets the user report another user, given by the desUid extra, by ticking any of four reason
 * options and typing free text. Each option panel toggles the selected state of its own image.
 * Pressing the top-right button joins the ticked reasons into one string, checks that something
 * was entered and hands the request to ThreadPool. On success the activity returns RESULT_OK and
 * closes; on failure it shows a toast and stays open.
 */
package com.qk.right.module.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import java.util.Arrays;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ThreadPool;
import unnamed.ToastUtil;

public class ReportUserActivity extends MyActivity implements View.OnClickListener {
    public long desUid;
    public String content;
    public ImageView option1Image;
    public ImageView option2Image;
    public ImageView option3Image;
    public ImageView option4Image;
    /**
     * Kept in the same order as reasonTexts, so index i of one list matches index i of the other;
     * onClickTopRight depends on this.
     */
    public List<ImageView> optionImages;
    public String reason = "";
    public String[] reasonTexts;
    public EditText contentEdit;

    @Override
    public void onInitViews() {
        super.onInitViews();
        this.contentEdit = (EditText) this.findViewById(R.id.content);
        this.showTitleAndMessage("", "用户举报", "提交");
        this.option1Image = (ImageView) this.findViewById(R.id.option1_image);
        this.option2Image = (ImageView) this.findViewById(R.id.option2_image);
        this.option3Image = (ImageView) this.findViewById(R.id.option3_image);
        this.option4Image = (ImageView) this.findViewById(R.id.option4_image);
        this.findViewById(R.id.option1_panel).setOnClickListener(this);
        this.findViewById(R.id.option2_panel).setOnClickListener(this);
        this.findViewById(R.id.option3_panel).setOnClickListener(this);
        this.findViewById(R.id.option4_panel).setOnClickListener(this);
        this.optionImages = Arrays.asList(this.option1Image, this.option2Image, this.option3Image, this.option4Image);
        this.reasonTexts = new String[]{"涉及政治敏感", "恶意诈骗，人身攻击", "发布色情等不良信息", "发布广告"};
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // A missing extra gives 0, and checkIntent still accepts the intent because it always
        // returns true.
        this.desUid = intent.getLongExtra("desUid", 0);
        return true;
    }

    public final void submitReport() {
        // The runnable reads reason and content from fields, which onClickTopRight fills just
        // before calling this method.
        ThreadPool.executeTimed(new Runnable() {
            @Override
            public void run() {
                boolean report = ApiClient.getInstance().submitWithText(desUid, reason, content);
                if (report) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show("举报用户失败");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLayout(R.layout.activity_report_user);
    }

    @Override
    public void onClick(View v) {
        // Each click flips only that option's image, so several reasons can be selected at once
        // and a second click clears one.
        switch (v.getId()) {
            case R.id.option1_panel:
                this.option1Image.setSelected(!this.option1Image.isSelected());
                break;
            case R.id.option2_panel:
                this.option2Image.setSelected(!this.option2Image.isSelected());
                break;
            case R.id.option3_panel:
                this.option3Image.setSelected(!this.option3Image.isSelected());
                break;
            case R.id.option4_panel:
                this.option4Image.setSelected(!this.option4Image.isSelected());
                break;
        }
    }

    @Override
    public void onClickTopRight(View v) {
        super.onClickTopRight(v);
        int count = 0;
        this.reason = "";
        this.content = this.contentEdit.getText().toString();
        // Ticked reasons are joined with "#" in option order, with no leading separator. For
        // example, ticking options 1 and 3 gives reasonTexts[0] + "#" + reasonTexts[2].
        for (int i = 0; i < this.optionImages.size(); ++i) {
            if (this.optionImages.get(i).isSelected()) {
                if (count > 0) {
                    this.reason += "#";
                }
                this.reason += this.reasonTexts[i];
                count += 1;
            }
        }
        // The report is sent only if at least one reason is ticked or the text box is non-empty.
        if (TextUtils.isEmpty(this.reason) && TextUtils.isEmpty(this.content)) {
            ToastUtil.show("请完善举报原因");
            return;
        }
        this.submitReport();
    }
}
