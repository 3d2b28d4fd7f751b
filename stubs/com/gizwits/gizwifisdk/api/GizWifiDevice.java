/*
 * Stand-in for the GizWifiSDK device (the appliance maker's SDK, served by no registry here; the
 * real one talks to an appliance). It plays one appliance in this process so that the screens run:
 * it keeps the data points, alerts and faults that its creator gives it (the maps themselves, so
 * the creator sees every write), stores what is written, typed by those points, and answers each
 * request later on the main looper, as the real SDK does.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class GizWifiDevice implements Parcelable {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String did;
	private final String macAddress;
	private final String ipAddress;
	private final String productName;
	private final boolean lan;
	private final ConcurrentHashMap<String, String> hardwareInfo;
	private final ConcurrentHashMap<String, Object> data;
	private final ConcurrentHashMap<String, Object> alerts;
	private final ConcurrentHashMap<String, Object> faults;
	private String alias = "";
	private String remark = "";
	private boolean subscribed;
	private GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceControlled;
	private GizWifiDeviceListener listener;

	/**
	 * data, alerts and faults map each point's name to its Boolean or Integer value; alerts and
	 * faults may be null for a device without them.
	 */
	public GizWifiDevice(String did, String macAddress, String ipAddress, String productName,
			boolean lan, ConcurrentHashMap<String, String> hardwareInfo,
			ConcurrentHashMap<String, Object> data, ConcurrentHashMap<String, Object> alerts,
			ConcurrentHashMap<String, Object> faults) {
		this.did = did;
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
		this.productName = productName;
		this.lan = lan;
		this.hardwareInfo = hardwareInfo;
		this.data = data;
		this.alerts = alerts;
		this.faults = faults;
	}

	public String getDid() {
		return did;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public String getProductName() {
		return productName;
	}

	public boolean isLAN() {
		return lan;
	}

	public String getAlias() {
		return alias;
	}

	public String getRemark() {
		return remark;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribe(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setListener(GizWifiDeviceListener listener) {
		this.listener = listener;
	}

	/** Plays the device going on- or offline; the listener hears of it. */
	public void setNetStatus(final GizWifiDeviceNetStatus netStatus) {
		this.netStatus = netStatus;
		answer(new Consumer<GizWifiDeviceListener>() {
			public void accept(GizWifiDeviceListener l) {
				l.didUpdateNetStatus(GizWifiDevice.this, netStatus);
			}
		});
	}

	/**
	 * Stores each value under the data point of that name, as that point's type: a number written
	 * to a Boolean point is true when not 0, a Boolean written to an Integer point is 1 or 0.
	 */
	public void write(ConcurrentHashMap<String, Object> values, final int sn) {
		if (reachable()) {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				Object point = data.get(entry.getKey());
				Object value = entry.getValue();
				if (point instanceof Boolean) {
					data.put(entry.getKey(), value instanceof Number
							? ((Number) value).intValue() != 0 : (Boolean) value);
				} else if (point instanceof Integer) {
					data.put(entry.getKey(), value instanceof Boolean
							? ((Boolean) value ? 1 : 0) : ((Number) value).intValue());
				}
			}
			return;
		}
		final GizWifiErrorCode result = result();
		answer(new Consumer<GizWifiDeviceListener>() {
			public void accept(GizWifiDeviceListener l) {
				l.didReceiveData(result, GizWifiDevice.this,
						new ConcurrentHashMap<String, Object>(), sn);
			}
		});
	}

	public void getDeviceStatus() {
		final ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
		if (reachable()) {
			dataMap.put("data", new ConcurrentHashMap<String, Object>(data));
			if (alerts != null) {
				dataMap.put("alerts", new ConcurrentHashMap<String, Object>(alerts));
			}
			if (faults != null) {
				dataMap.put("faults", new ConcurrentHashMap<String, Object>(faults));
			}
		}
		final GizWifiErrorCode result = result();
		answer(new Consumer<GizWifiDeviceListener>() {
			public void accept(GizWifiDeviceListener l) {
				l.didReceiveData(result, GizWifiDevice.this, dataMap, 0);
			}
		});
	}

	public void getHardwareInfo() {
		final ConcurrentHashMap<String, String> info = reachable()
				? new ConcurrentHashMap<String, String>(hardwareInfo)
				: new ConcurrentHashMap<String, String>();
		final GizWifiErrorCode result = result();
		answer(new Consumer<GizWifiDeviceListener>() {
			public void accept(GizWifiDeviceListener l) {
				l.didGetHardwareInfo(result, GizWifiDevice.this, info);
			}
		});
	}

	public void setCustomInfo(String remark, String alias) {
		if (reachable()) {
			this.remark = remark;
			this.alias = alias;
		}
		final GizWifiErrorCode result = result();
		answer(new Consumer<GizWifiDeviceListener>() {
			public void accept(GizWifiDeviceListener l) {
				l.didSetCustomInfo(result, GizWifiDevice.this);
			}
		});
	}

	private boolean reachable() {
		return netStatus != GizWifiDeviceNetStatus.GizDeviceOffline
				&& netStatus != GizWifiDeviceNetStatus.GizDeviceUnavailable;
	}

	private GizWifiErrorCode result() {
		return reachable() ? GizWifiErrorCode.GIZ_SDK_SUCCESS
				: GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_REACHABLE;
	}

	/** Posts the answer to the main looper; the listener set by then hears it, if any. */
	private void answer(final Consumer<GizWifiDeviceListener> call) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					call.accept(listener);
				}
			}
		});
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(did);
	}
}
