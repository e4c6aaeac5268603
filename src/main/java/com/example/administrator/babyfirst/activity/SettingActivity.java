/*
 * Runs a settings screen for seven numeric thresholds and one on/off switch. The values are read
 * from SharedPreferences, shown in labels and sent to a remote update endpoint when changed.
 * initView binds the views and calls initLB, which parses the stored strings into ints and writes
 * them to the btn labels with their units; initListener then routes row taps to onClick. Each row
 * tap calls a showX method that builds its OptionsPickerView on first use from a list filled by an
 * initX method, then shows it. Confirming a picker updates the label, stores the choice under its
 * preference key and calls postSet with the row's key label text as the sensor name.
 */
package com.example.administrator.babyfirst.activity;

import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.adapter.CardBean;
import com.example.administrator.babyfirst.callback.DialogCallback;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.bean.SetBean;
import com.example.administrator.babyfirst.common.customview.CommonPopupWindow;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.model.LzyResponse;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.common.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back icon and the seven rows, and implements
 * CommonPopupWindow.ViewInterface through an empty getChildView.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,CommonPopupWindow.ViewInterface {
    /**
     * Tappable rows bound to the R.id.rl_* views in initView; in onClick each one opens its own
     * picker.
     */
    private ConstraintLayout click1,click2,click3,click4,click5,click6,click7;
    private ImageView iv_back;
    /**
     * Value labels: btnN shows the current value for row N with its unit suffix, and a picker's
     * clear action blanks it.
     */
    private LTHTextView btn1,btn2,btn3,btn4,btn5,btn6,btn7;
    /**
     * Caption views whose displayed text is passed to postSet as sensor_name, so the layout text
     * of key1 to key8 decides which server field each row updates.
     */
    private LTHTextView key1,key2,key3,key4,key5,key6,key7,key8;
    /**
     * Pickers built on demand; null means not yet built or discarded by the clear action, and each
     * showX method checks for null to decide whether to build a new one.
     */
    private OptionsPickerView wdsPickerView,wdxPickerView,hwdsPickerView,hwdxPickerView,sdsPickerView,sdxPickerView,dlPickerView;
    private ToggleButton toggleButton;
    /**
     * Values parsed from preferences in initLB; fox is the stored switch state and is copied into
     * state.
     */
    private int dlx1,wds1,wdx1,sds1,sdx1,hwds1,hwdx1,fox;
    /**
     * Switch state sent to the server: the toggle listener sets 0 for checked and -1 for
     * unchecked, and initLB treats any value other than -1 as checked.
     */
    private int state;

    /**
     * Option lists backing each picker's single wheel; the initX methods clear and refill them, so
     * rebuilding a picker does not duplicate entries.
     */
    private List<String> dlList = new ArrayList<>();
    private List<String> wdsList = new ArrayList<>();
    private List<String> wdxList = new ArrayList<>();
    private List<String> sdsList = new ArrayList<>();
    private List<String> sdxList = new ArrayList<>();
    private List<String> hwdsList = new ArrayList<>();
    private List<String> hwdxList = new ArrayList<>();


    /**
     * Last value chosen in each picker, written by its select listener when returnData runs and
     * then read by the confirm handler.
     */
    private String dataHWDX,dataHWDS,dataSDX,dataSDS,dataWDX,dataWDS,dataDL;

    /**
     * Shared by all pickers: each select listener overwrites its value with the chosen string, so
     * it holds whichever picker reported last.
     */
    SetBean setBean = new SetBean();
    LzyResponse lzy = new LzyResponse<SetBean>();
    private OptionsPickerView pvCustomOptions,pvCustomOptions1;
    private ArrayList<CardBean> cardItem = new ArrayList<>();
    private ArrayList<CardBean> cardItem1 = new ArrayList<>();

    @Override
    public int intiLayout() {
        // Supplies the content layout for this screen.
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {

        click1 = (ConstraintLayout) findViewById(R.id.rl_power_set);
        click2 = (ConstraintLayout) findViewById(R.id.rl_temp_set);
        click3 = (ConstraintLayout) findViewById(R.id.rl_temp_floor);
        click4 = (ConstraintLayout) findViewById(R.id.rl_hum_set);
        click5 = (ConstraintLayout) findViewById(R.id.rl_hum_floor);
        click6 = (ConstraintLayout) findViewById(R.id.rl_env_upper);
        click7 = (ConstraintLayout) findViewById(R.id.rl_env_floor);

        iv_back = (ImageView) findViewById(R.id.iv_back);

        btn1 = (LTHTextView) findViewById(R.id.btn1);
        btn2 = (LTHTextView) findViewById(R.id.btn2);
        btn3 = (LTHTextView) findViewById(R.id.btn3);
        btn4 = (LTHTextView) findViewById(R.id.btn4);
        btn5 = (LTHTextView) findViewById(R.id.btn5);
        btn6 = (LTHTextView) findViewById(R.id.btn6);
        btn7 = (LTHTextView) findViewById(R.id.btn7);

        key1 = (LTHTextView) findViewById(R.id.lth_power);
        key2 = (LTHTextView) findViewById(R.id.lth_temp_upper);
        key3 = (LTHTextView) findViewById(R.id.lth_temp_floor);
        key4 = (LTHTextView) findViewById(R.id.lth_hum_upper);
        key5 = (LTHTextView) findViewById(R.id.lth_hum_floor);
        key6 = (LTHTextView) findViewById(R.id.lth_env_upper);
        key7 = (LTHTextView) findViewById(R.id.lth_env_floor);
        key8 = (LTHTextView) findViewById(R.id.ltn_fox);
        toggleButton = (ToggleButton) findViewById(R.id.btn_fox);

        initLB();
    }

    @Override
    public void initData() {

    }

    /**
     * 上次的设置值
     */
    private void initLB() {

        // The confirm handlers store these values as strings built with String.valueOf, and they
        // are parsed back into ints here.
        dlx1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),"dlx",""));
        wds1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),"wds",""));
        wdx1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),"wdx",""));
        sds1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),"sds",""));
        sdx1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),"sdx",""));
        hwds1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),"hwds",""));
        hwdx1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),"hwdx",""));
        fox = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(),"state",""));

        // The unit follows the row: % for dlx, ℃ for the four temperature limits and %RH for the
        // two humidity limits, matching the suffixes the confirm handlers append.
        btn1.setText(dlx1 + "%");
        btn2.setText(wds1 + "℃");
        btn3.setText(wdx1 + "℃");
        btn4.setText(sds1 + "%RH");
        btn5.setText(sdx1 + "%RH");
        btn6.setText(hwds1 + "℃");
        btn7.setText(hwdx1 + "℃");
        state = fox;
