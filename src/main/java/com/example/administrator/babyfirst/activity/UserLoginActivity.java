/*
 * Runs the login screen: initView fetches a server token, checks the app version with the server,
 * stores the local version, binds the views, restores saved credentials, fetches the client IP and
 * requests any missing runtime permissions. Phone login posts the typed credentials together with
 * cached third-party values. QQ login goes through the Tencent SDK, which stores "type", "openid",
 * "name" and "headimg" through SharedPreferencesUtils before Thirdparty posts them. WeChat login
 * here only sends an authorization request. Several fields (token, ip, phone, password) are filled
 * by asynchronous callbacks or by onClick and are read later by other methods.
 */
package com.example.administrator.babyfirst.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.example.administrator.babyfirst.MainActivity;
import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.application.MyApplication;
import com.example.administrator.babyfirst.callback.DialogCallback;
import com.example.administrator.babyfirst.callback.JsonCallback;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.bean.LoginBean;
import com.example.administrator.babyfirst.common.bean.TokenBean;
import com.example.administrator.babyfirst.common.bean.VerBean;
import com.example.administrator.babyfirst.common.customview.LTHEditText;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.model.LzyResponse;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.common.util.StrUtils;
import com.example.administrator.babyfirst.common.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登录
 * <p>
 */

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    private LTHEditText phoneNum;
    private LTHEditText passWord;
    private LTHTextView login;
    private LTHTextView register, forget, WxLogin;
    private LTHTextView remember;
    private LTHTextView QQlogin;
    /**
     * Set by the getToken success callback, which then writes it to the "token" preference.
     */
    private String token;
    private String sys_version;
    private String phone;
    /**
     * ip stays null until the getIP response arrives, so a login sent before that response carries
     * no address.
     */
    private String password, ip;
    /**
     * version is the local versionName parsed as a Double; versionName holds the number sent back
     * by the version check.
     */
    private Double version, versionName;
    private String link;
    private CheckBox checkBox;
    private InnerTextWatcher textWatcher;
    private int user_id = 0;
    //安装app设置请求码
    private static final int INSTALL_PACKAGES_REQUESTCODE = 1;
    private int INSTALL_APK_REQUESTCODE;
    private File file;
    private ProgressDialog pBar;


    //QQ
    private Tencent mTencent;
    private static final String TAG = "UserLoginActivity";

    //微信
    private IWXAPI mApi;
    //QQ
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * A fresh listener is created on each QQ login, and onActivityResult passes this same instance
     * back to the SDK so the result reaches it.
     */
    private BaseUiListener mIUiListener;
    private UserInfo mUserInfo;


    /**
     * 从服务器获取版本信息
     */
    private void getVersionInfoFromServer() {
        //获取版本号信息发送给服务器
        MyApplication myApplication = ((MyApplication) getApplication());
        // The version comes from MyApplication, not from the package, and is sent as
        // version_number.
        final double versionname = myApplication.getApp_version();
        Log.e("app版本", String.valueOf(versionname));

        // Reads whatever token an earlier getToken response stored, or "" if there is none yet.
        // getToken started in the same initView runs asynchronously and may not have answered.
        String token = SharedPreferencesUtils.getParam(getApplicationContext(), "token", "");

        OkGo.<LzyResponse<VerBean>>post("https://app-api.example/api/Version/get_version")
                .params("token", token)
                .params("sys", "android")
                .params("version_number", versionname)
                .execute(new DialogCallback<LzyResponse<VerBean>>() {
                    // The link is saved under "link" whatever the code. Code 1 means a newer
                    // version exists and opens the dialog; any other code shows the up-to-date
                    // toast.
                    @Override
                    public void onSuccess(Response<LzyResponse<VerBean>> response) {
                        //版本信息
                        versionName = response.body().data.number;
                        //下载地址
                        link = response.body().data.link;

                        SharedPreferencesUtils.setParam(getApplicationContext(), "link", link);

                        if (response.body().code == 1) {
                            showUpdateDialog(link);
                        } else {
                            Toast.makeText(UserLoginActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 更新app版本
     */
    private void showUpdateDialog(final String link) {
        //实例化Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //给Builder配置这些属性
        builder.setTitle("版本升级")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("发现新版本！请及时更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the link to whichever app handles ACTION_VIEW, such as a browser;
                        // the dialog itself downloads nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null);
        //Builder创建对象
        AlertDialog alertDialog = builder.create();
        //把上面弹出的AlertDialog显示出来
        alertDialog.show();
    }


    /**
     * 安装apk
     *
     * @param file
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Uses a file URI with the APK MIME type so the system package installer is offered to
        // open it.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }


    //QQ登录
    public void qqLogin() {
        showToast("验证QQ登录");
        // mTencent must already exist here; onResume creates it, and onResume runs before the user
        // can tap the QQ button.
        mIUiListener = new BaseUiListener();

        //all表示获取从用户所有信息，当然也可以获得部分信息
        mTencent.login(this, "all", mIUiListener);
    }


    @Override
    public int intiLayout() {
        // The layout that holds every view looked up in initView.
        return R.layout.activity_user_login;
    }


    /**
     * Order matters: the network requests start first, then the views are looked up, and
     * restoreInfo runs only after phoneNum, passWord, checkBox and login are assigned. textWatcher
     * must exist before initListener attaches it.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void initView() {
        //初始化获取token值
        getToken();
        //获取软件版本号，对比服务器版本号
        getVersionName();
        getVersionInfoFromServer();


        //初始化获取版本号
        String Version = getVersionName();
        // Stored as text, for example "1.2", or "null" when the package lookup failed.
        SharedPreferencesUtils.setParam(getApplicationContext(), "Version", Version);

        //微信
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Registers the same app id that was used to create the API object, so that later sendReq
        // calls are accepted by WeChat.
        mApi.registerApp("YOUR_WX_APP_ID");

        phoneNum = (LTHEditText) findViewById(R.id.lth_et_phone);
        passWord = (LTHEditText) findViewById(R.id.lth_et_password);
        remember = (LTHTextView) findViewById(R.id.lth_remember);
        forget = (LTHTextView) findViewById(R.id.lth_forgot);
        login = (LTHTextView) findViewById(R.id.lth_login);
        register = (LTHTextView) findViewById(R.id.lth_register);
        WxLogin = (LTHTextView) findViewById(R.id.lth_wx_login);
        QQlogin = (LTHTextView) findViewById(R.id.lth_qq_login);
        checkBox = (CheckBox) findViewById(R.id.cb_remember_password);
        textWatcher = new InnerTextWatcher();

        restoreInfo();
        getIP(this);
        PermissionList();
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersionName() {
        PackageManager manager;
        PackageInfo info;
        // Reset first so a failed lookup returns "null" instead of a stale value.
        version = null;
        try {
            manager = this.getPackageManager();
            info = manager.getPackageInfo(this.getPackageName(), 0);
            // Parsing as a Double turns "2" into "2.0" on return. Only NameNotFoundException is
            // caught, so a versionName that is not a plain decimal, such as "1.2.3", throws
            // NumberFormatException out of this method.
            version = Double.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            Log.d("----version---", "version = " + version);
        }
        return String.valueOf(version);
    }

    @Override
    public void initData() {
        String string = "还没有账号？<font color='#1faeab'>现在注册</font>";
        // Html.fromHtml renders the font tag, so only the second phrase is colored.
        register.setText(Html.fromHtml(string));
    }

    @Override
    public void initListener() {
        // One onClick handles all five buttons, switching on the view id.
        forget.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        WxLogin.setOnClickListener(this);
        QQlogin.setOnClickListener(this);
        // Only the phone field is watched, so editing the password never changes the button state.
        phoneNum.addTextChangedListener(textWatcher);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {

        // Captured on every click before the switch; initLogin sends these fields, not the live
        // text.
        phone = phoneNum.getText().toString().trim();
        password = passWord.getText().toString().trim();
        switch (v.getId()) {
            case R.id.lth_forgot:
                Intent forget = new Intent(this, ResetPasswordActivity.class);
                startActivity(forget);
                break;
            case R.id.lth_login:

                //判断输入不为空开始登录
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    showToast("手机号密码不能为空");
                } else {
                    // When checked, the credentials are saved. When unchecked, the whole "data"
                    // file is cleared, so the next restoreInfo finds check false and empty
                    // strings.
                    if (checkBox.isChecked()) {
                        memInfo(phone, password);
                    } else {
                        SharedPreferences.Editor et = getSharedPreferences("data", MODE_PRIVATE).edit();
                        et.clear();
                        et.commit();
                    }
                    initLogin();
                    // The button stays disabled and gray until either initLogin callback
                    // re-enables it, which blocks a second submit while a request is in flight.
                    login.setEnabled(false);
                    login.setText("正在登录...");
                    login.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn_gray));
                }
                break;
            case R.id.lth_register:
                startActivity(new Intent(this, UserRegisterNewActivity.class));
                break;
            case R.id.lth_wx_login:
                //微信登录
                WXLogin();
                break;
            case R.id.lth_qq_login:
                qqLogin();
                break;

        }
    }

    private void WXLogin() {

        // Falls back to a toast when the API was not created or the WeChat app is missing.
        if (mApi != null && mApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for profile access. The state value is returned with WeChat's
            // auth response so it can be matched to this request.
            req.scope = "snsapi_userinfo";
            req.state = "com.example.administrator.babyfirst";
            mApi.sendReq(req);
        } else {
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();

        }
    }


    private void memInfo(String phone, String password) {
        // Writes to the same "data" file that restoreInfo reads and that onClick clears. commit
        // writes synchronously.
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("phone", phone);
        editor.putString("password", password);
        // restoreInfo uses this flag to decide whether to tick the checkbox.
        editor.putBoolean("check", true);
        editor.commit();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void restoreInfo() {
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        boolean check = sp.getBoolean("check", false);
        // Both branches fill the fields from "data". Because unchecking clears the file, the else
        // branch normally fills empty strings. The branches differ only in the checkbox and the
        // button background; neither changes whether the button is enabled.
        if (check) {
            phoneNum.setText(sp.getString("phone", ""));
            passWord.setText(sp.getString("password", ""));
            checkBox.setChecked(true);
            login.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn));
        } else {
            phoneNum.setText(sp.getString("phone", ""));
            passWord.setText(sp.getString("password", ""));
            checkBox.setChecked(false);
            login.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn_gray));

        }
    }

    /**
     * 登录
     */
    private void initLogin() {

        final MyApplication myapp = (MyApplication) getApplication();
        // The Android release string, for example "9", sent as sys_version.
        sys_version = Build.VERSION.RELEASE;
        Log.e("系统版本：", sys_version);


        String token = SharedPreferencesUtils.getParam(getApplicationContext(), "token", "");
        // type, openid, name and headimg are written only by the QQ listener, so they are "" for a
        // user who never used QQ login.
        String type = SharedPreferencesUtils.getParam(getApplicationContext(), "type", "");
        String openid = SharedPreferencesUtils.getParam(getApplicationContext(), "openid", "");
        String name = SharedPreferencesUtils.getParam(getApplicationContext(), "name", "");
        String headimg = SharedPreferencesUtils.getParam(getApplicationContext(), "headimg", "");
        Log.d(TAG, "headimg: " + headimg);

        OkGo.<LzyResponse<LoginBean>>post("https://app-api.example/api/login/login_2")
                .tag(this)
                .params("user_phone", phone)
                .params("user_pass", password)
                .params("sys", 1)
                .params("token", token)
                .params("ip", ip)
                .params("sys_version", sys_version)
                .params("app_version", "v" + myapp.getApp_version())
                .params("type", type)
                .params("openid", openid)
                .params("name", name)
                .params("headimg", headimg)
                .isMultipart(true)
                .execute(new DialogCallback<LzyResponse<LoginBean>>() {

                    @Override
                    public void onSuccess(Response<LzyResponse<LoginBean>> response) {
                        int code = response.body().code;

                        // Code 1 stores user_id as text under "user_id", restores the button and
                        // opens MainActivity without finishing this activity. Any other code shows
                        // the server's msg and restores the button. handleResponse runs in both
                        // cases.
                        if (code == 1) {
                            String user_id = String.valueOf(response.body().data.user_id);
                            SharedPreferencesUtils.setParam(getApplicationContext(), "user_id", user_id);
                            Log.d(TAG, "user_id: " + user_id);
                            showToast("登录成功！");
                            login.setEnabled(true);
                            login.setText("登录");
                            login.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn));
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);

                        } else {
                            showToast(response.body().msg);
                            login.setEnabled(true);
                            login.setText("登录");
                            login.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn));
                        }
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Response<LzyResponse<LoginBean>> response) {
                        // Restores the button after a transport error so the user can retry.
                        handleError(response);
                        login.setEnabled(true);
                        login.setText("登录");
                        login.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn));
                    }
                });
    }


    /**
     * Same value as GET_UNKNOWN_APP_SOURCES and INSTALL_PACKAGES_REQUESTCODE. The permission check
     * below uses MY_PERMISSIONS_REQUEST_CALL_CAMERA, so its results reach the second branch of
     * onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private final static int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;

    private static final int GET_UNKNOWN_APP_SOURCES = 1;

    //需要申请的权限数组
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CALL_PHONE

    };

    //记录没有通过的权限
    List<String> mPermissionList = new ArrayList<>();


    //检测权限
    private void PermissionList() {

        // Cleared so repeated checks do not pile up entries from earlier runs.
        mPermissionList.clear();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        //申请权限
        if (!mPermissionList.isEmpty()) {
            //存在未授权的权限
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);

            // Only the missing permissions are requested, under code 2. If all are granted, no
            // dialog appears.
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
        }
    }

    //申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用该权限
                showToast("权限已申请");
            } else {
                //用户拒绝使用该权限
                showToast("权限已拒绝");
            }

        } else if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {
            // grantResults and this method's permissions parameter are parallel arrays. A denied
            // entry shows a toast only while the system would still show a rationale; for a
            // permission denied with "don't ask again" that returns false, so no toast appears.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //判断是否禁止没有通过的权限
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (showRequestPermission) {
                        showToast("权限未申请");
                    }
                }
            }

        } else if (requestCode == INSTALL_APK_REQUESTCODE) {
            // An empty result array, as when the request is cancelled, falls to the else branch
            // and opens the unknown-sources settings screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk(file);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //创建QQ实例
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
    }


    //初始化项目时调用一次 为了初始化token
    private void getToken() {
        // Fetches the token that the version check, login and third-party requests later read from
        // preferences.
        OkGo.<LzyResponse<TokenBean>>post("https://app-api.example/api/token/token")
                .tag(this)
                .params("appid", "android")
                .params("key", "YOUR_TOKEN_KEY")
                .execute(new JsonCallback<LzyResponse<TokenBean>>() {

                    @Override
                    public void onSuccess(Response<LzyResponse<TokenBean>> response) {


                        // Guards against a missing body or missing data; only then is the token
                        // replaced and handleResponse called.
                        if ((response != null) && (response.body() != null)) {
                            if (response.body().data != null) {
                                token = response.body().data.token.toString();
                                Log.d(TAG, "token received");
                                handleResponse(response);
                            }
                        }
                        // Runs even when the guard failed, so it writes the field's previous
                        // value, which is null before any successful response.
                        SharedPreferencesUtils.setParam(getApplicationContext(), "token", token);
                    }


                    @Override
                    public void onError(Response<LzyResponse<TokenBean>> response) {
                        handleError(response);
                    }


                });
    }

    //第三方登录
    private void Thirdparty() {

        // Reads the values the QQ listener stored just before calling this method, plus the token
        // saved by getToken.
        String token = SharedPreferencesUtils.getParam(getApplicationContext(), "token", "");
        Log.e("现在的token", TextUtils.isEmpty(token) ? "empty" : "present");
        String type = SharedPreferencesUtils.getParam(getApplicationContext(), "type", "");
        Log.e("现在的type", type);
        String openid = SharedPreferencesUtils.getParam(getApplicationContext(), "openid", "");

        OkGo.<LzyResponse<LoginBean>>post("https://app-api.example/api/Thirdparty/action")
                .tag(this)
                .params("token", token)
                .params("type", type)
                .params("openid", openid)
                .isMultipart(true)
                .execute(new JsonCallback<LzyResponse<LoginBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<LoginBean>> response) {

                        // Code 1 stores user_id under "user_id" and opens MainActivity. The
                        // server's msg is shown in both branches, followed by handleResponse.
                        if (response.body().code == 1) {
                            String user_id = String.valueOf(response.body().data.user_id);
                            SharedPreferencesUtils.setParam(getApplicationContext(), "user_id", user_id);
                            Log.d(TAG, "user_id: " + user_id);
                            showToast(response.body().msg);

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                        } else {
                            showToast(response.body().msg);
                        }
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Response<LzyResponse<LoginBean>> response) {
                        handleError(response);
                    }
                });

    }


    //QQ登录回调函数

    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Log.e(TAG, "response received");
            // The authorization result carries openid, access_token and expires_in. getString
            // throws JSONException if any is missing, which skips the rest, so no profile request
            // or Thirdparty call happens.
            JSONObject obj = (JSONObject) response;
            try {
                String openID = obj.getString("openid");
                // type and openid are saved before the profile request so that both Thirdparty and
                // later phone logins can send them.
                SharedPreferencesUtils.setParam(getApplicationContext(), "type", "qq");
                SharedPreferencesUtils.setParam(getApplicationContext(), "openid", openID);
                Log.e(TAG, "openID" + openID);
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                mTencent.setOpenId(openID);
                // The token must be set on mTencent before getQQToken, so that UserInfo sends an
                // authorized profile request.
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        Log.e(TAG, "登录成功" + response);
                        JSONObject obj = (JSONObject) response;

                        try {
                            // Keys are read in order; a missing nickname or figureurl throws and
                            // skips Thirdparty.
                            String nickname = obj.getString("nickname");
                            SharedPreferencesUtils.setParam(getApplicationContext(), "name", nickname);
                            Log.e(TAG, "nickname" + nickname);

                            String figureurl = obj.getString("figureurl");
                            // Saved as "headimg" for initLogin, which sends it together with
                            // "name". Thirdparty itself sends only token, type and openid.
                            SharedPreferencesUtils.setParam(getApplicationContext(), "headimg", figureurl);
                            Log.e(TAG, "figureurl" + figureurl);

                            //第三方登录调用
                            Thirdparty();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        // A profile fetch failure or cancel is only logged, while the outer
                        // listener shows toasts for authorization failures.
                        Log.e(TAG, "登录失败" + uiError.toString());
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "登录取消");

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onError(UiError uiError) {
            // Fires when the authorization step itself fails, before any profile request.
            Toast.makeText(UserLoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel() {
            Toast.makeText(UserLoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ登录的请求码
        if (requestCode == 11101) {
            // Passes the result back to the SDK, which then calls the matching method on
            // mIUiListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The method returns null; the address arrives later in the ip field, which initLogin reads.
     */
    public String getIP(Context context) {
        OkGo.<LzyResponse>post("https://app-api.example/api/GetIP/getip")
                .execute(new JsonCallback<LzyResponse>() {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        //得到当前ip
                        ip = String.valueOf(response.body().data);
                        Log.e("当前ip", ip);
                    }
                });

        return null;
    }

    private class InnerTextWatcher implements TextWatcher {
        @SuppressLint("NewApi")
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("NewApi")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s, but both hold the same text.
            String phone = phoneNum.getText().toString().trim();
            // Only an 11-character number can enable the button, and only if StrUtils.checkMobile
            // accepts it. On rejection the early return leaves the state unchanged; for example,
            // after 10 digits (disabled), an invalid 11th digit keeps the button disabled.
            if (phone.length() == 11) {

                if (!StrUtils.checkMobile(phone)) {
                    ToastUtils.showToast(getApplicationContext(), "请输入正确手机号");
                    return;
                }
                login.setEnabled(true);
                login.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn));
            } else {
                // Any other length, shorter or longer, disables and grays the button.
                login.setEnabled(false);
                login.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_btn_gray));
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
     * toast.
     */
    private long firstTime = 0;

    /**
     * 连续点击两次退出应用
     */
    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // Two presses less than about two seconds apart leave the app. For example, a second press
        // 1500 ms after the first calls finish and then System.exit, ending the process; a press
        // 2500 ms later shows the toast again and restarts the window.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        } else {
            finish();
            System.exit(0);
        }
    }
}
