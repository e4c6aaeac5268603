/*
 * Monitors a child seat over BLE, raising alarms and uploading readings. The device address
 * arrives in the launching intent and BleWrapper reports to the ui* callbacks. A flag byte gives
 * support-leg, ISOFIX and seated bits; seat temperature, battery, cabin temperature and humidity
 * are checked against limits read from SharedPreferences. Each result updates icons and text
 * colours, may start an alarm sound or post a notification, and is stored in PostDataList under
 * its sensor code. A thread started in initData uploads that list every "datatime" milliseconds.
 * RSSI samples are averaged in threes; a weak signal starts a one-second timeline (r and r2) that
 * escalates to uploads and finally leaves for MainActivity.
 */
package com.example.administrator.babyfirst.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.example.administrator.babyfirst.MainActivity;
import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.bleservice.BleDefinedUUIDs;
import com.example.administrator.babyfirst.bleservice.BleWrapper;
import com.example.administrator.babyfirst.bleservice.BleWrapperUiCallbacks;
import com.example.administrator.babyfirst.bleservice.ServicesListUtil;
import com.example.administrator.babyfirst.callback.DialogCallback;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.bean.CwBean;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.customview.PSHTextView;
import com.example.administrator.babyfirst.common.model.LzyResponse;
import com.example.administrator.babyfirst.common.util.MYSQLLiteHelper;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.common.util.ToastUtils;
import com.example.administrator.babyfirst.db.broadcast.BluetoothBroadCastReceiver;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.json.JSONArray;

/**
 * Implements BleWrapperUiCallbacks so the BleWrapper created in initView can deliver services,
 * characteristic values and RSSI readings here. It also acts as the click listener for the four
 * bottom buttons wired in initListener.
 */
