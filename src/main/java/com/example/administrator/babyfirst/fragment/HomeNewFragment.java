/*
 * Shows the home screen of a seat app: a greeting, a Bluetooth on/off label, a popup that scans
 * for nearby Bluetooth LE devices, and an about popup for the seat. When the fragment is set up it
 * fetches sensor thresholds and a sensor time interval over HTTP and saves them in
 * SharedPreferences. It then starts a 2 s polling loop that registers the Bluetooth broadcast
 * receiver once and refreshes the label. Scan results go through mLeScanCallback to addDevice,
 * into deviceList and devRssiValues. BluetoothDeviceAdapter reads both lists to draw rows, and
 * tapping a row opens KernelNewActivity with that device's address and RSSI.
 */
package com.example.administrator.babyfirst.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.heaton.blelibrary.ble.BleDevice;
import cn.com.heaton.blelibrary.spp.BtManager;

import com.example.administrator.babyfirst.MainActivity;
import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.activity.KernelNewActivity;
import com.example.administrator.babyfirst.application.MyApplication;
import com.example.administrator.babyfirst.callback.DialogCallback;
import com.example.administrator.babyfirst.common.BaseFragment;
import com.example.administrator.babyfirst.common.OnItemClickListener;
import com.example.administrator.babyfirst.common.bean.SeatBean;
import com.example.administrator.babyfirst.common.bean.SetBean;
import com.example.administrator.babyfirst.common.bean.TimeBean;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.common.model.LzyResponse;
import com.example.administrator.babyfirst.common.util.SharedPreferencesUtils;
import com.example.administrator.babyfirst.common.util.ToastUtils;
import com.example.administrator.babyfirst.db.broadcast.BluetoothBroadCastReceiver;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the popups it builds and the scan state as fields, so that listeners created in one method
 * can reach views and state set up in another.
 */
public class HomeNewFragment extends BaseFragment implements View.OnClickListener {
    private LTHTextView tv_facility_link, tv_smart_seat, tv_bluetooth_open, lth_send;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from scanLeDevice(true) until the timed stop or scanLeDevice(false) clears it; the link
     * popup's scan button reads it to choose between starting a scan and only setting a
     * transition.
     */
    private boolean mScanning;
    /**
     * Runs only the delayed stop timers that scanLeDevice posts, apart from the polling loop that
     * runs on handler.
     */
    private Handler mHandler;
    /**
     * In milliseconds, so each scan ends 10 s after it starts unless a device row is tapped first.
     */
    private static final long SCAN_PERIOD = 10000; //Stops scanning after 10 seconds

    private PopupWindow linkWindow, seatWindow;

    private LTHTextView lth_link_cancle;
    private RecyclerView rv_link;
    private ImageView iv_link_close;
    private ImageView iv_seat_close;

    private List<BluetoothDevice> deviceList;
    private BluetoothDeviceAdapter deviceAdapter;

    public static final String DEVICE_ADDRESS = "deviceAddress";
    /**
     * RSSI of each scanned device keyed by MAC address; filled in addDevice and read when a row is
     * bound and when a row is tapped, so each address in deviceList must have an entry here.
     */
    private Map<String, Integer> devRssiValues;
    private LTHTextView lth_text, lth_cancle, lth_open, ltv_app;

    private MyApplication myApplication;

    private PopupWindow popupWindow;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means no press has
     * been counted yet.
     */
    private long firstTime = 0;
    private SharedPreferences sharedPreferences;

    private BluetoothBroadCastReceiver mReceiver;
    /**
     * Created when the fragment is constructed, so its Looper is the thread that builds the
     * fragment; it runs only the 2 s polling runnable.
     */
    private Handler handler = new Handler();

    @Override
    protected int setView() {
        return R.layout.fragment_home;
    }

