/*
 * Runs a personal sign-up screen. It collects a phone number, an SMS code, a password and a device
 * serial, which can be typed or scanned through CaptureActivity. These are posted as a multipart
 * form, and on success the returned user_id goes into shared preferences and BabyRegisterActivity
 * opens. A public-IP lookup starts when the views are bound and fills the ip field that
 * registration later sends. A successful code request starts a one-second Timer whose task lowers
 * the shared time counter and posts to a main-thread Handler, which relabels the code button until
 * getYZM resets it.
 */
package com.example.administrator.babyfirst.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.callback.DialogCallback;
import com.example.administrator.babyfirst.callback.JsonCallback;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.bean.FirstBean;
import com.example.administrator.babyfirst.common.customview.LTHEditText;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.model.LzyResponse;
import com.example.administrator.babyfirst.common.util.AnimationUtil;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.common.util.StrUtils;
import com.example.administrator.babyfirst.common.util.ToastUtils;
import com.example.administrator.babyfirst.zxing.android.CaptureActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;

//普通个人注册
public class UserRegisterNewActivity extends BaseActivity implements View.OnClickListener {
    private LTHTextView lth_tv_deal;
    private LTHTextView lth_tv_next;
    private LTHEditText lth_et_phone;
    private LTHEditText lth_et_code;
    private LTHEditText lth_et_password;
    private LTHEditText lth_et_serial;
    private Button iv_scan_serial;
    private CheckBox cb_display, cb_choose;
    private ImageView iv_phone_clear;
    /**
     * Used both when launching the scanner and when matching its result in onActivityResult, so
     * the two values must stay equal.
     */
    private static final int REQUEST_CODE_SCAN = 0;
    /**
     * Extra key under which the scan result carries the decoded text that fills the serial field.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private LTHTextView lth_tv_code;   //验证码
    /**
     * Snapshots of the four inputs, refreshed on every onClick; userRegister and getCode read
     * these rather than the views.
     */
    private String phone, code, password, seria;
    /**
     * Seconds left before a new code can be requested. The timer thread lowers it, the Handler
     * reads it on the main thread, and getYZM puts it back to 60.
     */
    private int time = 60;
    /**
     * Non-null only while a countdown runs; getYZM cancels and clears it, and onDestroy cancels it
     * if set.
     */
    private Timer timer;
    /**
     * Stays null until the getIP response arrives; registration sends whatever value it holds at
     * submit time.
     */
    private String ip;

    @Override
    public int intiLayout() {
        return R.layout.activity_user_register;
    }

    @Override
    public void initView() {
        lth_tv_deal = (LTHTextView) findViewById(R.id.lth_tv_deal);
        lth_tv_next = (LTHTextView) findViewById(R.id.lth_tv_next);
        lth_et_phone = (LTHEditText) findViewById(R.id.lth_et_phone);
        lth_et_code = (LTHEditText) findViewById(R.id.lth_et_code);
        lth_et_password = (LTHEditText) findViewById(R.id.lth_et_password);
        lth_et_serial = (LTHEditText) findViewById(R.id.lth_et_serial);
        cb_display = (CheckBox) findViewById(R.id.cb_display);
        cb_choose = (CheckBox) findViewById(R.id.cb_choose);
        iv_phone_clear = (ImageView) findViewById(R.id.iv_phone_clear);
        iv_scan_serial = (Button) findViewById(R.id.iv_scan_serial);
        lth_tv_code = (LTHTextView) findViewById(R.id.lth_tv_code);
        // The return value is ignored; the address arrives later through the callback into ip.
        getIP(this);
    }

