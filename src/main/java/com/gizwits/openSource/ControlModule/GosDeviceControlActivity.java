/*
 * Shows and controls one networked air purifier, passed in by the launching intent as a
 * GizWifiDevice. On creation it binds the views, shows a waiting dialog, registers the inherited
 * SDK listener and asks the device for its status. SDK callbacks post messages to the handler,
 * which runs on the main thread. Reported fields are merged into deviceStatu and drawn by
 * updateSwitch and updateOpenUi: power panels, PM2.5 digits, filter icon, lock, mode, wind speed
 * and shutdown timer. Taps send one field at a time through sendJson, request fresh status and,
 * for most controls, repaint the icon at once; the menu adds status refresh, alias and remark
 * editing, scheduled power-on and hardware info.
 */
package com.gizwits.openSource.ControlModule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.talremex.airpurifier.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备控制页面
 */
@SuppressLint("HandlerLeak")
public class GosDeviceControlActivity extends GosControlModuleBaseActivity implements View.OnClickListener {
	private static final String TAG = "GosDeviceControlActivity";
	// 开关关键字
	private static final String KEY_SWITCH = "Switch";

	/**
	 * Field names from the device's data map. The ones read by updateOpenUi or written by sendJson
	 * must match the device's spelling exactly, or lookups in deviceStatu return null.
	 */
	private static final String Fault_Air_Sensors = "Fault_Air_Sensors";

	// PM值关键字
	private static final String Air_Quality = "Pm25_Air_Quality";

	// 滤网值关键字

	private static final String Filter_Life = "Filter_Life";

	private static final String Fault_Motor = "Fault_Motor";

	// 儿童锁关键字
	private static final String KEY_CHILD_LOCK = "Child_Security_Lock";

	// 模式关键字
	private static final String KEY_MODE_TYPE = "Mode_Type";

	// 风速关键字
	private static final String KEY_SPEED = "Wind_Velocity";

	// 定时关机关键字
	private static final String KEY_TIME_OFF = "Timing_Off";

	// 定时开机关键字
	private static final String KEY_TIME_ON = "Timing_On";

	private static final String ALARM_FULL = "Alert_Filter_Life";

	/**
	 * Keys into the map passed to didGetHardwareInfo; each value found is appended to the text
	 * shown in the hardware dialog.
	 */
	private static final String wifiHardVerKey = "wifiHardVersion";
	private static final String wifiSoftVerKey = "wifiSoftVersion";
	private static final String mcuHardVerKey = "mcuHardVersion";
	private static final String mcuSoftVerKey = "mcuSoftVersion";
	private static final String wifiFirmwareIdKey = "wifiFirmwareId";
	private static final String wifiFirmwareVerKey = "wifiFirmwareVer";
	private static final String productKey = "productKey";
	/**
	 * Small codes shared by mode, wind speed and shutdown timer: the same number is held by the
	 * click counter, sent to the device and matched in the update switch statements.
	 */
	private static final int ZERO = 0;
	private static final int ONE = 1;
	private static final int TWO = 2;
	private static final int THREE = 3;
	private static final int FOUR = 4;
	/**
	 * Handler message codes. DISCONNECT is posted by didUpdateNetStatus when the device goes
	 * offline or unavailable, and its case detaches from the device and closes the screen.
	 */
	protected static final int DISCONNECT = 6;

	/**
	 * 清空界面和定时任务
	 */
	protected static final int SETNULL = 1;

	/**
	 * 文本消息
	 */
	protected static final int TOAST = 0;

	/**
	 * 更新UI
	 */
	protected static final int UPDATE_UI = 2;
	/**
	 * 诊断信息
	 */
	protected static final int LOG = 3;
	/**
	 * 设备返回的信息
	 */
	protected static final int RESP = 4;
	/**
	 * 设备硬件信息
	 */
	protected static final int HARDWARE = 5;

	private static SharedPreferences sp;
	private static final String SP_NAME = "config";

	/**
	 * The device taken from the intent. Every command, status request and menu action goes through
	 * it, so initDevice must run before any other setup step.
	 */
	private GizWifiDevice device;
	/**
	 * Latest known value of each reported field, merged key by key from each data report; a field
	 * missing from a report keeps its previous value.
	 */
	private HashMap<String, Object> deviceStatu;
	private String title;

	/**
	 * 控制面板
	 */
	private View powerBelow;

	private ImageButton switch_off, switch_on;
	private ImageView mode_smart,mode_sleep;
	private ImageView image_lock,image_filter;
	
	/**
	 * Digit images for the PM2.5 value as hundreds, tens and ones; updatePm sets all three on each
	 * update.
	 */
	private ImageView pm_first,pm_second,pm_third;
	
	
	/**
	 * Cycle buttons handled by onClick: each tap advances a counter and sends the next mode, wind
	 * speed or shutdown code.
	 */
	private ImageView mode,wind,timer_off;
	/**
	 * Indicators for wind speed codes 0 to 3; updateWind gives the selected one a different
	 * drawable from the other three.
	 */
	private ImageView wind_silent,wind_low,wind_middle,wind_high;
	/**
	 * Indicators for shutdown timer codes 1 to 4, in that order; updateTimerOff marks the one
	 * matching the code.
	 */
	private ImageView off_one,off_two,off_four,off_eight;
	
	/**
	 * Filled from the color string array in initData.
	 */
	ArrayList<String> colorsList;
	