    /**
     * Wires up the views and the adapter, then fires both HTTP requests and the first poll. The
     * adapter must be set before the polling loop and onResume call getState on it; getting it
     * from BluetoothManager needs API 18, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void init(View view) {
        tv_facility_link = view.findViewById(R.id.tv_facility_link);
        tv_smart_seat = view.findViewById(R.id.tv_smart_seat);
        tv_bluetooth_open = view.findViewById(R.id.tv_bluetooth_open);
        lth_send =view.findViewById(R.id.lth_send);

        devRssiValues=new HashMap<>();
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        mHandler = new Handler();
        // The exception is only logged, so sharedPreferences stays null if this fails; this
        // fragment does not read that field again.
        try {
            sharedPreferences = getActivity().getSharedPreferences(MainActivity.MY_DATE, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getList();
        getSensorTime();
        // First poll after 2000 ms; each run then posts itself again, and only onDestroy removes
        // it.
        handler.postDelayed(runnable, 2000);
    }
    /**
     * Polling loop that keeps the Bluetooth label current while the fragment lives, since the
     * label would otherwise change only in onResume.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, 2000);
        }
        // Registers the receiver lazily with the same null check as onResume, so whichever runs
        // first registers it and the other skips it.
        void update() {
            if (mReceiver == null) {
                mReceiver = new BluetoothBroadCastReceiver();
                getActivity().registerReceiver(mReceiver, makeFilters());
            }
            int state = mBluetoothAdapter.getState();
            // Only STATE_OFF and STATE_ON change the label; the turning-on and turning-off cases
            // leave the last text in place until a later poll.
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    tv_bluetooth_open.setText("蓝牙:未打开");
                    break;
                case BluetoothAdapter.STATE_ON:
                    tv_bluetooth_open.setText("蓝牙:已打开");
                    break;
                // Besides the toast, this case stores "0" under rssi_w_all, and the disconnected
                // case below stores "1".
                case BluetoothAdapter.STATE_CONNECTING:
                    SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "rssi_w_all", "0");
                    ToastUtils.showToast(getActivity(), "判断状态为连接_home");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    ToastUtils.showToast(getActivity(), "判断状态为断中");
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    ToastUtils.showToast(getActivity(), "判断状态为连接中");
                    break;
                case BluetoothAdapter.STATE_DISCONNECTED:
                    SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "rssi_w_all", "1");
                    ToastUtils.showToast(getActivity(), "判断状态为断开_home");
                    break;
            }
        }
    };
    /**
     * @Description : 获取时间周期
     */
    private void getSensorTime() {
        // Posts the saved token and stores the returned interval as a string under "datatime"; for
        // example 30 is saved as "30". This callback is built without the activity argument that
        // the other requests pass.
        OkGo.<LzyResponse<TimeBean>>post("https://seat-service.example/api/SensorTimeTnterval/index")
                .params("token", SharedPreferencesUtils.getParam(getActivity().getApplicationContext(), "token", ""))
                .execute(new DialogCallback<LzyResponse<TimeBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<TimeBean>> response) {
                        int datatime = response.body().data.tnterva_time;
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "datatime", String.valueOf(datatime));
                    }
                });
    }

    /**
     * @Description : 获取传感器阈值设置
     */
    private void getList() {
        // Both values default to the empty string when not yet saved, and then are sent as empty
        // parameters.
        String token = SharedPreferencesUtils.getParam(getActivity().getApplicationContext(), "token", "");
        String user_id = SharedPreferencesUtils.getParam(getActivity().getApplicationContext(), "user_id", "");
        // Tagged with this fragment so OkGo can find the request by tag. On success, eight integer
        // bounds from SetBean are each saved as a string under a short key (dlx, wds, wdx, sds,
        // sdx, hwds, hwdx, state), so they persist after this fragment ends.
        OkGo.<LzyResponse<SetBean>>post("https://seat-service.example/api/UserSensor/sensorList")
                .tag(this)
                .params("user_id", user_id)
                .params("token", token)
                .execute(new DialogCallback<LzyResponse<SetBean>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<SetBean>> response) {
                        int dlx = response.body().data.getDown310100009(); //电量设置
                        Log.e("111111", String.valueOf(dlx));
                        int wds = response.body().data.getUp310100002(); //温度设置
                        int wdx = response.body().data.getDown310100002(); //温度设置
                        int sds = response.body().data.getUp310100004(); //湿度设置
                        int sdx = response.body().data.getDown310100004(); //湿度设置
                        int hwds = response.body().data.getUp310100003(); //紅外
                        int hwdx = response.body().data.getDown310100003(); //紅外
                        int state = response.body().data.getDown310100005(); //電雲狀態
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "dlx", String.valueOf(dlx).trim());
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "wds", String.valueOf(wds).trim());
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "wdx", String.valueOf(wdx).trim());
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "sds", String.valueOf(sds).trim());
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "sdx", String.valueOf(sdx).trim());
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "hwds", String.valueOf(hwds).trim());
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "hwdx", String.valueOf(hwdx).trim());
                        SharedPreferencesUtils.setParam(getActivity().getApplicationContext(), "state", String.valueOf(state).trim());
                    }
                    @Override
                    public void onError(Response<LzyResponse<SetBean>> response) {
                        super.onError(response);
                    }
                });
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Builds the filter for BluetoothBroadCastReceiver: A2DP connection changes, adapter on/off
     * changes, and ACL link connect and disconnect.
     */
    private IntentFilter makeFilters() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙状态改变,比如蓝牙开了还是关了
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); //手机连上了一个设备
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 连接的设备断开了
        // These two are literal action strings added next to the platform constants above; the
        // receiver only gets them if something broadcasts an intent with exactly that action.
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF"); //关闭蓝牙的动作
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON"); //开启蓝牙的动作
        return intentFilter;
    }
    @Override
    protected void initListener() {
        tv_facility_link.setOnClickListener(this);
        tv_smart_seat.setOnClickListener(this);
    }
    /**
     * The device link button shows one of two popups depending on whether the adapter is on. The
     * two branches are exclusive, so exactly one popup opens per tap.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_facility_link:
                if (!mBluetoothAdapter.isEnabled()) {
                    showOpen();
                } else if (mBluetoothAdapter.isEnabled()) {
                    showLink();
                }
                break;
            case R.id.tv_smart_seat:
                aboutTheSeat();
                break;
        }
    }

    /**
     * 智能座椅
     */
    private void aboutTheSeat() {
        // Sent as a multipart POST with the token. The response body is not read: any success
        // simply opens the seat popup.
        OkGo.<SeatBean>post("https://seat-service.example/api/about/about")
                .tag(this)
                .params("token", SharedPreferencesUtils.getParam(getActivity(), "token", ""))
                .isMultipart(true)
                .execute(new DialogCallback<SeatBean>(getActivity()) {
                    @Override
                    public void onSuccess(Response<SeatBean> response) {
                        showSeatWindow();
                    }
                });
    }

    /**
     * 智能座椅
     */
    private void showSeatWindow() {
        // The version label uses the app_version held by MyApplication, not the HTTP response,
        // e.g. "智能座椅V" followed by that version.
        myApplication = (MyApplication) getActivity().getApplication();
        View seatView = LayoutInflater.from(getActivity()).inflate(R.layout.pup_smart_seat, null);
        seatWindow = new PopupWindow(seatView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置背景昏暗度
        WindowManager.LayoutParams layoutParam = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to 30% alpha while the popup shows; the dismiss listener
        // below sets it back to 1, so each dimming popup needs that listener or the screen stays
        // dim.
        layoutParam.alpha = 0.3f;
        getActivity().getWindow().setAttributes(layoutParam);
        seatWindow.showAtLocation(tv_smart_seat, Gravity.CENTER, 0, 0);
        iv_seat_close = (ImageView) seatView.findViewById(R.id.iv_seat_close);

        ltv_app = (LTHTextView) seatView.findViewById(R.id.LTHTextView33);
        ltv_app.setText("智能座椅V" + myApplication.getApp_version());

        seatWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        iv_seat_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seatWindow.dismiss();
            }
        });
    }

    /**
     * 设备连接
     * Android 6.0 需要进行授权
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void showLink() {
        // Creates a new popup, adapter and empty deviceList on every call, so results from an
        // earlier scan are dropped. addDevice and the scan callback then work on these new
        // instances.
        View linkView = LayoutInflater.from(getActivity()).inflate(R.layout.pup_link_bluetooth, null);
        // Width is a fixed 800 px, not dp, so its share of the screen changes with screen density;
        // height wraps the content.
        linkWindow = new PopupWindow(linkView, 800, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //设置背景昏暗度
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = 0.3f;
        getActivity().getWindow().setAttributes(layoutParams);
        linkWindow.showAtLocation(tv_facility_link, Gravity.CENTER, 0, 0);
        lth_link_cancle = (LTHTextView) linkView.findViewById(R.id.lth_link_cancle);
        rv_link = (RecyclerView) linkView.findViewById(R.id.rv_link);
        iv_link_close = (ImageView) linkView.findViewById(R.id.iv_link_close);
        lth_text = (LTHTextView) linkView.findViewById(R.id.lth_text);
        linkWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // 取消
        lth_link_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no scan runs, a tap restarts one. During a scan a tap does not stop it; it
                // only calls overridePendingTransition on the activity.
                if (!mScanning) {
                    scanLeDevice(true);
                    lth_link_cancle.setText("取消");
                } else {
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        // 关闭 pupopwindow
        iv_link_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkWindow.dismiss();
            }
        });

        // The adapter keeps a reference to this same list, not a copy, so addDevice's additions
        // show up once notifyDataSetChanged is called.
        deviceList = new ArrayList<>();
        deviceAdapter = new BluetoothDeviceAdapter(deviceList, getActivity());
        rv_link.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_link.setAdapter(deviceAdapter);
        // This may already start a scan when permission is granted or the API is below 23. The
        // next line starts another, so two stop timers can be pending; the first to fire ends the
        // scan.
        checkBluetoothPermission();
        scanLeDevice(true);
        deviceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onItemClick(int position) {
                // Scanning is stopped before reading the row so that no scan callback changes
                // deviceList while the intent is built.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                final BluetoothDevice device = deviceAdapter.getDevice(position);
                if (device == null) {
                    return;
                }
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                // The address goes under BluetoothDevice.EXTRA_DEVICE as a string, and the RSSI as
                // a decimal string under "rssi". For example, an RSSI of -67 is sent as "-67".
                final Intent newIntent = new Intent(getActivity(), KernelNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(BluetoothDevice.EXTRA_DEVICE, deviceList.get(position).getAddress());
                // Unboxing needs an entry for this address. addDevice always puts the RSSI before
                // it appends a device, so every listed device has one.
                int rssi = devRssiValues.get(deviceList.get(position).getAddress());
                bundle.putString("rssi", "" + rssi);
                newIntent.putExtras(bundle);

                // Created on the main thread inside the click handler, so the message is handled
                // there. After 1000 ms it starts the activity, applies a fade, and dismisses the
                // popup, which also restores the window alpha.
                Handler newHandler = new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        startActivity(newIntent);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        linkWindow.dismiss();
                        return false;
                    }
                });
                newHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    /**
     * With true, it schedules a stop SCAN_PERIOD later and starts an LE scan with mLeScanCallback.
     * With false, it stops at once; that path leaves the "no device" text alone.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Each call posts its own timer and none of them is cancelled. A scan started late can
            // therefore be cut short by a timer from an earlier call. The timer also sets the "no
            // device" text, even when devices were found.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    lth_link_cancle.setText(R.string.scan);
                    lth_text.setText(R.string.no_device);
                }
            }, SCAN_PERIOD);
            // The flag is set before startLeScan so the scan button's listener sees a scan in
            // progress at once.
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            lth_link_cancle.setText(R.string.cancel);
            lth_text.setText("");
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            lth_link_cancle.setText(R.string.scan);
        }
    }

    /**
     * Runs on the main thread through runOnUiThread in the scan callback, so it can touch the list
     * and views directly.
     */
    private void addDevice(BluetoothDevice device ,int rssi) {
        boolean deviceFound = false;
        // Devices are compared by MAC address, so the same device seen again with a new RSSI is
        // not listed twice.
        for (BluetoothDevice listDev : deviceList) {
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
                break;
            }
        }
        // The RSSI is refreshed on every sighting, even for known devices. The list is redrawn
        // only for new ones, though, so a shown value changes only when that row is bound again.
        devRssiValues.put(device.getAddress(), rssi);
        // The first match hides the empty-state text. It stays hidden for the life of this popup,
        // because a new popup reads lth_text again.
        if (!deviceFound) {
            deviceList.add(device);
            lth_text.setVisibility(View.GONE);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws one row per entry of the shared deviceList and forwards row taps, by position, to the
     * listener set from showLink.
     */
    class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.BluetoothViewHolder> {
        private OnItemClickListener onItemClickListener;
        private LayoutInflater layoutInflater;
        private List<BluetoothDevice> mBluelist;
        private ArrayList<BleDevice> mLeDevices;

        public BluetoothDeviceAdapter(List<BluetoothDevice> list, Context context) {
            this.mBluelist = list;
            this.layoutInflater = LayoutInflater.from(context);
            mLeDevices = new ArrayList<>();
        }

        public BluetoothDeviceAdapter(ArrayList<BleDevice> devices) {
            this.mBluelist = this.mBluelist;

        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void addDevice(BleDevice device) {
            if (!mBluelist.contains(device)) {
                mLeDevices.add(device);
            }
        }

        public void addDevices(List<BleDevice> devices) {
            for (BleDevice device : devices) {
                if (!mBluelist.contains(device)) {
                    mLeDevices.add(device);
                }
            }
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list; it does not return
         * null.
         */
        public BluetoothDevice getDevice(int position) {
            return mBluelist.get(position);
        }


        @NonNull
        @Override
        public BluetoothViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_device, parent, false);
            return new BluetoothViewHolder(view);
        }

        /**
         * Each row shows the device name, or "未知设备" when the name is null or empty, then the
         * address and the RSSI.
         */
        @SuppressLint("StringFormatMatches")
        @Override
        public void onBindViewHolder(@NonNull BluetoothViewHolder holder, final int position) {
            BluetoothDevice bluetoothDevice = mBluelist.get(position);
            String deviceName = bluetoothDevice.getName();
            if (deviceName != null && deviceName.length() > 0) {
                holder.lth_name.setText(bluetoothDevice.getName());
            } else {
                holder.lth_name.setText("未知设备");
            }
            holder.lth_address.setText(bluetoothDevice.getAddress());
            holder.lth_rssi.setVisibility(View.VISIBLE);
            // The RSSI is narrowed to a byte. Values from -128 to 127, the usual range for RSSI,
            // are unchanged, e.g. -67 stays -67. The format string R.string.Rssi receives that
            // byte.
            byte rssiVal = (byte) devRssiValues.get(bluetoothDevice.getAddress()).intValue();
            // An RSSI of 0 leaves the RSSI text view visible but without new text, so a recycled
            // row may still show another device's value.
            if (rssiVal != 0) {
                holder.lth_rssi.setText(getString(R.string.Rssi, rssiVal));
            }
            // The position is captured when the row is bound. The list only grows at the end, so
            // earlier positions keep pointing at the same device.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onItemClickListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list gives zero rows; a null list is also treated as zero.
            return mBluelist == null ? 0 : mBluelist.size();
        }

        class BluetoothViewHolder extends RecyclerView.ViewHolder {
            LTHTextView lth_name, lth_address, lth_rssi;

            public BluetoothViewHolder(View itemView) {
                super(itemView);
                lth_name = (LTHTextView) itemView.findViewById(R.id.lth_group_name);
                lth_address = (LTHTextView) itemView.findViewById(R.id.lth_address);
                lth_rssi = (LTHTextView) itemView.findViewById(R.id.lth_rssi);
            }
        }
    }

    // Device scan callback.
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // The platform may deliver scan results off the main thread, so the work is moved to the
        // UI thread before deviceList or the views are touched.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String deviceName = device.getName();

                    // Devices with no advertised name are dropped first, which also keeps equals
                    // from being called on null.
                    if (!TextUtils.isEmpty(deviceName)) {
                        // 规定广播名称
                        String deviceName1 = "BabyFirst";
                        Log.d(BtManager.TAG, "getName: " + deviceName);
                        // Only an exact, case-sensitive match with the fixed name is added; every
                        // other named device is only logged.
                        if (deviceName.equals(deviceName1)) {
                            Log.d(BtManager.TAG, "getName_1: " + deviceName);
                            addDevice(device, rssi);
                        }
                    }
                }
            });
        }
    };

    /**
     * 判断蓝牙权限
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBluetoothPermission() {
        // From API 23 on, coarse location must be granted before LE scans report results, so the
        // scan is delayed until the grant. Request code 1 is the value that
        // onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //校验是否已具有模糊定位权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            } else {
                scanLeDevice(true);
            }
        } else {
            scanLeDevice(true);
        }
    }

    /**
     * On request code 1 it starts a scan if the first result is a grant, or shows a toast if not.
     * Other codes only go to the superclass.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanLeDevice(true);
            } else {
                ToastUtils.showToast(getActivity(), "蓝牙权限未开启,请设置");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 开启蓝牙窗口
     */
    private void showOpen() {
        // The popup is made with focusable false, unlike the other two, so it does not take focus
        // from the activity while shown.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_open_bluetooth, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        //设置背景昏暗度
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.showAtLocation(tv_facility_link, Gravity.CENTER, 0, 0);
        lth_cancle = (LTHTextView) view.findViewById(R.id.lth_cancle);
        lth_open = (LTHTextView) view.findViewById(R.id.lth_open);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        lth_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        lth_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the adapter on directly, without asking the user. The popup closes only if
                // the adapter was off; if it is already on, the tap does nothing.
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Refreshes the greeting and the Bluetooth label each time the fragment comes back into view,
     * without waiting up to 2 s for the next poll.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onResume() {
        super.onResume();
        getData(lth_send);
        // Uses the same null check as the polling runnable, so the receiver is registered only
        // once across both paths.
        if (mReceiver == null) {
            mReceiver = new BluetoothBroadCastReceiver();
            getActivity().registerReceiver(mReceiver, makeFilters());
        }
        // Same switch as the poller, except that the connecting and disconnected cases only toast
        // and do not write rssi_w_all.
        int state = mBluetoothAdapter.getState();
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                tv_bluetooth_open.setText("蓝牙:未打开");
                break;
            case BluetoothAdapter.STATE_ON:
                tv_bluetooth_open.setText("蓝牙:已打开");
                break;
            case BluetoothAdapter.STATE_CONNECTING:
                ToastUtils.showToast(getActivity(), "判断状态为连接");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                break;
            case BluetoothAdapter.STATE_DISCONNECTING:
                ToastUtils.showToast(getActivity(), "判断状态为断中");
                break;
            case BluetoothAdapter.STATE_CONNECTED:
                ToastUtils.showToast(getActivity(), "判断状态为连接中");
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                ToastUtils.showToast(getActivity(), "判断状态为断开");
                break;
        }
    }

    /**
     * Picks a greeting from the device's local hour. Hours 0 to 10 give the morning text, 11 to 12
     * noon, 13 to 17 afternoon, and 18 to 23 evening; at 12:30 the hour is 12, so the noon text is
     * shown.
     */
    private void getData(LTHTextView lth_send) {
        Date d = new Date();
        if (d.getHours() < 11) {
            lth_send.setText("Hi上午好");
        } else if (d.getHours() < 13) {
            lth_send.setText("Hi中午好");
        } else if (d.getHours() < 18) {
            lth_send.setText("Hi下午好");
        } else if (d.getHours() < 24) {
            lth_send.setText("Hi晚上好");
        }
    }

    /**
     * Removes the polling runnable first so that it cannot register the receiver again after it is
     * unregistered.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
        // Stops any LE scan still running, so that mLeScanCallback, which calls getActivity, is
        // not called after the fragment is destroyed.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * 双击退出应用程序
     */
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the last counted press ends the process. For example,
        // presses at 5000 and 6500 ms are 1500 apart and exit. A press at 7500 ms instead would be
        // 2500 apart, so the hint shows again and the timer resets.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;
        } else {
            // Ends the whole process at once instead of finishing the activity, so lifecycle
            // callbacks such as onDestroy do not run.
            System.exit(0);
        }
    }
}