//初始化按钮状态方法
       if(state != -1){
           toggleButton.setChecked(true);
       }else {
           toggleButton.setChecked(false);
       }
    }


    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        click1.setOnClickListener(this);
        click2.setOnClickListener(this);
        click3.setOnClickListener(this);
        click4.setOnClickListener(this);
        click5.setOnClickListener(this);
        click6.setOnClickListener(this);
        click7.setOnClickListener(this);
        // Runs on every checked change: it maps the new state to 0 or -1, stores it under "state"
        // so initLB restores it later, and posts it with key8's text as the sensor name.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the state from the button instead of the isChecked argument;
                // CompoundButton updates its state before calling the listener, so both agree.
                if(toggleButton.isChecked()){
                    state = 0;
                }else {
                    state = -1;
                }
                SharedPreferencesUtils.setParam(getApplicationContext(),"state",String.valueOf(state));
                postSet(key8.getText().toString(),String.valueOf(state));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row case first calls its showX method, which leaves the picker field non-null, and
        // only then calls show on it; reversing the two calls would dereference null on the first
        // tap or after a clear.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_power_set:
                // 电量显示弹窗
                showDL();
                dlPickerView.show();
                break;
            case R.id.rl_temp_set:
                showWDS();
                wdsPickerView.show();
                break;
            case R.id.rl_temp_floor:
                showWDX();
                wdxPickerView.show();
                break;
            case R.id.rl_hum_set:
                showSDS();
                sdsPickerView.show();
                break;
            case R.id.rl_hum_floor:
                showSDX();
                sdxPickerView.show();
                break;
            case R.id.rl_env_upper:
                showHWDS();
                hwdsPickerView.show();
                break;
            case R.id.rl_env_floor:
                showHWDX();
                hwdxPickerView.show();

                break;
            default:
                break;
        }
    }

    /**
     * 显示环夹温度下限弹窗
     */
    private void showHWDX() {
        // Builds the picker only when the field is null, so repeated taps reuse the same instance
        // until the clear action discards it.
        if (hwdxPickerView == null){
            initHWDX();
            // The builder wires a select listener that records the choice, and a custom layout
            // (R.layout.picker_time) whose confirm and clear TextViews get their handlers in
            // customLayout.
            hwdxPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 is the index in the single wheel; hwdxList starts at -20, so index
                    // 0 gives "-20", index 20 gives "0" and index 40 gives "20".
                    dataHWDX = hwdxList.get(options1);
                    // Scans the same -20 to 20 range that initHWDX used, so exactly one i matches
                    // the chosen string and setBean receives that value.
                    for (int i = -20;i <= 20;i++){
                        if(dataHWDX.equals(String.valueOf(i))){
                            setBean.setValue(String.valueOf(i));
                        }
                    }
                }
            }).setLayoutRes(R.layout.picker_time, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                    TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // returnData hands the current wheel index to the select listener,
                            // which sets dataHWDX before the lines below show, store and post it.
                            hwdxPickerView.returnData();
                            btn7.setText(dataHWDX + "℃");
                            // Stored under "hwdx", the key initLB reads, so the choice is shown
                            // again the next time the screen opens.
                            SharedPreferencesUtils.setParam(getApplicationContext(),"hwdx",String.valueOf(dataHWDX));
                            dismissHWDXPop();
                            // Sends key7's text as the sensor name together with the chosen value
                            // string.
                            postSet(key7.getText().toString(),dataHWDX);

                        }
                    });
                    // Clear action: blanks the label, dismisses the picker and drops it so the
                    // next tap rebuilds it; the stored preference and the server value stay as
                    // they were.
                    tvAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn7.setText("");
                            dismissHWDXPop();
                            hwdxPickerView = null;
                        }
                    });
                }
            }).build();
            // Only the first wheel gets data; the null second and third lists leave a one-column
            // picker.
            hwdxPickerView.setNPicker(hwdxList,null,null);
        }

    }
    /**
     * 环夹温度下限
     */
    private void initHWDX() {
        // Clears first because a rebuild after a clear calls this again on the same list; the loop
        // adds 41 entries from -20 to 20 inclusive.
        hwdxList.clear();
        for (int i =-20;i <= 20;i++){
            hwdxList.add(String.valueOf(i));
        }
    }

    /**
     * Checks for both a null field and a picker that is not showing, so the confirm and clear
     * handlers can call it without checks of their own.
     */
    private void dismissHWDXPop() {
        if(hwdxPickerView != null){
            if(hwdxPickerView.isShowing()){
                hwdxPickerView.dismiss();
            }
        }
    }

    /**
     * 显示环夹温度上限弹窗
     */
    private void showHWDS() {
        if (hwdsPickerView == null){
            initHWDS();
            hwdsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {

                    // hwdsList starts at 26, so index 0 gives "26", index 4 gives "30" and the
                    // last of the 20 entries, index 19, gives "45".
                    dataHWDS = hwdsList.get(options1);
                    for (int i = 26;i <= 45;i++){
                        if (dataHWDS.equals(String.valueOf(i))){
                            setBean.setValue(String.valueOf(i));
                        }
                    }

                }
            }).setLayoutRes(R.layout.picker_time, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                    TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same confirm sequence as the hwdx picker: returnData fills dataHWDS,
                            // then the label, the "hwds" preference, the dismiss and postSet with
                            // key6's text.
                            hwdsPickerView.returnData();
                            btn6.setText(dataHWDS + "℃");
                            SharedPreferencesUtils.setParam(getApplicationContext(),"hwds",String.valueOf(dataHWDS));
                            dismissHWDSPop();
                            postSet(key6.getText().toString(),dataHWDS);
                        }
                    });
                    // Clear action: blanks btn6 and nulls the field so showHWDS rebuilds the
                    // picker and refills hwdsList on the next tap.
                    tvAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn6.setText("");
                            dismissHWDSPop();
                            hwdsPickerView = null;
                        }
                    });
                }
            }).build();
            hwdsPickerView.setNPicker(hwdsList,null,null);
        }
    }
    /**
     * 环夹温度上限
     */
    private void initHWDS() {
        // 20 entries, 26 through 45.
        hwdsList.clear();
        for (int i = 26;i <= 45;i++){
            hwdsList.add(String.valueOf(i));
        }
    }

    private void dismissHWDSPop() {
        if(hwdsPickerView != null){
            if(hwdsPickerView.isShowing()){
                hwdsPickerView.dismiss();
            }
        }
    }

    /*显示夹层湿度下限*/
    private void showSDX() {
        if (sdxPickerView == null){
            initSDX();
            sdxPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {

                    // sdxList runs from 5 to 40, so index 0 gives "5" and index 35 gives "40".
                    dataSDX = sdxList.get(options1);
                    for (int i = 5;i <= 40;i++){
                        if (dataSDX.equals(String.valueOf(i))){
                            setBean.setValue(String.valueOf(i));
                        }
                    }

                }
            }).setLayoutRes(R.layout.picker_time, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                    TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // returnData fills dataSDX before the label gets the %RH suffix and
                            // the value is stored under "sdx" and posted with key5's text.
                            sdxPickerView.returnData();
                            btn5.setText(dataSDX + "%RH");
                            SharedPreferencesUtils.setParam(getApplicationContext(),"sdx",String.valueOf(dataSDX));
                            dismissSDXPop();
                            postSet(key5.getText().toString(),dataSDX);

                        }
                    });
                    // Clear action: blanks btn5 and discards the picker; the stored "sdx" value is
                    // untouched.
                    tvAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn5.setText("");
                            dismissSDXPop();
                            sdxPickerView = null;
                        }
                    });
                }
            }).build();
            sdxPickerView.setNPicker(sdxList,null,null);
        }
    }
    /**
     * 夹层湿度下限
     */
    private void initSDX() {
        // 36 entries, 5 through 40.
        sdxList.clear();
        for (int i = 5;i <= 40;i++){
            sdxList.add(String.valueOf(i));
        }
    }

    private void dismissSDXPop() {
        if(sdxPickerView != null){
            if(sdxPickerView.isShowing()){
                sdxPickerView.dismiss();
            }
        }
    }


    /**
     * 显示夹层湿度上限弹窗
     */
    private void showSDS() {
        if (sdsPickerView == null){
            initSDS();
            sdsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {

                    // sdsList runs from 70 to 100, so index 0 gives "70" and index 30 gives "100".
                    dataSDS = sdsList.get(options1);
                    for (int i = 70;i <= 100;i++){
                        if (dataSDS.equals(String.valueOf(i))){
                            setBean.setValue(String.valueOf(i));
                        }
                    }
                }
            }).setLayoutRes(R.layout.picker_time, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                    TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here postSet comes before the "sds" preference write, the reverse of
                            // the hwdx, hwds and sdx handlers; OkGo's execute only queues the
                            // request, so the write does not wait for the response.
                            sdsPickerView.returnData();
                            btn4.setText(dataSDS + "%RH");
                            dismissSDSPop();
                            postSet(key4.getText().toString(),dataSDS);
                            SharedPreferencesUtils.setParam(getApplicationContext(),"sds",String.valueOf(dataSDS));
                        }
                    });
                    // Clear action: blanks btn4 and nulls the field so the next tap rebuilds the
                    // picker.
                    tvAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn4.setText("");
                            dismissSDSPop();
                            sdsPickerView = null;
                        }
                    });
                }
            }).build();
            sdsPickerView.setNPicker(sdsList,null,null);
        }
    }

    /**
     * 夹层湿度上限
     */
    private void initSDS() {
        // 31 entries, 70 through 100.
        sdsList.clear();
        for (int i = 70;i <= 100;i++){
            sdsList.add(String.valueOf(i));
        }
    }

    private void dismissSDSPop() {
        if(sdsPickerView != null){
            if(sdsPickerView.isShowing()){
                sdsPickerView.dismiss();
            }
        }
    }

    /**
     * 显示夹层温度下限弹窗
     */
    private void showWDX() {
        if (wdxPickerView == null){
            initWDX();
            wdxPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Uses the same -20 to 20 range as the hwdx picker; for example, index 25
                    // gives "5".
                    dataWDX = wdxList.get(options1);
                    for (int i = -20;i <= 20;i++){
                        if(dataWDX.equals(String.valueOf(i))){
                            setBean.setValue(String.valueOf(i));
                        }
                    }
                }
            }).setLayoutRes(R.layout.picker_time, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                    TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // returnData fills dataWDX; the label gets ℃, postSet sends it with
                            // key3's text, and it is then stored under "wdx".
                            wdxPickerView.returnData();
                            btn3.setText(dataWDX + "℃");
                            dismissWDXPop();
                            postSet(key3.getText().toString(),dataWDX);
                            SharedPreferencesUtils.setParam(getApplicationContext(),"wdx",String.valueOf(dataWDX));
                        }
                    });
                    // Clear action: blanks btn3 and discards the picker for a rebuild on the next
                    // tap.
                    tvAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn3.setText("");
                            dismissWDXPop();
                            wdxPickerView = null;
                        }
                    });
                }
            }).build();
            wdxPickerView.setNPicker(wdxList,null,null);
        }

    }
    /**
     * 夹层温度下限
     */
    private void initWDX() {
        // 41 entries, -20 through 20.
        wdxList.clear();
        for (int i =-20;i <= 20;i++){
            wdxList.add(String.valueOf(i));
        }
    }

    private void dismissWDXPop() {
        if(wdxPickerView != null){
            if(wdxPickerView.isShowing()){
                wdxPickerView.dismiss();
            }
        }
    }

    /**
     * 显示夹层温度上限弹窗
     */
    private void showWDS() {
        if (wdsPickerView == null){
            initWDS();
            wdsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {

                    // wdsList runs from 26 to 45; the loop counts with a, but it matches exactly
                    // as the other pickers do.
                    dataWDS = wdsList.get(options1);
                    for (int a = 26;a <= 45;a++){
                        if (dataWDS.equals(String.valueOf(a))){
                            setBean.setValue(String.valueOf(a));
                        }
                    }

                }
            }).setLayoutRes(R.layout.picker_time, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                    TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // returnData fills dataWDS; the label gets ℃, postSet sends it with
                            // key2's text, and it is then stored under "wds".
                            wdsPickerView.returnData();
                            btn2.setText(dataWDS + "℃");
                            dismissWDSPop();
                            postSet(key2.getText().toString(),dataWDS);
                            SharedPreferencesUtils.setParam(getApplicationContext(),"wds",String.valueOf(dataWDS));

                        }
                    });
                    // Clear action: blanks btn2 and nulls the field so showWDS rebuilds the
                    // picker.
                    tvAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn2.setText("");
                            dismissWDSPop();
                            wdsPickerView = null;
                        }
                    });
                }
            }).build();
            wdsPickerView.setNPicker(wdsList,null,null);
        }
    }
    /**
     * 夹层温度上限
     */
    private void initWDS() {
        // 20 entries, 26 through 45.
        wdsList.clear();
        for (int i = 26;i <= 45;i++){
            wdsList.add(String.valueOf(i));
        }
    }

    private void dismissWDSPop() {
        if(wdsPickerView != null){
            if(wdsPickerView.isShowing()){
                wdsPickerView.dismiss();
            }
        }
    }
    /**
     * 显示电量下限弹窗
     */
    private void showDL() {
        if (dlPickerView == null){
            initDL();
            dlPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // dlList holds "10" to "15", so options1 ranges from 0 to 5 and, for example,
                    // index 2 gives "12"; the if chain covers all six entries, so setBean receives
                    // the chosen string.
                    dataDL = dlList.get(options1);
                    if(dataDL.equals("10")){
                        setBean.setValue("10");
                    }else if (dataDL.equals("11")){
                        setBean.setValue("11");
                    }else if (dataDL.equals("12")){
                        setBean.setValue("12");
                    }else if (dataDL.equals("13")){
                        setBean.setValue("13");
                    }else if (dataDL.equals("14")){
                        setBean.setValue("14");
                    }else if (dataDL.equals("15")){
                        setBean.setValue("15");
                    }
                }
            }).setLayoutRes(R.layout.picker_time, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    TextView tvAll = (TextView) v.findViewById(R.id.tv_all);
                    TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);

                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // returnData fills dataDL; the label gets %, the value is stored under
                            // "dlx", the key initLB reads, and then posted with key1's text.
                            dlPickerView.returnData();
                            btn1.setText(dataDL + "%");
                            dismissDLPop();
                            SharedPreferencesUtils.setParam(getApplicationContext(),"dlx",String.valueOf(dataDL));
                            postSet(key1.getText().toString(),dataDL);
                        }
                    });
                    // Clear action: blanks btn1 and nulls the field so the next tap rebuilds the
                    // picker and refills dlList.
                    tvAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn1.setText("");
                            dismissDLPop();
                            dlPickerView = null;
                        }
                    });
                }
            }).build();
            dlPickerView.setNPicker(dlList,null,null);
        }
    }

    /**
     * 请求网络数据
     */
    private void postSet(String key,String value){
        // Logs the sensor name and the value at error level before each request.
        Log.e("Key值",key);
        Log.e("value值",value);
        // Posts user_id and token, both read from preferences at call time, plus sensor_name and
        // value; isMultipart(false) sends them as a URL-encoded form, and tag(this) lets OkGo
        // cancel the request by this activity as its tag.
        OkGo.<SetBean>post("https://sensor-service.example/api/UserSensor/update")
                .tag(this)
                .params("user_id",SharedPreferencesUtils.getParam(getApplicationContext(),"user_id",""))
                .params("token",SharedPreferencesUtils.getParam(getApplicationContext(),"token",""))
                .params("sensor_name",key)
                .params("value",value)
                .isMultipart(false)
                .execute(new DialogCallback<SetBean>(this) {

                    // A successful update changes nothing on screen, since the label and
                    // preference were set before the request was made.
                    @Override
                    public void onSuccess(Response<SetBean> response) {

                    }

                    @Override
                    public void onError(Response<SetBean> response) {
                        // On failure only a toast appears; the label and the stored preference
                        // keep the new value.
                        ToastUtils.showToast(getApplicationContext(), "请求失败");
                    }
                });
    }

    /*初始化电量下限选项*/
    private void initDL() {
        // Six fixed options, "10" to "15"; clear() keeps a rebuild from appending duplicates.
        dlList.clear();
        dlList.add("10");
        dlList.add("11");
        dlList.add("12");
        dlList.add("13");
        dlList.add("14");
        dlList.add("15");
    }
    /**
     * Checks for both a null field and a picker that is not showing before dismissing.
     */
    private void dismissDLPop() {
        if(dlPickerView != null){
            if(dlPickerView.isShowing()){
                dlPickerView.dismiss();
            }
        }
    }





    /**
     * Required by ViewInterface; this screen builds no CommonPopupWindow, so there are no child
     * views to set up.
     */
    @Override
    public void getChildView(View view, int layoutResId) {

    }
}
