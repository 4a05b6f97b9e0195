/*
 * Lets the signed-in user edit their profile and keeps three copies in step: the static `profile`,
 * `MyInfo.getProfile()` and the views. Avatar, city, birthday and sex are edited here, while name
 * and note go to ProfileNameActivity and ProfileNoteActivity, which change `profile` directly, so
 * this screen only redraws from it when they return RESULT_OK. Each edit made here builds a JSON
 * body with the changed field (plus `uid`, except for the avatar) and sends it with
 * `api.submitProfile` off the UI thread. On success it updates `profile`, persists it with
 * `saveProfile`, mirrors the field into `MyInfo.getProfile()` and posts the view change back with
 * `runOnUiThread`. onInitData uses the views found in onInitViews, so it relies on being called
 * after it.
 */
package com.qk.right.module.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.location.LocationInfo;
import com.qk.right.main.account.MyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTask;
import unnamed.CityPicker;
import unnamed.DateUtils;
import unnamed.EventDispatcher;
import unnamed.EventTracker;
import unnamed.ImagePickHelper;
import unnamed.ImageUtils;
import unnamed.ItemClickListener;
import unnamed.ListDialogFactory;
import unnamed.LocationHelper;
import unnamed.MessageEvent2;
import unnamed.PermissionUtils;
import unnamed.ProfileManager;
import unnamed.PromptDialog;
import unnamed.StringCallback;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 * 编辑资料
 */
public class ProfileEditActivity extends MyActivity {
    public SimpleDraweeView headView;
    /**
     * Filled from `profile` in onInitData, then rewritten only after a successful submit or a
     * RESULT_OK return from a child screen.
     */
    public TextView nameView, sexView, birthdayView, noteView, cityView;
    public View noteHint;

    /**
     * Created in onInitData. onActivityResult and onRequestPermissionsResult forward to it
     * unconditionally, so it must exist before either callback arrives.
     */
    public ImagePickHelper avatarPicker;

