/*
 * Pairs the phone with a seat whose BLE name is exactly "BabyFirst". When Bluetooth is on, the
 * screen scans for ten seconds (on API 23 and up, once coarse location is granted), and a matching
 * device enables the pair button. Pressing the button connects to the first device found through
 * BleWrapper. The wrapper's callbacks then carry the pairing: services are cached, the
 * characteristics of the service at index 1 are requested, and the one matching SEND_COMMEND gets
 * a one-byte write. writeOne is the shared gate that ends this chain, and RSSI storing, after that
 * write; a successful write disconnects, a failed one shows a toast and re-enables the button.
 */
package com.example.administrator.babyfirst.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.heaton.blelibrary.ble.BleDevice;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.bleservice.BleDefinedUUIDs;
import com.example.administrator.babyfirst.bleservice.BleWrapper;
import com.example.administrator.babyfirst.bleservice.BleWrapperUiCallbacks;
import com.example.administrator.babyfirst.bleservice.ServicesListUtil;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.OnItemClickListener;
import com.example.administrator.babyfirst.common.customview.LTHTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PeiDuiActivity extends BaseActivity implements BleWrapperUiCallbacks, View.OnClickListener {
    /**
     * Scan length in milliseconds: 10000 ms, so each scan is stopped after ten seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    private BluetoothAdapter bluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;
    private BleWrapper mBleWrapper;//蓝牙配对（包含连接蓝牙）
    private ImageView iv_back;
    private Button btn_pd;
    /**
     * Filled by addDevice in discovery order, and getList always connects to element 0. It stays
     * null until showLink runs, which happens only when Bluetooth is already on in initView.
     */
    private List<BluetoothDevice> deviceList;
    private BluetoothDeviceAdapter deviceAdapter;
    /**
     * Maps a device address to its latest scan RSSI; each new sighting overwrites the previous
     * value.
     */
    private Map<String, Integer> devRssiValues;
    private String mDeviceRSSI;//蓝牙信号
    /**
     * Goes from 0 to 1 right after the pairing write, and nothing in this class sets it back, so
     * the service, characteristic and RSSI callbacks act only before that write.
     */
    private int writeOne = 0;//发送蓝牙数据次数
    /**
     * Set from the return value of connect(); onDestroy disconnects only when it is 1.
     */
    private int peidui_state = 0;//0未连接，1已连接
    private ListType mListType = ListType.GATT_SERVICES;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Collects the connected device's services so that one can be picked by its index.
     */
    private ServicesListUtil servicesListUtil;

    @Override
    public int intiLayout() {
        return R.layout.activity_peidui;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initView() {
        btn_pd = findViewById(R.id.btn_pd);
        iv_back = findViewById(R.id.iv_back1);
        // The pair button stays disabled until addDevice sees a matching device for a second time.
        btn_pd.setEnabled(false);
        btn_pd.setText("正在查找设置");
        devRssiValues = new HashMap<String, Integer>();
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        servicesListUtil = new ServicesListUtil(this);
        deviceAdapter = new BluetoothDeviceAdapter(deviceList, this);
        mHandler = new Handler();
        // With Bluetooth off, only a log line is written: no scan starts and the device list is
        // not created.
        if (!mBluetoothAdapter.isEnabled()) {
            showOpen();

        } else if (mBluetoothAdapter.isEnabled()) {
            showLink();

        }
    }

    private void showOpen() {
            Log.d(TAG, "showOpen: ");
    }

    /**
     * Connects to the first device in deviceList, reusing one BleWrapper across presses. It is
     * reached only from the pair button, which addDevice enables only once the list holds a
     * device. The RSSI lookup is used just for logging, and its unboxing relies on addDevice
     * storing an entry for every listed address.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void  getList() {
        if (!deviceList.isEmpty()) {
            int rssi = devRssiValues.get(deviceList.get(0).getAddress());
            Log.d(TAG, "size: " + deviceList.size());
            Log.d(TAG, "showOpen: " + deviceList.get(0).getAddress());
            Log.d(TAG, "rssi: " + rssi);
            final String deviceAddress = deviceList.get(0).getAddress();

            if (mBleWrapper == null) {
                mBleWrapper = new BleWrapper(this, this);
            }
            if (!mBleWrapper.initialize()) {
                finish();
            }

            // automatically connects to the device upon successful start-up initialization
            if (mBleWrapper.connect(deviceAddress)) {
                Log.d(TAG, "成功connect: " + deviceAddress);
                // This records only that connect() returned true; the pairing itself goes on in
                // uiAvailableServices once services arrive.
                peidui_state = 1;
            } else {
                Log.d(TAG, "失败connect: " + deviceAddress);
                peidui_state = 0;
            }
        } else {
            Log.d(TAG, "deviceList为空:无设备 ");
        }

    }

    /**
     * Creates a fresh device list, stops any scan still running with this callback, and hands off
     * to the permission check, which is what starts the scan.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void showLink() {
        Log.d(TAG, "showLink: ");
        deviceList = new ArrayList<BluetoothDevice>();
        Log.d(TAG, "scanLeDevice: ");
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        checkBluetoothPermission();//在安卓6.0系统下做一个申请权限，
        Log.d(TAG, "showLink: " + deviceList);
    }


    /**
     * Starts or stops the legacy LE scan with mLeScanCallback. Starting also posts a stop on
     * mHandler after SCAN_PERIOD, so a scan begun at time t ends at t + 10 s even if nothing else
     * stops it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice(final boolean enable) {
        Log.d(TAG, "scanLeDevice: ");
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBluetoothPermission() {
        // Below API 23 no runtime permission is asked for. From API 23 the scan here starts only
        // if coarse location is already granted; otherwise a request with code 1 is made instead,
        // and the scan starts when it is granted.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //若为安卓6.0，申请位置权限
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},1);

            }else{
                scanLeDevice(true);
            }
        }else {
            scanLeDevice(true);
        }
    }

    /**
     * Request code 1 matches the one used in checkBluetoothPermission. If the user denies it, no
     * scan runs and the button keeps its searching text, disabled.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanLeDevice(true);
        }
    }
    /**
     * Results may arrive off the main thread, so each one is posted to it before addDevice touches
     * the button and the adapter. Devices with a null or empty name are dropped, and the name must
     * equal "BabyFirst" exactly, case included.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                        @Override
                        public void run() {
                            String deviceName =  device.getName();
                            if (!TextUtils.isEmpty(deviceName)) {
                                String deviceName_1 = "BabyFirst";
                                Log.d(TAG, "getName: " + deviceName);
                                if (deviceName.equals(deviceName_1)) {
                                    Log.d(TAG, "getName_1: " + deviceName);
                                    addDevice(device, rssi);
                                }
                            }
                        }
                    });

                }
            };

    /**
     * Appends a new address and notifies the adapter; a repeat sighting of a listed address
     * instead enables the pair button and changes its text. The RSSI map is updated on both paths,
     * so it holds the latest reading for each address.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        boolean deviceFound = false;

        for (BluetoothDevice listDev : deviceList) {
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
                btn_pd.setEnabled(true);
                btn_pd.setText("找到设备,一键配对");
                break;
            }
        }

        devRssiValues.put(device.getAddress(), rssi);
        if (!deviceFound) {
            deviceList.add(device);
            deviceAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        btn_pd.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onClick(View view) {
        // The pair button starts the connection, and the back icon just closes the screen.
        switch (view.getId()) {
            case R.id.btn_pd:
                getList();
                break;
            case R.id.iv_back1:
                finish();
                break;
        }
    }

    /**
     * Disconnects only when connect() had succeeded; mBleWrapper exists then, since peidui_state
     * becomes 1 only after it has been created.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        if (peidui_state == 1) {
            mBleWrapper.diconnect();
        }
    }

    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
        Log.d(TAG, "uiDeviceFound: ");
    }

    @Override
    public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        Log.d(TAG, "uiDeviceConnected: ");
    }

    @Override
    public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        Log.d(TAG, "uiDeviceDisconnected: ");
    }

    /**
     * Acts only before the pairing write. On the main thread it copies every cached service into
     * servicesListUtil and asks for the characteristics of the one at index 1, whose answer
     * arrives in uiCharacteristicForService.
     */
    @Override
    public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
        if (writeOne == 0) {
            runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    Log.d(TAG, "run: ---------------");
                    mListType = ListType.GATT_SERVICES;
                    // 将已连接设备的所有服务加入服务列表
                    for (BluetoothGattService service : mBleWrapper.getCachedServices()) {
                        Log.d(TAG, "run: " + service);
                        servicesListUtil.addService(service);
                    }
                    // 获取列表中第二个服务的特征值
                    if (mListType == ListType.GATT_SERVICES) {
                        BluetoothGattService currentService = servicesListUtil.getService(1);
                        mBleWrapper.getCharacteristicsForService(currentService);
                    }
                }
            });
        }
    }

    /**
     * Looks through the returned characteristics for SEND_COMMEND. For that one, a read is
     * requested and the one-byte command is written, then writeOne becomes 1 so that later
     * callbacks skip the chain. RSSI monitoring stops and the button is disabled while the user
     * presses the seat switch. The 2000 ms sleep blocks whichever thread delivers this callback.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device,
                                           BluetoothGattService service,
                                           List<BluetoothGattCharacteristic> chars) {
        if (writeOne == 0) {
            for (BluetoothGattCharacteristic ch : chars) {
                Log.e("特征", String.valueOf(ch.getUuid()));
                UUID key = ch.getUuid();
                if (key.equals(BleDefinedUUIDs.Characteristic.SEND_COMMEND)) {
                    mBleWrapper.requestCharacteristicValue(ch);
                    Log.d(TAG, "uiCharacteristicForService: ----------------------");
                    byte[] data = new byte[1];
                    data[0] = (byte) 0x83;
                    //发送配对命令0x83
                    mBleWrapper.writeDataToCharacteristic(ch, data);

                    btn_pd.setEnabled(false);
                    btn_pd.setText("座椅蓝光闪烁，10S内请按压座椅支撑腿的底部开关。当座椅的底座和椅背配对成功后，蓝灯立即关闭");
                    mBleWrapper.stopMonitoringRssiValue();

                    writeOne = 1;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @Override
    public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "uiCharacteristicsDetails: ");
    }

    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device,
                                            BluetoothGattService service,
                                            BluetoothGattCharacteristic ch, String strValue, int intValue,
                                            byte[] rawValue, String timestamp) {
        Log.d(TAG, "uiNewValueForCharacteristic: ");
    }

    @Override
    public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "uiGotNotification: ");

    }

    /**
     * A successful write ends the session: the wrapper disconnects at once, and what remains is
     * the switch press that the button text asks for.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device,
                                  BluetoothGattService service,
                                  BluetoothGattCharacteristic ch, String description) {
        Log.d(TAG, "uiSuccessfulWrite: ");
        mBleWrapper.diconnect();

    }

    /**
     * Runs after a failed write. writeOne is already 1 by then, so the service and characteristic
     * callbacks stay inactive afterwards.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                              BluetoothGattCharacteristic ch, String description) {
        Log.d(TAG, "uiFailedWrite: ");
        // The toast and the button need the main thread, where the button is enabled again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "配对失败！", Toast.LENGTH_SHORT).show();
                btn_pd.setEnabled(true);
            }
        });

    }

    /**
     * Before the write, each reading is stored as text, so for example -60 becomes "-60"; after
     * the write it is only logged.
     */
    @Override
    public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, final int rssi) {
        if (writeOne == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDeviceRSSI = rssi + "";
                    Log.d(TAG, "run: uiNewRssiAvailable");

                }
            });
        } else {
            Log.d(TAG, "run: uiNewRssiAvailable_writeOne==0");

        }
    }

    /**
     * 自定义适配器
     */
    class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.BluetoothViewHolder> {
        private List<BluetoothDevice> mBluelist;
        private LayoutInflater layoutInflater;
        private OnItemClickListener onItemClickListener;
        private ArrayList<BleDevice> mLeDevices;

        public BluetoothDeviceAdapter(List<BluetoothDevice> list, Context context) {
            this.mBluelist = list;
            layoutInflater = LayoutInflater.from(context);
            mLeDevices = new ArrayList<BleDevice>();
        }

        public BluetoothDeviceAdapter(ArrayList<BleDevice> mLeDevices) {
            this.mBluelist = mBluelist;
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

        public BluetoothDevice getDevice(int position) {
            return mBluelist.get(position);
        }

        @NonNull
        @Override
        public BluetoothViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_device, parent, false);
            return new BluetoothViewHolder(view);
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void onBindViewHolder(@NonNull BluetoothViewHolder holder, final int position) {
            final BluetoothDevice bluetoothDevice = mBluelist.get(position);
            String itemName = bluetoothDevice.getName();

            if (itemName != null && itemName.length() > 0) {
                Log.d(TAG, "onBindViewHolder: " + bluetoothDevice.getName());

            } else {
                Log.d(TAG, "onBindViewHolder:未知设备 ");
            }
            // onItemClickListener must be set through setOnItemClickListener before a row is
            // tapped; the position passed is the one bound here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(position);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so no rows are bound from it.
            return mBluelist == null ? 0 : mBluelist.size();
        }

        class BluetoothViewHolder extends RecyclerView.ViewHolder {
            LTHTextView lth_name;
            LTHTextView lth_address;
            LTHTextView lth_rssi;

            public BluetoothViewHolder(View itemView) {
                super(itemView);
                lth_name = itemView.findViewById(R.id.lth_group_name);
                lth_address = itemView.findViewById(R.id.lth_address);
                lth_rssi = itemView.findViewById(R.id.lth_rssi);
            }
        }
    }

    /**
     * Only GATT_SERVICES is assigned and checked in this class.
     */
    public enum ListType {GATT_SERVICES, GATT_CHARACTERISTICS, GATT_CHARACTERISTIC_DETAILS}
}
