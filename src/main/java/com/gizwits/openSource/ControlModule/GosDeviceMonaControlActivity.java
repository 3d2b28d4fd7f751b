/*
 * Shows and controls a networked water-treatment appliance: it takes the GizWifiDevice from the
 * launching intent, turns each user action into a one-key write followed by a status request, and
 * redraws the screen from the device's reports. The did… callbacks do no view work themselves;
 * they post Messages to handler. In handler, RESP merges a report into deviceStatu and posts
 * UPDATE_UI, which runs updateSwitch and then updateUi's chain of update methods. Alarm and fault
 * reports go through the LOG case, which sets the static FAULT that updateState reads on the next
 * redraw. The static flags isOpen, isWash and isChild are flipped on click so the next click sends
 * the opposite value, and are overwritten from the report when the screen is next redrawn.
 */
package com.gizwits.openSource.ControlModule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.openSource.view.MyLayout;
import com.gizwits.openSource.view.MyLayout.OnRotateLayoutListener;
import com.gizwits.openSource.view.VibratorUtil;
import com.talremex.airpurifier.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GosDeviceMonaControlActivity extends GosControlModuleBaseActivity implements OnClickListener,
		OnRotateLayoutListener {
	private static final String TAG = "GosDeviceMonaControlActivity";
	private String title;

	/**
	 * The what codes posted to handler; each must stay distinct because handleMessage dispatches
	 * on them.
	 */
	protected static final int LOG = 3;
	protected static final int HARDWARE = 5;
	protected static final int RESP = 4;
	private static final int PROGRESS = 7;
	protected static final int DISCONNECT = 6;
	/**
	 * Digit table for bytesToHex, indexed by a 4-bit nibble from 0 to 15.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	protected static final int SETNULL = 1;
	protected static final int UPDATE_UI = 2;
	protected static final int TOAST = 0;
	protected static boolean isUpDateUi = true;
	/**
	 * Keys looked up in the hardware-info map that didGetHardwareInfo receives.
	 */
	private static final String productKey = "productKey";
	private static final String mcuHardVerKey = "mcuHardVersion";
	private static final String wifiHardVerKey = "wifiHardVersion";
	private static final String mcuSoftVerKey = "mcuSoftVersion";
	private static final String wifiSoftVerKey = "wifiSoftVersion";
	private static final String FirmwareIdKey = "wifiFirmwareId";
	private static final String FirmwareVerKey = "wifiFirmwareVer";
	/**
	 * Values of the static FAULT: set by the LOG case of handler and read in updateState to choose
	 * the fault banner and dialog.
	 */
	private static final int FAULT_NORMAL = 3;
	private static final int FAULT_DETECTION = 4;
	private static final int FAULT_PRODUCTION = 5;

	// data node
	private static final String FILTER_1_LIFE = "Filter_1_Life";
	/**
	 * Data point names: the keys of deviceStatu, and the single key of each map that sendJson
	 * writes.
	 */
	private static final String FILTER_2_LIFE = "Filter_2_Life";
	private static final String PURE_WATER_TDS = "Pure_Water_Tds";
	private static final String RAW_WATER_TDS = "Raw_Water_Tds";
	private static final String MODE = "Mode";
	private static final String RAW_WATER_TEMP_ALARM="Raw_Water_Temp_Alarm";
	
	private static final String FLUSH_SWITCH = "Flush_Switch";
	private static final String COVER_DETECTION_FAULT = "Cover_Detection_Fault";
	private static final String WATER_PRODUCTION_FAULT = "Water_Production_Fault";
	private static final String SWITCH = "Switch";
	private static final String CHILD_SECURITY_LOCK = "Child_Security_Lock";
	private static final String FACTORY_RESET = "Factory_Reset";
	private static final String WATER_YIELD_TEMP = "Water_Yield_Temp";
	private static final String WATER_YIELD_VALUE = "Water_Yield_Value";
	private static final String WATER_LACK_ALARM = "Water_Lack_Alarm";
	private static final String WATER_HIGH_ALARM = "Water_High_Alarm";
	private static final String WATER_POOR_ALARM = "Water_Poor_Alarm";

	// flush countdown duration in milliseconds
	private static final long TOTAL_TIME = 10 * 60 * 1000L;

	// <-----------------------------------init variable-----------------------
	private TextView tv_back;
	private TextView tv_title;
	/**
	 * Digit images that together show the selected output volume; iv_flow_0 is the extra digit
	 * shown only for the four-digit label at index 9.
	 */
	private ImageButton iv_flow_first;
	private ImageButton iv_flow_second;
	private ImageButton iv_flow_third;
	private ImageButton iv_flow_0;

	/**
	 * Buttons that, after confirmation, write 100 to Filter_1_Life or Filter_2_Life.
	 */
	private ImageButton filter_clear_left;
	private ImageButton filter_clear_right;
	private ImageView flow_first;
	private ImageView flow_second;
	private ImageView flow_third;
	private ImageView iv_closed;
	private TextView tv_closed;
	private ProgressBar gif_progress;

	private ImageButton power;
	private ImageButton ib_reset;
	private ImageButton ib_wash;
	private ImageButton ib_childLock;

	/**
	 * filter_one and filter_two picture Filter_1_Life, and filter_three and filter_four picture
	 * Filter_2_Life, each in six bands.
	 */
	private ImageButton filter_one;
	private ImageButton filter_two;
	private ImageButton filter_three;
	private ImageButton filter_four;

	/**
	 * Banner that updateState shows while an alarm or fault is active, in place of the animated
	 * title.
	 */
	private RelativeLayout layout_tips;
	private RelativeLayout layout_circle_flow;
	private FrameLayout layout_circle_wash;
	private ImageView iv_water;
	private ImageView iv_milk;
	private ImageView iv_tea;
	private ImageView iv_coffee;
	private TextView tv_isWash;
	private TextView tv_state;
	private TextView tv_current_state;
	private TextView tv_flow;
	private TextView tv_tips;
	private TextView showGif;
	private TextView tv_progress;

	private TextView tds_source;
	private TextView tds_pure;
	private TextView filter_percent_left;
	private TextView filter_percent_right;

	/**
	 * Rotating dial whose rotation in 90-degree steps maps to Water_Yield_Temp 0 to 3, both when
	 * the user turns it (onFinishRotate) and when a report is drawn (updateWaterTemp).
	 */
	private MyLayout layout_rotate;
	private FrameLayout frameLayout;

	private ImageView gif_title;
	private AnimationDrawable anim;

	/**
	 * These are static, so a new instance of this screen starts with the last values seen. isOpen
	 * is replaced in updateSwitch, isWash in updateWash and isChild in updateLock.
	 */
	private static boolean isOpen = false;
	private static boolean isWash = true;
	private static boolean isChild = false;
	/**
	 * Starts as FAULT_NORMAL and is changed only in the LOG case of handler.
	 */
	private static int FAULT = FAULT_NORMAL;
	/**
	 * Index 0 to 9 of the last Water_Yield_Value seen while the device was on; it preselects the
	 * picker in showFlowDialog.
	 */
	private static int FLOWVALUE = 0;
	/**
	 * Last Mode seen while no alarm was active; the value 1 makes the wash button open
	 * showWashDialog instead of writing.
	 */
	private static int CURRENT_STATE = 0;
	private GizWifiDevice device;
	/**
	 * Latest value of every data point received, merged report by report. Entries are overwritten,
	 * not removed, so a partial report keeps the older values for the keys it omits.
	 */
	private HashMap<String, Object> deviceStatu;

	/**
	 * One non-cancelable dialog, reused for both fault kinds; it closes when the LOG case sees
	 * both fault flags false.
	 */
	private AlertDialog fault;
	private Builder filter;
	/**
	 * Ten-minute flush countdown that prints its remaining time into tv_progress.
	 */
	private CountDownTimer countDown;
	/**
	 * Lets countDown start once per flush: the wash button sets it and updateWash clears it when
	 * it starts the timer. It starts true, so a first report showing flushing already on also
	 * starts the timer once.
	 */
	private boolean IsClicked = true;
	/**
	 * Alarm flags refreshed from each report in updateState; backToNormal offers to clear the
	 * first one that is true.
	 */
	private boolean isNoWater;
	private boolean isLackWater;
	private Boolean isPoorWater;
	private Boolean isRawWaterTemHigh;
	/**
	 * Picker index chosen in showFlowDialog, written as Water_Yield_Value when the dialog is
	 * confirmed.
	 */
	private static int position = 0;
	

	private static final int ZERO = 0;
	private static final int ONE = 1;

	// <-----------------------------------end variable----------------------->

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gos_device_control_mona);
		// initViews must come first: initDevice writes the title into tv_title and initEvents
		// attaches listeners, and both need the views looked up.
		initViews();
		initDevice();
		initEvents();

		// Created once here so that updateState can reuse it; it is non-cancelable, so only the
		// LOG case's dismiss closes it.
		fault = new AlertDialog.Builder(this).create();
		fault.setCancelable(false);

		// The inherited listener is registered before the first status request, so that request's
		// reply can come back through the did… callbacks; the first non-empty successful report
		// also closes the waiting dialog opened in initViews.
		device.setListener(gizWifiDeviceListener);
		device.getDeviceStatus();

		// Ticks once per second for TOTAL_TIME and writes mm:ss into tv_progress; for example,
		// 125000 ms left shows 02:05.
		countDown = new CountDownTimer(TOTAL_TIME, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				tv_progress.setText(showCountDownText(millisUntilFinished));
			}
			
			@Override
			public void onFinish() {
				
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks, which would otherwise keep writing to tv_progress after the screen is
		// gone.
		countDown.cancel();
	}
	
	/**
	 * Truncates to whole seconds, so 999 ms or less gives 00:00; otherwise it splits the seconds
	 * into minutes and seconds, for example 600000 ms gives 600 s, which is 10 min 0 s and shows
	 * as 10:00.
	 */
	private String showCountDownText(long millisUntilFinished) {
		String result = "00:00";
		long num = millisUntilFinished / 1000;
		if (num <= 0) {
			return result;
		} else {
			long minute = num / 60;
			long second = num - minute * 60;
			result = showZeroCount(minute) + ":" + showZeroCount(second);
			return result;
		}
	}
	
	/**
	 * Pads to at least two digits: 7 gives 07, 0 or a negative value gives 00, and 12 stays 12.
	 * The three branches cover every long, so the result is never null.
	 */
	private String showZeroCount(long num) {
		String result = null;
		if (num >= 10) {
			result = num + "";
		} else if (num > 0 && num < 10) {
			result = "0" + num;
		} else if (num <= 0) {
			result = "00";
		}
		return result;
	}

	// <----------------------------------init views
	// methods------------------------------->
	private void initViews() {
		// Looks up every widget; the update methods called later rely on these fields being set.
		String waitingText = (String) GosDeviceMonaControlActivity.this
				.getText(R.string.waiting_device_ready);

		filter_percent_left = (TextView) findViewById(R.id.tv_percent_left);
		filter_percent_right = (TextView) findViewById(R.id.tv_percent_right);
		filter_clear_left = (ImageButton) findViewById(R.id.ib_filter_clear_left);
		filter_clear_right = (ImageButton) findViewById(R.id.ib_filter_clear_right);

		filter_one = (ImageButton) findViewById(R.id.iv_filter_one);
		filter_two = (ImageButton) findViewById(R.id.iv_filter_two);
		filter_three = (ImageButton) findViewById(R.id.iv_filter_three);
		filter_four = (ImageButton) findViewById(R.id.iv_filter_four);

		tds_source = (TextView) findViewById(R.id.tv_value_source);
		tds_pure = (TextView) findViewById(R.id.tv_value_pure);
		showGif = (TextView) findViewById(R.id.show_gif);

		layout_tips = (RelativeLayout) findViewById(R.id.layout_tips);
		tv_back = (TextView) findViewById(R.id.back_left);
		tv_isWash = (TextView) findViewById(R.id.tv_isWash);
		layout_circle_flow = (RelativeLayout) findViewById(R.id.layout_circle_flow);
		layout_circle_wash = (FrameLayout) findViewById(R.id.layout_circle_wash);

		layout_rotate = (MyLayout) findViewById(R.id.layout_circle_rotate);
		frameLayout = (FrameLayout) findViewById(R.id.layout_circle);

		iv_water = (ImageView) findViewById(R.id.iv_water);
		iv_milk = (ImageView) findViewById(R.id.iv_milk);
		iv_tea = (ImageView) findViewById(R.id.iv_tea);
		iv_coffee = (ImageView) findViewById(R.id.iv_coffee);
		// tv_state and tv_current_state are bound to the same view id.
		tv_state = (TextView) findViewById(R.id.tv_current_state);
		tv_flow = (TextView) findViewById(R.id.tv_flow);
		tv_current_state = (TextView) findViewById(R.id.tv_current_state);

		power = (ImageButton) findViewById(R.id.power);
		ib_reset = (ImageButton) findViewById(R.id.ib_reset);
		ib_wash = (ImageButton) findViewById(R.id.ib_wash);
		ib_childLock = (ImageButton) findViewById(R.id.ib_childLock);

		gif_title = (ImageView) findViewById(R.id.gif_tips);
		// anim is read back from the background after setting it, so it is the drawable actually
		// drawn; updateState starts and stops it.
		gif_title.setBackgroundResource(R.drawable.anim_title);
		anim = (AnimationDrawable) gif_title.getBackground();
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		gif_progress = (ProgressBar) findViewById(R.id.gif_progress);

		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_closed = (ImageView) findViewById(R.id.iv_closed);
		tv_progress = (TextView) findViewById(R.id.tv_progress);

		iv_flow_first = (ImageButton) findViewById(R.id.iv_flow_first);
		iv_flow_second = (ImageButton) findViewById(R.id.iv_flow_second);
		iv_flow_third = (ImageButton) findViewById(R.id.iv_flow_third);
		iv_flow_0 = (ImageButton) findViewById(R.id.iv_flow_0);

		// The waiting dialog stays up until didReceiveData gets a non-empty successful report and
		// cancels it.
		setProgressDialog(waitingText, true, false);
		
		Log.d("TAG", "onCreate:");
		// Back while waiting closes the screen, unsubscribes and detaches the listener so no
		// further callbacks reach this activity; returning true consumes the key.
		progressDialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& progressDialog.isShowing()) {
					GosDeviceMonaControlActivity.this.finish();
					device.setSubscribe(false);
					device.setListener(null);
					flag = true;
				}
				return flag;
			}
		});

		progressDialog.show();
	}

	/**
	 * Every clickable view shares onClick, which dispatches on the view id; the dial reports
	 * through onFinishRotate instead.
	 */
	private void initEvents() {
		showGif.setOnClickListener(this);
		
		tv_back.setOnClickListener(this);
		filter_clear_left.setOnClickListener(this);
		filter_clear_right.setOnClickListener(this);
		layout_circle_flow.setOnClickListener(this);
		power.setOnClickListener(this);
		ib_reset.setOnClickListener(this);
		ib_wash.setOnClickListener(this);
		ib_childLock.setOnClickListener(this);
		layout_rotate.setmOnRotateLayoutListener(this);

		iv_flow_0.setOnClickListener(this);
		iv_flow_first.setOnClickListener(this);
		iv_flow_second.setOnClickListener(this);
		iv_flow_third.setOnClickListener(this);
	}

	/**
	 * Reads the device from the intent's GizWifiDevice extra; the title is the alias, or the
	 * product name when the alias is null or empty.
	 */
	private void initDevice() {
		device = (GizWifiDevice) getIntent().getParcelableExtra(
				"GizWifiDevice");
		deviceStatu = new HashMap<String, Object>();
		if (TextUtils.isEmpty(device.getAlias())) {
			title = device.getProductName();
		} else {
			title = device.getAlias();
		}
		tv_title.setText(title);
	}

	/**
	 * Writes one data point per call by wrapping it in a single-entry map, always with 0 as the
	 * second argument to write. Every caller follows the write with getDeviceStatus so the screen
	 * refreshes from the device's reply.
	 */
	private void sendJson(String key, Object value) throws JSONException {
		ConcurrentHashMap<String, Object> sendjson = new ConcurrentHashMap<String, Object>();
		sendjson.put(key, value);
		device.write(sendjson, 0);
		Log.i("Apptest", sendjson.toString());
	}

	/**
	 * Merges each top-level key of the report JSON into deviceStatu, for example
	 * {"Switch":true,"Mode":1} adds or replaces two entries. It then posts UPDATE_UI, so the
	 * redraw runs as a separate message after the merge. Values keep the types JSONObject gives
	 * them, which the update methods cast to Boolean or Integer.
	 */
	private void showDataInUI(String data) throws JSONException {
		Log.i("revjson", data);
		String name = null;
		Object value = null;
		JSONObject receive = new JSONObject(data);
		Iterator<?> actions = receive.keys();
		while (actions.hasNext()) {
			name = actions.next().toString();
			value = receive.get(name);
			deviceStatu.put(name, value);
		}
		Message msg = new Message();
		msg.obj = data;
		msg.what = UPDATE_UI;
		handler.sendMessage(msg);
	}

	/**
	 * Shows the text built by didGetHardwareInfo in a dialog whose one button only closes it.
	 */
	private void showHardwareInfo(String hardwareInfo) {
		String hardwareInfoTitle = (String) getText(R.string.hardwareInfo);
		new AlertDialog.Builder(GosDeviceMonaControlActivity.this)
				.setTitle(hardwareInfoTitle)
				.setMessage(hardwareInfo)
				.setPositiveButton(R.string.besure, null).show();
	}

	// <---------------------------------handler---------------------------->
	Handler handler = new Handler() {
		// The handler is created during field initialisation of the activity, so it runs on the
		// main thread; all view changes triggered by device callbacks go through here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TOAST:
				String info = msg.obj + "";
				Toast.makeText(GosDeviceMonaControlActivity.this, info,
						Toast.LENGTH_SHORT).show();
				break;
			case LOG:

				// Alerts and faults both arrive here. getString throws if either fault key is
				// missing; the exception is caught and FAULT stays unchanged.
				StringBuilder sb = new StringBuilder();
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					Log.d("TAG", "设备故障信息:" + msg.obj.toString());
					if (jsonObject != null) {
						String detect_fault = jsonObject.getString(
								COVER_DETECTION_FAULT);
						String product_fault = jsonObject.getString(
								WATER_PRODUCTION_FAULT);
						// Cover detection outranks water production. FAULT returns to normal and
						// the dialog closes only when both values read exactly "false"; other
						// strings leave FAULT as it was. The new FAULT appears on screen at the
						// next UPDATE_UI, not here.
						if (detect_fault.equals("true")) {
							FAULT = FAULT_DETECTION;
							Log.d("TAG", "接收设备检测故障信息:" + detect_fault);
						} else if (product_fault.equals("true")) {
							FAULT = FAULT_PRODUCTION;
							Log.d("TAG", "接收设备治水故障信息:" + product_fault);
						} else if (product_fault.equals("false")
								&& detect_fault.equals("false")) {
							FAULT = FAULT_NORMAL;
							fault.dismiss();
							Log.d("TAG", "product_fault:" + product_fault
									+ ",\t detect_fault:" + detect_fault);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (sb.length() != 0) {
					Toast.makeText(GosDeviceMonaControlActivity.this,
							sb.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case UPDATE_UI:
				isUpDateUi = true;
				updateSwitch();
				break;
			case RESP:
				// The payload is turned into text and parsed by showDataInUI; if parsing fails,
				// the error is printed and nothing is redrawn.
				String data = msg.obj.toString();
				Log.d("TAG", "接收数据：data:" + data);
				try {
					showDataInUI(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case HARDWARE:
				showHardwareInfo((String) msg.obj);
				break;
			case DISCONNECT:
				String disconnectText = (String) getText(R.string.disconnect);
				Toast.makeText(GosDeviceMonaControlActivity.this,
						disconnectText, Toast.LENGTH_SHORT).show();
				// Unsubscribes and detaches the listener before finishing, so no later callback
				// reaches the closing screen.
				device.setSubscribe(false);
				device.setListener(null);
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Handles only successful, non-empty reports, and posts each part that is present separately:
	 * data as RESP, alerts and faults both as LOG. Binary data is only logged. Each such report
	 * also cancels the waiting dialog.
	 */
	protected void didReceiveData(GizWifiErrorCode result,
			GizWifiDevice wifiDevice, ConcurrentHashMap<String, Object> dataMap,
			int sn) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			if (!dataMap.isEmpty()) {
				progressDialog.cancel();
				if (dataMap.get("data") != null) {
					Log.i("Apptest", dataMap.get("data").toString());
					Message msg = new Message();
					msg.obj = dataMap.get("data");
					msg.what = RESP;
					handler.sendMessage(msg);
				}

				if (dataMap.get("alerts") != null) {
					Message msg = new Message();
					Log.i("alerts", dataMap.get("alerts").toString());
					msg.obj = dataMap.get("alerts");
					msg.what = LOG;
					handler.sendMessage(msg);
				}
				if (dataMap.get("faults") != null) {
					Message msg = new Message();
					Log.i("faults", dataMap.get("faults").toString());
					msg.obj = dataMap.get("faults");
					msg.what = LOG;
					handler.sendMessage(msg);
				}

				// Binary data is only logged as hex; for example, the bytes 0x1F and 0xA0 appear
				// as "1F A0 ".
				if (dataMap.get("binary") != null) {
					Log.i("info",
							"Binary data:"
									+ bytesToHex((byte[]) dataMap.get("binary")));

				}
			}
		}
	}

	/**
	 * The info map is logged before result is checked. On failure the text stays empty, but
	 * HARDWARE is still posted, so the dialog opens either way.
	 */
	protected void didGetHardwareInfo(GizWifiErrorCode result,
			GizWifiDevice wifiDevice,
			ConcurrentHashMap<String, String> hardwareInfo) {

		Log.i("Apptest", hardwareInfo.toString());
		StringBuffer sb = new StringBuffer();
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {

			sb.append("Wifi Hardware Version:" + hardwareInfo.get(wifiHardVerKey)
					+ "\r\n");
			sb.append("Wifi Software Version:" + hardwareInfo.get(wifiSoftVerKey)
					+ "\r\n");
			sb.append("MCU Hardware Version:" + hardwareInfo.get(mcuHardVerKey)
					+ "\r\n");
			sb.append("MCU Software Version:" + hardwareInfo.get(mcuSoftVerKey)
					+ "\r\n");
			sb.append("Wifi Firmware Id:" + hardwareInfo.get(FirmwareIdKey)
					+ "\r\n");
			sb.append("Wifi Firmware Version:"
					+ hardwareInfo.get(FirmwareVerKey) + "\r\n");
			sb.append("Product Key:\r\n" + hardwareInfo.get(productKey) + "\r\n");
			// The device id, IP and MAC come from the device object, not from the info map.
			sb.append("Device ID:\r\n" + device.getDid() + "\r\n");
			sb.append("Device IP:" + device.getIPAddress() + "\r\n");
			sb.append("Device MAC:" + device.getMacAddress() + "\r\n");

		}
		Message msg = new Message();
		msg.what = HARDWARE;
		msg.obj = sb.toString();
		handler.sendMessage(msg);
	}

	/**
	 * Completion of the setCustomInfo call in setDeviceInfo: it closes the loading dialog and
	 * toasts success, or failure with the error code on a second line.
	 */
	protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice wifiDevice) {
		progressDialog.cancel();
		Message msg = new Message();
		msg.what = TOAST;
		String toastText;
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
			toastText = (String) getText(R.string.set_info_successful);
		} else {
			toastText = (String) getText(R.string.set_info_failed) + "\n" + result;
		}
		msg.obj = toastText;
		handler.sendMessage(msg);
	}

	/**
	 * Compares by reference with the device taken from the intent; an unavailable or offline
	 * status posts DISCONNECT, which closes the screen.
	 */
	protected void didUpdateNetStatus(GizWifiDevice wifiDevice,
			GizWifiDeviceNetStatus netStatus) {
		if (device == wifiDevice) {
			if (GizWifiDeviceNetStatus.GizDeviceUnavailable == netStatus
					|| GizWifiDeviceNetStatus.GizDeviceOffline == netStatus) {
				handler.sendEmptyMessage(DISCONNECT);
			}
		}
	}

	/**
	 * Power is the only control that writes while the device is off; the other device controls
	 * write only when isOpen is set and otherwise show a short power-on toast. Each local flag is
	 * flipped after its write, so a second click before any report arrives sends the opposite
	 * value.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back_left:
				finish();
				break;
			case R.id.show_gif:
				backToNormal();
				break;
			case R.id.ib_childLock:
				VibratorUtil.Vibrate(this, 350);
				if (isOpen) {
					sendJson(CHILD_SECURITY_LOCK, !isChild);
					Log.d("TAG", "发送指令:isChild:" + !isChild);
					device.getDeviceStatus();
					isChild = !isChild;
				} else {
					showLengToast("请开机");
				}
				break;
			case R.id.ib_wash:
				// When the last Mode seen without an alarm was 1, the wash button only shows
				// showWashDialog and sends nothing; the return also skips the isOpen check.
				if (CURRENT_STATE == 1) {
					showWashDialog();
					return;
				}
				if (isOpen) {
					// Lets updateWash start the countdown once, when a report confirms that
					// flushing is on.
					IsClicked = true;
					Log.d("TAG", "发送指令:isWash:" + !isWash);
					sendJson(FLUSH_SWITCH, !isWash);
					VibratorUtil.Vibrate(this, 350);
					isWash = !isWash;
					device.getDeviceStatus();
				} else {
					showLengToast("请开机");
				}
				break;
			case R.id.ib_reset:
				if (isOpen) {
					showResetDialog();
				} else {
					showLengToast("请开机");
				}
				break;
			case R.id.power:
				Log.d("TAG", "发送指令:isOpen:" + !isOpen);
				sendJson(SWITCH, !isOpen);
				VibratorUtil.Vibrate(this, 350);
				device.getDeviceStatus();
				isOpen = !isOpen;
				break;
			case R.id.ib_filter_clear_left:
				if (isOpen) {
					filterLeftClear();
				} else {
					showLengToast("请开机");
				}
				break;
			case R.id.ib_filter_clear_right:
				if (isOpen) {
					filterRightClear();
				} else {
					showLengToast("请开机");
				}
				break;
			// All four digit images open the same picker; updateWash disables them while flushing.
			case R.id.iv_flow_0:
			case R.id.iv_flow_first:
			case R.id.iv_flow_second:
			case R.id.iv_flow_third:
				if (isOpen) {
					showFlowDialog();
				}
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first active alarm, in the order high, lack, poor, raw temperature, gets a dialog,
	 * and confirming writes 0 to that key. updateState shows the tip in the same order.
	 */
	private void backToNormal() {
		// Whichever branch matches fills this one builder; the empty negative listeners still
		// close the dialog, because AlertDialog buttons close it by default.
		Builder builder = new Builder(GosDeviceMonaControlActivity.this);
		builder.setTitle(getResources().getString(R.string.tip_title_dialog));
		builder.setCancelable(false);
		// isNoWater holds Water_High_Alarm, so this branch clears that key.
		if (isNoWater) {
			builder.setMessage(getResources().getString(R.string.msg_remove_nowater));
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								sendJson(WATER_HIGH_ALARM, 0);
								device.getDeviceStatus();
								dialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			builder.show();
		} else if (isLackWater) {
			builder.setMessage(getResources().getString(R.string.msg_remove_lackwater));
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								sendJson(WATER_LACK_ALARM, 0);
								device.getDeviceStatus();
								dialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			builder.show();
		} else if (isPoorWater) {
			builder.setMessage(getResources().getString(R.string.msg_remove_poorwater));
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								sendJson(WATER_POOR_ALARM, 0);
								device.getDeviceStatus();
								dialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			builder.show();
		} else if (isRawWaterTemHigh) {
			builder.setMessage(getResources().getString(R.string.msg_remove_raw_water_tem_high));
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								sendJson(RAW_WATER_TEMP_ALARM, 0);
								device.getDeviceStatus();
								dialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			builder.show();
		}
	}

	/**
	 * Informational only: confirming vibrates and closes the dialog without writing anything.
	 */
	private void showWashDialog() {
		Builder wash = new Builder(this);
		wash.setTitle("冲洗");
		wash.setMessage(getResources().getString(R.string.msg_wash_full_water));
		wash.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				VibratorUtil.Vibrate(GosDeviceMonaControlActivity.this, 350);
				dialog.dismiss();
			}
		});
		wash.show();
	}

	/**
	 * The picker's index 0 to 9 is what gets written, not the label shown; for example, choosing
	 * "450" sends 3. position is seeded from FLOWVALUE, so confirming without scrolling sends the
	 * current value again.
	 */
	private void showFlowDialog() {
		Builder flow = new Builder(this);
		View view = View.inflate(this, R.layout.layout_flow_dialog, null);
		NumberPicker picker = (NumberPicker) view.findViewById(R.id.flow);
		// The labels follow 150 + 100 × index, and the ten entries match the ten indices of the 0
		// to 9 range set below.
		String[] values = { "150", "250", "350", "450", "550", "650", "750",
				"850", "950", "1050" };
		picker.setMinValue(0);
		picker.setMaxValue(9);
		picker.setValue(FLOWVALUE);
		position = picker.getValue();
		picker.setDisplayedValues(values);

		picker.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				position = newVal;
			}
		});

		flow.setView(view);
		flow.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		flow.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					sendJson(WATER_YIELD_VALUE, position);
					VibratorUtil.Vibrate(GosDeviceMonaControlActivity.this, 350);
					Log.d("TAG", "position:" + position);
					device.getDeviceStatus();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		flow.show();
	}

	/**
	 * Confirming writes true to Factory_Reset; the reset button's image does not change when the
	 * report comes back.
	 */
	private void showResetDialog() {
		Builder resetBuilder = new Builder(GosDeviceMonaControlActivity.this);
		resetBuilder.setTitle(getResources().getString(R.string.title_reset));
		resetBuilder.setMessage(getResources().getString(R.string.msg_wether_reset));
		resetBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							sendJson(FACTORY_RESET, true);
							VibratorUtil.Vibrate(GosDeviceMonaControlActivity.this, 350);
							device.getDeviceStatus();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		resetBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		resetBuilder.show();
	}

	private void showLengToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Confirming writes 100 to Filter_1_Life, which updateFilterPictureLeft then draws in its top
	 * band, 81 to 100. The filter field holds the builder.
	 */
	private void filterLeftClear() {
		filter = new Builder(GosDeviceMonaControlActivity.this);
		filter.setTitle(getResources().getString(R.string.title_filter));
		filter.setMessage(getResources().getString(R.string.msg_wether_clear_filter));
		filter.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		filter.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					sendJson(FILTER_1_LIFE, 100);
					VibratorUtil.Vibrate(GosDeviceMonaControlActivity.this, 350);
					device.getDeviceStatus();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		filter.show();
	}

	/**
	 * Same flow as filterLeftClear, writing 100 to Filter_2_Life, which updateFilterPictureRight
	 * draws.
	 */
	private void filterRightClear() {
		filter = new Builder(GosDeviceMonaControlActivity.this);
		filter.setTitle(getResources().getString(R.string.title_filter));
		filter.setMessage(getResources().getString(R.string.msg_wether_clear_filter));
		filter.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		filter.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					sendJson(FILTER_2_LIFE, 100);
					VibratorUtil.Vibrate(GosDeviceMonaControlActivity.this, 350);
					device.getDeviceStatus();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		filter.show();
	}

	/**
	 * Produces three characters per byte, two uppercase hex digits and a space, so the result ends
	 * with a space; an empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 3];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF turns a negative byte into 0 to 255, so both nibbles index
			// hexArray in range; for example, byte -1 becomes 255 and prints "FF ".
			v = bytes[j] & 0xFF;
			hexChars[j * 3] = hexArray[v >>> 4];
			hexChars[j * 3 + 1] = hexArray[v & 0x0F];
			hexChars[j * 3 + 2] = ' ';
		}
		return new String(hexChars);
	}

	/**
	 * The dialog's content is replaced through its window after show(), so the fields are looked
	 * up on the window. Confirming calls setCustomInfo, closes the editor and shows the loading
	 * dialog that didSetCustomInfo later cancels.
	 */
	private void setDeviceInfo() {

		final Dialog dialog = new AlertDialog.Builder(this).setView(new EditText(this)).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_gos_set_device_info);

		final EditText etAlias = (EditText) window.findViewById(R.id.etAlias);
		final EditText etRemark = (EditText) window.findViewById(R.id.etRemark);
		LinearLayout llNo = (LinearLayout) window.findViewById(R.id.llNo);
		LinearLayout llSure = (LinearLayout) window.findViewById(R.id.llSure);

		if (!TextUtils.isEmpty(device.getAlias())) {
			etAlias.setText(device.getAlias());
		}
		if (!TextUtils.isEmpty(device.getRemark())) {
			etRemark.setText(device.getRemark());
		}

		llNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		llSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setCustomInfo takes the remark before the alias.
				device.setCustomInfo(etRemark.getText().toString(), etAlias
						.getText().toString());
				dialog.cancel();
				String loadingText = (String) getText(R.string.loadingtext);
				progressDialog.setMessage(loadingText);
				progressDialog.show();
			}
		});

	}

	/**
	 * Redraws only when the merged status has a Switch value; otherwise it only logs and the
	 * screen stays as it was. Switch must arrive as a JSON boolean for the cast.
	 */
	private void updateSwitch() {
		if (deviceStatu != null && deviceStatu.get(SWITCH) != null) {
			boolean isSwitchOn = (Boolean) deviceStatu.get(SWITCH);
			if (isSwitchOn) {
				isOpen = true;
			} else if (!isSwitchOn) {
				isOpen = false;
			}
			Log.d("TAG", "接收指令;isOpen:\t" + isOpen);
			updateUi(isOpen);
		} else {
			Log.d(TAG, "返回数据错误");
		}
	}

	/**
	 * updateWash must run before updateState, because updateState reads isWash to pick the
	 * flushing label. updateCenterLayout runs before updateWash, which sets the same layout_rotate
	 * and layout_circle_flow visibility, so what updateWash chose while washing stays.
	 */
	private void updateUi(boolean isOpen) {
		updateFilter(isOpen);
		updateTds(isOpen);
		updateReset(isOpen);
		updateCenterLayout(isOpen);
		updateWash(isOpen);
		updateLock(isOpen);
		updatePower(isOpen);
		updateState(isOpen);
		updateFlowValue(isOpen);
		// updateWaterTemp runs last and draws the dial whether the device is on or off.
		updateWaterTemp(isOpen);
	}

	/**
	 * Maps Water_Yield_Temp 0 to 3 to a dial rotation of 0, 90, 180 or 270 degrees with a matching
	 * background, the reverse of onFinishRotate; any other value leaves the dial as it was.
	 */
	private void updateWaterTemp(boolean isOpen) {

		int water_tem = (Integer) deviceStatu.get(WATER_YIELD_TEMP);
		if (water_tem == 0) {
			layout_rotate.setRotation(0);
			layout_rotate.setBackgroundResource(R.drawable.circle_water);
		} else if (water_tem == 1) {
			layout_rotate.setRotation(90);
			layout_rotate.setBackgroundResource(R.drawable.circle_milk);
		} else if (water_tem == 2) {
			layout_rotate.setRotation(180);
			layout_rotate.setBackgroundResource(R.drawable.circle_coffee);
		} else if (water_tem == 3) {
			layout_rotate.setRotation(270);
			layout_rotate.setBackgroundResource(R.drawable.circle_tea);
		}
	}

	/**
	 * FLOWVALUE and the digits change only while the device is on; while off, the last digits
	 * drawn stay on screen.
	 */
	private void updateFlowValue(boolean isOpen) {
		int flowValue = (Integer) deviceStatu.get(WATER_YIELD_VALUE);
		if (isOpen) {
			FLOWVALUE = flowValue;
			showValue(flowValue);
		}
	}

	/**
	 * Draws the label for the index, 150 + 100 × index, from fixed images: the middle and last
	 * digits are always 5 and 0, and the first digit is index + 1. For example, 3 gives 4, 5, 0,
	 * which reads 450. Index 9 reads 1050, using iv_flow_0 as an extra 0 digit.
	 */
	private void showValue(int flowValue) {

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_flow_first
				.getLayoutParams();
		// setMargins takes pixels: three-digit labels get a 19 px left margin and the four-digit
		// 1050 none. An index outside 0 to 9 changes only this margin and iv_flow_0's visibility.
		if (flowValue == 9) {
			lp.setMargins(0, 0, 0, 0);
			iv_flow_0.setVisibility(View.VISIBLE);
		} else {
			lp.setMargins(19, 0, 0, 0);
			iv_flow_0.setVisibility(View.GONE);
		}

		switch (flowValue) {
		case 0:
			iv_flow_0.setVisibility(View.GONE);
			iv_flow_first.setImageResource(R.drawable.flow_1);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		case 1:
			iv_flow_0.setVisibility(View.GONE);
			iv_flow_first.setImageResource(R.drawable.flow_2);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		case 2:
			iv_flow_0.setVisibility(View.GONE);
			iv_flow_first.setImageResource(R.drawable.flow_3);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		case 3:
			iv_flow_0.setVisibility(View.GONE);
			iv_flow_first.setImageResource(R.drawable.flow_4);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		case 4:
			iv_flow_0.setVisibility(View.GONE);
			iv_flow_first.setImageResource(R.drawable.flow_5);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		case 5:
			iv_flow_0.setVisibility(View.GONE);
			iv_flow_first.setImageResource(R.drawable.flow_6);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		case 6:
			iv_flow_0.setVisibility(View.GONE);
			iv_flow_first.setImageResource(R.drawable.flow_7);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		case 7:
			iv_flow_0.setVisibility(View.GONE);
			iv_flow_first.setImageResource(R.drawable.flow_8);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		case 8:
			iv_flow_0.setVisibility(View.GONE);
			iv_flow_first.setImageResource(R.drawable.flow_9);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		case 9:
			iv_flow_0.setVisibility(View.VISIBLE);
			iv_flow_first.setImageResource(R.drawable.flow_1);
			iv_flow_0.setImageResource(R.drawable.flow_0);
			iv_flow_second.setImageResource(R.drawable.flow_5);
			iv_flow_third.setImageResource(R.drawable.flow_0);
			break;
		default:
			break;
		}

	}

	/**
	 * The countdown starts when flushing turns on and is cancelled when it turns off.
	 */
	public void updateWash(boolean isOpen) {
		isWash = (Boolean) deviceStatu.get(FLUSH_SWITCH);
		Log.d("TAG", "接受指令;iswash:" + isWash);
		if (isOpen) {
			if (isWash) {
				ib_wash.setImageResource(R.drawable.wash_selected);
				iv_coffee.setVisibility(View.GONE);
				iv_tea.setVisibility(View.GONE);
				iv_milk.setVisibility(View.GONE);
				iv_water.setVisibility(View.GONE);
				tv_isWash.setVisibility(View.VISIBLE);
				layout_circle_wash.setVisibility(View.VISIBLE);
				layout_rotate.setVisibility(View.INVISIBLE);
				layout_circle_flow.setVisibility(View.GONE);
				iv_flow_0.setEnabled(false);
				iv_flow_0.setClickable(false);
				iv_flow_first.setEnabled(false);
				iv_flow_first.setClickable(false);
				iv_flow_second.setEnabled(false);
				iv_flow_second.setClickable(false);
				iv_flow_third.setEnabled(false);
				iv_flow_third.setClickable(false);
				
				isWash = true;
				
				// Without this gate, every redraw while flushing would restart the timer from ten
				// minutes.
				if (IsClicked) {					
					countDown.start();
					IsClicked = false;
				}
				
			} else {
				isWash = false;
				countDown.cancel();
				ib_wash.setImageResource(R.drawable.wash_unselected);
				iv_coffee.setVisibility(View.VISIBLE);
				iv_tea.setVisibility(View.VISIBLE);
				iv_milk.setVisibility(View.VISIBLE);
				iv_water.setVisibility(View.VISIBLE);
				tv_isWash.setVisibility(View.GONE);
				layout_circle_wash.setVisibility(View.GONE);
				layout_rotate.setVisibility(View.VISIBLE);
				layout_circle_flow.setVisibility(View.VISIBLE);
				iv_flow_0.setEnabled(true);
				iv_flow_0.setClickable(true);
				iv_flow_first.setEnabled(true);
				iv_flow_first.setClickable(true);
				iv_flow_second.setEnabled(true);
				iv_flow_second.setClickable(true);
				iv_flow_third.setEnabled(true);
				iv_flow_third.setClickable(true);
			}
		} else {
			// While the device is off, only the button image changes here; the timer keeps
			// running, and updatePower brings the drink icons back.
			ib_wash.setImageResource(R.drawable.wash_unselected);
		}
	}

	/**
	 * Alarms take priority in the order high, lack, poor, raw temperature, then the FAULT state.
	 * CURRENT_STATE is updated only when no alarm is active, so the wash button keeps the last
	 * Mode seen without an alarm. The fault dialog is shown again on every report while the fault
	 * persists.
	 */
	public void updateState(boolean isOpen) {
		int state = (Integer) deviceStatu.get(MODE);
		
		// isNoWater is read from Water_High_Alarm, matching what backToNormal clears.
		isNoWater = (Boolean) deviceStatu.get(WATER_HIGH_ALARM);
		isLackWater = (Boolean) deviceStatu.get(WATER_LACK_ALARM);
		isPoorWater = (Boolean) deviceStatu.get(WATER_POOR_ALARM);
		isRawWaterTemHigh = (Boolean) deviceStatu.get(RAW_WATER_TEMP_ALARM);
		
		if (isNoWater) {
			tv_current_state.setText("当前状态: 干烧");
			layout_tips.setVisibility(View.VISIBLE);
			gif_title.setVisibility(View.GONE);
			tv_tips.setText(getResources().getString(R.string.msg_fault_nowater));
		} else if (isLackWater) {
			tv_current_state.setText("当前状态: 换水");
			layout_tips.setVisibility(View.VISIBLE);
			gif_title.setVisibility(View.GONE);
			tv_tips.setText(getResources().getString(R.string.msg_fault_lackwater));
		} else if (isPoorWater) {
			tv_current_state.setText("当前状态: 换水");
			layout_tips.setVisibility(View.VISIBLE);
			gif_title.setVisibility(View.GONE);
			tv_tips.setText(getResources().getString(R.string.msg_fault_poorwater));
		} else if (isRawWaterTemHigh) {
			tv_current_state.setText("当前状态: 换水");
			layout_tips.setVisibility(View.VISIBLE);
			gif_title.setVisibility(View.GONE);
			tv_tips.setText(getResources().getString(R.string.msg_fault_raw_water_tem_high));
		} else {
			// The fault dialog is shown only when no alarm is active; an alarm replaces the fault
			// banner but leaves the dialog as it was.
			CURRENT_STATE = state;
			if (FAULT == FAULT_DETECTION) {
				tv_current_state.setText("当前状态: 换水");
				layout_tips.setVisibility(View.VISIBLE);
				gif_title.setVisibility(View.GONE);
				tv_tips.setText(getResources().getString(R.string.msg_fault_water_detection));
				fault.setTitle("设备故障");
				fault.setMessage(getResources().getString(R.string.msg_fault_water_detection));
				fault.show();
			} else if (FAULT == FAULT_PRODUCTION) {
				tv_current_state.setText("当前状态: 制水异常");
				layout_tips.setVisibility(View.VISIBLE);
				gif_title.setVisibility(View.GONE);
				tv_tips.setText(getResources().getString(R.string.msg_fault_water_production));
				fault.setTitle("制水故障");
				fault.setMessage(getResources().getString(R.string.msg_fault_water_production));
				fault.show();
			} else if (FAULT == FAULT_NORMAL) {
				// Mode 0 and 1 get their own text; any other value shows the generic power-on
				// text.
				if (isOpen) {
					if (state == 0) {
						tv_current_state.setText("当前状态: 制水");
					} else if (state == 1) {
						tv_current_state.setText("当前状态: 水满");
					} else {
						tv_current_state.setText("当前状态: 开机");
					}
					// Flushing overrides the Mode text; isWash was refreshed just before by
					// updateWash.
					if (isWash) {
						tv_current_state.setText("当前状态: 冲洗");
					}
					layout_tips.setVisibility(View.GONE);
					gif_title.setVisibility(View.VISIBLE);
					anim.start();
				} else {
					tv_current_state.setText("当前状态: 关机");
					layout_tips.setVisibility(View.GONE);
					gif_title.setVisibility(View.VISIBLE);
					anim.stop();
				}
			}
		}
	}

	/**
	 * When the device is off, the four drink icons are shown again, undoing the hiding that
	 * updateWash does while flushing.
	 */
	public void updatePower(boolean isOpen) {
		if (isOpen) {
			power.setBackgroundResource(R.drawable.switch_on);
		} else {
			power.setBackgroundResource(R.drawable.switch_off);
			iv_water.setVisibility(View.VISIBLE);
			iv_tea.setVisibility(View.VISIBLE);
			iv_coffee.setVisibility(View.VISIBLE);
			iv_milk.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Off hides the dial and the flow digits, shows the closed image and hides the flushing label.
	 */
	private void updateCenterLayout(boolean isOpen) {
		if (isOpen) {
			layout_circle_flow.setVisibility(View.VISIBLE);
			layout_rotate.setVisibility(View.VISIBLE);
			iv_closed.setVisibility(View.GONE);
		} else {
			layout_circle_flow.setVisibility(View.GONE);
			layout_rotate.setVisibility(View.GONE);
			iv_closed.setVisibility(View.VISIBLE);
			tv_isWash.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies Child_Security_Lock into isChild while the device is on; while off, the image shows
	 * unlocked and isChild is forced to false until the next report with the device on.
	 */
	public void updateLock(boolean isOpen) {

		isChild = (Boolean) deviceStatu.get(CHILD_SECURITY_LOCK);
		Log.d("TAG", "接收指令:isChild" + isChild);
		if (isOpen) {
			if (isChild) {
				ib_childLock.setImageResource(R.drawable.child_selected);
				isChild = true;
			} else {
				ib_childLock.setImageResource(R.drawable.child_unselected);
				isChild = false;
			}
		} else {
			ib_childLock.setImageResource(R.drawable.child_unselected);
			isChild = false;
		}
	}

	public void updateReset(boolean isOpen) {
		// Every branch shows the same image.
		boolean isReset = (Boolean) deviceStatu.get(FACTORY_RESET);
		Log.d("TAG", "接收指令:isReset" + isReset);
		if (isOpen) {
			if (isReset) {
				ib_reset.setImageResource(R.drawable.reset_unselected);
			} else {
				ib_reset.setImageResource(R.drawable.reset_unselected);
			}
		} else {
			ib_reset.setImageResource(R.drawable.reset_unselected);
		}
	}

	/**
	 * Off shows placeholders for both readings; on shows the raw values with a ppm suffix, for
	 * example 35 becomes 35ppm.
	 */
	private void updateTds(boolean isOpen) {

		if (!isOpen) {
			tds_pure.setText("----ppm");
			tds_source.setText("----ppm");
		} else {
			String pure_tds = deviceStatu.get(PURE_WATER_TDS).toString();
			String raw_tds = deviceStatu.get(RAW_WATER_TDS).toString();
			if (pure_tds != null && raw_tds != null) {
				tds_pure.setText(pure_tds + "ppm");
				tds_source.setText(raw_tds + "ppm");
			}
		}
	}

	/**
	 * Both lives are read on every redraw but drawn only while the device is on, so the last
	 * percentages drawn stay visible after power-off.
	 */
	private void updateFilter(boolean isOpen) {
		int filterOneLife = (Integer) deviceStatu.get(FILTER_1_LIFE);
		int filterTwoLife = (Integer) deviceStatu.get(FILTER_2_LIFE);
		if (isOpen) {
			updateFilterOne(filterOneLife);
			updateFilterTwo(filterTwoLife);
		}
	}

	private void updateFilterTwo(int filterLife) {
		filter_percent_right.setText(filterLife + "%");
		updateFilterPictureRight(filterLife);
	}

	private void updateFilterOne(int filterLife) {
		filter_percent_left.setText(filterLife + "%");
		updateFilterPictureLeft(filterLife);
	}

	/**
	 * Picks one of six image pairs by band: 0, 1–20, 21–40, 41–60, 61–80 and 81–100; for example,
	 * 45 gives the _3 pair. Values below 0 or above 100 leave the images unchanged.
	 */
	private void updateFilterPictureRight(int filterLife) {
		if (filterLife > 0 && filterLife <= 20) {
			filter_three.setImageResource(R.drawable.filter_3_1);
			filter_four.setImageResource(R.drawable.filter_4_1);
		} else if (filterLife > 20 && filterLife <= 40) {
			filter_three.setImageResource(R.drawable.filter_3_2);
			filter_four.setImageResource(R.drawable.filter_4_2);
		} else if (filterLife > 40 && filterLife <= 60) {
			filter_three.setImageResource(R.drawable.filter_3_3);
			filter_four.setImageResource(R.drawable.filter_4_3);
		} else if (filterLife > 60 && filterLife <= 80) {
			filter_three.setImageResource(R.drawable.filter_3_4);
			filter_four.setImageResource(R.drawable.filter_4_4);
		} else if (filterLife > 80 && filterLife <= 100) {
			filter_three.setImageResource(R.drawable.filter_3_5);
			filter_four.setImageResource(R.drawable.filter_4_5);
		} else if (filterLife == 0) {
			filter_three.setImageResource(R.drawable.filter_3_0);
			filter_four.setImageResource(R.drawable.filter_4_0);
		}
	}

	/**
	 * Uses the same bands as the right side, applied to filter_one and filter_two.
	 */
	private void updateFilterPictureLeft(int filterLife) {
		if (filterLife > 0 && filterLife <= 20) {
			filter_one.setImageResource(R.drawable.filter_1_1);
			filter_two.setImageResource(R.drawable.filter_2_1);
		} else if (filterLife > 20 && filterLife <= 40) {
			filter_one.setImageResource(R.drawable.filter_1_2);
			filter_two.setImageResource(R.drawable.filter_2_2);
		} else if (filterLife > 40 && filterLife <= 60) {
			filter_one.setImageResource(R.drawable.filter_1_3);
			filter_two.setImageResource(R.drawable.filter_2_3);
		} else if (filterLife > 60 && filterLife <= 80) {
			filter_one.setImageResource(R.drawable.filter_1_4);
			filter_two.setImageResource(R.drawable.filter_2_4);
		} else if (filterLife > 80 && filterLife <= 100) {
			filter_one.setImageResource(R.drawable.filter_1_5);
			filter_two.setImageResource(R.drawable.filter_2_5);
		} else if (filterLife == 0) {
			filter_one.setImageResource(R.drawable.filter_1_0);
			filter_two.setImageResource(R.drawable.filter_2_0);
		}
	}

	/**
	 * Listener callback registered on layout_rotate in initEvents. Locations 0, 3, 6 and 9 snap
	 * the dial to 0, 90, 180 and 270 degrees and write Water_Yield_Temp 0 to 3, the same mapping
	 * that updateWaterTemp reads back. Any other location does nothing.
	 */
	@Override
	public void onFinishRotate(MyLayout myLayout, int location) {

		switch (location) {
		case 0:
			try {
				Log.d("TAG", "location: 12点钟方向");
				myLayout.setBackgroundResource(R.drawable.circle_water);
				myLayout.setRotation(0);
				sendJson(WATER_YIELD_TEMP, 0);
				device.getDeviceStatus();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				Log.d("TAG", "location:3点钟方向");
				myLayout.setBackgroundResource(R.drawable.circle_milk);
				myLayout.setRotation(90);
				sendJson(WATER_YIELD_TEMP, 1);
				device.getDeviceStatus();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				Log.d("TAG", "location:6点钟方向");
				myLayout.setBackgroundResource(R.drawable.circle_coffee);
				myLayout.setRotation(180);
				sendJson(WATER_YIELD_TEMP, 2);
				device.getDeviceStatus();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 9:
			try {
				Log.d("TAG", "location:9点钟方向");
				myLayout.setBackgroundResource(R.drawable.circle_tea);
				myLayout.setRotation(270);
				sendJson(WATER_YIELD_TEMP, 3);
				device.getDeviceStatus();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