	/**
	 * Hour chosen in the power-on dialog, 0 to 24, where 24 is the picker's last entry.
	 */
	private int timerOnIndex = 0;
	/**
	 * Repeat picker choice: 0 means repeat, which adds the flag 32 to the hour; 1 means once,
	 * which sends the hour alone.
	 */
	private int repeatIndex = 0;
	private int repeatNum = 0;
	private static int TIMER_APPOINT = 0;
	private static int REPEAT_APPOINT = 1;
	/**
	 * TIMER_ON is overwritten with the raw Timing_On value, repeat flag included, on each status
	 * update; showDialog reads it to preset both pickers.
	 */
	private static int TIMER_ON = 2;
	
	/**
	 * Panels switched by updateSwitch: layout_hide shows while the device reports off, the others
	 * while it reports on.
	 */
	private LinearLayout layout_bottom;
	private RelativeLayout layout_middle;
	private RelativeLayout layout_hide;
	
	private boolean isLock = true;
	private boolean modeIsClick = true;
	private boolean windIsClick = true;
	private boolean timeIsClick = true;
	/**
	 * Mirrors the last reported power state; set only in updateSwitch.
	 */
	private boolean isOpen = true;
	
	/**
	 * Click counters for the cycle buttons. They are static, so within one process their values
	 * carry over to the next time this screen opens, and they change only on taps, never from
	 * device reports.
	 */
	private static int  modeClickNum = 0;
	private static int windClickNum = -1;
	private static int timeClickNum = -1;
	

