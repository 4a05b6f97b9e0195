/*
 * Collects a new account's profile (an avatar, a nickname, a birthday and a sex) and then
 * registers it. The avatar comes from the camera, from the image selector or from a head URL
 * passed in the intent. Both camera and selector lead into a crop step whose result is compressed,
 * size-checked and shown as a circle. headFile (full image) and cropFile (cropped image) are
 * shared by the result callbacks, the background tasks and submit. On submit both files are
 * uploaded first, and the two returned URLs go to registerAccount together with the form fields
 * and the intent extras.
 */
package com.qk.right.module.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.lib.common.image.crop.CropImageActivity;
import com.qk.lib.common.image.select.ImageSelectActivity;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.main.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.BaseActivityManager;
import unnamed.BaseDialog;
import unnamed.CameraHelper;
import unnamed.DateUtils;
import unnamed.ImageUtils;
import unnamed.KeyboardUtils;
import unnamed.LoginManager;
import unnamed.PermissionUtils;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 * Fills the MyActivity hooks checkIntent, onInitViews, onInitData and onAfterInit. The public
 * onClick methods that take a View have the signature Android needs for handlers named in a
 * layout's onClick attribute.
 */
public class RegisterInfoActivity extends MyActivity {

    /**
     * Request codes that onActivityResult switches on; a camera or selector result always goes on
     * to a CODE_CROP launch.
     */
    private static final int CODE_CAMERA = 101;
    private static final int CODE_SELECT = 102;
    private static final int CODE_CROP = 103;

    /**
     * Read from the intent with default 0 and passed unchanged to registerAccount; values 1, 2 and
     * 3 also load the binding extras.
     */
    private int type;
    private String vcode;
    private String account;
    private String pwd;
    private String unionId;
    private String bindPhone;
    private String bindPwd;
    private String name;
    /**
     * Holds the incoming head image URL used for prefilling, then on submit is overwritten with
     * the URL returned for the cropped upload.
     */
    private String headUrl;
    /**
     * URL returned by the upload of the full-size headFile.
     */
    private String photoUrl;
    /**
     * 0 means not chosen, 1 male, 2 female; submit refuses 0.
     */
    private int sex;
    /**
     * Kept as zero-padded YYYY-MM-DD; year, month and day hold the same date with month 1-based,
     * as the picker's initial value.
     */
    private String birthday;
    private int year, month, day;

    private LoginManager presenter = LoginManager.getInstance();

    private ImageView maleView;
    private ImageView femaleView;
    private TextView yearText, monthText, dayText;
    private EditText nameInput;

    private ImageView headView;

    /**
     * headFile is the full image and cropFile the cropped one; submit needs both non-null and
     * cropFile non-empty, and each path that replaces them deletes the old file first.
     */
    private File headFile;
    private File cropFile;

    @Override
    public boolean checkIntent(Intent intent)
    {
        // For types other than 1, 2 and 3 only account, pwd and sex are read, so unionId,
        // bindPhone, bindPwd, name, headUrl and vcode stay null.
        type = intent.getIntExtra("type", 0);
        account = intent.getStringExtra("account");
        pwd = intent.getStringExtra("pwd");
        if (type == 2 || type == 3 || type == 1)
        {
            unionId = intent.getStringExtra("unionid");
            bindPhone = intent.getStringExtra("bind_phone");
            bindPwd = intent.getStringExtra("bind_pwd");
            name = intent.getStringExtra("name");
            headUrl = intent.getStringExtra("head");
            vcode = intent.getStringExtra("vcode");
        }
        sex = intent.getIntExtra("sex", 0);
        // Every intent is accepted; missing extras just leave nulls or 0.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_register_info);
    }

