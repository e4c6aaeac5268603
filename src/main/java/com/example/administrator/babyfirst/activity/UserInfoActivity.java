/*
 * Shows and edits the signed-in user's baby profile: serial number, phone, sex, birthday, city,
 * height and weight. getUserInfo posts the token and user_id stored in SharedPreferences and fills
 * each LTHTextView from the reply. Each editable row opens its own chooser: an OptionsPickerView
 * for height or weight, a DatePicker dialog for the birthday, a bottom PopupWindow for sex, or
 * GetProviceActivity for the city. The chosen value is shown at once and posted to one shared
 * register endpoint as a key/value pair, through postSetInfo, or postInfoSex for the numeric sex
 * code. showBirthWindow relies on initData having created calendar first.
 */
package com.example.administrator.babyfirst.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.callback.DialogCallback;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.bean.BodyBean;
import com.example.administrator.babyfirst.common.bean.CityBean;
import com.example.administrator.babyfirst.common.bean.ListBean;
import com.example.administrator.babyfirst.common.bean.SecondBean;
import com.example.administrator.babyfirst.common.bean.UserInfoBean;
import com.example.administrator.babyfirst.common.customview.CommonPopupWindow;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.model.LzyResponse;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.common.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * 用户信息
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, CommonPopupWindow.ViewInterface {

    /**
     * Request code for the city chooser. onActivityResult only handles results that carry this
     * code.
     */
    private static final int END_CODE = 1;
    private final int EDIT = 0x201;
    public static final String BABY = "baby";
    /**
     * The last label chosen in each picker, such as "12KG" or "95cm". onOptionsSelect writes it,
     * and the confirm button then shows and posts it.
     */
    private String dataWeight, dataHeight;
    private Timer timer;//定时器
    private Handler handler;//处理信息..
    //个人信息配置
    private LTHTextView lth_tv_serial;//最新序列号
    private LTHTextView lth_phone;  //手机号
    private LTHTextView lth_baby_sex; //宝宝性别
    private LTHTextView lth_baby_birth; //宝宝生日
    private LTHTextView lth_city_live; //所在城市
    private LTHTextView lth_baby_height; //宝宝身高
    private LTHTextView lth_baby_weight; //宝宝体重
    private LTHTextView lth_log_off; //退出登录
    //弹窗
    private PopupWindow sexWindow;//宝宝性别选择窗口
    private PopupWindow popupWindow_data;
    /**
     * Picker option lists. A picker option index maps straight onto a position in these lists, so
     * they must not change while their picker exists.
     */
    private List<String> heightList = new ArrayList<>(); //身高的集合
    private List<String> weightList = new ArrayList<>(); //体重的集合
    private List<Integer> sexList = new ArrayList<>();  //sex集合
    private OptionsPickerView heightPickerView;
    private OptionsPickerView weightPickerView;
    private OptionsPickerView sexPickerView;

    private ImageView iv_back; //返回按钮
    private String address; //地址
    private String sex; //宝宝性别(数字)
    private String birthday; //宝宝生日
    private String height;
    private String weight;
    /**
     * Display label derived from the numeric sex in the server reply. It is only updated for codes
     * 1 and 2.
     */
    private String sex1; //宝宝性别(汉字)
    private Dialog registerDialog;
    private int oneid;
    private String city;
    private String province;
    private String user_id, token;
    private String seriaNum; //序列号
    private String phone;//手机号

    //时间选择器属性
    private Calendar calendar;
    /**
     * Last picked birthday parts. month is the zero-based DatePicker value, not the one shown.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Both picker listeners store the numeric part of a chosen label here through setHeight.
     */
    private BodyBean bodyBean = new BodyBean();
    private List<CityBean> list = new ArrayList<>();
    private ListBean lisstBean = new ListBean();


    @Override
    public int intiLayout() {
        return R.layout.activity_user_info;
    }


    @Override
    public void initView() {

        lth_tv_serial = (LTHTextView) findViewById(R.id.lth_tv_serial); //最新序列号
        lth_phone = (LTHTextView) findViewById(R.id.lth_phone);//手机号
        lth_baby_sex = (LTHTextView) findViewById(R.id.lth_baby_sex);//宝宝性别
        lth_baby_birth = (LTHTextView) findViewById(R.id.lth_baby_birth);//宝宝生日
        lth_city_live = (LTHTextView) findViewById(R.id.lth_city_live);//宝宝住址
        lth_baby_height = (LTHTextView) findViewById(R.id.lth_baby_height);//宝宝身高
        lth_baby_weight = (LTHTextView) findViewById(R.id.lth_baby_weight);  //宝宝体重
        lth_log_off = (LTHTextView) findViewById(R.id.lth_log_off); //注销登录
        iv_back = (ImageView) findViewById(R.id.iv_back);  //返回按钮

        //获取数据
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getUserInfo() {
        // Credentials are kept in fields as well as used here, so the error callback can log the
        // same user_id. A missing value is sent as an empty string.
        token = SharedPreferencesUtils.getParam(getApplicationContext(), "token", "");
        user_id = SharedPreferencesUtils.getParam(getApplicationContext(), "user_id", "");
        // The request is tagged with this activity, so OkGo can cancel it by that tag.
        OkGo.<LzyResponse<UserInfoBean>>post("https://app.example/api/Get_User/getuser")
                .tag(this)
                .params("token", token)
                .params("user_id", user_id)
                .isMultipart(false)

                .execute(new DialogCallback<LzyResponse<UserInfoBean>>(UserInfoActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<UserInfoBean>> response) {
                        Log.d(TAG, "user_id: " + user_id);

                        handleResponse(response);
                        // Each profile field is read straight from response.body().data and
                        // written into its row.
                        String lastSerialnumber = response.body().data.lastSerialnumber;
                        Log.d(TAG, "lastSerialnumber: " + lastSerialnumber);
                        lth_tv_serial.setText(lastSerialnumber);

                        String phone = response.body().data.phone;
                        lth_phone.setText(phone);
                        Log.d(TAG, "phone: " + phone);


                        // Maps the server's code 1 to 男 and 2 to 女. Any other code leaves sex1 at
                        // its earlier value, which is null on first load.
                        int sex = response.body().data.sex;
                        if (sex == 1) {
                            sex1 = "男";
                        } else if (sex == 2) {
                            sex1 = "女";
                        }
                        lth_baby_sex.setText(sex1);

                        String birthday = response.body().data.birthday;
                        lth_baby_birth.setText(birthday);

                        String address = response.body().data.address;
                        lth_city_live.setText(address);
                        //保存个人中心的地址
                        SharedPreferencesUtils.setParam(getApplicationContext(), "address", address);


                        String height = response.body().data.height;
                        lth_baby_height.setText(height);

                        String weight = response.body().data.weight;
                        lth_baby_weight.setText(weight);

                    }

                    @Override
                    public void onError(Response<LzyResponse<UserInfoBean>> response) {
                        Log.d(TAG, "user_id1: " + user_id);
                        super.onError(response);
                    }
                });
    }


    @Override
    public void initData() {
        calendar = Calendar.getInstance();
    }

    @Override
    public void initListener() {

        // All rows share the onClick below. The serial and phone rows are registered too, but they
        // hit the default branch and do nothing.
        iv_back.setOnClickListener(this);
        lth_tv_serial.setOnClickListener(this);
        lth_phone.setOnClickListener(this);
        lth_baby_sex.setOnClickListener(this);
        lth_baby_birth.setOnClickListener(this);
        lth_city_live.setOnClickListener(this);
        lth_baby_height.setOnClickListener(this);
        lth_baby_weight.setOnClickListener(this);
        lth_log_off.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;

            case R.id.lth_baby_birth: //宝宝生日
                showBirthWindow();
                break;
            case R.id.lth_baby_height: //宝宝身高..
                // The picker is built only when the field is null, so later taps reuse it with its
                // previous selection.
                initHeightWindow();
                heightPickerView.show();
                break;
            case R.id.lth_baby_sex: //宝宝性别
                showSexWindow();
                break;
            case R.id.lth_baby_weight: //宝宝体重
                initWeightWindow();
                weightPickerView.show();
                break;
            case R.id.lth_city_live: //宝宝所在城市
                Intent city = new Intent(this, GetProviceActivity.class);
                // Waits for a result, which returns to onActivityResult under END_CODE.
                startActivityForResult(city, END_CODE);
                break;
            case R.id.lth_log_off: //返回登录页面
                // Opens the login screen without finishing this activity.
                Intent intent = new Intent(this, UserLoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 体重选择器
     */
    private void initWeightWindow() {
        // The picker is built lazily. The tvAll button sets the field back to null, so the next
        // tap rebuilds both the list and the picker.
        if (weightPickerView == null) {
            initWeight();
            weightPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 indexes weightList. For example, index 0 gives "3KG" and index 9
                    // gives "12KG".
                    dataWeight = weightList.get(options1);

                    // Turns the label back into its number by testing every value from 3 to 36.
                    // "12KG" matches at i = 12 and stores "12".
                    for (int i = 3; i <= 36; i++) {
                        if (dataWeight.equals(i + "KG")) {
                            bodyBean.setHeight(String.valueOf(i));
                        }
                    }

                }
            })
                    .setLayoutRes(R.layout.picker_time, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            final TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                            final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // returnData makes the picker report its current selection to
                                    // onOptionsSelect, which fills dataWeight. That has to happen
                                    // before the label is shown and posted, or the old value would
                                    // be used.
                                    weightPickerView.returnData();
                                    lth_baby_weight.setText(dataWeight);
                                    dismissWeightPop();
                                    postSetInfo("weight", dataWeight); //上传宝宝体重
                                }
                            });
                            tvAll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissWeightPop();
                                    // Discarding the picker forces a fresh build on the next tap,
                                    // and the row text is cleared. The server value is left
                                    // unchanged.
                                    weightPickerView = null;
                                    lth_baby_weight.setText("");
                                }
                            });

                        }
                    }).build();
            // Single-column picker: the second and third option lists are null.
            weightPickerView.setNPicker(weightList, null, null);

        }
    }

    /**
     * 宝宝体重的开始。。。
     */
    private void initWeight() {
        // Clearing first keeps rebuilds from appending a second copy of the range. 3 to 36 gives
        // 34 entries.
        weightList.clear();
        for (int i = 3; i <= 36; i++) {
            weightList.add(i + "KG");
        }
    }

    /**
     * 销毁体重的窗口
     */
    private void dismissWeightPop() {
        if (weightPickerView != null && weightPickerView.isShowing()) {
            weightPickerView.dismiss();

        }
    }

    /**
     * 身高选择器
     */
    private void initHeightWindow() {
        if (heightPickerView == null) {
            initHeight();
            heightPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Same index mapping as for weight: index 0 gives "50cm" and the last index,
                    // 100, gives "150cm".
                    dataHeight = heightList.get(options1);


                    // Reverse lookup over 50 to 150. "95cm" matches at i = 95 and stores "95".
                    for (int i = 50; i <= 150; i++) {
                        if (dataHeight.equals(i + "cm")) {
                            bodyBean.setHeight(String.valueOf(i));
                        }
                    }


                }
            })
                    .setLayoutRes(R.layout.picker_time, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            final TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                            final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Forces onOptionsSelect to set dataHeight before it is
                                    // displayed and posted.
                                    heightPickerView.returnData();
                                    lth_baby_height.setText(dataHeight);
                                    dismissHeightPop();
                                    postSetInfo("height", dataHeight);

                                }
                            });
                            tvAll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissHeightPop();
                                    // Discards the picker so initHeightWindow rebuilds it, and
                                    // clears the row text without posting anything.
                                    heightPickerView = null;
                                    lth_baby_height.setText("");

                                }
                            });

                        }
                    }).build();
            heightPickerView.setNPicker(heightList, null, null);

        }
    }

    /**
     * 宝宝身高的开始。。。
     */
    private void initHeight() {
        // Rebuilt from scratch each time: 101 entries, from 50cm to 150cm.
        heightList.clear();
        for (int i = 50; i <= 150; i++) {
            heightList.add(i + "cm");
        }
    }

    /**
     * 销毁身高的窗口
     */
    private void dismissHeightPop() {
        if (heightPickerView != null && heightPickerView.isShowing()) {
            heightPickerView.dismiss();
        }
    }


    /**
     * 宝宝生日
     */
    private void showBirthWindow() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(UserInfoActivity.this);
        final LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.baby_birth_popup, null);
        final DatePicker datePicker = (DatePicker) linearLayout.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        // Caps the picker at the current moment, so a future birthday cannot be chosen.
        datePicker.setMaxDate(new Date().getTime()); //设置最大的日期
        // The calendar is reset to now on every call, so the picker always opens on today, not on
        // the last saved birthday.
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        dialog.setView(linearLayout);
        dialog.setTitle("设置日期信息");
        dialog.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                StringBuffer sb = new StringBuffer();
                // DatePicker months start at 0, hence the +1. For example, year 2020, month index
                // 2 and day 5 format as "2020-03-05".
                sb.append(String.format("%d-%02d-%02d",
                        datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                // 月份下标从0开始，所以要+1
                lth_baby_birth.setText(sb);
                // Posted under key "birthday" in the same year-month-day text shown in the row.
                postSetInfo("birthday", String.valueOf(sb));
                year = datePicker.getYear();
                month = datePicker.getMonth();
                day = datePicker.getDayOfMonth();
                // 关闭当前这一个对话框

                dialog.cancel();

            }
        });
        dialog.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // 将该对话框显示在屏幕上
        dialog.create().show();
    }

    /**
     * 宝宝性别选择窗口。。
     */
    private void showSexWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.baby_sex_popup, null);
        // The popup is created without focus. Outside touches are enabled after it is shown.
        sexWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window while the popup is open. The dismiss listener sets alpha back
        // to 1.0, so every way of closing the popup restores the brightness.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        sexWindow.showAtLocation(lth_baby_sex, Gravity.BOTTOM, 0, 0);
        sexWindow.setOutsideTouchable(true);
        final LTHTextView lth_sex_nan = (LTHTextView) view.findViewById(R.id.lth_sex_nan); //男
        LTHTextView lth_sex_nv = (LTHTextView) view.findViewById(R.id.lth_sex_nv);

        //当界面消失的时候对此方法进行回调 恢复界面亮度
        sexWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        //点击男 或女 ，界面消失，并且有选择
        lth_sex_nan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lth_baby_sex.setText("男");//对应文本设置为男
                sexWindow.dismiss();
                //提交数据 宝宝性别1：男
                postInfoSex("sex", 1);
                SharedPreferencesUtils.setParam(getApplicationContext(), "sex", "男");

            }

        });

        lth_sex_nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lth_baby_sex.setText("女"); //对应文本设置为女
                sexWindow.dismiss();
                //提交数据 宝宝性别1：男 2：女
                postInfoSex("sex", 2);
                SharedPreferencesUtils.setParam(getApplicationContext(), "sex", "女");
            }
        });
    }


    /**
     * 提交宝宝性别
     */
    private void postInfoSex(String key, final int value) {
        // Credentials are read fresh from SharedPreferences and shadow the fields that getUserInfo
        // set.
        String user_id = SharedPreferencesUtils.getParam(getApplicationContext(), "user_id", "");
        String token = SharedPreferencesUtils.getParam(getApplicationContext(), "token", "");

        // Same endpoint as postSetInfo. The only differences are the integer value and the
        // preference update on success.
        OkGo.<SecondBean>post("https://app.example/api/register/register_two")
                .tag(this)
                .params("user_id", user_id)
                .params("token", token)
                .params("key", key)
                .params("value", value)
                .isMultipart(false)
                .execute(new DialogCallback<SecondBean>(UserInfoActivity.this) {
                    @Override
                    public void onSuccess(Response<SecondBean> response) {
                        // Keeps the stored label matched to the code just sent. Codes other than 1
                        // or 2 leave it untouched.
                        if (value == 1) {
                            SharedPreferencesUtils.setParam(getApplicationContext(), "sex", "男");
                        } else if (value == 2) {
                            SharedPreferencesUtils.setParam(getApplicationContext(), "sex", "女");
                        }

                    }

                    @Override
                    public void onError(Response<SecondBean> response) {
                        ToastUtils.showToast(getApplicationContext(), "请求失败");
                    }
                });
    }

    /**
     * 提交用户信息
     */
    private void postSetInfo(String key, String value) {
        // Shared upload for height, weight, birthday and address. It does nothing on success and
        // shows a toast on failure.
        String user_id = SharedPreferencesUtils.getParam(getApplicationContext(), "user_id", "");
        String token = SharedPreferencesUtils.getParam(getApplicationContext(), "token", "");

        OkGo.<SecondBean>post("https://app.example/api/register/register_two")
                .tag(this)
                .params("user_id", user_id)
                .params("token", token)
                .params("key", key)
                .params("value", value)
                .isMultipart(false)
                .execute(new DialogCallback<SecondBean>(UserInfoActivity.this) {
                    @Override
                    public void onSuccess(Response<SecondBean> response) {

                    }

                    @Override
                    public void onError(Response<SecondBean> response) {
                        ToastUtils.showToast(getApplicationContext(), "请求失败");
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No Intent comes back when the chooser returns without a result, so nothing changes.
        if (data == null) {
            return;
        } else {
            if (requestCode == END_CODE) {
                Bundle bundle = data.getExtras();
                // The chooser returns the extras "provice" and "cityName", which are joined with a
                // dash. For example, "Guangdong" and "Shenzhen" become "Guangdong-Shenzhen", and
                // that text is shown, posted as "address" and saved to preferences.
                String provice = bundle.getString("provice");
                String cityName = bundle.getString("cityName");
                city = provice + "-" + cityName;
                lth_city_live.setText(city);
                postSetInfo("address", city); //省+市
                SharedPreferencesUtils.setParam(getApplicationContext(), "address", city);
            }

        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sex popup, which also restores the brightness through its
        // dismiss listener. It leaves the screen only when no popup is showing.
        if (sexWindow != null && sexWindow.isShowing()) {
            sexWindow.dismiss();
        } else {
            finish();
        }

    }
}