	/**
	 * Order matters: initDevice must set device and title before the action bar uses title, and
	 * initViews installs a dialog key listener that touches device. The listener is registered
	 * before the first status request so the reply is handled here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gos_device_control_second);
		initDevice();
		setActionBar(true, true, title);
		initData();
		initViews();
		initEvents();
		device.setListener(gizWifiDeviceListener);
		device.getDeviceStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 绑定控件
	 */
	private void initViews() {
		// Looks up every widget in the layout set by onCreate; each later update method writes to
		// these fields directly.
		powerBelow = findViewById(R.id.devide_below_off);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		layout_middle = (RelativeLayout) findViewById(R.id.layout_middle);
		layout_hide = (RelativeLayout) findViewById(R.id.b8wait);
		
		switch_off = (ImageButton) findViewById(R.id.switch_off);
		switch_on = (ImageButton) findViewById(R.id.switch_on);
		
		image_lock = (ImageView) findViewById(R.id.b8devs_lock);
		image_filter = (ImageView) findViewById(R.id.b8devs_filter);
		
		pm_first = (ImageView) findViewById(R.id.b8devs_bai);
		pm_second = (ImageView) findViewById(R.id.b8devs_shi);
		pm_third = (ImageView) findViewById(R.id.b8devs_ge);
		
		mode = (ImageView) findViewById(R.id.b8devs_style);
		
		mode_sleep = (ImageView) findViewById(R.id.b8devs_sleep);
		mode_smart = (ImageView) findViewById(R.id.b8devs_smart);

		wind = (ImageView) findViewById(R.id.b8devs_wind);
		wind_silent = (ImageView) findViewById(R.id.b8devs_static);
		wind_low  = (ImageView) findViewById(R.id.b8devs_low);
		wind_middle = (ImageView) findViewById(R.id.b8devs_centre);
		wind_high   = (ImageView) findViewById(R.id.b8devs_high);
		
		timer_off = (ImageView) findViewById(R.id.b8devs_time);
		off_one = (ImageView) findViewById(R.id.b8devs_one);
		off_two = (ImageView) findViewById(R.id.b8devs_two);
		off_four = (ImageView) findViewById(R.id.b8devs_four);
		off_eight = (ImageView) findViewById(R.id.b8devs_eight);
		
		// The waiting dialog stays up until the first successful, non-empty data report cancels it
		// in didReceiveData.
		String str = (String) getText(R.string.waiting_device_ready);
		setProgressDialog(str, true, false);
		// Back while waiting closes the screen and also unsubscribes and clears the listener, so
		// no further callbacks arrive for a finished activity. Returning true consumes the key, so
		// the dialog is not merely dismissed while the screen stays.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& progressDialog.isShowing()) {
					GosDeviceControlActivity.this.finish();
					device.setSubscribe(false);
					device.setListener(null);
					return true;
				} else {
					return false;
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * 绑定事件
	 */
	private void initEvents() {
		// Every listed view routes to onClick, which tells them apart by comparing view identity.
		switch_off.setOnClickListener(this);
		switch_on.setOnClickListener(this);
		image_lock.setOnClickListener(this);
		image_filter.setOnClickListener(this);
		mode.setOnClickListener(this);
		wind.setOnClickListener(this);
		timer_off.setOnClickListener(this);
		wind_silent.setOnClickListener(this);
		wind_low.setOnClickListener(this);
		wind_middle.setOnClickListener(this);
		wind_high.setOnClickListener(this);
		mode_smart.setOnClickListener(this);
		mode_sleep.setOnClickListener(this);
		off_one.setOnClickListener(this);
		off_two.setOnClickListener(this);
		off_eight.setOnClickListener(this);
		off_four.setOnClickListener(this);
	}

	/**
	 * 初始化WifiGizDevcie
	 */
	private void initDevice() {
		// Reads the device from the parcelable extra; every later step uses it, so the extra must
		// be present. The title falls back to the product name when the alias is null or empty.
		device = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
		deviceStatu = new HashMap<String, Object>();
		if (TextUtils.isEmpty(device.getAlias())) {
			title = device.getProductName();
		} else {
			title = device.getAlias();
		}
	}

	/**
	 * 发送指令。
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            值
	 * @throws JSONException
	 */
	private void sendJson(String fieldName, Object value) throws JSONException {
		// Wraps one field and its value in a map and writes it to the device with 0 as the second
		// argument. Nothing here waits for a reply, so callers request status afterwards to learn
		// the result.
		ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<String, Object>();
		hashMap.put(fieldName, value);
		device.write(hashMap, 0);
		Log.i("Apptest", hashMap.toString());
	}

	/**
	 * 解析返回的指令。
	 * 
	 * @param data
	 *            设备返回的数据
	 * @throws JSONException
	 */
	private void showDataInUI(String data) throws JSONException {

		Log.i("revjson", data);
		// Merges every top-level key of the report into deviceStatu, overwriting old values, then
		// posts UPDATE_UI so the redraw reads the merged map rather than this single report. Text
		// that is not valid JSON throws before anything is merged.
		JSONObject receive = new JSONObject(data);
		Iterator<?> actions = receive.keys();
		while (actions.hasNext()) {
			String param = actions.next().toString();
			Object value = receive.get(param);
			deviceStatu.put(param, value);
		}
		Message msg = new Message();
		msg.obj = data;
		msg.what = UPDATE_UI;
		handler.sendMessage(msg);

	}

	private void showHardwareInfo(String info) {
		// Shows the text built by didGetHardwareInfo; when that call failed the text is empty and
		// the dialog has only its title and button.
		String hardinfo = (String) getText(R.string.hardwareInfo);
		new AlertDialog.Builder(GosDeviceControlActivity.this)
				.setTitle(hardinfo).setMessage(info)
				.setPositiveButton(R.string.besure, null).show();
	}

	protected static boolean isUpDateUi = true;

	/**
	 * Receives every message from the SDK callbacks so views, toasts and dialogs are touched on
	 * the main thread; msg.what picks the action.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_UI:
				isUpDateUi = true;
				// Redraws from deviceStatu, which showDataInUI has just updated.
				updateSwitch();
				break;
			case TOAST:// 提示信息
				// Concatenating with an empty string turns a null object into the text null
				// instead of throwing.
				String str = "" + msg.obj;
				Toast.makeText(GosDeviceControlActivity.this, str,
						Toast.LENGTH_SHORT).show();
				break;
			case HARDWARE:// 硬件信息
				showHardwareInfo((String) msg.obj);
				break;
			case LOG:// 诊断信息
				// Alerts and faults arrive as a JSON object of named flags; only names whose value
				// is true are listed, each as the name, a space and 1 on its own line. Example:
				// {"A":true,"B":false} gives "A 1". A value getBoolean cannot read throws, ending
				// the loop but keeping lines already collected; an empty result shows no toast.
				StringBuilder stringBuilder = new StringBuilder();
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					for (int i = 0; i < jsonObject.length(); i++) {
						if (jsonObject.getBoolean(jsonObject.names().getString(
								i))) {
							stringBuilder.append(jsonObject.names().getString(i)
									+ " " + 1 + "\r\n");
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (stringBuilder.length() != 0) {
					Toast.makeText(GosDeviceControlActivity.this,
							stringBuilder.toString(), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case RESP:// 返回数据信息
				// Parse failures are only printed, leaving deviceStatu and the screen unchanged.
				String data = msg.obj.toString();
				Log.d("接收数据", "data:" + data);
				try {

					showDataInUI(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case DISCONNECT:// 断开连接
				// Detaches before finishing so no callbacks reach the closing activity.
				String alertDisconnect = (String) getText(R.string.disconnect);
				Toast.makeText(GosDeviceControlActivity.this, alertDisconnect,
						Toast.LENGTH_SHORT).show();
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
	 * Failed or empty reports are ignored, so the waiting dialog stays up. Otherwise data, alerts
	 * and faults are each posted as a separate message; a report carrying several of them yields
	 * several messages in that order.
	 */
	@Override
	protected void didReceiveData(GizWifiErrorCode result,
			GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap,
			int sn) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && !dataMap.isEmpty()) {
			progressDialog.cancel();
			// 提示数据信息
			if (dataMap.get("data") != null) {
				Log.i("Apptest", dataMap.get("data").toString());
				Message msg = new Message();
				msg.obj = dataMap.get("data");
				msg.what = RESP;
				handler.sendMessage(msg);
			}
			// 提示报警信息
			if (dataMap.get("alerts") != null) {
				Message msg = new Message();
				Log.i("alerts", dataMap.get("alerts").toString());
				msg.obj = dataMap.get("alerts");
				msg.what = LOG;
				handler.sendMessage(msg);
			}
			// 提示故障信息
			if (dataMap.get("faults") != null) {
				Message msg = new Message();
				Log.i("faults", dataMap.get("faults").toString());
				msg.obj = dataMap.get("faults");
				msg.what = LOG;
				handler.sendMessage(msg);
			}
			// 提示二进制数据
			if (dataMap.get("binary") != null) {
				// Binary payloads are only logged, as space-separated hex from bytesToHex.
				Log.i("info", "Binary data:"
						+ bytesToHex((byte[]) dataMap.get("binary")));
			}
		}
	}

	/**
	 * Builds the text only on success but posts HARDWARE in every case, so a failure still opens
	 * the dialog with an empty message. The ID, IP and MAC come from the activity's device field
	 * rather than the wifiDevice argument.
	 */
	@Override
	protected void didGetHardwareInfo(GizWifiErrorCode result,
			GizWifiDevice wifiDevice,
			ConcurrentHashMap<String, String> hardwareInfo) {
		Log.i("Apptest", hardwareInfo.toString());
		StringBuffer sb = new StringBuffer();
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
			sb.append("Wifi Hardware Version:"
					+ hardwareInfo.get(wifiHardVerKey) + "\r\n");
			sb.append("Wifi Software Version:"
					+ hardwareInfo.get(wifiSoftVerKey) + "\r\n");
			sb.append("MCU Hardware Version:"
					+ hardwareInfo.get(mcuHardVerKey) + "\r\n");
			sb.append("MCU Software Version:"
					+ hardwareInfo.get(mcuSoftVerKey) + "\r\n");
			sb.append("Wifi Firmware Id:" + hardwareInfo.get(wifiFirmwareIdKey)
					+ "\r\n");
			sb.append("Wifi Firmware Version:"
					+ hardwareInfo.get(wifiFirmwareVerKey) + "\r\n");
			sb.append("Product Key:\r\n" + hardwareInfo.get(productKey)
					+ "\r\n");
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
	 * Answers the setCustomInfo call made in setDeviceInfo: closes its loading dialog and posts a
	 * toast, appending the error code on failure.
	 */
	@Override
	protected void didSetCustomInfo(GizWifiErrorCode result,
			GizWifiDevice device) {

		progressDialog.cancel();
		Message msg = new Message();
		msg.what = TOAST;
		String successString = "";
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
			successString = (String) getText(R.string.set_info_successful);
		} else {
			successString = (String) getText(R.string.set_info_failed) + "\n"
					+ result;
		}
		msg.obj = successString;
		handler.sendMessage(msg);
	}

	/**
	 * Compared by identity, so only the device this screen controls can close it; other devices,
	 * and any status other than unavailable or offline, are ignored.
	 */
	@Override
	protected void didUpdateNetStatus(GizWifiDevice device,
			GizWifiDeviceNetStatus netStatus) {
		if (this.device == device) {
			if (GizWifiDeviceNetStatus.GizDeviceUnavailable == netStatus
					|| GizWifiDeviceNetStatus.GizDeviceOffline == netStatus) {
				handler.sendEmptyMessage(DISCONNECT);
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v == image_lock) {
			try {
				// isLock holds the opposite of the last reported lock, so a tap sends the other state.
				// The icon changes at once, without waiting for the device's report.
				sendJson(KEY_CHILD_LOCK, isLock);
				device.getDeviceStatus();
				updateLock(isLock);
				isLock = !isLock;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 发送关机指令
		} else if (v == switch_off) {
			try {
				// Power commands send 1 or 0 and change nothing on screen here; updateSwitch
				// redraws once the device reports the new Switch value.
				sendJson(KEY_SWITCH, 0);
				device.getDeviceStatus();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 发送开机指令
		} else if (v == switch_on) {
			try {
				sendJson(KEY_SWITCH, 1);
				Log.d(TAG, "点击发送数据：开机按钮1");
				device.getDeviceStatus();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 发送定时关机指令
		} else if (v == timer_off) {
			// timeClickNum steps 0 to 4 and wraps from 4 back to 0; from its start of -1 the first
			// tap sends 0.
			Log.d(TAG, "timeClickNum:  "+timeClickNum);
				timeClickNum++;
				if(timeClickNum > 4){
					timeClickNum = 0;
				}
				timeChange(timeClickNum);
			// 发送模式指令	
		} else if (v == mode) {
			
			// modeClickNum steps 1, 2, 1, 2, wrapping to 1, so code 0 is never sent from here;
			// from its start of 0 the first tap sends 1.
			modeClickNum++;
			if(modeClickNum >2){
				modeClickNum = 1;
			}
			modeChange(modeClickNum);
			
			// 发送风速指令
		} else if (v == wind) {
			// windClickNum steps 0 to 3 and wraps after 3; from its start of -1 the first tap
			// sends 0.
			windClickNum++;
			if(windClickNum >3){
				windClickNum = 0;
			}
			windChange(windClickNum);
		}
	}

	/**
	 * 定时预约开机 弹出对话框
	 */

	private void showDialog() {
		// Builds the scheduled power-on dialog: an hour picker and a repeat picker whose combined
		// value is sent as Timing_On on OK. It cannot be dismissed by tapping outside or by back,
		// only by its two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		View v = View.inflate(GosDeviceControlActivity.this,
				R.layout.layout_timerpicker, null);

		final NumberPicker picker_repeat = (NumberPicker) v
				.findViewById(R.id.picker_repeat);
		NumberPicker picker_timer = (NumberPicker) v
				.findViewById(R.id.picker_time);
		builder.setView(v);

		// Twenty-five labels for picker values 0 to 24, one per value; the last label belongs to
		// value 24, which the listeners treat as a special case.
		final String[] timerString = { "0:00", "1:00", "2:00", "3:00", "4:00",
				"5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00",
				"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
				"19:00", "20:00", "21:00", "22:00", "23:00", "关闭" };

		// The range 0 to 24 must match the label count, since setDisplayedValues needs a label for
		// every value.
		picker_timer.setMaxValue(24);
		picker_timer.setMinValue(0);

		// Presets from the last reported Timing_On. Example: 39 presets hour 7 with repeat index
		// 0, while 7 presets hour 7 with repeat index 1.
		picker_timer.setValue(showTimerAppoint(TIMER_ON));
		// Seeds timerOnIndex from the preset so pressing OK without touching the picker resends
		// the current hour.
		timerOnIndex = picker_timer.getValue();
		picker_timer.setDisplayedValues(timerString);

		final String[] repeatString = { "是", "否" };
		picker_repeat.setMaxValue(1);
		picker_repeat.setMinValue(0);
		picker_repeat.setValue(showRepeatAppoint(TIMER_ON));
		// Same seeding for the repeat choice.
		repeatIndex = picker_repeat.getValue();
		picker_repeat.setDisplayedValues(repeatString);

		picker_timer
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {

						timerOnIndex = newVal;
                        
						 // Choosing the last entry disables the repeat picker and any other hour
						 // enables it again. This runs only on a change, not for the preset value.
						 if (timerOnIndex == 24) {
							 hideRepeatLayout();
						 } else {
							 showRepeatLayout();
						 }
						Log.d("timerOnIndex", "timerOnIndex: " + timerOnIndex + "点钟");
						
						
					}
					
					private void hideRepeatLayout() {
						picker_repeat.setFocusable(false);
						picker_repeat.setEnabled(false);
						picker_repeat.setFocusableInTouchMode(false);
					}
					
					private void showRepeatLayout() {
						picker_repeat.setFocusable(true);
						picker_repeat.setEnabled(true);
						picker_repeat.setFocusableInTouchMode(true);
					}
					
				});
		
		picker_repeat
		.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				// Tracks the repeat choice for the OK handler.
				repeatIndex = newVal;
				Log.d("repeatIndex", "repeatIndex: " + repeatIndex);
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					// Encodes the value: repeat adds 32 to the hour, once sends the hour alone.
					// Example: 7:00 with repeat sends 39 and without sends 7; the last entry with
					// repeat sends 56, with once sends 24.
					if (repeatIndex==0) {
						repeatNum = 32;// 32为是否循环定时预约标志位
						int repeatTiming = repeatNum + timerOnIndex;
						sendJson(KEY_TIME_ON, repeatTiming);
						device.getDeviceStatus();
						if (timerOnIndex == 24) {
							Log.d(TAG, "发送循环预约指令, 循环预约功能关闭");
						} else {
							Log.d(TAG, "发送循环预约指令"+repeatTiming);
						}

					} else if(repeatIndex == 1){
						repeatNum = 0;// 32为是否循环定时预约标志位
						int repeatTiming = timerOnIndex;
						sendJson(KEY_TIME_ON, repeatTiming);
						device.getDeviceStatus();
						if (timerOnIndex  == 24) {
							Log.d(TAG, "发送不循环预约指令, 不循环预约功能关闭");
						} else {
							Log.d(TAG, "发送不循环预约指令"+repeatTiming);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Closes the dialog without sending anything.
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Strips the repeat flag from a Timing_On value so it can preselect the hour picker. For
	 * example, 39 gives 7 and 32 gives 0.
	 */
	private int showTimerAppoint(int time) {

		// Values below 32 pass through unchanged.
		if (time >= 32) {
			time = time - 32;
		}
		return time;
	}

	/**
	 * Maps a raw Timing_On value to the repeat picker index: 24 or less gives 1, meaning once, and
	 * anything above 24 gives 0, meaning repeat. Example: 39 gives 0 and 7 gives 1.
	 */
	private int showRepeatAppoint(int repeat) {

		if (repeat <= 24) {
			if (repeat <= 24) {
				repeat = 1;
			}
		} else {
			repeat = 0;
		}
		return repeat;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (device.isLAN()) {
			getMenuInflater().inflate(R.menu.devicecontrol_lan, menu);
		} else {
			getMenuInflater().inflate(R.menu.devicecontrol, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		super.onOptionsItemSelected(menu);
		// True is returned for every item, unknown ones included.
		switch (menu.getItemId()) {
		case android.R.id.home: {
			// Detaches from the device before finishing, as the back key and disconnect paths do.
			device.setSubscribe(false);
			device.setListener(null);
			finish();
		}
			break;
		case R.id.action_getStatu:
			String str = (String) getText(R.string.getStatu);
			// Reuses the waiting dialog; the next successful, non-empty data report cancels it.
			progressDialog.setMessage(str);
			progressDialog.show();
			device.getDeviceStatus();
			break;
		case R.id.action_setDeviceInfo:
			// Opens the alias and remark editor; its reply comes back through didSetCustomInfo.
			setDeviceInfo();
			break;
		case R.id.action_appoint_open:
			showDialog();
			break;
		case R.id.action_getHardwareInfo:
			device.getHardwareInfo();
			break;
		default:
			break;
		}
		return true;
	}

	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

	public static String bytesToHex(byte[] bytes) {
		// Three characters per byte: high nibble, low nibble, then a space, so {0x0A, (byte) 0xFF}
		// gives "0A FF " with a trailing space. Masking with 0xFF keeps negative bytes in 0 to 255
		// before shifting, so the table index stays in 0 to 15.
		char[] hexChars = new char[bytes.length * 3];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[j] & 0xFF;
			hexChars[j * 3] = hexArray[v >>> 4];
			hexChars[j * 3 + 1] = hexArray[v & 0x0F];
			hexChars[j * 3 + 2] = ' ';
		}
		return new String(hexChars);
	}

	private void setDeviceInfo() {
		EditText et = new EditText(GosDeviceControlActivity.this);
		// The dialog is shown first, then its window content is replaced with the custom layout;
		// the fields and buttons are therefore looked up through the window, not the activity.
		final Dialog dialog = new AlertDialog.Builder(GosDeviceControlActivity.this).setView(et).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_gos_set_device_info);
		final EditText etAlias = (EditText) window.findViewById(R.id.etAlias);
		final EditText etRemark = (EditText) window
				.findViewById(R.id.etRemark);
		LinearLayout llNo = (LinearLayout) window.findViewById(R.id.llNo);
		LinearLayout llSure = (LinearLayout) window.findViewById(R.id.llSure);
		// Prefills only non-empty values, leaving the fields blank otherwise.
		if (!TextUtils.isEmpty(device.getAlias())) {
			etAlias.setText(device.getAlias());
		}
		if (!TextUtils.isEmpty(device.getRemark())) {
			etRemark.setText(device.getRemark());
		}
		llNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		llSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Argument order is remark first, then alias. The reply arrives in
				// didSetCustomInfo, which cancels the loading dialog shown below.
				device.setCustomInfo(etRemark.getText().toString(), 
               etAlias.getText().toString());
				dialog.cancel();
				String str = (String) getText(R.string.loadingtext);
				progressDialog.setMessage(str);
				progressDialog.show();
			}
		});

	}

	private void initData() {
		// Copies the color string array into colorsList, keeping its order.
		String[] colors = getResources().getStringArray(R.array.color);
		colorsList = new ArrayList<String>();
		for(String str : colors){
			colorsList.add(str);
		}
	}

	private void updateSwitch() {
		// Without a Switch value nothing is redrawn, not even the other fields.
		if (deviceStatu == null || deviceStatu.get(KEY_SWITCH) == null) {
			Log.d(TAG, "返回数据错误");
			return;
		} 
		else {
			String switch_open = deviceStatu.get(KEY_SWITCH).toString();
			Log.d("收到的关机状态", deviceStatu.get(KEY_SWITCH).toString());
			// Switch is compared as text, so a parsed JSON boolean shows as true or false; any
			// other text changes no visibility but still runs updateOpenUi.
			if(switch_open.equals("true")){
				isOpen = true;
				switch_off.setVisibility(View.VISIBLE);
				powerBelow.setVisibility(View.VISIBLE);
				layout_middle.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.VISIBLE);
				layout_hide.setVisibility(View.GONE);
			}else if(switch_open.equals("false")){
				isOpen = false;
				switch_off.setVisibility(View.GONE);
				powerBelow.setVisibility(View.GONE);
				layout_middle.setVisibility(View.GONE);
				layout_bottom.setVisibility(View.GONE);
				layout_hide.setVisibility(View.VISIBLE);
			}
			// Runs for both power states, so the hidden panels stay current while the device is
			// off.
			updateOpenUi();
		}

	}
	
	
	public void setModeBackground(ImageView mode_view,int modeNum) {
		// The second argument is a drawable resource id, not a mode code; the same holds for the
		// wind and timer setters below.
		mode_view.setImageResource(modeNum);
	}

	public void setWindBackground(ImageView wind_view,int windNum) {
		wind_view.setImageResource(windNum);
	}

	public void setTimerBackground(ImageView time_view,int timeNum) {
		time_view.setImageResource(timeNum);
	}

	private void updateOpenUi() {
		// Expects Pm25_Air_Quality, Filter_Life, Timing_Off, Timing_On, Wind_Velocity, Mode_Type
		// and Child_Security_Lock all present in deviceStatu; the casts need the lock value to be
		// a Boolean and Timing_On an Integer.
		int pm = Integer.parseInt(deviceStatu.get(Air_Quality).toString());
		int filter = Integer.parseInt(deviceStatu.get(Filter_Life).toString());
        Log.d("接收的定时关机状态", deviceStatu.get(KEY_TIME_OFF).toString());
		String timerOff = deviceStatu.get(KEY_TIME_OFF).toString();
		 Log.d("接收的定时开机状态", deviceStatu.get(KEY_TIME_ON).toString());
			
		int wind = Integer.parseInt(deviceStatu.get(KEY_SPEED).toString());
		int mode = Integer.parseInt(deviceStatu.get(KEY_MODE_TYPE).toString());
		boolean lock = (Boolean) deviceStatu.get(KEY_CHILD_LOCK);
		isLock = !lock;
		// Keeps the raw Timing_On, repeat flag included, so showDialog can preset its pickers from
		// it.
		TIMER_ON =  (Integer) deviceStatu.get(KEY_TIME_ON);
		
		Log.d(TAG, "timeOn:"+"\t\t"+TIMER_ON);
		Log.d(TAG, "接收pm25:"+"\t"+pm);
		Log.d(TAG, "接收滤网值:"+"\t"+filter);
		Log.d(TAG, "接收风速:"+"\t\t"+wind);
		Log.d(TAG, "接收模式:"+"\t\t"+mode);
		Log.d(TAG, "接收定时关机："+"\t"+timerOff);
		// Each update method redraws from one field only; none of them sends anything to the
		// device.
		updateFilterUi(filter);
		updatePm(pm);
		updateLock(lock);
		updateMode(mode);
		updateWind(wind);
		updateTimerOff(timerOff);
	}
	

	private void updateLock(boolean status){
		
		// false shows lock_off and true shows lock_on.
		if(status == false){
			image_lock.setImageResource(R.drawable.lock_off);
		}else{
			image_lock.setImageResource(R.drawable.lock_on);
		}
	}
	
	private void updateMode(int mode){
		// Mode 0 leaves both smart and sleep plain; codes outside 0 to 2 leave the icons as they
		// are.
		switch (mode) {
		case ZERO:// 手动
			getModeHandle();
			break;
		case ONE:// 智能
			getModeSmart();
			break;
		case TWO:// 睡眠
			getModeSleep();
			break;
		}
	
	}
	
	private void updateWind(int wind){
		// Each case gives the selected speed's view its own drawable and the other three their
		// common one; codes outside 0 to 3 change nothing.
		switch (wind) {
		case ZERO:// 静音
			wind_silent.setImageResource(R.drawable.lstatic);
			wind_low.setImageResource(R.drawable.alow);
			wind_middle.setImageResource(R.drawable.acentre);
			wind_high.setImageResource(R.drawable.ahigh);
			break;
		case ONE:// 低
			wind_silent.setImageResource(R.drawable.astatic);
			wind_low.setImageResource(R.drawable.llow);
			wind_middle.setImageResource(R.drawable.acentre);
			wind_high.setImageResource(R.drawable.ahigh);
			break;
		case TWO:
			wind_silent.setImageResource(R.drawable.astatic);
			wind_low.setImageResource(R.drawable.alow);
			wind_middle.setImageResource(R.drawable.lcentre);
			wind_high.setImageResource(R.drawable.ahigh);
			break;
		case THREE:
			wind_silent.setImageResource(R.drawable.astatic);
			wind_low.setImageResource(R.drawable.alow);
			wind_middle.setImageResource(R.drawable.acentre);
			wind_high.setImageResource(R.drawable.lhigh);
			break;
		}
		
	}
	
	private void updateTimerOff(String timer){
		// Takes the code as text. 0 marks none of the four hour views, 1 to 4 mark one view each
		// in the order one, two, four, eight; any other text changes nothing.
		if(timer.equals("0")){
			timer_off.setImageResource(R.drawable.l_time);
			off_one.setImageResource(R.drawable.aone);
			off_two.setImageResource(R.drawable.atwo);
			off_four.setImageResource(R.drawable.afour);
			off_eight.setImageResource(R.drawable.aeight);
		}else if(timer.equals("1")){
			timer_off.setImageResource(R.drawable.l_time);
			off_one.setImageResource(R.drawable.lone);
			off_two.setImageResource(R.drawable.atwo);
			off_four.setImageResource(R.drawable.afour);
			off_eight.setImageResource(R.drawable.aeight);
		}else if(timer.equals("2")){
			timer_off.setImageResource(R.drawable.l_time);
			off_one.setImageResource(R.drawable.aone);
			off_two.setImageResource(R.drawable.ltwo);
			off_four.setImageResource(R.drawable.afour);
			off_eight.setImageResource(R.drawable.aeight);
		}else if(timer.equals("3")){
			timer_off.setImageResource(R.drawable.l_time);
			off_one.setImageResource(R.drawable.aone);
			off_two.setImageResource(R.drawable.atwo);
			off_four.setImageResource(R.drawable.lfour);
			off_eight.setImageResource(R.drawable.aeight);
		}else if(timer.equals("4")){
			timer_off.setImageResource(R.drawable.l_time);
			off_one.setImageResource(R.drawable.aone);
			off_two.setImageResource(R.drawable.atwo);
			off_four.setImageResource(R.drawable.afour);
			off_eight.setImageResource(R.drawable.leight);
		}
	}

	/**
	 * 更新PM2.5值
	 * 
	 * @param temp
	 *            PM2.5值
	 */
	private void updatePm(int temp) {
		// Splits the value into hundreds a, tens b and ones c, each drawn as a digit image.
		// Example: 356 gives 3, 5, 6; 47 gives 0, 4, 7; 8 gives 0, 0, 8. From 1000 upward a
		// exceeds 9 and draws as 0, so 1234 shows 0, 3, 4; a negative value lands in c and also
		// draws as 0.
		int a = 0;
		int b = 0;
		int c = 0;
		// PM值大于99时
		if (temp > 99) {
			a = temp / 100;
			b = (temp / 10) - a * 10;
			c = temp - a * 100 - (b * 10);
		}
		// PM值小于100大于9时
		if (temp <= 99 && temp >= 10) {
			b = temp / 10;
			c = temp - b * 10;
		}
		// PM值小于10时
		if (temp < 10) {
			c = temp;
		}
		Log.e(TAG, "PM A="+a+",B="+b+",C="+c);
		// The three switches differ only in their target view; any digit outside 0 to 9 draws the
		// 0 image.
		switch (a) {
		case 0:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b0));
			break;
		case 1:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b1));
			break;
		case 2:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b2));
			break;
		case 3:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b3));
			break;
		case 4:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b4));
			break;
		case 5:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b5));
			break;
		case 6:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b6));
			break;
		case 7:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b7));
			break;
		case 8:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b8));
			break;
		case 9:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b9));
			break;

		default:
			pm_first.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b0));
			break;
		}
		switch (b) {
		case 0:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b0));
			break;
		case 1:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b1));
			break;
		case 2:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b2));
			break;
		case 3:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b3));
			break;
		case 4:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b4));
			break;
		case 5:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b5));
			break;
		case 6:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b6));
			break;
		case 7:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b7));
			break;
		case 8:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b8));
			break;
		case 9:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b9));
			break;

		default:
			pm_second.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b0));
			break;
		}
		switch (c) {
		case 0:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b0));
			break;
		case 1:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b1));
			break;
		case 2:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b2));
			break;
		case 3:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b3));
			break;
		case 4:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b4));
			break;
		case 5:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b5));
			break;
		case 6:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b6));
			break;
		case 7:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b7));
			break;
		case 8:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b8));
			break;
		case 9:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b9));
			break;

		default:
			pm_third.setImageDrawable(getResources().getDrawable(R.drawable.b8_all_b0));
			break;
		}

	}

	private void updateFilterUi(int temp) {
		// One icon per band of ten: exactly 100, then 90 to 99 down to 10 to 19. From 0 to 9 it
		// shows the change-filter icon and a long toast on every status update. Values above 100
		// or below 0 leave the icon unchanged. Example: 47 falls in the 40 to 49 band.
		if (temp == 100) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter100));
		}
		if (temp >= 90 && temp < 100) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter90));
		}
		if (temp >= 80 && temp < 90) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter80));
		}
		if (temp >= 70 && temp < 80) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter70));
		}
		if (temp >= 60 && temp < 70) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter60));
		}
		if (temp >= 50 && temp < 60) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter50));
		}
		if (temp >= 40 && temp < 50) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter40));
		}
		if (temp >= 30 && temp < 40) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter30));
		}
		if (temp >= 20 && temp < 30) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter20));
		}
		if (temp >= 10 && temp < 20) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter10));
		}
		if (temp >= 0 && temp < 10) {
			image_filter.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter_change));
			Toast.makeText(GosDeviceControlActivity.this, "请更换滤网",
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void timeChange(int timeInt){
		// Sends the code itself, not an hour count, and repaints the icons before the device
		// confirms; the next report then redraws from the device's own value.
		if (timeInt == ZERO) {
			try {
				sendJson(KEY_TIME_OFF, 0);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：定时关机" + 0);
				updateTimerOff("0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (timeInt == ONE) {// 1小时
			try {
				sendJson(KEY_TIME_OFF, 1);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：定时关机" + 1);
				updateTimerOff("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (timeInt == TWO) {// 2小时
			try {
				sendJson(KEY_TIME_OFF, 2);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：定时关机" + 2);
				updateTimerOff("2");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (timeInt == THREE) {// 4小时
			try {
				sendJson(KEY_TIME_OFF, 3);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：定时关机" + 4);
				updateTimerOff("3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (timeInt == FOUR) {// 8小时
			try {
				sendJson(KEY_TIME_OFF, 4);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：定时关机" + 8);
				updateTimerOff("4");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	private void modeChange(int modeInt){
		// Code 0 only logs, so manual mode is never sent from here; codes 1 and 2 send and repaint
		// at once.
		if (modeInt == ZERO) {// 手动
			Log.d(TAG, "：模式手动");
		} else if (modeInt == ONE) {// 智能
			try {
				sendJson(KEY_MODE_TYPE, ONE);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：模式智能");
				updateMode(ONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (modeInt == TWO) {// 睡眠
			try {
				sendJson(KEY_MODE_TYPE, TWO);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：模式睡眠");
				updateMode(TWO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void windChange(int winInt){
	   // Sends the speed code 0 to 3 and repaints immediately; any other value does nothing.
	   if (winInt == ZERO) {// 静音
			try {
				sendJson(KEY_SPEED, ZERO);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：风速静" );
				updateWind(ZERO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (winInt == ONE) {// 低
			try {
				sendJson(KEY_SPEED, ONE);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：风速低");
				updateWind(ONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (winInt == TWO) {// 中
			try {
				sendJson(KEY_SPEED, TWO);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：风速中");
				updateWind(TWO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (winInt == THREE) {// 高
			try {
				sendJson(KEY_SPEED, THREE);
				device.getDeviceStatus();
				Log.d(TAG, "点击发送数据：风速高");
				updateWind(THREE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void getModeSleep() {
		
		// Sleep shows its selected image and smart its plain one.
		mode_smart.setImageDrawable(getResources().getDrawable(
				R.drawable.asmart));
		
		mode_sleep.setImageDrawable(getResources().getDrawable(
				R.drawable.lsleep));
		
	}

	/**
	 * Smart shows its selected image and sleep its plain one.
	 */
	public void getModeSmart() {

		
		mode_smart.setImageDrawable(getResources().getDrawable(
				R.drawable.lsmart));
		
		mode_sleep.setImageDrawable(getResources().getDrawable(
				R.drawable.asleep));
	}

	/**
	 * Manual mode has no icon of its own, so both smart and sleep show their plain images.
	 */
	public void getModeHandle() {
		
		
		mode_smart.setImageDrawable(getResources().getDrawable(
				R.drawable.asmart));
		
		mode_sleep.setImageDrawable(getResources().getDrawable(
				R.drawable.asleep));
	}

}
