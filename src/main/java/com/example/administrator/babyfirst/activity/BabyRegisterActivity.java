/*
 * Collects a baby's profile one field at a time and posts each choice to the register_two endpoint
 * as soon as it is confirmed, instead of submitting a whole form. Sex comes from a bottom popup,
 * birth date from a date dialog, height and weight from option pickers built on first use, and the
 * city from GetProviceActivity through startActivityForResult and onActivityResult. Every upload
 * sends the user_id and token read from SharedPreferences plus one key/value pair. The register
 * button opens a modal countdown dialog whose Timer thread feeds a Handler, which moves to
 * UserLoginActivity when the count reaches zero.
 */
package com.example.administrator.babyfirst.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.callback.DialogCallback;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.bean.BodyBean;
import com.example.administrator.babyfirst.common.bean.SecondBean;
import com.example.administrator.babyfirst.common.customview.CommonPopupWindow;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.common.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BabyRegisterActivity extends BaseActivity implements View.OnClickListener , CommonPopupWindow.ViewInterface{

    /**
     * Request code for the city picker; onActivityResult only handles results that carry this
     * code.
     */
    private static final int END_CODE = 1;
    public static final  String BABY ="baby";
    private LTHTextView lth_choose_sex;  //设置性别
    private LTHTextView lth_date_birth; //设置出生年月
    private LTHTextView lth_city_live; //设置生长城市
    private PopupWindow sexWindow;
    /**
     * year, month and day hold the last confirmed birth date; month stays zero-based as DatePicker
     * returns it.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Set in initData and reset to the current time each time the date dialog opens, so it only
     * seeds the picker.
     */
    private Calendar calendar;
    private String birthday;
    private LTHTextView lth_second;
    private Handler handler;
    private LTHTextView lth_baby_register;
    private Dialog registerDialog;
    private Timer timer;
    private LTHTextView lth_tv_height;
    private LTHTextView lth_tv_weight;
    private OptionsPickerView heightPickerView;
    private OptionsPickerView weightPickerView;
    /**
     * Option labels such as "50cm" or "3KG"; the pickers select by index into these lists, so the
     * lists must be filled before setNPicker.
     */
    private List<String> heightList = new ArrayList<>();
    private List<String> weightList = new ArrayList<>();
    private PopupWindow popupWindow_data;
    private String city;//所在城市
    /**
     * Last label chosen in each picker; this is both what the text views show and what is
     * uploaded, unit suffix included.
     */
    private String dataHeight;
    private String dataWeight;
    /**
     * Receives the digits of a selected height label, e.g. "50cm" stores "50".
     */
    private BodyBean bodyBean = new BodyBean();
    @Override
    public int intiLayout() {
        return R.layout.activity_baby_register;
    }

    @Override
    public void initView() {
        lth_choose_sex = (LTHTextView) findViewById(R.id.lth_choose_sex);
        lth_date_birth = (LTHTextView) findViewById(R.id.lth_date_birth);
        lth_city_live = (LTHTextView) findViewById(R.id.lth_city_live);
        lth_baby_register = (LTHTextView) findViewById(R.id.lth_baby_register);
        lth_tv_height = (LTHTextView) findViewById(R.id.lth_tv_height);
        lth_tv_weight = (LTHTextView) findViewById(R.id.lth_tv_weight);
    }

    @Override
    public void initData() {
        //获取系统日期
        calendar = Calendar.getInstance();

    }

    @Override
    public void initListener() {
        lth_choose_sex.setOnClickListener(this);
        lth_date_birth.setOnClickListener(this);
        lth_city_live.setOnClickListener(this);
        lth_tv_height.setOnClickListener(this);
        lth_tv_weight.setOnClickListener(this);
        lth_baby_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own editor; the city row leaves this screen, and its answer comes
        // back in onActivityResult under END_CODE.
        switch (v.getId()){
            case R.id.lth_choose_sex:
                showSexWindow();
                break;
            case R.id.lth_date_birth:
                showBirthWindow();
                break;
            case R.id.lth_city_live:
                Intent city = new Intent(BabyRegisterActivity.this,GetProviceActivity.class);
                this.startActivityForResult(city,END_CODE);
                break;
            case R.id.lth_tv_height:
                // The picker is built only on first use or after the cancel button has nulled it,
                // so init must run before show().
                initHeightWindow();
                heightPickerView.show();
                break;
            case R.id.lth_tv_weight:
                initWeightWindow();
                weightPickerView.show();
                break;
            case R.id.lth_baby_register:
                showDialog();
                break;
        }
    }



//体重
    private void initWeightWindow() {
        // A null picker means either first use or a cancel that discarded the old one.
        if (weightPickerView == null){
            initWeight();
            weightPickerView = new OptionsPickerView.Builder(BabyRegisterActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) { //选中选项
                    // options1 indexes weightList: index 0 is "3KG" and index 33 is "36KG".
                    dataWeight = weightList.get(options1);
                    for (int i=3 ;i<=36; i++){
                        if (dataWeight.equals(i + "KG")){
                            bodyBean.setHeight(String.valueOf(i));
                        }
                    }

                }
            })
                    .setLayoutRes(R.layout.picker_time, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            final TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                            TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // returnData reports the current wheel position to the select
                                    // listener, which updates dataWeight before it is displayed
                                    // and uploaded.
                                    weightPickerView.returnData();
                                    lth_tv_weight.setText(dataWeight);
                                    dismissWeightPop();
                                    // The label keeps its unit, so the server receives e.g. "12KG"
                                    // rather than a bare number.
                                    postSetInfo("weight",dataWeight); //上传服务器
                                }
                            });
                            tvAll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel clears the shown value and drops the picker;
                                    // dataWeight keeps its old value and nothing is posted.
                                    lth_tv_weight.setText("");
                                    dismissWeightPop();
                                    weightPickerView = null;
                                }
                            });
                        }

                    })
                    .build();


            // Only the first wheel gets data; the null second and third lists leave a
            // single-column picker.
            weightPickerView.setNPicker(weightList, null,null); //添加数据源
        }

    }
    /**
     * Refills with 3 to 36 inclusive, 34 labels; clearing first keeps a rebuilt picker from
     * doubling the entries.
     */
    private void initWeight() {
        weightList.clear();
        for (int i=3 ;i<=36; i++){
            weightList.add(i + "KG");
        }
    }

    //取消窗口
    private void dismissWeightPop() {
        // The guard makes this harmless when the picker was never built or is already closed.
        if (weightPickerView!=null && weightPickerView.isShowing()){
            weightPickerView.dismiss();
        }
    }

    //身高
    private void initHeightWindow() {
        // Same build-once pattern as the weight picker, over the 101 labels from 50cm to 150cm.
        if (heightPickerView == null){
            initHeight();
            heightPickerView = new OptionsPickerView.Builder(BabyRegisterActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) { //选中选项
                    dataHeight = heightList.get(options1);
                    // Matches the label back to its number: index 0 gives "50cm", the loop hits i
                    // = 50 and stores "50".
                    for (int i=50 ;i<=150; i++){
                        if (dataHeight.equals(i + "cm")){
                            bodyBean.setHeight(String.valueOf(i));
                        }
                    }

                }
            })
                    .setLayoutRes(R.layout.picker_time, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            final TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                            TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // returnData triggers onOptionsSelect above, so dataHeight
                                    // reflects the wheel before it is shown and posted.
                                    heightPickerView.returnData();
                                    lth_tv_height.setText(dataHeight);
                                    dismissHeightPop();
                                    postSetInfo("height",dataHeight);  //上传服务器
                                }
                            });
                            tvAll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lth_tv_height.setText("");
                                    dismissHeightPop();
                                    // Nulling forces initHeightWindow to build a fresh picker on
                                    // the next tap.
                                    heightPickerView = null;
                                }
                            });
                        }

                    })
                    .build();

            heightPickerView.setNPicker(heightList, null,null); //添加数据源
        }

    }

    //添加高度数据源
    private void initHeight() {
        // Clearing first keeps the list at 101 entries when the picker is rebuilt after a cancel.
        heightList.clear();
        for (int i=50 ;i<=150; i++){
            heightList.add(i + "cm");
        }
    }

    //取消PopupWindow
    private void dismissHeightPop() {
        if (heightPickerView!=null && heightPickerView.isShowing()){
                heightPickerView.dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    private void showDialog() {
        // Each tap makes a new dialog, Handler and Timer; the dialog cannot be cancelled, so only
        // the countdown closes it.
        registerDialog = new Dialog(this);
        View view = LayoutInflater.from(BabyRegisterActivity.this).inflate(R.layout.pup_baby_register, null);
        registerDialog.setContentView(view);

        lth_second = (LTHTextView) view.findViewById(R.id.lth_second);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = registerDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Fixed pixel size, not scaled for screen density; it is applied to the window after
        // show().
        lp.width = 800;
        lp.height = 1000;
        registerDialog.show();
        window.setAttributes(lp);
        registerDialog.setCancelable(false);

        //创建handler
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // what carries the seconds left: positive values update the label, and zero opens
                // the login screen, dismisses the dialog and stops the timer.
                if (msg.what>0){
                    lth_second.setText(msg.what+ "S");
                }else{
                    if (registerDialog!=null){
                        //跳转到登录界面
                        Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
                        startActivity(intent);
                        registerDialog.dismiss();
                    }
                    timer.cancel();
                }

                super.handleMessage(msg);
            }
        };

        //创建周期任务
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            // Decremented before sending, so the ticks at 1 s, 2 s and 3 s send 2, 1 and 0; the
            // handler never shows 3S.
            int time = 3;
            @Override
            public void run() {
                if(time > 0) {
                    time--;
                }
                Message msg = new Message();
                msg.what = time;
                handler.sendMessage(msg);
            }
        };

        // First run after one second, then every second until the handler cancels the timer on the
        // zero message.
        timer.schedule(task,1000,1000);

    }

    /*设置出生年月*/
    private void showBirthWindow() {

        AlertDialog.Builder builder = new AlertDialog.Builder(BabyRegisterActivity.this);

        LinearLayout linear = (LinearLayout) getLayoutInflater().inflate(R.layout.baby_birth_popup, null);
        final DatePicker datePicker = (DatePicker) linear.findViewById(R.id.date_picker);
        // Hides the calendar view so only the date fields show; the max date below blocks choosing
        // a future day.
        datePicker.setCalendarViewShown(false);

        datePicker.setMaxDate(new Date().getTime()); //设置最晚时间

        // DatePicker控件装载了Calendar中年月日信息
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Opens on today's date; with a null listener the values are read only when the positive
        // button is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                null);

        builder.setView(linear);
        builder.setTitle("设置日期信息");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                StringBuffer sb = new StringBuffer();
                // DatePicker months are zero-based, hence + 1; %02d pads, so month index 2 and day
                // 5 become "03" and "05".
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));

                lth_date_birth.setText(sb);
                // Uploaded as the same year-month-day text shown on screen.
                postSetInfo("birthday",String.valueOf(sb)); //上传服务器
                // Stored after posting; month keeps the zero-based value, not the +1 value shown.
                year = datePicker.getYear();
                month = datePicker.getMonth();
                day = datePicker.getDayOfMonth();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();


    }

    /*设置性别*/
    private void showSexWindow() {
        View view = LayoutInflater.from(BabyRegisterActivity.this).inflate(R.layout.baby_sex_popup, null);
        // Full width, wrapped height and not focusable, anchored to the bottom of the screen.
        sexWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,false) ;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup; the dismiss listener below restores alpha 1 when the
        // popup closes.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        sexWindow.showAtLocation(lth_choose_sex,Gravity.BOTTOM,0,0);
        LTHTextView lth_sex_nan = (LTHTextView) view.findViewById(R.id.lth_sex_nan);
        LTHTextView lth_sex_nv = (LTHTextView) view.findViewById(R.id.lth_sex_nv);

        sexWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        lth_sex_nan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lth_choose_sex.setText("男");
                sexWindow.dismiss();
                // Sex goes as an int code, 1 for 男 and 2 for 女, through postInfoSex rather than
                // postSetInfo.
                postInfoSex("sex",1);
                // The preference is written here at once and written again with the same value by
                // postInfoSex on success.
                SharedPreferencesUtils.setParam(getApplicationContext(),"sex","男");
            }
        });

        lth_sex_nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lth_choose_sex.setText("女");
                sexWindow.dismiss();
                postInfoSex("sex",2);
                SharedPreferencesUtils.setParam(getApplicationContext(),"sex","女");
            }
        });
    }

    /*把性别用户属性上传*/
    private void postInfoSex(String key, final int value) {
        // Same endpoint and parameters as postSetInfo, but value is an int, and success writes the
        // matching sex label to SharedPreferences; a value other than 1 or 2 writes nothing.
        OkGo.<SecondBean>post("https://api.app.example/api/register/register_two")
                .tag(this)
                .params("user_id", SharedPreferencesUtils.getParam(getApplicationContext(), "user_id", ""))
                .params("token", SharedPreferencesUtils.getParam(getApplicationContext(), "token", ""))
                .params("key",key)
                .params("value",value)
                .isMultipart(false)
                .execute(new DialogCallback<SecondBean>(BabyRegisterActivity.this) {
                    @Override
                    public void onSuccess(Response<SecondBean> response) {

                        if (value == 1){
                            SharedPreferencesUtils.setParam(getApplicationContext(),"sex","男");
                        }else if (value ==2 ){
                            SharedPreferencesUtils.setParam(getApplicationContext(),"sex","女");
                        }

                    }

                    @Override
                    public void onError(Response<SecondBean> response) {
                        // Failures only show a toast; the label already set on screen stays as
                        // chosen.
                        ToastUtils.showToast(getApplicationContext(), response.message());
                    }
                });
    }

    /*一般属性上传*/
    private void postSetInfo(String key, String value) {
        // Posts one form-encoded field update; user_id and token fall back to "" when not stored,
        // and tag(this) groups the request under this activity. Success needs no action because
        // the screen was updated before the request.
        OkGo.<SecondBean>post("https://api.app.example/api/register/register_two")
                .tag(this)
                .params("user_id", SharedPreferencesUtils.getParam(getApplicationContext(), "user_id", ""))
                .params("token", SharedPreferencesUtils.getParam(getApplicationContext(), "token", ""))
                .params("key",key)
                .params("value",value)
                .isMultipart(false)
                .execute(new DialogCallback<SecondBean>(BabyRegisterActivity.this) {
                    @Override
                    public void onSuccess(Response<SecondBean> response) {
                    }
                    @Override
                    public void onError(Response<SecondBean> response) {
                        ToastUtils.showToast(getApplicationContext(), response.message());
                    }
                });
    }

    /**
     * CommonPopupWindow child-view callback; nothing is set up here.
     */
    @Override
    public void getChildView(View view, int layoutResId) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check skips a cancelled pick that returns no Intent; a returned Intent is
        // expected to carry provice and cityName extras.
        if (requestCode == END_CODE && data != null) {
            Bundle bundle = data.getExtras();
            String provice = bundle.getString("provice");
            String cityName = bundle.getString("cityName");
            // Joined as province-city, e.g. provice "A" and cityName "B" give "A-B", which is
            // shown, uploaded and stored under address.
            city = provice + "-" + cityName;
            lth_city_live.setText(city);
            postSetInfo("address",city); //上传服务器
            SharedPreferencesUtils.setParam(getApplicationContext(),"address",city);
        }
    }

}