    @Override
    public void onInitViews()
    {
        showMessage("填写资料");
        maleView = (ImageView) findViewById(R.id.male_view);
        femaleView = (ImageView) findViewById(R.id.female_view);
        yearText = (TextView) findViewById(R.id.year_text);
        monthText = (TextView) findViewById(R.id.month_text);
        dayText = (TextView) findViewById(R.id.day_text);
        headView = (ImageView) findViewById(R.id.head_view);
        nameInput = (EditText) findViewById(R.id.name_input);

        // The three date parts each open the same picker, seeded from the current year, month and
        // day fields.
        findViewById(R.id.date_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDatePicker();
            }
        });
        findViewById(R.id.month_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDatePicker();
            }
        });
        findViewById(R.id.day_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDatePicker();
            }
        });

        // Preselects from the intent's sex; 0 or any other value leaves both unselected.
        if (sex == 1)
        {
            maleView.setSelected(true);
        }
        else if (sex == 2)
        {
            femaleView.setSelected(true);
        }

        maleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the already selected option does nothing, so once chosen, sex can be
                // switched but not cleared back to 0.
                if (!maleView.isSelected())
                {
                    sex = 1;
                    maleView.setSelected(true);
                    femaleView.setSelected(false);
                }
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!femaleView.isSelected())
                {
                    sex = 2;
                    maleView.setSelected(false);
                    femaleView.setSelected(true);
                }
            }
        });
    }

    /**
     * Reads the views found in onInitViews, so it must run after them.
     */
    @Override
    public void onInitData()
    {
        // Default birthday: today, 18 years ago
        year = DateUtils.getYear(System.currentTimeMillis()) - 18;
        // month is treated as 1-based here: openDatePicker passes month - 1 to the dialog, which
        // counts months from 0.
        month = DateUtils.getMonth(System.currentTimeMillis());
        day = DateUtils.getDayOfMonth(System.currentTimeMillis());

        // Pads to two digits, e.g. month 3 becomes "03" while 12 stays "12", so birthday keeps a
        // fixed width.
        String monthT = (month < 10) ? "0" + month : Integer.toString(month);
        String dayT = (day < 10) ? "0" + day : Integer.toString(day);
        yearText.setText(year + "年");
        monthText.setText(monthT + "月");
        dayText.setText(dayT + "日");
        birthday = year + "-" + monthT + "-" + dayT;

        // A third-party name from the intent prefills the nickname, but the user can still edit
        // it.
        if (!TextUtils.isEmpty(name))
        {
            nameInput.setText(name);
        }
        // The head image is downloaded off the UI thread, with a loading message shown until the
        // task ends.
        if (!TextUtils.isEmpty(headUrl))
        {
            showLoadingMessage("请稍候...");
            TaskExecutor.executeTimed(new Runnable()
            {
                @Override
                public void run()
                {
                    Bitmap bitmap = ImageUtils.loadBitmap(headUrl);
                    if (bitmap != null)
                    {
                        // The original is saved as headFile and a 350x350 scaled copy as cropFile,
                        // so a prefilled avatar passes the submit check without going through the
                        // crop screen.
                        Bitmap cropBitmap = ImageUtils.scaleBitmapToSize(bitmap, 350f, 350f);
                        headFile = ImageUtils.saveTempBitmap("register_head", bitmap);
                        cropFile = ImageUtils.saveTempBitmap("register_head_crop", cropBitmap);
                        // Views may only be touched on the UI thread, so the circular preview is
                        // posted back.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                headView.setImageBitmap(ImageUtils.toCircleBitmap(bitmap));
                            }
                        });
                    }
                    // Runs whether or not the download gave a bitmap; on failure the files stay
                    // null and submit will ask for an avatar.
                    dismissLoadingDelayed();
                }
            });
        }
    }

    /**
     * Shows a DatePickerDialog and accepts the chosen date only if it passes the age check,
     * updating the texts, birthday and the year, month and day fields together.
     */
    private void openDatePicker()
    {
        // The dialog starts at the last accepted date; month - 1 turns the stored 1-based month
        // into the dialog's 0-based one.
        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay)
            {
                // DatePicker reports months from 0, so 0 becomes 1 before padding and storing.
                mMonth += 1;
                String mmm = (mMonth < 10) ? "0" + mMonth : Integer.toString(mMonth);
                String ddd = (mDay < 10) ? "0" + mDay : Integer.toString(mDay);
                // Only ages between 12 and 60 are accepted
                int age = DateUtils.getYear(System.currentTimeMillis()) - mYear;
                // Age is a year difference only, ignoring month and day: a year 30 before the
                // current one gives age 30 and is accepted, while 61 or 11 is rejected and the
                // previous date stays.
                if (age <= 60 && age >= 12)
                {
                    birthday = mYear + "-" + mmm + "-" + ddd;
                    yearText.setText(mYear + "年");
                    monthText.setText(mmm + "月");
                    dayText.setText(ddd + "日");
                    year = mYear;
                    month = mMonth;
                    day = mDay;
                }
                else
                {
                    ToastUtil.showToast("生日不能超过限定范围");
                }
            }
        }, year, month - 1, day);
        picker.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so headFile and cropFile keep whatever they
        // held before.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case CODE_CAMERA:
                {
                    try
                    {
                        // A fresh empty target file is made for the crop output, and any earlier
                        // crop file is deleted first.
                        if (cropFile != null)
                        {
                            cropFile.delete();
                            cropFile = null;
                        }
                        cropFile = CameraHelper.createImageFile();
                        if (headFile != null && cropFile != null)
                        {
                            // A non-empty headFile means the camera already finished writing the
                            // photo, so cropping can start at once.
                            if (headFile.length() > 0)
                            {
                                CameraHelper.cropImage(self,
                                        CODE_CROP,
                                        Uri.fromFile(headFile),
                                        Uri.fromFile(cropFile),
                                        CropImageActivity.class);
                            }
                            else
                            {
                                showLoadingMessage("请稍候...");
                                // Otherwise the check is repeated off the UI thread in 100 ms
                                // steps, leaving the loop as soon as the file has data.
                                TaskExecutor.executeTimed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Wait up to 10 seconds for the camera to write the photo
                                        for (int i = 0; i < 100; i++)
                                        {
                                            if (headFile.length() <= 0)
                                            {
                                                try
                                                {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                            else
                                            {
                                                break;
                                            }
                                        }
                                        dismissLoadingDelayed();
                                        // Checked again after the loop, because all 100 tries may
                                        // pass with the file still empty.
                                        if (headFile.length() > 0)
                                        {
                                            // The photo is compressed at quality 80 before it is
                                            // handed to the crop screen.
                                            ImageUtils.compressImageFile(headFile, 80);
                                            CameraHelper.cropImage(self,
                                                    CODE_CROP,
                                                    Uri.fromFile(headFile),
                                                    Uri.fromFile(cropFile),
                                                    CropImageActivity.class);
                                        }
                                        else
                                        {
                                            ToastUtil.showToast("保存照片失败");
                                        }
                                    }
                                });
                            }
                        }
                        else
                        {
                            // Reached when createImageFile returned null or no camera target file
                            // had been set.
                            ToastUtil.showToast("获取图片失败，请重试");
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        // createImageFile throwing IOException is reported as a storage problem.
                        ToastUtil.showToast("无法创建文件，请检查SD卡");
                    }
                }
                break;

                case CODE_SELECT:
                {
                    // The selector returns the chosen image's path as the "url" extra; a missing
                    // intent or empty path ends here with an error toast.
                    String url = (data == null) ? null : data.getStringExtra("url");
                    if (TextUtils.isEmpty(url))
                    {
                        ToastUtil.showToast("获取图片失败，请重试");
                        return;
                    }
                    showLoadingMessage("请稍候...");
                    final String path = url;
                    TaskExecutor.executeTimed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Both old files are removed before the selected image is copied
                                // into a new headFile.
                                if (cropFile != null)
                                {
                                    cropFile.delete();
                                    cropFile = null;
                                }
                                if (headFile != null)
                                {
                                    headFile.delete();
                                    headFile = null;
                                }
                                if (!TextUtils.isEmpty(path))
                                {
                                    try
                                    {
                                        // If creating or copying fails, the inner catch only logs
                                        // it and headFile may stay null, which the check below
                                        // turns into an error toast.
                                        headFile = CameraHelper.createImageFile();
                                        ImageUtils.copyStream(headFile, new FileInputStream(new File(path)));
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                cropFile = CameraHelper.createImageFile();
                                dismissLoadingDelayed();
                                // Cropping starts only if both a source copy and an empty crop
                                // target exist.
                                if (headFile != null && cropFile != null)
                                {
                                    CameraHelper.cropImage(self,
                                            CODE_CROP,
                                            Uri.fromFile(headFile),
                                            Uri.fromFile(cropFile),
                                            CropImageActivity.class);
                                }
                                else
                                {
                                    ToastUtil.showToast("获取图片失败，请重试");
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                ToastUtil.showToast("无法创建文件，请检查SD卡");
                                dismissLoadingDelayed();
                            }
                        }
                    });
                }
                break;

                case CODE_CROP:
                {
                    // The crop screen writes into cropFile, so both files must still be set from
                    // the camera or selector step.
                    if (headFile == null || cropFile == null)
                    {
                        ToastUtil.showToast("获取图片失败，请重试");
                        return;
                    }
                    showLoadingMessage("请稍候...");
                    TaskExecutor.executeTimed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Both files are recompressed at quality 80, and both compressions
                                // must report success before the sizes are checked.
                                if (ImageUtils.compressImageFile(headFile, 80)
                                        && ImageUtils.compressImageFile(cropFile, 80))
                                {
                                    long size1 = headFile.length();
                                    long size2 = cropFile.length();
                                    // Each file must be over 1024 bytes after compression; a file
                                    // of 800 bytes, for example, counts as too poor and the avatar
                                    // is discarded.
                                    if (size1 > 1024 && size2 > 1024)
                                    {
                                        Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getPath());
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                headView.setImageBitmap(ImageUtils.toCircleBitmap(bitmap));
                                            }
                                        });
                                        // On success the loading message is dismissed here and the
                                        // return skips the cleanup below.
                                        dismissLoadingDelayed();
                                        return;
                                    }
                                    else
                                    {
                                        ToastUtil.showLongToast("图片质量太差，请重新上传");
                                    }
                                }
                                // Reached after failed compression or undersized files: both files
                                // are deleted and the preview is cleared, so submit asks for a new
                                // avatar.
                                if (headFile != null)
                                {
                                    headFile.delete();
                                    headFile = null;
                                }
                                if (cropFile != null)
                                {
                                    cropFile.delete();
                                    cropFile = null;
                                }
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        headView.setImageBitmap(null);
                                    }
                                });
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // Also reached when an exception was caught, so the loading message
                            // never stays up.
                            dismissLoadingDelayed();
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Codes 2 and 3 are permission requests made outside this class; once they are granted,
        // the camera or the selector is launched again.
        switch (requestCode)
        {
            case 2:
            {
                if (PermissionUtils.allGranted(grantResults))
                {
                    // Reuses the headFile already set as the camera's output target.
                    CameraHelper.openCamera(self, CODE_CAMERA, Uri.fromFile(headFile));
                }
            }
            break;

            case 3:
            {
                if (PermissionUtils.allGranted(grantResults))
                {
                    CameraHelper.startSelector(self, CODE_SELECT, ImageSelectActivity.class);
                }
            }
            break;
        }
    }

    public void onClickBack(View v)
    {
        finish();
    }

    public void onClickCamera(View v)
    {
        // Offers a choice between the camera and the image selector; either button closes the
        // dialog after starting its action.
        final BaseDialog dialog = new BaseDialog(this, true, R.layout.dialog_select_image);
        dialog.setup();
        dialog.setFlags(false, true);
        dialog.findViewById(R.id.dialog_camera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The previous photo is deleted so each camera shot gets a new empty target,
                    // whose length onActivityResult uses to know when the photo is written.
                    if (headFile != null)
                    {
                        headFile.delete();
                        headFile = null;
                    }
                    headFile = CameraHelper.createImageFile();
                    if (headFile != null)
                    {
                        CameraHelper.openCamera(self, CODE_CAMERA, Uri.fromFile(headFile));
                    }
                    else
                    {
                        ToastUtil.showToast("无法创建文件，请检查SD卡");
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                // The dialog closes even when file creation threw.
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.dialog_photoset).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CameraHelper.startSelector(self, CODE_SELECT, ImageSelectActivity.class);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void onClickSubmit(View v)
    {
        // The keyboard is hidden first so toasts and the loading message are not covered.
        KeyboardUtils.hideKeyboard(self);

        // Validation runs in field order and stops at the first failure with its own toast.
        if (headFile == null || cropFile == null || cropFile.length() == 0)
        {
            ToastUtil.showToast("请选择头像");
            return;
        }

        // The current text field wins over any name given in the intent.
        name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name))
        {
            ToastUtil.showToast("请填写昵称");
            return;
        }
        // birthday is always set by onInitData, so this guards only against an empty value.
        if (birthday.length() == 0)
        {
            ToastUtil.showToast("请选择生日");
            return;
        }
        if (sex == 0)
        {
            ToastUtil.showToast("请选择性别");
            return;
        }
        showLoadingMessage("正在注册，请稍候...");
        // The uploads and registration are network work, so they run off the UI thread behind a
        // loading message.
        TaskExecutor.executeTimed(new Runnable()
        {
            @Override
            public void run()
            {
                boolean ret = false;
                try
                {
                    // Upload kind 1 is the full image and kind 2 the cropped one; the second runs
                    // only if the first returned a non-empty URL.
                    photoUrl = presenter.uploadHeadImage(headFile, 1);
                    if (photoUrl.length() > 0)
                    {
                        headUrl = presenter.uploadHeadImage(cropFile, 2);
                        if (headUrl.length() > 0)
                        {
                            // ret records only that both uploads returned URLs, so when
                            // registerAccount returns false the files and preview are kept.
                            ret = true;
                            if (presenter.registerAccount(type,
                                    account,
                                    pwd,
                                    unionId,
                                    bindPhone,
                                    bindPwd,
                                    name,
                                    photoUrl,
                                    headUrl,
                                    birthday,
                                    sex,
                                    vcode))
                            {
                                ToastUtil.showToast("注册成功");
                                // On success MainActivity is opened through the activity manager
                                // with the flags false and true.
                                BaseActivityManager.startActivity(MainActivity.class, false, true);
                            }
                        }
                    }
                    // Upload failed: discard the chosen images
                    if (!ret)
                    {
                        try
                        {
                            if (headFile != null)
                            {
                                headFile.delete();
                                headFile = null;
                            }
                            if (cropFile != null)
                            {
                                cropFile.delete();
                                cropFile = null;
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // The preview reset is posted to the UI thread because this block runs on
                        // the background task.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                headView.setImageBitmap(null);
                            }
                        });
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Runs after both success and failure, including a caught exception, so the
                // loading message always ends.
                dismissLoadingDelayed();
            }
        });
    }

    /**
     * Left empty; nothing is needed after setup.
     */
    @Override
    public void onAfterInit()
    {
    }
}
