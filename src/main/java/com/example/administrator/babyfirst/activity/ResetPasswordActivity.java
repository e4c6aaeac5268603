/*
 * Lets a user reset a password with a phone verification code. onClick copies all four input
 * fields into the phone, code, password and passAgain fields, and getCode and changePassword post
 * those values. A successful code request calls runTimer. Its background task lowers time once a
 * second and posts message 1 to handler, which shows the countdown on the code button on the main
 * thread. When time is no longer positive, the handler calls getYZM, which stops the timer and
 * re-enables the button. A successful reset opens UserLoginActivity.
 */
package com.example.administrator.babyfirst.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.callback.DialogCallback;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.customview.LTHEditText;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.model.LzyResponse;
import com.example.administrator.babyfirst.common.util.AnimationUtil;
import com.example.administrator.babyfirst.common.util.AppToast;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.common.util.StrUtils;
import com.example.administrator.babyfirst.common.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{

    private LTHEditText let_num_phone;
    private LTHEditText let_auth_code;
    private LTHEditText let_password;
    private LTHEditText let_password_again;
    private LTHTextView lth_get_code;
    private LTHTextView lth_commit;
    private ImageView iv_clear_phone;
    private String phone;
    private String code;
    private String password;
    private String passAgain;
    /**
     * Created by runTimer and cancelled by getYZM or onDestroy; getYZM also sets it back to null
     * after cancelling.
     */
    private Timer timer;
    /**
     * Seconds left before a new code can be requested; the timer task lowers it from 60 and getYZM
     * sets it back to 60.
     */
    private int time = 60;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                // While seconds remain, the button stays disabled in grey on white and shows text
                // such as "59秒后可重发"; once time reaches zero, getYZM restores it.
                if (time > 0){
                    lth_get_code.setEnabled(false);
                    lth_get_code.setTextColor(Color.parseColor("#888888"));
                    lth_get_code.setText(parseTime());
                    lth_get_code.setBackgroundColor(Color.parseColor("#ffffff"));
                }else {
                    getYZM();
                }
            }
        }
    };

    @Override
    public int intiLayout() {
        return R.layout.activity_change_password;
    }

    @Override
    public void initView() {

        let_num_phone = (LTHEditText) findViewById(R.id.let_num_phone);
        let_auth_code = (LTHEditText) findViewById(R.id.let_auth_code);
        let_password = (LTHEditText) findViewById(R.id.let_password);
        // The repeat-password field is bound to the view whose id is let_serial_num in this
        // layout.
        let_password_again = (LTHEditText) findViewById(R.id.let_serial_num);
        lth_get_code = (LTHTextView) findViewById(R.id.lth_get_code);
        lth_commit = (LTHTextView) findViewById(R.id.lth_commit);
        iv_clear_phone = (ImageView) findViewById(R.id.iv_clear_phone);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        iv_clear_phone.setOnClickListener(this);
        lth_commit.setOnClickListener(this);
        lth_get_code.setOnClickListener(this);
        let_num_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The commit button gets the active background only when the trimmed number is
                // exactly 11 characters and passes StrUtils.checkMobile. An empty field turns it
                // grey, and lengths 1 to 10 leave its background as it was.
                if (!let_num_phone.getText().toString().trim().equals("")){
                    //当长度为11时进行手机号的校验
                    if (let_num_phone.getText().toString().trim().length() == 11){
                        // A number of full length that fails the check only shows a toast and
                        // returns, so the background does not change.
                        if (!StrUtils.checkMobile(let_num_phone.getText().toString().trim())){
                            ToastUtils.showToast(getApplicationContext(),"请输入正确手机号");
                            return;
                        }
                        lth_commit.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.bg_btn));
                    }
                }else {
                    lth_commit.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.bg_btn_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showToast(String msg){

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // The fields are copied on every click, whichever view was tapped, because getCode and
        // changePassword read these fields rather than the views.
        phone = let_num_phone.getText().toString().trim();
        code = let_auth_code.getText().toString().trim();
        password = let_password.getText().toString().trim();
        passAgain = let_password_again.getText().toString().trim();

        switch (v.getId()){

            case R.id.lth_get_code:
                // A code is requested only if the number passes StrUtils.checkMobile and also
                // checkPhone's checks for non-empty and 11 characters.
                if (!StrUtils.checkMobile(phone)){
                    ToastUtils.showToast(getApplicationContext(),"请输入正确手机号");
                    return;
                }
                if (!checkPhone()){
                    return;
                }
                getCode();
                break;
            case R.id.iv_clear_phone:
                let_num_phone.getText().clear();
                break;
            case R.id.lth_commit:
                changePassword();
                break;
        }
    }

    private void changePassword() {
        // Posts the four fields plus the stored token as multipart, with an empty string as the
        // default token, and DialogCallback receives the result. Response code 1 shows the server
        // message and opens the login screen; any other code only shows the message.
        OkGo.<LzyResponse>post("https://babyfirst.example/api/register/resetting")
                .tag(this)
                .params("phone",phone)
                .params("auth_code",code)
                .params("password",password)
                .params("repassword",passAgain)
                .params("token", SharedPreferencesUtils.getParam(getApplicationContext(),"token",""))
                .isMultipart(true)
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        if (response.body().code == 1){
                            showToast(response.body().msg);
                            Intent intent = new Intent(getApplicationContext(),UserLoginActivity.class);
                            startActivity(intent);
                        }else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse> response) {
                        super.onError(response);
                    }
                });
    }

    private void getCode(){

        // Requests a code of type "forget" for phone. handleResponse sees every successful
        // response first; only code 1 starts the countdown, and any other code shows the server
        // message.
        OkGo.<LzyResponse>post("https://babyfirst.example/api/register/registeredMsg")
                .tag(this)
                .params("token",SharedPreferencesUtils.getParam(getApplicationContext(),"token",""))
                .params("phone",phone)
                .params("mark","Ali")
                .params("type","forget")
                .isMultipart(true)
                .execute(new DialogCallback<LzyResponse>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        handleResponse(response);
                        if (response.body().code == 1){
                            runTimer();
                        }else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse> response) {
                        handleError(response);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread, so it no longer posts to handler after the activity
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The task first fires after 100 ms and then every 1000 ms. With time at 60, the first tick
     * shows 59 and the sixtieth tick reaches 0, which makes the handler call getYZM.
     */
    private void runTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                time--;
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        timer.schedule(task,100,1000);
    }

    /**
     * Returns false with a toast when the trimmed number is empty or is not exactly 11 characters
     * long; this check does not look at the characters themselves.
     */
    private boolean checkPhone(){
        String phoneNum = let_num_phone.getText().toString().trim();
        if (StrUtils.isEmpty(phoneNum)){
            AppToast.ShowToast("请输入您的手机号");
            return false;
        }else if (!(phoneNum.length() == 11)){
            AppToast.ShowToast("请正确填写手机号");
            return false;
        }
        return true;
    }

    /**
     * Cancels and clears the timer and resets time to 60 so the next countdown starts full. It
     * then shows the get_code text in white on the blue background, enables the button and runs
     * AnimationUtil's scale animation on it.
     */
    private void getYZM(){

        if (timer != null){
            timer.cancel();
            timer = null;
        }
        time = 60;
        String s = getString(R.string.get_code);
        SpannableString sp = new SpannableString(s);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffffff"));
        sp.setSpan(colorSpan,0,s.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体颜色
        lth_get_code.setText(sp);
        lth_get_code.setBackgroundResource(R.drawable.bg_btn_blue);
        lth_get_code.setEnabled(true);
        AnimationUtil.setScalse(lth_get_code);
    }

    /**
     * Colours only the number, because the span stops five characters before the end, leaving out
     * "秒后可重发". For time 9, "9秒后可重发" has length 6, so the span covers index 0 to 1.
     */
    private SpannableString parseTime(){

        String s = time + "秒后可重发";
        SpannableString sp = new SpannableString(s);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ef970f"));
        sp.setSpan(colorSpan,0,s.length()-5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置字体颜色
        return sp;
    }

}
