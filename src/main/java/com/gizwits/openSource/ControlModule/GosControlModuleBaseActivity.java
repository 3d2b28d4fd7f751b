/*
 * Base screen for device control: it builds a waiting dialog and sets up the title bar for
 * subclasses. It also turns the device listener's callbacks into methods that subclasses can
 * override. A subclass attaches gizWifiDeviceListener to its device. Each of the four callbacks
 * then calls the method of the same name on this activity. Those base methods do nothing, so a
 * screen overrides only the answers it handles.
 */
package com.gizwits.openSource.ControlModule;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 控制模块基类：等待对话框、标题栏，以及把设备回调交给子类
 */
public class GosControlModuleBaseActivity extends Activity {

	/**
	 * Replaced by each setProgressDialog call, so show and dismiss act on the dialog built last.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Hands every answer of the device to the matching method below, which the screens override.
	 */
	protected GizWifiDeviceListener gizWifiDeviceListener = new GizWifiDeviceListener() {

		@Override
		public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
				ConcurrentHashMap<String, Object> dataMap, int sn) {
			// The qualified this reaches the activity's method; an unqualified call with this
			// signature would call the listener's own method again and recurse.
			GosControlModuleBaseActivity.this.didReceiveData(result, device, dataMap, sn);
		}

		@Override
		public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device,
				ConcurrentHashMap<String, String> hardwareInfo) {
			GosControlModuleBaseActivity.this.didGetHardwareInfo(result, device, hardwareInfo);
		}

		@Override
		public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
			GosControlModuleBaseActivity.this.didSetCustomInfo(result, device);
		}

		@Override
		public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
			GosControlModuleBaseActivity.this.didUpdateNetStatus(device, netStatus);
		}
	};

	/**
	 * 设置等待对话框
	 */
	public void setProgressDialog(String message, boolean cancelable, boolean canceledOnTouchOutside) {
		// Only builds and configures the dialog; the caller must call show() on it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/**
	 * 设置标题栏：返回按钮（android.R.id.home）、是否显示标题、标题
	 */
	public void setActionBar(boolean homeAsUpEnabled, boolean showTitleEnabled, String title) {
		// getActionBar() returns null when the theme has no action bar, so callers need a theme
		// that provides one.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
		actionBar.setDisplayShowTitleEnabled(showTitleEnabled);
		actionBar.setTitle(title);
	}

	protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int sn) {
	}

	protected void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device,
			ConcurrentHashMap<String, String> hardwareInfo) {
	}

	protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
	}

	protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
	}
}