public class KernelNewActivity extends BaseActivity implements BleWrapperUiCallbacks, View.OnClickListener {
    public static final String MY_DATE = "myDate";
    /**
     * Latest reading per sensor code, as CwBean(code, value, warning). The UI thread writes it
     * through intoPostDate and the upload thread reads, serializes and clears it, which is why
     * initView makes it a CopyOnWriteArrayList.
     */
    private List<CwBean> PostDataList;
    private JSONArray array;
    private ImageView lth_support_leg;
    private PSHTextView psh_seat_vol;
    private PSHTextView psh_seat_tem;
    private PSHTextView psh_env_hum;
    private PSHTextView psh_env_tem;
    private String data;
    private String sys = "android";
    private ServicesListUtil servicesListUtil;
    private ListType mListType = ListType.GATT_SERVICES;
    private BleWrapper mBleWrapper;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothBroadCastReceiver mReceiver;
    private String mDeviceRSSI;
    private String deviceAddress;
    private String id;
    /**
     * Battery limit from the "dlx" preference; a battery value below it raises elec_w.
     */
    private int dlx1;
    private int sea;
    private int ca;
    private int hu;
    private int el;
    private GoogleApiClient client;
    private int foot_b[];
    private Button back;
    private LTHTextView lth_test;
    private LTHTextView lth_unlock_device;
    private LTHTextView lth_help_use;
    private LTHTextView lth_setting;
    private LTHTextView lth_history;
    /**
     * Cabin temperature limits from "hwdx" and "hwds": a value below hwdx1 or above hwds1 raises
     * car_temp_w.
     */
    private int hwdx1;
    private int hwds1;
    /**
     * Seat temperature upper limit ("wds"); wdx1 is the lower one, and a value outside wdx1..wds1
     * raises chair_temp_w.
     */
    private int wds1;
    /**
     * Humidity upper limit ("sds"); sdx1 is the lower one, and a value outside sdx1..sds1 raises
     * car_humidity_w.
     */
    private int sds1;
    private int wdx1;
    private int sdx1;
    /**
     * Value of the "state" preference; -1 turns ISOFIX checking off, so the icon stays gray and
     * change/changea never raise ISOFIX_w.
     */
    private int fox;
    private int code = 1;
    /**
     * Loop condition for the upload thread; onDestroy sets it false and the thread exits the next
     * time it checks, after its current sleep.
     */
    private boolean isRun;
    private boolean isDstroy = false;
    private String s;
    private Handler handler = null;
    private int rssi_1 = 0;
    private int rssi_2 = 0;
    private int rssi_3 = 0;
    private int rssi_4 = 0;
    private int rssi_5 = 0;
    /**
     * Average of the last three RSSI samples, updated on every third call to checkRssi. It stays 0
     * until the first average, and the upload thread sends nothing while it is not negative.
     */
    private int rssi_c = 0;
    /**
     * 1 when the signal is at or below -88 dBm. Both checkRssi and the once-a-second runnable r
     * write it, r taking its value from the "rssi_w_all" preference.
     */
    private int rssi_w = 0;
    /**
     * Latch for the weak-signal dialog: set once the dialog is shown, cleared when the signal
     * recovers or the seated flag is set, so each weak-signal episode shows one dialog.
     */
    private int rssi_p = 0;
    /**
     * Alarm flags from the characteristic flag byte: support leg (bit 0), seated (bit 5) and
     * ISOFIX (bit 1). Each is 1 while its alarm is active.
     */
    private int foot_w = 0;
    private int seat_w = 0;
    private int ISOFIX_w = 0;
    private NotificationManager manager;
    private NotificationCompat.Builder nb;
    private Notification notification1;
    Notification notification = null;
    private PendingIntent pi;
    private int num;
    private int pnohe;
    private List<CwBean> list;
    private List newList;
    private ImageView lth_state_seat;
    /**
     * Latches that let each alarm sound start once per alarm episode: ISO_P, foot_p and seat_p are
     * set when their player starts and cleared when the matching flag returns to 0.
     */
    private int ISO_P = 0;
    private int foot_p = 0;
    private int seat_p = 0;
    private String hwdx;
    private String hwds;
    private String sdx;
    private String sds;
    private String wdx;
    private String wds;
    private String dlx;
    private ImageView lth_forget_remind;
    private ImageView lth_isofix;
    private MediaPlayer mediaPlayer;
    private MediaPlayer mediaPlayer1;
    private int count = 0;
    private Handler handler1 = new Handler();
    private MediaPlayer mediaPlayer_isofix;
    private MediaPlayer mediaPlayer_foot;
    private PopupWindow seatWindow;
    private int remamber_w = 0;
    private int elec_w = 0;
    private int foot;
    private int iso;
    private int seated;
    /**
     * Position in the three-sample RSSI window: 1, 2 and 3 fill rssi_a, and the third sample
     * triggers the average and resets it to 0.
     */
    private int number1 = 0;
    private int[] rssi_a;
    /**
     * Warning flags for seat temperature, cabin humidity and cabin temperature. Each is reset to 0
     * before its comparison, so it reflects only the latest reading of that sensor.
     */
    private int chair_temp_w = 0;
    private int car_humidity_w = 0;
    private int car_temp_w = 0;
    private Handler mHandler = new Handler();
    /**
     * Once-a-second loop on mHandler. It copies the "rssi_w_all" preference into rssi_w when the
     * value is "1" or "0" and leaves rssi_w alone for any other value. It then lets refresh_rssi_w
     * decide whether to start the r2 timeline.
     */
    private Runnable r = new Runnable() {
        public void run() {
            Refresh_time++;
            if ("1".equals(SharedPreferencesUtils.getParam(getApplicationContext(), "rssi_w_all", ""))) {
                rssi_w = 1;
            }
            if ("0".equals(SharedPreferencesUtils.getParam(getApplicationContext(), "rssi_w_all", ""))) {
                rssi_w = 0;
            }
            refresh_rssi_w();
            // Reposting itself keeps the loop alive until stop() removes it; start() clears any
            // pending copy first so only one chain runs.
            mHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Seconds counted by r2 since the weak-signal timeline started. checkRssi resets it to 0 when
     * the signal recovers or the seated flag is set, which restarts the timeline from the
     * beginning.
     */
    private int rssi_P_1 = 0;
    /**
     * Counter shared by r and runnable, each adding one per tick; runnable shows its value in a
     * toast.
     */
    private int Refresh_time = 0;

    /**
     * Once-a-second loop on handler1 that registers mReceiver with makeFilters and flashes the
     * forget-reminder icon when the adapter state reads as the disconnected case.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            update();
            handler1.postDelayed(this, 1000);
        }

        @SuppressLint("WrongConstant")
        void update() {
            Refresh_time = Refresh_time + 1;
            ToastUtils.showToast(context, "状态:" + Refresh_time);
            registerReceiver(mReceiver, makeFilters());
            mReceiver = new BluetoothBroadCastReceiver();
            int state = mBluetoothAdapter.getState();
            switch (state) {
                case BluetoothAdapter.STATE_DISCONNECTED:
                    ToastUtils.showToast(context, "判断状态为断开");
                    lth_forget_remind.setImageResource(R.mipmap.icon_remind_warning);
                    // Fades the icon's alpha from 0.1 to 1 over 100 ms; with no repeat count set,
                    // the reverse mode has no effect and the fade plays once.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(lth_forget_remind, "alpha", 0.1f, 1f);
                    oa.setDuration(100);
                    oa.setRepeatMode(ValueAnimator.REVERSE);
                    oa.start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes any queued r before posting, so repeated calls (initView runs on every resume) never
     * leave two chains ticking twice a second.
     */
    private void start() {
        stop();
        mHandler.post(r);
    }

    private void stop() {
        mHandler.removeCallbacks(r);
    }

    /**
     * Starts r2 only while the signal is weak and the counter is still 0. Once r2 has run,
     * rssi_P_1 is above 0, so later ticks do not restart it until checkRssi resets the counter.
     */
    private void refresh_rssi_w() {
        if (rssi_w == 1) {
            if (rssi_P_1 == 0) {
                start2();
            }
        }
    }

    private Handler mHandler2 = new Handler();

    /**
     * Same remove-then-post pattern as start(), keeping r2 to a single chain.
     */
    private void start2() {
        stop2();
        mHandler2.post(r2);
    }

    private void stop2() {
        mHandler2.removeCallbacks(r2);
    }

    /**
     * Weak-signal timeline, one tick per second while seat_w is 0. Tick 4 starts PlayService,
     * ticks 180 and 360 (about 3 and 6 minutes) call setDuanX, and tick 540 calls setDuanX and
     * setDianH, then opens MainActivity and finishes. The counter is checked before it is
     * incremented, so the first run sees 0.
     */
    private Runnable r2 = new Runnable() {
        public void run() {
            Log.d(TAG, "run: ---1MediaPlayer_---rssi_P_1--" + rssi_P_1);

            // While seat_w is 1 the milestones are skipped but the counter still advances, so a
            // milestone passed while seated is never fired later: a counter at 179 while seated
            // moves to 180 with no upload.
            if (seat_w == 0) {
                if (rssi_P_1 == 4) {
                    PlayService(1);
                    Log.d(TAG, "run: -1MediaPlayer_---rssi_P-音乐-" + rssi_P_1);
                }
                if (rssi_P_1 == 180) {
                    setDuanX();
                    Log.d(TAG, "run: --1MediaPlayer_---rssi_P-3分钟-" + rssi_P_1);

                }
                if (rssi_P_1 == 360) {
                    setDuanX();
                    Log.d(TAG, "run: ----1MediaPlayer_---rssi_P-6分钟-" + rssi_P_1);

                }
                if (rssi_P_1 == 540) {
                    setDuanX();
                    setDianH();
                    Intent intent = new Intent(KernelNewActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    Log.d(TAG, "run: ---1MediaPlayer_---rssi_P-9分钟-" + rssi_P_1);

                }
            }
            rssi_P_1++;
            mHandler2.postDelayed(this, 1000);
        }
    };
    /**
     * 20-second one-shot: the tick interval equals the total, so in practice only onFinish
     * matters. It is started when the seated alarm begins and cancelled when seat_w drops to 0 or
     * the setSeat dialog is confirmed; if it finishes, the setSeat dialog opens.
     */
    private CountDownTimer countDownTimer1 = new CountDownTimer(20000, 20000) {

        @Override
        public void onTick(long l) {
            Log.e("当前时间", String.valueOf(l));
        }

        @Override
        public void onFinish() {
            setSeat();
        }
    };
    private String name;


    @Override
    public int intiLayout() {
        return R.layout.activity_kernel;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initView() {
        // The upload thread reads this list while the main thread changes it.
        PostDataList = new CopyOnWriteArrayList<>();


        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // create database, 创建数据库对象
        MYSQLLiteHelper helper = new MYSQLLiteHelper(this);
        // Opening a writable database makes the helper create it on first use.
        helper.getWritableDatabase();
        // On API 26 and later a notification needs an existing channel; the alarms below post to
        // "chat". Creating a channel with an id that already exists does not add a second one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "chat";
            String channelName = "警报通知";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(channelId, channelName, importance);

            channelId = "subscribe";
            channelName = "订阅消息";
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            createNotificationChannel(channelId, channelName, importance);
        }

        // A fresh window on each call, while number1 keeps its count, so a window begun before a
        // resume continues in the new, zeroed array.
        rssi_a = new int[3];
        initMediaPlayer();

        initMediaPlayer1();
        lth_state_seat = (ImageView) findViewById(R.id.lth_state_seat);
        lth_forget_remind = (ImageView) findViewById(R.id.lth_forget_remind);
        lth_isofix = (ImageView) findViewById(R.id.lth_isofix);
        lth_support_leg = (ImageView) findViewById(R.id.lth_support_leg);
        lth_test = (LTHTextView) findViewById(R.id.lth_test);


        lth_unlock_device = (LTHTextView) findViewById(R.id.lth_unlock_device);
        lth_setting = (LTHTextView) findViewById(R.id.lth_setting);
        lth_history = (LTHTextView) findViewById(R.id.lth_history);

        psh_seat_vol = (PSHTextView) findViewById(R.id.psh_seat_vol);
        psh_seat_tem = (PSHTextView) findViewById(R.id.psh_seat_tem);
        psh_env_hum = (PSHTextView) findViewById(R.id.psh_env_hum);
        psh_env_tem = (PSHTextView) findViewById(R.id.psh_env_tem);

        lth_help_use = (LTHTextView) findViewById(R.id.lth_help_use);

        servicesListUtil = new ServicesListUtil(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The wrapper survives resumes, so the same BleWrapper receives connect calls from
        // onResume and onPause.
        if (mBleWrapper == null) {
            mBleWrapper = new BleWrapper(this, this);
        }
        //判断手机是否支持BLE
        if (!mBleWrapper.initialize()) {
            // finish() only schedules the close; the rest of initView still runs.
            finish();
        }

        // The launching intent must carry extras with the device address under
        // BluetoothDevice.EXTRA_DEVICE and a "rssi" string; getExtras() returns null for an intent
        // without extras.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        deviceAddress = bundle.getString(BluetoothDevice.EXTRA_DEVICE);
        //保存address


        SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putString("address", deviceAddress);
        et.commit();

        mDeviceRSSI = bundle.getString("rssi");
        lth_test.setText(mDeviceRSSI);
        // Thresholds are loaded before start() so that the loops and callbacks that follow compare
        // against current limits.
        initLB();
        start();
    }

    /**
     * Loads every alarm limit from SharedPreferencesUtils. Integer.parseInt throws
     * NumberFormatException on the "" default, so all eight keys must hold numbers before this
     * activity opens.
     */
    private void initLB() {

        dlx1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "dlx", ""));
        wds1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "wds", ""));
        wdx1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "wdx", ""));
        sds1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "sds", ""));
        sdx1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "sdx", ""));
        hwds1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "hwds", ""));
        hwdx1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "hwdx", ""));
        fox = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "state", ""));

        Handler handler = new Handler();
        // After 0.5 s the ISOFIX icon shows gray when checking is off, otherwise blue. An active
        // ISOFIX alarm (ISOFIX_w 1) keeps its warning icon.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (fox == -1) {
                    lth_isofix.setImageResource(R.mipmap.icon_isofix_gray);
                } else {
                    if (ISOFIX_w == 0) {
                        lth_isofix.setImageResource(R.mipmap.icon_isofix_blue);
                    }

                }

            }
        }, 500);               //延迟0.5秒执行


    }

    /**
     * Item 1 starts PlayService and item 2 stops it; any other value does nothing. Stopping a
     * service that is not running is harmless, so checkRssi can call it on every good-signal
     * sample.
     */
    public void PlayService(int item) {
        Intent serviceIntent = new Intent(this, PlayService.class);
        switch (item) {
            case 1:
                startService(serviceIntent);
                break;
            case 2:
                stopService(serviceIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        isRun = true;

        final int time1 = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "datatime", ""));
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Each pass uploads if there is something to send, then sleeps time1 ms, so
                // uploads happen at most once per interval. The loop ends only when isRun is
                // false.
                while (true) {
                    if (isRun) {
                        try {
                            // Uploads only after at least one negative RSSI average exists. A copy
                            // of the list without repeats is built: set.add returns false for an
                            // element equal, by CwBean's equals, to one already seen, so the first
                            // occurrence is kept in list order.
                            if (rssi_c < 0 && !PostDataList.isEmpty()) {
                                Set set = new HashSet<CwBean>();
                                newList = new ArrayList();
                                for(CwBean cd:PostDataList){
                                    if(set.add(cd)){
                                        newList.add(cd);
                                    }
                                }
                                data = new Gson().toJson(newList);
                                Log.e("发送结果list集合", data);
                                Log.e("发送结果", String.valueOf(rssi_c));
                                // Multipart POST with the stored token and user_id, the JSON array
                                // of readings and the platform tag. execute is asynchronous, so
                                // the loop goes on to sleep without waiting for the reply.
                                OkGo.<LzyResponse>post("https://sensor-cloud.example/api/Sensor/postdata_two")//
                                        .tag(this)//
                                        .params("token", SharedPreferencesUtils.getParam(getApplicationContext(), "token", ""))
                                        .params("user_id", SharedPreferencesUtils.getParam(getApplicationContext(), "user_id", ""))
                                        .params("data", data)
                                        .params("sys", sys)
                                        .isMultipart(true)
                                        .execute(new DialogCallback<LzyResponse>() {


                                            @Override
                                            public void onSuccess(Response<LzyResponse> response) {
                                                // Response code 1 means accepted and the whole list
                                                // is cleared. That also drops any reading added
                                                // after the JSON was built; the next reading of that
                                                // sensor adds it back. Any other code only logs the
                                                // message.
                                                if (response.body().code == 1) {
                                                    Log.e("发送结果", response.body().msg);
                                                    PostDataList.clear();
                                                } else {
                                                    Log.e("发送结果", response.body().msg);
                                                }
                                            }
                                        });
                            }
                            Thread.sleep(time1);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
        }).start();


    }

    /**
     * Releases the previous player first so repeated initView calls do not keep old ones. The
     * 30-second clip plays on the alarm stream, so its volume follows the alarm volume. prepare()
     * is synchronous; failures are only printed and leave the player unprepared.
     */
    public void initMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setDataSource(this, Uri.parse("android.resource://com.example.administrator.babyfirst/raw/m_30s"));
            mediaPlayer.prepare();
            Log.e("1111", "1MediaPlayer_start");
        } catch (Exception e) {
            System.out.println("Unable to TunePlay: startRingtone(): " + e.toString());
        }
    }

    /**
     * Builds three separate players on the same 5-second clip so the seat, support-leg and ISOFIX
     * alarms can sound and be paused independently. Each is first released if it already exists.
     */
    public void initMediaPlayer1() {
        try {
            for (MediaPlayer player : new MediaPlayer[]{mediaPlayer1, mediaPlayer_isofix, mediaPlayer_foot}) {
                if (player != null) {
                    player.release();
                }
            }
            mediaPlayer1 = new MediaPlayer();
            mediaPlayer1.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer1.setDataSource(this, Uri.parse("android.resource://com.example.administrator.babyfirst/raw/m_5s"));
            mediaPlayer1.setLooping(false);
            mediaPlayer1.prepare();
            mediaPlayer_isofix = new MediaPlayer();
            mediaPlayer_isofix.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer_isofix.setDataSource(this, Uri.parse("android.resource://com.example.administrator.babyfirst/raw/m_5s"));
            mediaPlayer_isofix.setLooping(false);
            mediaPlayer_isofix.prepare();

            mediaPlayer_foot = new MediaPlayer();
            mediaPlayer_foot.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer_foot.setDataSource(this, Uri.parse("android.resource://com.example.administrator.babyfirst/raw/m_5s"));
            mediaPlayer_foot.setLooping(false);
            mediaPlayer_foot.prepare();
        } catch (Exception e) {
            System.out.println("Unable to TunePlay: startRingtone(): " + e.toString());
        }
    }

    /**
     * Pauses rather than stops the seat sound, so a later start() continues from the paused
     * position without preparing again. Exceptions, such as calls on a released player, are only
     * printed.
     */
    public void resumeMediaPlayer1() {
        try {
            if (mediaPlayer1.isPlaying()) {
                mediaPlayer1.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeMediaPlayer_isofix() {
        try {
            if (mediaPlayer_isofix.isPlaying()) {
                mediaPlayer_isofix.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeMediaPlayer_foot() {
        try {
            if (mediaPlayer_foot.isPlaying()) {
                mediaPlayer_foot.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop() returns a MediaPlayer to the stopped state; prepare() must run again before that
     * player can start.
     */
    public void resumeMediaPlayer() {
        Log.d(TAG, "关闭报警1resumeMediaPlayer: 1MediaPlayer_s");
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                Log.e("1111", "1MediaPlayer_stop");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls stop() without checking isPlaying first; any exception is only printed.
     */
    public void resumeMediaPlayer_1() {
        Log.d(TAG, "关闭报警1resumeMediaPlayer: 1MediaPlayer_s");
        try {
            mediaPlayer.stop();
            Log.e("1111", "1MediaPlayer_stop");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        lth_unlock_device.setOnClickListener(this);
        lth_setting.setOnClickListener(this);
        lth_help_use.setOnClickListener(this);
        lth_history.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects to the saved address each time the activity returns to the foreground, before
        // initView rebuilds the rest.
        mBleWrapper.connect(deviceAddress);

        // initView runs on every resume. PostDataList is replaced with an empty list, dropping
        // anything not yet uploaded, and the media players (the earlier ones released) and
        // thresholds are recreated.
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onPause() {
        super.onPause();
        mBleWrapper.connect(deviceAddress);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRun = false;
        stop2();
        stop();
        countDownTimer1.cancel();
        mBleWrapper.diconnect();

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isDstroy = true;//音乐释放，
            mediaPlayer.release();
        }
        if (mediaPlayer1 != null) {
            mediaPlayer1.pause();
            isDstroy = true;//音乐释放，

            mediaPlayer1.release();
        }
        if (mediaPlayer_isofix != null) {
            mediaPlayer_isofix.release();
        }
        if (mediaPlayer_foot != null) {
            mediaPlayer_foot.release();
        }
    }

    /**
     * 用同一传感器编码的新数据替换列表中的旧数据
     */
    private void intoPostDate(int sensorCode, int value, int warning) {
        for (int i = 0; i < PostDataList.size(); i++) {
            CwBean bean = PostDataList.get(i);
            //遍历list集合当中的某个数据 赋值给bean变量当中
            int code = bean.getSensor_code();
            //如果集合当中的某个数据 编码相同，把当前这个list集合当中的下标对应的数据删除
            if (code == (sensorCode)) {
                //list集合删除下标对应的数据
                PostDataList.remove(i);
            }
        }
        PostDataList.add(new CwBean(sensorCode, value, warning));

    }

    @SuppressLint("WrongConstant")
    private void checkRssi(Integer rssi) {

        number1++;
        if (number1 == 1) {
            Log.e("0rssi1", String.valueOf(rssi));

            rssi_a[0] = rssi;
        }
        if (number1 == 2) {
            Log.e("0rssi2", String.valueOf(rssi));

            rssi_a[1] = rssi;

        }
        if (number1 == 3) {
            Log.e("0rssi3", String.valueOf(rssi));

            rssi_a[2] = rssi;

        }
        // On calls one and two rssi_c keeps the previous average, yet the classification and
        // upload entry below still run with it, so they repeat the old result until the third
        // sample.
        if (number1 > 2) {
            int max = rssi_a[0];
            int min = rssi_a[0];
            int sum = 0;
            for (int i : rssi_a) {
                if (i > max) max = i;
                if (i < min) min = i;
                sum += i;
            }
            rssi_c = sum / rssi_a.length;
            lth_test.setText(rssi_c + "");
            Log.e("0rssi_c", "max:" + max + ";\n" + "min:" + min + "\n" + "average:" + (sum / rssi_a.length));
            rssi_a[0] = 0;
            rssi_a[1] = 0;
            rssi_a[2] = 0;
            number1 = 0;

        }

        // Three bands: strictly between -88 and 0 is in range (blue icon), -88 or below is weak
        // and sets rssi_w, and 0 or above, which includes the start-up value, shows the gray icon.
        if (rssi_c < 0 && rssi_c > -88) {
            lth_forget_remind.setImageResource(R.mipmap.icon_remind_blue);
            rssi_w = 0;

        } else if (rssi_c <= -88) {
            rssi_w = 1;

        } else if (rssi_c >= 0) {
            rssi_w = 0;
            lth_forget_remind.setImageResource(R.mipmap.icon_remind_gray);

        }
        intoPostDate(310100008, rssi_c, rssi_w);



        // Weak signal with seat_w 0 shows the warning icon and dialog once, latched by rssi_p.
        // Weak signal with seat_w 1 shows the blue icon and resets both latch and timer. A good
        // signal stops PlayService and resets them too, so the next weak episode alarms again and
        // r2 counts from 0.
        if (rssi_w == 1) {
            if (seat_w == 0) {

                if (rssi_p == 0) {
                    lth_forget_remind.setImageResource(R.mipmap.icon_remind_warning);
                    // No repeat count is set, so the 100 ms fade-in plays once.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(lth_forget_remind, "alpha", 0.1f, 1f);
                    oa.setDuration(100);
                    oa.setRepeatMode(ValueAnimator.REVERSE);
                    oa.start();
                    showSeatWindow();
                    rssi_p = 1;
                }
            } else if (seat_w == 1) {
                lth_forget_remind.setImageResource(R.mipmap.icon_remind_blue);
                rssi_p = 0;
                rssi_P_1 = 0;
            }
        } else {
            PlayService(2);
            Log.e("11111", String.valueOf(rssi_w));
            rssi_p = 0;
            rssi_P_1 = 0;
        }

    }

    /**
     * Swaps the icon background for the remind_warning drawable and starts it; the cast requires
     * that drawable to be an animation list. warningAlarm below does the same.
     */
    private void warning() {
        lth_forget_remind.setBackgroundResource(R.drawable.remind_warning);
        AnimationDrawable recordingTransition = (AnimationDrawable) lth_forget_remind
                .getBackground();
        recordingTransition.start();
    }

    /**
     * 设置广播过滤
     *
     * @return filter
     */
    private IntentFilter makeFilters() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        return intentFilter;
    }

    private void warningAlarm() {
        lth_forget_remind.setBackgroundResource(R.drawable.remind_warning);
        AnimationDrawable recordingTransition = (AnimationDrawable) lth_forget_remind
                .getBackground();
        recordingTransition.start();
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lth_unlock_device:
                mBleWrapper.diconnect();
                finish();
                break;
            case R.id.lth_setting:
                Intent set = new Intent(this, SettingActivity.class);
                startActivity(set);
                break;
            case R.id.lth_history:
                Intent history = new Intent(this, HistoryActivity.class);
                startActivity(history);
                break;
            case R.id.lth_help_use:
                Intent help = new Intent(this, MainActivity.class);
                help.putExtra("id", MainActivity.TAB_HELP);
                startActivity(help);
                break;
            default:
                break;
        }
    }

    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {

    }

    @Override
    public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {

    }

    @Override
    public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {

    }

    @Override
    public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {

        runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {
                mListType = ListType.GATT_SERVICES;
                for (BluetoothGattService service : mBleWrapper.getCachedServices()) {
                    servicesListUtil.addService(service);
                }
                if (mListType.equals(ListType.GATT_SERVICES)) {

                    //遍历查询各个通道数据

                    BluetoothGattService service = servicesListUtil.getService(0);
                    BluetoothGattService service1 = servicesListUtil.getService(1);
                    BluetoothGattService service2 = servicesListUtil.getService(2);

                    mBleWrapper.getCharacteristicsForService(service);
                    mBleWrapper.getCharacteristicsForService(service1);
                    mBleWrapper.getCharacteristicsForService(service2);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, List<BluetoothGattCharacteristic> chars) {
        for (BluetoothGattCharacteristic ch : chars) {
            UUID uuid = ch.getUuid();

            if (uuid.equals(BleDefinedUUIDs.Characteristic.CALL_POLICE) || uuid.equals(BleDefinedUUIDs.Characteristic.SEAT_TEMP)
                    || uuid.equals(BleDefinedUUIDs.Characteristic.SEAT_ELECTRIC) || uuid.equals(BleDefinedUUIDs.Characteristic.CAR_TEMP)
                    || uuid.equals(BleDefinedUUIDs.Characteristic.CAR_HUMIDITY)) {

                mBleWrapper.requestCharacteristicValue(ch);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        mBleWrapper.requestCharacteristicValue(characteristic);
    }

    @SuppressLint({"NewApi", "LongLogTag", "ResourceAsColor"})
    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, final BluetoothGattCharacteristic characteristic, String strValue, final int intValue, byte[] rawValue, String timestamp) {
        runOnUiThread(new Runnable() {
            @SuppressLint({"WrongConstant", "ResourceAsColor"})
            @Override
            public void run() {
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(BleDefinedUUIDs.Characteristic.CALL_POLICE)) {
                    //支撑腿
                    foot = rawValue[0] & 1;

                    if (foot == 1) {
                        lth_support_leg.setImageResource(R.mipmap.icon_leg_warning);

                        ObjectAnimator oa = ObjectAnimator.ofFloat(lth_support_leg, "alpha", 0.1f, 1f);
                        oa.setDuration(100);
                        oa.setRepeatMode(ValueAnimator.REVERSE);
                        oa.start();
                        foot_w = 1;
                        intoPostDate(310100006, foot_w, foot_w);
                    } else {

                        lth_support_leg.setImageResource(R.mipmap.icon_leg_blue);
                        Log.e("1支撑腿", String.valueOf(rawValue[0] & 0x1));
                        foot_w = 0;
                        resumeMediaPlayer_foot();
                        intoPostDate(310100006, foot_w, foot_w);
                    }
                    //isofix
                    iso = rawValue[0] & 2;

                    if (iso == 2) {
                        change();
                    } else {
                        changea();
                    }
                    //人座
                    seated = rawValue[0] & 0x20;

                    if (seated == 32) {
                        //入座
                        lth_state_seat.setImageResource(R.mipmap.icon_state_warning);
                        ObjectAnimator oa = ObjectAnimator.ofFloat(lth_state_seat, "alpha", 0.1f, 1f);
                        oa.setDuration(100);
                        oa.setRepeatMode(ValueAnimator.REVERSE);
                        oa.start();

                        Log.e("3入座状态", String.valueOf(rawValue[0] & 0x20));
                        seat_w = 1;
                        intoPostDate(310100001, seat_w, seat_w);


                    } else {

                        //离座
                        lth_state_seat.setImageResource(R.mipmap.icon_state_blue);
                        Log.e("3入座状态", String.valueOf(rawValue[0] & 0x20));
                        seat_w = 0;
                        resumeMediaPlayer1();
                        countDownTimer1.cancel();
                        intoPostDate(310100001, seat_w, seat_w);

                    }

                } else if (uuid.equals(BleDefinedUUIDs.Characteristic.Device_Name)) {
                    //设备名称不处理
                } else if (uuid.equals(BleDefinedUUIDs.Characteristic.SEAT_TEMP)) {
                    // Seat temperature outside wdx1..wds1 turns red and sets chair_temp_w.
                    // Example: with limits 10 and 40, a reading of 45 is flagged and 25 is not.
                    // The second intoPostDate call replaces the first with identical values,
                    // leaving one entry.
                    sea = intValue;
                    Log.e("wode 座椅温度", String.valueOf(sea));
                    String seat = sea + "℃";
                    Log.e("4座椅温度", String.valueOf(seat));
                    //将seat显示在UI界面上
                    psh_seat_tem.setText(seat);
                    chair_temp_w = 0;
                    if (sea < wdx1 || sea > wds1) {
                        psh_seat_tem.setTextColor(getApplicationContext().getResources().getColorStateList(R.color.red));
                        chair_temp_w = 1;
                        intoPostDate(310100002, sea, chair_temp_w);

                    } else {
                        psh_seat_tem.setTextColor(getApplicationContext().getResources().getColorStateList(R.color.ml_gray));
                    }
                    intoPostDate(310100002, sea, chair_temp_w);

                } else if (uuid.equals(BleDefinedUUIDs.Characteristic.SEAT_ELECTRIC)) {
                    el = intValue;
                    String ele = el + "%";
                    Log.e("5座椅电量", String.valueOf(ele));
                    //将电量显示在UI界面上
                    psh_seat_vol.setText(ele);
                    elec_w = 0;
                    // Battery below dlx1 turns red and sets elec_w; a value equal to the limit is
                    // not flagged.
                    if (el < dlx1) {
                        psh_seat_vol.setTextColor(getApplicationContext().getResources().getColorStateList(R.color.red));
                        elec_w = 1;
                        intoPostDate(310100009, el, elec_w);
                    } else {
                        psh_seat_vol.setTextColor(getApplicationContext().getResources().getColorStateList(R.color.ml_gray));

                    }
                    intoPostDate(310100009, el, elec_w);

                } else if (uuid.equals(BleDefinedUUIDs.Characteristic.CAR_TEMP)) {
                    ca = intValue;

                    String car = ca + "℃";
                    Log.e("6环境温度", String.valueOf(car));
                    //将环境温度显示在UI界面上
                    psh_env_tem.setText(car);
                    car_temp_w = 0;
                    // Cabin temperature outside hwdx1..hwds1 is flagged; both ends are exclusive,
                    // so a reading equal to a limit counts as normal.
                    if (ca < hwdx1 || ca > hwds1) {
                        psh_env_tem.setTextColor(getApplicationContext().getResources().getColorStateList(R.color.red));
                        car_temp_w = 1;
                        intoPostDate(310100003, ca, car_temp_w);
                    } else {
                        psh_env_tem.setTextColor(getApplicationContext().getResources().getColorStateList(R.color.ml_gray));

                    }
                    intoPostDate(310100003, ca, car_temp_w);
                } else if (uuid.equals(BleDefinedUUIDs.Characteristic.CAR_HUMIDITY)) {
                    hu = intValue;

                    String hum = hu + "%RH";
                    Log.e("7环境湿度", String.valueOf(hum));
                    //将环境湿度显示在UI界面上
                    psh_env_hum.setText(hum);
                    car_humidity_w = 0;
                    // Humidity above sds1 or below sdx1 is flagged, with the same exclusive ends
                    // as the temperature checks.
                    if (hu > sds1 || hu < sdx1) {
                        psh_env_hum.setTextColor(getApplicationContext().getResources().getColorStateList(R.color.red));
                        car_humidity_w = 1;
                        intoPostDate(310100004, hu, car_humidity_w);

                    } else {
                        psh_env_hum.setTextColor(getApplicationContext().getResources().getColorStateList(R.color.ml_gray));

                    }
                    intoPostDate(310100004, hu, car_humidity_w);

                } else {
                    Log.e("特征值", "devco" + intValue);
                }


                // Each sound starts only on the change of its flag from 0 to 1, guarded by its
                // latch. The seated alarm also starts the 20-second timer. When a flag clears, its
                // latch resets so the next alarm plays again.
                if (seat_w == 1) {
                    if (seat_p == 0) {

                        mediaPlayer1.start();
                        countDownTimer1.start();
                        seat_p = 1;
                    }
                } else {
                    seat_p = 0;
                }
                if (foot_w==1) {

                    if (foot_p == 0) {

                        mediaPlayer_foot.start();
                        foot_p = 1;

                    }
                } else {
                    foot_p = 0;
                }
                if (ISOFIX_w==1) {
                    if (ISO_P == 0) {

                        mediaPlayer_isofix.start();
                        ISO_P = 1;

                    }
                } else {
                    ISO_P = 0;
                }
            }

        });


        // These checks run on the callback's own thread. If that is not the main thread,
        // runOnUiThread only queues the runnable above, so these flags may still hold the values
        // from the previous reading.
        if (foot_w == 1) {
            Intent intent = new Intent(this, KernelNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi = PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(this, "chat")
                    .setContentTitle("报警提示：")
                    .setContentText("座椅的支撑腿发生异常，请检查座椅")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.mipmap.ic_launcher1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
            // FLAG_ONLY_ALERT_ONCE is added to the flags the builder set, auto-cancel among them.
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            // Every alarm posts with id 1, so each replaces the last and the final active alarm in
            // this order wins. Example: with the support leg and humidity both flagged, only the
            // humidity text stays visible. FLAG_ONLY_ALERT_ONCE keeps a repeat post from sounding
            // again while that notification is still showing.
            manager.notify(1, notification);
        }
        if (ISOFIX_w == 1) {
            Intent intent = new Intent(this, KernelNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Request codes tell the PendingIntents apart. The intents are identical, so posts
            // that share request code 0 match, and FLAG_CANCEL_CURRENT cancels the earlier
            // PendingIntent before creating the new one.
            PendingIntent pi = PendingIntent.getActivities(this, 1, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(this, "chat")
                    .setContentTitle("报警提示：")
                    .setContentText("座椅的ISOFIX发生异常，请检查座椅 ")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.mipmap.ic_launcher1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(1, notification);
        }
        if (seat_w == 1) {
            Intent intent = new Intent(this, KernelNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi = PendingIntent.getActivities(this, 2, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(this, "chat")
                    .setContentTitle("报警提示：")
                    .setContentText("儿童入座发生异常，请检查座椅 ")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.mipmap.ic_launcher1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(1, notification);
        }

        if (rssi_w == 1) {
            Intent intent = new Intent(this, KernelNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi = PendingIntent.getActivities(this, 3, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(this, "chat")
                    .setContentTitle("报警提示：")
                    .setContentText("儿童被遗忘在座椅上，请您立即检查座椅")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.mipmap.ic_launcher1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(1, notification);
        }


        if (elec_w == 1) {
            Intent intent = new Intent(this, KernelNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi = PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(this, "chat")
                    .setContentTitle("报警提示：")
                    .setContentText("座椅的电量发生异常，请更换电池")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.mipmap.ic_launcher1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(1, notification);
        }

        if (chair_temp_w == 1) {
            Intent intent = new Intent(this, KernelNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi = PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(this, "chat")
                    .setContentTitle("报警提示：")
                    .setContentText("座椅的温度发生异常，请检查座椅")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.mipmap.ic_launcher1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(1, notification);
        }

        if (car_temp_w == 1) {
            Intent intent = new Intent(this, KernelNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi = PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(this, "chat")
                    .setContentTitle("报警提示：")
                    .setContentText("环境温度异常 ")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.mipmap.ic_launcher1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(1, notification);
        }
        if (car_humidity_w == 1) {
            Intent intent = new Intent(this, KernelNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi = PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(this, "chat")
                    .setContentTitle("报警提示：")
                    .setContentText("环境湿度异常 ")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setSmallIcon(R.mipmap.ic_launcher1)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            manager.notify(1, notification);
        }

    }

    /**
     * Dialog shown when countDownTimer1 finishes. Confirming pauses the seat sound, cancels the
     * timer, opens MainActivity and finishes. The dialog keeps AlertDialog's default cancelable
     * setting, so dismissing it with back leaves the screen open.
     */
    private void setSeat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(KernelNewActivity.this);
        builder.setTitle("离座提醒");
        builder.setMessage("儿童已离座，即将退出APP");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resumeMediaPlayer1();
                countDownTimer1.cancel();
                Intent intent = new Intent(KernelNewActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.show();
    }

    /**
     * Posts one reading for sensor 310100008 with value 1 and type 3; r2 calls it at tick 540
     * together with setDuanX. Only the reply message is logged; failures are left to
     * DialogCallback.
     */
    private void setDianH() {
        OkGo.<LzyResponse>post("https://sensor-cloud.example/api/BluetoothSensor/postdata")//
                .params("token", SharedPreferencesUtils.getParam(getApplicationContext(), "token", ""))
                .params("user_id", SharedPreferencesUtils.getParam(getApplicationContext(), "user_id", ""))
                .params("serialnumber", SharedPreferencesUtils.getParam(getApplicationContext(), "serialnumber", ""))
                .params("sensor_code", 310100008)
                .params("value", 1)
                .params("sys", "Android")
                .params("type", 3)
                .execute(new DialogCallback<LzyResponse>() {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        Log.e("请求结果2", response.body().msg);
                    }
                });
    }

    /**
     * Same request with type 2, sent by r2 at ticks 180, 360 and 540.
     */
    private void setDuanX() {
        OkGo.<LzyResponse>post("https://sensor-cloud.example/api/BluetoothSensor/postdata")//
                .params("token", SharedPreferencesUtils.getParam(getApplicationContext(), "token", ""))
                .params("user_id", SharedPreferencesUtils.getParam(getApplicationContext(), "user_id", ""))
                .params("serialnumber", SharedPreferencesUtils.getParam(getApplicationContext(), "serialnumber", ""))
                .params("sensor_code", 310100008)
                .params("value", 1)
                .params("sys", "Android")
                .params("type", 2)
                .execute(new DialogCallback<LzyResponse>() {
                    @Override
                    public void onSuccess(Response<LzyResponse> response) {
                        Log.e("请求结果1", response.body().msg);
                    }
                });
    }

    /**
     * Confirming stops PlayService and removes both r2 and r. Since only r restarts r2, the
     * timeline stays silent until initView calls start() on the next resume. rssi_p stays 1, so
     * the dialog does not reappear until the signal recovers.
     */
    private void showSeatWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(KernelNewActivity.this);
        builder.setTitle("遗忘提醒");
        builder.setMessage("儿童被遗忘在座椅上，请立即检查座椅");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PlayService(2);
                stop2();
                stop();
                Log.d(TAG, "onClick: 关闭报警1-----------");
            }
        });
        builder.show();

    }

    /**
     * ISOFIX is no longer flagged: the flag clears and its sound pauses in both cases. With
     * checking off (fox -1) the icon is left alone and nothing is stored under 310100005.
     */
    private void changea() {
        if (fox == -1) {
            ISOFIX_w = 0;
            resumeMediaPlayer_isofix();
        } else {
            lth_isofix.setImageResource(R.mipmap.icon_isofix_blue);
            ISOFIX_w = 0;
            resumeMediaPlayer_isofix();
            intoPostDate(310100005, ISOFIX_w, ISOFIX_w);
        }

    }

    @SuppressLint("WrongConstant")
    private void change() {
        if (fox == -1) {
            ISOFIX_w = 0;
            resumeMediaPlayer_isofix();
        } else {
            lth_isofix.setImageResource(R.mipmap.icon_isofix_warning);
            ObjectAnimator oa = ObjectAnimator.ofFloat(lth_isofix, "alpha", 0.1f, 1f);
            oa.setDuration(100);
            oa.setRepeatMode(ValueAnimator.REVERSE);
            oa.start();
            ISOFIX_w = 1;
            intoPostDate(310100005, ISOFIX_w, ISOFIX_w);
        }

    }


    @Override
    public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeviceRSSI = rssi + "";
                //处理信号强度数据
                checkRssi(rssi);

            }
        });
    }

    @Override
    public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {

    }

    @Override
    public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {

    }

    @TargetApi(26)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onBackPressed() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBleWrapper.diconnect();
        }
        finish();
    }

    /**
     * mListType is only ever set to GATT_SERVICES in this class.
     */
    public enum ListType {
        GATT_SERVICES,
        GATT_CHARACTERISTICS,
        GATT_CHARACTERISTIC_DETAILS
    }
}