    public ProfileManager api = ProfileManager.getInstance();
    /**
     * Static so the name and note screens can read and write the same object; onInitData replaces
     * it with a fresh copy each time it runs.
     */
    public static ProfileInfo profile; // 个人资料

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.activity_profile_edit);
    }

    @Override
    public void onInitViews() {
        showMessage("编辑资料");

        ScrollView scrollView = (ScrollView)findViewById(R.id.esv_haeder);
        headView = (SimpleDraweeView) findViewById(R.id.sdv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        sexView = (TextView)findViewById(R.id.tv_sex);
        noteHint = (View) findViewById(R.id.tv_note_hint);
        noteView = (TextView) findViewById(R.id.tv_note);
        cityView = (TextView)findViewById(R.id.tv_city);
        
        // The listener fires at the first draw, after onInitData has set the note text, so the
        // line count it reads matches the loaded note.
        updateNoteGravity();
    }

    @Override
    public void onInitData() {
        // Dereferenced on the next line with no null check, so a profile must already exist for
        // this uid.
        profile = api.getProfile(MyInfo.getUid());
        ImageUtils.loadHeadImage(headView, profile.head);

        String avatar = profile.head;
        // The upload callback submits both the uploaded `avatar` and `avatarName`; the loading
        // text stays up while the request runs.
        avatarPicker = new ImagePickHelper(self, new ImagePickHelper.UploadResultListener() {
            @Override
            public void onUploadSuccess(int type, final String avatar, final String avatarName, boolean isAuditPassed) {
                new ActivityTask(self, "正在更新头像，请稍候...") {
                    @Override
                    public Object doInBackground() {
                        JSONObject params = new JSONObject();

                        try {
                            params.put("head", avatar);
                            params.put("src_head", avatarName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return api.submitProfile(params);
                    }

                    @Override
                    public void onSuccess(View loadingView, Object result) {
                        // The submit result is used two ways: any positive value counts as
                        // success, and that same value becomes the new `tms` on both profile
                        // copies. For example, a result of 5 sets `profile.tms` and
                        // `MyInfo.getProfile().tms` to 5.
                        int status = (int)result;

                        if (status > 0) {
                            Map<String, String> map = new HashMap<>();
                            map.put("head", "true");
                            EventTracker.recordEventWithParams("my_edit_update_profile", map);

                            long tms = status;
                            profile.tms = tms;
                            profile.head = avatar;
                            profile.saveProfile();

                            MyInfo.getProfile().tms = tms;
                            MyInfo.getProfile().head = avatar;
                            ImageUtils.loadHeadImage(headView, avatar);
                            ToastUtil.show("头像更新成功");

                            // Tells whichever screen opened this one that the profile changed.
                            setResult(RESULT_OK);
                        }
                    }
                };
            }

            @Override
            public void onUploadBatch(int type, ArrayList<String> picId) {
            }
        }, true, 19, 0);

        avatarPicker.setCameraMode(true);

        nameView.setText(profile.name);
        birthdayView.setText(profile.birthday);
        sexView.setText(profile.sex == 1 ? "男" : "女");
        noteView.setText(profile.note);
        // The hint shows only while the note is empty and is hidden as soon as it has any text.
        noteHint.setVisibility(noteView.length() == 0 ? View.VISIBLE : View.GONE);
        cityView.setText(profile.city);
    }


    /**
     * 设定签名栏文字布局
     */
    public final void updateNoteGravity() {
        // At pre-draw time layout has run, so `getLineCount` reflects the wrapped text: a single
        // line is right-aligned and more lines are left-aligned. The listener removes itself, so
        // each call measures once. Returning false cancels that one frame, so the next frame is
        // drawn with the new gravity.
        noteView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (noteView.getLineCount() == 1) {
                    noteView.setGravity(Gravity.RIGHT);
                } else {
                    noteView.setGravity(Gravity.LEFT);
                }

                noteView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded before the result check, so the picker also sees cancelled results and results
        // for its own request codes.
        avatarPicker.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        // Case 1 is the note screen and case 2 is the name screen (see onClickNote and
        // onClickName). Both have already written `profile`, so only the views are refreshed here.
        switch (requestCode) {
        case 1:
            Map<String, String> map = new HashMap<>();
            map.put("sign", "true");
            EventTracker.recordEventWithParamsDialog("my_edit_update_profile", map, self);

            noteView.setText(profile.note);
            // Registered again because the earlier listener removed itself after its one run, and
            // the new text may wrap differently.
            updateNoteGravity();
            noteHint.setVisibility(TextUtils.isEmpty(profile.note) ? View.VISIBLE : View.GONE);
            break;
        case 2:
            map = new HashMap<>();
            map.put("name", "true");
            EventTracker.recordEventWithParamsDialog("my_edit_update_profile", map, self);

            nameView.setText(profile.name);
            break;
        }
    }

    public void onClickAddress(View view){
    	// When location services are off, a dialog offers the system location settings and the
    	// city picker is not shown.
    	if(!PermissionUtils.isLocationEnabled(ProfileEditActivity.this)){
    		PromptDialog dlg = new PromptDialog(self, R.style.style_common_dialog, false, "提示", "您已关闭定位服务，无法获取您的定位，请打开", "取消", new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    			}
    		}, "去设置", new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);//设置的意图
    				startActivityForResult(intent, 0);
    			}
    		}, true);
    		dlg.show();
    		return;
    	}
    	
    	// If this returns false the method stops here, so the picker opens only once the
    	// permission check passes.
    	if(!PermissionUtils.requestLocationPermission(ProfileEditActivity.this, 0)){
    		return;
    	}
    	
    	// A fix is requested only when LocationInfo has none; the picker opens right away and does
    	// not wait for it.
    	if (!LocationInfo.getInstance().getLocation()) {
            LocationHelper.getInstance(ProfileEditActivity.this).startLocation();
        }
    	
    	try{
    		CityPicker.show(self, new StringCallback() {
                @Override
                public void onResult(final String city) {
                    TaskExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject params = new JSONObject();

                            try {
                                // A picked value containing either marker text is sent and stored
                                // as an empty string, which clears the city. Any other value is
                                // stored as picked.
                                params.put("city", city.contains("不显示") || city.contains("无法获取") ? "" : city);
                                params.put("uid", MyInfo.getUid());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only a result of exactly 1 counts as success here, unlike the avatar
                            // path, which accepts any positive value.
                            if (api.submitProfile(params) == 1) {
                                Map<String, String> map = new HashMap<>();
                                map.put("area", "true");
                                EventTracker.recordEventWithParams("my_edit_update_profile", map);

                                profile.city = city.contains("不显示") || city.contains("无法获取") ? "" : city;
                                profile.saveProfile();

                                MyInfo.getProfile().city = profile.city;
                                ToastUtil.show("更新成功");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cityView.setText(city.contains("不显示") || city.contains("无法获取") ? "" : city);
                                    }
                                });
                            } else {
                                ToastUtil.show("更新失败");
                            }
                        }
                    });
                }
            });
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    public void onClickBirthday(View view) {
        int year, month, day;
        // Expects `yyyy-MM-dd`. For example, "1998-07-15" gives year 1998, month 6 (DatePicker
        // months start at 0) and day 15. An empty field opens the picker at 2001-01-01.
        String text = birthdayView.getText().toString();

        if (!TextUtils.isEmpty(text)) {
            year  = Integer.valueOf(text.substring(0, 4));
            month = Integer.valueOf(text.substring(5, 7)) - 1;
            day   = Integer.valueOf(text.substring(8, 10));
        } else {
            year  = 2001;
            month = 0;
            day   = 1;
        }

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                // Converts the picker's zero-based month and pads both parts to two digits. For
                // example, year 2005, month 2, day 9 becomes "2005-03-09".
                pickedMonth++;
                String m = pickedMonth < 10 ? "0" + pickedMonth : Integer.toString(pickedMonth);
                String d = pickedDay < 10 ? "0" + pickedDay : Integer.toString(pickedDay);
                // Age is a year difference only, ignoring month and day, and 12 to 60 inclusive
                // passes. With current year Y, picked years Y-60 through Y-12 are accepted.
                int age = DateUtils.getYear(System.currentTimeMillis()) - pickedYear;
                if (age <= 60 && age >= 12) {
                    birthdayView.setText(pickedYear + "-" + m + "-" + d);
                } else {
                    ToastUtil.show("生日不能超过限定范围");
                    return;
                }
                // The date is read back from the view, not the picker. Only a 10-character value is
                // submitted.
                final String selected = birthdayView.getText().toString();

                if (selected.length() != 10) {
                    ToastUtil.show("请选择生日");
                    return;
                }

                TaskExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject params = new JSONObject();

                        try {
                            params.put("birthday", selected);
                            params.put("uid", MyInfo.getUid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (api.submitProfile(params) == 1) {
                            Map<String, String> map = new HashMap<>();
                            map.put("birthday", "true");
                            EventTracker.recordEventWithParams("my_edit_update_profile", map);

                            profile.birthday = selected;
                            profile.saveProfile();

                            MyInfo.getProfile().birthday = selected;
                            ToastUtil.show("更新成功");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    birthdayView.setText(selected);
                                }
                            });

                            setResult(RESULT_OK);
                        } else {
                            ToastUtil.show("更新失败");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the view goes back to the stored birthday, which
                                    // undoes the value shown a moment earlier.
                                    birthdayView.setText(profile.birthday);
                                }
                            });
                        }
                    }
                });
            }
        }, year, month, day).show();
    }

    public void onClickHead(View view) {
        avatarPicker.showSourceDialog(0);
    }

    public void onClickName(View view) {
        Intent intent = new Intent(self, ProfileNameActivity.class);
        // Request code 2 is handled by case 2 in onActivityResult.
        startActivityForResult(intent, 2);
    }

    public void onClickNote(View view) {
        Intent intent = new Intent(self, ProfileNoteActivity.class);
        // Request code 1 is handled by case 1 in onActivityResult.
        startActivityForResult(intent, 1);
    }

    public void onClickSex(View view) {
        List<String> items = new ArrayList<>();

        items.add("男");
        items.add("女");

        ListDialogFactory.showListDialog(self, true, 0, items, new ItemClickListener() {
            @Override
            public void onItemClick(int index1, int index2) {
                // `index2` is the position in `items`, so adding 1 gives 1 for 男 and 2 for 女. This
                // matches onInitData, which shows 男 for 1 and 女 for anything else.
                final int index = index2 + 1;

                TaskExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject params = new JSONObject();

                        try {
                            params.put("gender", index);
                            params.put("uid", MyInfo.getUid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (api.submitProfile(params) == 1) {
                            Map<String, String> map = new HashMap<>();
                            map.put("sex", "true");
                            EventTracker.recordEventWithParams("my_edit_update_profile", map);

                            profile.sex = index;
                            profile.saveProfile();

                            MyInfo.getProfile().sex = index;
                            ToastUtil.show("更新成功");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sexView.setText(index == 1 ? "男" : "女");
                                }
                            });

                            setResult(RESULT_OK);
                        }
                    }
                });
            }
        }).show();
    }

    @Override
    public void onBack(boolean animate) {
        // Posts the event before finishing, so anything listening hears about the exit while this
        // activity still exists.
        EventDispatcher.getDefault().post(new MessageEvent2(1002));
        finish();
    }
    public PromptDialog permissionDialog;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker sees every permission result first, whatever the request code.
        avatarPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==1){
        	if(PermissionUtils.allGranted(grantResults)){
        		// Once all permissions are granted, the first location permission in the list
        		// decides whether location starts; the loop breaks after that match.
        		for(int i=0;i<permissions.length;i++){
        			String permission = permissions[i];
        			if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)||permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
        				if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
        					if (!LocationInfo.getInstance().getLocation()) {
        						LocationHelper.getInstance(this).startLocation();
                            }
        				}
        				break;
        			}
        		}
        	}else{
        		// After a denial, when no rationale is allowed for the first permission, the
        		// denial is treated as final. The dialog's 好的 button then asks again with code 1
        		// and opens app settings if the request returns false.
        		boolean hasRefused = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
        		if(hasRefused){
        			permissionDialog = new PromptDialog(self,R.style.style_common_dialog, false, "获取权限",
    	    				"请允许权限，当前操作需要定位权限", "拒绝", new View.OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								ToastUtil.showLong("请允许必要权限");
    							}
    						}, "好的", new View.OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								if(!PermissionUtils.requestLocationPermission(self, 1)){
    									PermissionUtils.openAppSettings(self);
    								}
    							}
    						}, true);
    		    	permissionDialog .show();
        		}else{
        			ToastUtil.showLong("请允许必要权限");
        		}
        	}
        }
    }
}
