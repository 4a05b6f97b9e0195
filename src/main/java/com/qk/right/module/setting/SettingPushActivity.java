/*
 * Lets the user switch push notifications on or off and pick a quiet window, stored in
 * PushSettings as a start hour and a length in hours. onInitViews binds the views and wires both
 * seek bars, so each drag writes startHour or duration and redraws every label through
 * updateTimeText. onInitData then loads the stored values into those fields and bars, so it
 * depends on the views being bound first. The on/off switch is written to PushSettings at once,
 * while the window is saved only in onBack.
 */
package com.qk.right.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qk.right.R;
import com.qk.right.base.MyActivity;

import unnamed.PushSettings;
import unnamed.ToastUtil;
import unnamed.UserService;

/**
 * 设置推送
 */
public class SettingPushActivity extends MyActivity {

    //开关
    public View pushSwitch;

    //时间范围
    public TextView timeRangeText;

    //开始时间
    public int startHour;
    /**
     * Shows the start hour padded to two digits; the start bar's progress is the hour itself, 0 to
     * 23.
     */
    public TextView startTimeText;
    public SeekBar startSeekBar;

    //持续时间
    public int duration;
    /**
     * Shows the length in whole hours; the duration bar's progress is that number, 0 to 24, so 24
     * covers a full day.
     */
    public TextView durationText;
    public SeekBar durationSeekBar;

    public SettingPushActivity() {
        super();
        UserService.getInstance();
    }

    @Override
    public void onInitViews() {
        showMessage("消息推送");

        pushSwitch = findViewById(R.id.push_switch_bg_layout);
        timeRangeText = (TextView) findViewById(R.id.push_date_layout);
        startTimeText = (TextView) findViewById(R.id.start_time_text);
        durationText = (TextView) findViewById(R.id.duration_text);

        startSeekBar = (SeekBar) findViewById(R.id.start_time_seek_bar);
        // A max of 23 keeps every progress value a valid hour of the day.
        startSeekBar.setMax(23);
        startSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so the setProgress calls in onInitData also arrive here and
                // rewrite the field with the same value.
                startHour = progress;
                updateTimeText();
            }
        });

        durationSeekBar = (SeekBar) findViewById(R.id.duration_seek_bar);
        // Unlike the start bar, this allows 24, so a window can span a whole day.
        durationSeekBar.setMax(24);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                duration = progress;
                updateTimeText();
            }
        });

    }

    @Override
    public void onInitData() {

        try {

            // The switch image comes from the stored flag, not from any view state.
            pushSwitch.setBackgroundResource(PushSettings.isPushOn() ? R.drawable.right_setting_switch_on : R.drawable.right_setting_switch_off);

            startHour = PushSettings.getPushNotStart();
            duration = PushSettings.getNoPushDuration();

            // The fields are loaded before the bars, so the listener fired by setProgress copies
            // back identical values.
            startSeekBar.setProgress(startHour);
            durationSeekBar.setProgress(duration);

            // Called directly because setProgress fires the listener only on a change, e.g. a
            // stored 0 on a bar already at 0.
            updateTimeText();

        } catch (Exception e) {
            // Any failure is only printed, and fields keep whatever was loaded before it.
            e.printStackTrace();
        }

    }

    /**
     * 刷新
     */
    public final void updateTimeText() {

        // Example: startHour 22 and duration 5 give 27, which is at least 24, so the end is
        // tomorrow at (27 % 24) = 3, and the label reads today 22:00 to tomorrow 03:00.
        String startDay = startHour < 10 ? "今天0" + startHour : "今天" + startHour;
        String endDay = (startHour + duration >= 24) ? "明天" : "今天";
        // The largest sum is 23 + 24 = 47, and 47 % 24 = 23, so the end never reaches past the
        // next day.
        int endH = (startHour + duration) % 24;
        endDay += (endH < 10) ? "0" + endH : endH;
        timeRangeText.setText(startDay + ":00" + "-" + endDay + ":00");

        startTimeText.setText("开始时间 : " + (startHour < 10 ? "0" + startHour : startHour) + ":00");
        durationText.setText("持续时间 : " + duration + "小时");

    }

    /**
     * 返回
     */
    @Override
    public void onBack(boolean systemBack) {

        // Compared against the stored values, so an unchanged window writes nothing and shows no
        // toast.
        if (startHour != PushSettings.getPushNotStart() || duration != PushSettings.getNoPushDuration()) {
            PushSettings.setPushNotStart(startHour);
            PushSettings.setNoPushDuration(duration);
            ToastUtil.show("勿扰时段设置成功");
        }

        // The screen closes whether or not anything was saved.
        finish();
    }


    /**
     * 开关
     */
    public void onClickPush(View v) {

        // The branch uses the stored flag, so the switch image always flips to match what gets
        // saved.
        if (PushSettings.isPushOn()) {
            v.setBackgroundResource(R.drawable.right_setting_switch_off);
            PushSettings.setPushOn(false);
        } else {
            v.setBackgroundResource(R.drawable.right_setting_switch_on);
            PushSettings.setPushOn(true);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_setting_push);
    }

}