    @Override
    public void initData() {
        lth_et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the view directly and trims it, so surrounding spaces do not count toward
                // the 11-character test.
                String phone = lth_et_phone.getText().toString().trim();
                if (!phone.equals("")) {
                    // Only input of exactly 11 characters is checked. With 10 characters nothing
                    // changes; typing the 11th runs checkMobile, and a passing number shows the
                    // clear icon.
                    if (phone.length() == 11) {             //判断手机格式
                        // On a failed check the toast appears and the icon is left as it was.
                        if (!StrUtils.checkMobile(phone)) {
                            ToastUtils.showToast(getApplicationContext(), "请输入正确手机号");
                            return;
                        }
                        iv_phone_clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_phone_clear.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initListener() {
        iv_phone_clear.setOnClickListener(this);
        iv_scan_serial.setOnClickListener(this);
        lth_tv_deal.setOnClickListener(this);   //用户协议
        lth_tv_next.setOnClickListener(this);
        lth_tv_code.setOnClickListener(this);       //点击获取验证码
        cb_display.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // setInputType replaces the whole type, so TYPE_CLASS_TEXT has to be combined
                    // with each variation to keep plain text entry.
                    lth_et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                } else {
                    lth_et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        cb_choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the background changes; the button stays clickable, so onClick checks
                // cb_choose again before registering.
                if (cb_choose.isChecked()) {
                    lth_tv_next.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn));
                } else {
                    lth_tv_next.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn_gray));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click, including clear and scan, re-reads all four inputs so the requests below
        // send the current trimmed text.
        phone = lth_et_phone.getText().toString().trim();
        code = lth_et_code.getText().toString().trim();
        password = lth_et_password.getText().toString().trim();
        seria = lth_et_serial.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_scan_serial:           //扫码
                getSerialNum();
                break;
            case R.id.iv_phone_clear:
                lth_et_phone.getText().clear();
                break;
            case R.id.lth_tv_code:
                // The code request goes out only for a number that passes checkMobile, whatever
                // its length.
                if (!StrUtils.checkMobile(phone)) {
                    ToastUtils.showToast(getApplicationContext(), "请输入正确手机号");
                    return;
                }
                getCode();                            //获取验证码
                break;
            case R.id.lth_tv_deal:
                /**
                 * 用户协议
                 */
                Intent zcxy = new Intent(this, RegisterActivity.class);
                startActivity(zcxy);
                break;
            case R.id.lth_tv_next:
                /**
                 * 注册
                 */
                if (cb_choose.isChecked()) {
                    // This path needs agreement, a non-empty password and a non-empty serial;
                    // phone and SMS code are not checked here.
                    if (!password.equals("")) {
                        if (!seria.equals("")) {
                            userRegister();                       //下一步 注册
                        } else {
                            ToastUtils.showToast(getApplicationContext(), "序列号不能为空");
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "密码不能为空");
                    }
                } else {
                    ToastUtils.showToast(this, "请同意《用户注册协议》");
                }
                break;
        }
    }

    /**
     * 个人用户注册提交接口
     */
    private void userRegister() {
        String url = "https://app-server.example/api/register/register";
        // Sent as a multipart form. The token comes from shared preferences with an empty-string
        // default.
        OkGo.<LzyResponse<FirstBean>>post(url)                                           //注册
                .tag(this)
                .params("phone", phone)
                .params("password", password)
                .params("auth_code", code)
                .params("serialnumber", seria)
                .params("ip", ip)
                .params("lng", "0")
                .params("lat", "0")
                .params("bluetooth", "48c5095bcf3c")
                .params("token", SharedPreferencesUtils.getParam(getApplicationContext(), "token", ""))
                .isMultipart(true)         //强制表单提交
                .execute(new DialogCallback<LzyResponse<FirstBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<FirstBean>> response) {
                        // A body code of 1 means success. handleResponse runs before the branch in
                        // both cases.
                        int code = response.body().code;
                        handleResponse(response);
                        if (code == 1) {
                            String user_id = response.body().data.user_id.toString();
                            // Stored under the "user_id" key before the next screen opens.
                            SharedPreferencesUtils.setParam(getApplicationContext(), "user_id", user_id);
                            showToast(response.body().msg);
                            Intent register = new Intent(getApplicationContext(), BabyRegisterActivity.class);
                            startActivity(register);
                        } else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<FirstBean>> response) {
                        // On a transport failure, handleError runs first and then the response
                        // message is shown as a toast.
                        handleError(response);
                        ToastUtils.showToast(getApplicationContext(), response.message());
                    }
                });
    }

    private void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * The result comes back in onActivityResult under REQUEST_CODE_SCAN.
     */
    private void getSerialNum() {
        Intent openCamera = new Intent(this, CaptureActivity.class);        //打开照相机
        startActivityForResult(openCamera, REQUEST_CODE_SCAN);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one sent, posted by runTimer's task on each tick.
            if (msg.what == 1) {
                // The first tick makes time 59 and shows "59秒后可重发". After 60 ticks time is 0 and
                // getYZM restores the button.
                if (time > 0) {
                    lth_tv_code.setEnabled(false);
                    lth_tv_code.setTextColor(Color.parseColor("#888888"));
                    lth_tv_code.setText(parseTime());
                    lth_tv_code.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn_write));
                } else {
                    getYZM();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the task so it no longer posts to the Handler after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void runTimer() {
        // A new Timer is made on each call, replacing any reference held in the field.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                time--;
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The first run comes after 100 ms and then every 1000 ms. Because each run lowers time
        // before posting, the first label shown is 59, not 60.
        timer.schedule(timerTask, 100, 1000);
    }

    private void getCode() {
        String url = "https://app-server.example/api/register/registeredMsg";
        OkGo.<LzyResponse>post(url)
                .tag(this)
                .params("token", SharedPreferencesUtils.getParam(getApplicationContext(), "token", ""))
                .params("phone", phone)  //注册手机号
                .params("mark", "Ali")
                .params("type", "register")
                .isMultipart(true)         //强制表单提交
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        handleResponse(response);
                        int code = response.body().code;
                        // The countdown starts only when the server returns code 1; otherwise the
                        // server message is shown and the button stays enabled.
                        if (code == 1) {
                            runTimer();
                        } else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse> response) {
                        // A failed request only calls handleError, so no countdown starts.
                        handleError(response);
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getYZM() {
        // Cancelling stops further ticks, and clearing the field lets onDestroy skip the cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Resets the counter so the next successful request counts down from 60 again.
        time = 60;
        String yzm = getString(R.string.get_code);
        SpannableString spannableString = new SpannableString(yzm);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ffffff"));
        // Colours the whole restored label white, replacing the grey text set during the
        // countdown.
        spannableString.setSpan(foregroundColorSpan, 0, yzm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lth_tv_code.setText(spannableString);
        lth_tv_code.setBackgroundResource(R.drawable.bg_btn);
        lth_tv_code.setEnabled(true);
        // Runs AnimationUtil.setScalse on the re-enabled button after its text and background are
        // restored.
        AnimationUtil.setScalse(lth_tv_code);
    }

    /**
     * 获取剩余时间
     *
     * @return
     */
    private SpannableString parseTime() {
        // The label is the count followed by a fixed five-character suffix.
        String conti = time + "秒后可重发";
        SpannableString spannableString = new SpannableString(conti);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ef970f"));
        // Colours only the number, because length minus 5 drops the suffix. For time 9 the text
        // "9秒后可重发" has length 6 and the span covers 0..1; for 59 it covers 0..2.
        spannableString.setSpan(foregroundColorSpan, 0, conti.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                lth_et_serial.setText(content);
            }
        }
    }

    /**
     * 获取公网IP地址
     */
    public String getIP(Context context) {
        // Returns null at once, before the request finishes; ip is set only when onSuccess runs.
        // No onError override exists here, so a failure leaves ip as it was.
        String url = "https://app-server.example/api/GetIP/getip";
        OkGo.<LzyResponse>post(url)
                .execute(new JsonCallback<LzyResponse>() {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        // String.valueOf turns a null data field into the text "null" rather than
                        // throwing.
                        ip = String.valueOf(response.body().data);
                        Log.e("当前ip", ip);
                    }
                });
        return null;
    }
}
