/*
 * Shows a sex or birthday editor for a Baby, choosing the panel from an ordinal of
 * UserEditorActivity.EditType passed under TYPE. initView reads the TYPE and BABY extras and binds
 * the views. initData sets the title, shows the panel, fills it from the Baby and writes later
 * choices back into that same Baby object. Only the sex and birthday types have cases, so for any
 * other type initData changes nothing. The back arrow finishes the screen.
 */
package com.example.administrator.babyfirst.activity;

import android.app.DatePickerDialog;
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

public class UserEditorNewActivity extends BaseActivity implements View.OnClickListener {
    public static final String TYPE = "type";
    public static final String BABY = "baby";
    private ImageView iv_back;
    private LTHTextView lth_tv_title;
    private LTHTextView lth_tv_change;
    private LTHTextView lth_city;
    private LinearLayout ll_sex;
    private LinearLayout ll_birthday;
    private LinearLayout ll_city;
    /**
     * Declared with UserEditorActivity's enum, so ordinals follow that order: 0 is SEX and 1 is
     * BIRTHDAY.
     */
    private UserEditorActivity.EditType mType;
    private Baby mBaby;
    private RadioGroup mRgSex;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private LTHEditText let_birthday;
    private ImageView iv_man;
    private ImageView iv_woman;
    @Override
    public int intiLayout() {
        return R.layout.activity_user_editor_new;
    }

    @Override
    public void initView() {
        // A value of -1 marks a missing extra and leaves mType null, so initData does nothing; any
        // other value indexes values() directly.
        int type = getIntent().getIntExtra(TYPE, -1);
        if (type != -1) {
            mType = UserEditorActivity.EditType.values()[type];
        }
        mBaby = (Baby) getIntent().getSerializableExtra(BABY);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        lth_tv_title = (LTHTextView) findViewById(R.id.lth_tv_title);
        lth_tv_change = (LTHTextView) findViewById(R.id.lth_tv_change);
        lth_city = (LTHTextView) findViewById(R.id.lth_city);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        let_birthday = (LTHEditText) findViewById(R.id.let_birthday);

        mRgSex = (RadioGroup) findViewById(R.id.rg_sex);
        mRbMale = (RadioButton) findViewById(R.id.rb_male);
        mRbFemale = (RadioButton) findViewById(R.id.rb_female);
    }

    @Override
    public void initData() {
        if (mType == null) {
            return;
        }
        switch (mType) {
            case SEX:
                lth_tv_title.setText("选择性别");
                ll_sex.setVisibility(View.VISIBLE);
                // Both radio buttons stay unchecked when the Baby or its gender is null.
                if (mBaby != null && mBaby.gender != null) {
                    mRbMale.setChecked(mBaby.gender);
                    mRbFemale.setChecked(!mBaby.gender);
                }
                // Writes to mBaby, so this case needs a Baby in the BABY extra.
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
            case BIRTHDAY:
                lth_tv_title.setText("选择出生日期");
                ll_birthday.setVisibility(View.VISIBLE);
                final Calendar calendar = Calendar.getInstance();
                // Falls back to "2011-12-12" when no birthday is stored, and to the same date when
                // the text cannot be parsed as yyyy-MM-dd.
                if (mBaby != null && StrUtils.isNotBlank(mBaby.birthday)) {
                    let_birthday.setText(mBaby.birthday);
                } else {
                    let_birthday.setText("2011-12-12");
                }
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = dateFormat.parse(let_birthday.getText().toString().trim());
                    calendar.setTime(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    calendar.set(2011, Calendar.DECEMBER, 12);
                }
                let_birthday.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog starts on the date parsed above; a pick updates the field and
                        // mBaby but not calendar.
                        DatePickerDialog alertDialog = new DatePickerDialog(UserEditorNewActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(year);
                                sb.append("-");
                                // month is zero-based, so year 2012, month 11, day 3 gives
                                // "2012-12-03".
                                sb.append(month + 1 < 10 ? "0" + (month + 1) : month + 1);
                                sb.append("-");
                                sb.append(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);

                                let_birthday.setText(sb);
                                mBaby.birthday = sb.toString();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        DatePicker datePicker = alertDialog.getDatePicker();
                        // Disables dates after today.
                        datePicker.setMaxDate(new Date().getTime());
                        alertDialog.show();
                    }
                });
                break;
        }
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        lth_tv_change.setOnClickListener(this);

        let_birthday.setOnClickListener(this);
        lth_city.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back arrow has a case; clicks from the other views registered in initListener
        // reach this switch and do nothing.
        switch (id){

            case R.id.iv_back:
                finish();
                break;
        }
    }
    public enum EditType {
        SEX, BIRTHDAY, CITY
    }
}
