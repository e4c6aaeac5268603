/*
 * Personal page. init binds the views and right away posts the stored token and user_id to the
 * user-info endpoint. On success, the returned phone is shown in lth_user_num and the last serial
 * number is saved under "serialnumber". initListener sends clicks to onClick, which opens the
 * pairing, user-info or history screen, or starts a phone call through callPhone. callPhone dials
 * the text shown in lth_phone, not the fetched phone.
 */
package com.example.administrator.babyfirst.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.activity.HistoryActivity;
import com.example.administrator.babyfirst.activity.PeiDuiActivity;
import com.example.administrator.babyfirst.activity.UserInfoActivity;
import com.example.administrator.babyfirst.callback.DialogCallback;
import com.example.administrator.babyfirst.common.BaseFragment;
import com.example.administrator.babyfirst.common.bean.UserInfoBean;
import com.example.administrator.babyfirst.common.customview.CircleImageView;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.model.LzyResponse;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 个人
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {

    public UserFragment() {
        // Required empty public constructor
    }
    private CircleImageView iv_circle_head;
    private ImageView iv_phone;
    private LTHTextView lth_tv_info;
    private LTHTextView lth_tv_history;
    private Button peidui;
    private LTHTextView lth_call_phone;
    private LTHTextView lth_phone;
    private LTHTextView lth_user_num;
    private String token;
    private String user_id;
    private Handler handler;
    /**
     * Request code handed to ActivityCompat.requestPermissions with the activity, so the grant
     * result is delivered to that activity's onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_CALL_PHONE = 1;


    @Override
    protected int setView() {
        return R.layout.fragment_user;
    }

    @Override
    protected void init(View view) {
        peidui = (Button) view.findViewById(R.id.peidu_b);
        iv_circle_head = (CircleImageView) view.findViewById(R.id.iv_circle_head);
        iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
        lth_tv_info = (LTHTextView) view.findViewById(R.id.lth_tv_info);
        lth_tv_history = (LTHTextView) view.findViewById(R.id.lth_tv_history);
        lth_call_phone = (LTHTextView) view.findViewById(R.id.lth_call_phone);
        lth_phone = (LTHTextView) view.findViewById(R.id.lth_phone);
        lth_user_num = (LTHTextView) view.findViewById(R.id.lth_user_num);
        // The request goes out each time init sets up the view.
        getUserInfo();
    }

    private void getUserInfo() {

        // The empty-string defaults mean a missing token or user_id is passed to the request as an
        // empty string, not left out.
        token = SharedPreferencesUtils.getParam(getActivity().getApplicationContext(), "token", "");
        user_id = SharedPreferencesUtils.getParam(getActivity().getApplicationContext(), "user_id", "");
        // tag(this) ties the request to this fragment so OkGo can cancel it by tag, and
        // isMultipart(false) sends the params as a form-encoded body.
        OkGo.<LzyResponse<UserInfoBean>>post("https://service.example/api/Get_User/getuser")
                .tag(this)
                .params("token", token)
                .params("user_id", user_id)
                .isMultipart(false)
                .execute(new DialogCallback<LzyResponse<UserInfoBean>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<UserInfoBean>> response) {
                        Log.d("tag", "user_id: "+user_id);
                        // The phone and serial number are read from the data object inside the
                        // LzyResponse wrapper.
                        String phone = response.body().data.phone;
                        lth_user_num.setText(phone);
                        Log.d("tag", "phone: "+phone);
                        String serialnumber = response.body().data.lastSerialnumber;
                        // Saved with the application context under "serialnumber", overwriting any
                        // earlier value.
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(),"serialnumber",serialnumber);

                    }

                    @Override
                    public void onError(Response<LzyResponse<UserInfoBean>> response) {
                        Log.d("tag", "user_id1: "+user_id);
                        // Logs the user id, then hands the failure on to the DialogCallback's own
                        // handling.
                        super.onError(response);
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
        iv_circle_head.setOnClickListener(this);
        iv_phone.setOnClickListener(this);
        lth_tv_info.setOnClickListener(this);
        lth_tv_history.setOnClickListener(this);
        lth_call_phone.setOnClickListener(this);
        lth_phone.setOnClickListener(this);
        peidui.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar does nothing.
            case R.id.iv_circle_head:
                break;
            case R.id.iv_phone:
                callPhone();
                break;
            case R.id.peidu_b:
                Intent peid = new Intent(getActivity(), PeiDuiActivity.class);
                startActivity(peid);
                break;
            // The call row, the phone label and the phone icon all lead to the same callPhone
            // path.
            case R.id.lth_call_phone:
                callPhone();
                break;
            case R.id.lth_phone:
                Log.d("tag", "callPhone: "+lth_phone.getText());
                callPhone();
                break;
            case R.id.lth_tv_info:
                Intent userInfo = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(userInfo);
                break;
            case R.id.lth_tv_history:
                Intent history = new Intent(getActivity(), HistoryActivity.class);
                startActivity(history);
                break;
            default:
                break;
        }
    }
    private void callPhone() {
        // From API 23 on, CALL_PHONE is a runtime permission. If it is not granted, the permission
        // is requested and the method returns without dialing, so the user has to tap again after
        // granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
                return;
            } else {
                Log.d("tag", "callPhone: "+lth_phone.getText());
                // With permission held, ACTION_DIAL opens the dialer with the number filled in,
                // and the user confirms the call there.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number comes from lth_phone's displayed text; for example, text 4001234567
                // gives the URI "tel:4001234567".
                Uri data = Uri.parse("tel:" + lth_phone.getText());
                intent.setData(data);
                startActivity(intent);
            }
        } else {
            // Below API 23 permissions are granted at install time, so ACTION_CALL places the call
            // at once without showing the dialer.
            Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + lth_phone.getText()));
            startActivity(mIntent);
        }
    }
}
