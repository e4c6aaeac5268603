/*
 * Shows one editor panel for a Baby, chosen by an EditType ordinal passed in the intent. initView
 * reads the TYPE and BABY extras and binds the views. initData uses the type to set the title and
 * make the sex, city, birthday, height or weight panel visible. For sex and birthday it writes the
 * user's choice straight into the passed Baby object. The back arrow finishes the screen, and the
 * change label opens BabyRegisterActivity.
 */
package com.example.administrator.babyfirst.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.customview.LTHEditText;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.model.Baby;
import com.example.administrator.babyfirst.common.util.StrUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserEditorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that holds an EditType ordinal; BABY is the key for a serializable Baby.
     */
    public static final String TYPE = "type";
    public static final String BABY = "baby";
    private LinearLayout ll_sex;
    private LTHEditText birthday;
    private LinearLayout ll_birthday;
    private LinearLayout ll_city;
    private LinearLayout ll_height;
    private LinearLayout ll_weight;
    private EditType mType;
    private RadioGroup mRgSex;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private Baby mBaby;

    private LTHTextView lth_tv_title;
    private LTHTextView lth_tv_change;
    private ImageView iv_back;

    @Override
    public int intiLayout() {
        return R.layout.activity_user_editor;
    }

    @Override
    public void initView() {
        // A value of -1 means the extra is missing and leaves mType null, which makes initData
        // return early. Any other value must be a valid ordinal, for example 1 for BIRTHDAY, or
        // indexing values() throws ArrayIndexOutOfBoundsException.
        int type = getIntent().getIntExtra(TYPE, -1);
        if (type != -1) {
            mType = EditType.values()[type];
        }
        mBaby = (Baby) getIntent().getSerializableExtra(BABY);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        birthday = (LTHEditText) findViewById(R.id.let_birthday);
        ll_height = (LinearLayout) findViewById(R.id.ll_height);
        ll_weight = (LinearLayout) findViewById(R.id.ll_weight);
        mRgSex = (RadioGroup) findViewById(R.id.rg_sex);
        mRbMale = (RadioButton) findViewById(R.id.rb_male);
        mRbFemale = (RadioButton) findViewById(R.id.rb_female);

        lth_tv_title = (LTHTextView) findViewById(R.id.lth_tv_title);

        lth_tv_change = (LTHTextView) findViewById(R.id.lth_tv_change);

        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    public void initData() {
        // Carries mBaby under BABY.
        Intent intent = new Intent(this,BabyRegisterActivity.class);

        intent.putExtra(BABY, mBaby);

        if (mType == null) {
            return;
        }
        switch (mType) {
            case SEX:
                lth_tv_title.setText("选择性别");
                ll_sex.setVisibility(View.VISIBLE);
                // gender is a nullable Boolean; when it is null, neither radio button is
                // pre-checked.
                if (mBaby != null && mBaby.gender != null) {
                    mRbMale.setChecked(mBaby.gender);
                    mRbFemale.setChecked(!mBaby.gender);
                }
                // Each change is written to mBaby at once, so this path needs the BABY extra to be
                // present.
                mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_female:
                                mBaby.gender = false;
                                break;
                            case R.id.rb_male:
                                mBaby.gender = true;
                                break;
                        }
                    }
                });
                break;
            case CITY:
                ll_city.setVisibility(View.VISIBLE);
                lth_tv_title.setText("选择所在城市");
                break;
            case BIRTHDAY:
                lth_tv_title.setText("选择出生日期");
                ll_birthday.setVisibility(View.VISIBLE);
                final Calendar calendar = Calendar.getInstance();
                // A missing or blank stored birthday falls back to the text "2011-12-12". A text
                // that fails to parse falls back to the same date, so calendar always holds a
                // start date for the picker.
                if (mBaby != null && StrUtils.isNotBlank(mBaby.birthday)) {
                    birthday.setText(mBaby.birthday);
                } else {
                    birthday.setText("2011-12-12");
                }
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = dateFormat.parse(birthday.getText().toString().trim());
                    calendar.setTime(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    calendar.set(2011, Calendar.DECEMBER, 12);
                }
                birthday.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the date held in calendar, which is set once above
                        // and is not updated by later picks.
                        DatePickerDialog alertDialog = new DatePickerDialog(UserEditorActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(year);
                                sb.append("-");
                                // DatePicker months are zero-based, so month is shifted by one,
                                // and both month and day are zero-padded. For example, year 2011,
                                // month 0, day 5 becomes "2011-01-05", which matches the
                                // yyyy-MM-dd format parsed above.
                                sb.append(month + 1 < 10 ? "0" + (month + 1) : month + 1);
                                sb.append("-");
                                sb.append(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);

                                birthday.setText(sb);
                                mBaby.birthday = sb.toString();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        DatePicker datePicker = alertDialog.getDatePicker();
                        // Limits the picker to today or earlier, so future dates cannot be chosen.
                        datePicker.setMaxDate(new Date().getTime());
                        alertDialog.show();
                    }
                });
                break;
            case HEIGHT:
                lth_tv_title.setText("输入身高");
                ll_height.setVisibility(View.VISIBLE);
                break;
            case WEIGHT:
                lth_tv_title.setText("输入体重");
                ll_weight.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void initListener() {

        iv_back.setOnClickListener(this);
        lth_tv_change.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){

            case R.id.iv_back:
                finish();
                break;
            case R.id.lth_tv_change:
                // Opens BabyRegisterActivity without any extras.
                Intent intent = new Intent(this,BabyRegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The order of the constants matters, because callers pass a type by its ordinal under TYPE.
     */
    public enum EditType {
        SEX, BIRTHDAY, CITY, HEIGHT, WEIGHT
    }
}
