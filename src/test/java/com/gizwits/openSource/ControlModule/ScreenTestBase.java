package com.gizwits.openSource.ControlModule;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts a screen as the host does, with a stand-in device whose data points the test holds.
 */
abstract class ScreenTestBase<A extends GosControlModuleBaseActivity> {

	protected final ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
	protected final ConcurrentHashMap<String, Object> faults = new ConcurrentHashMap<String, Object>();
	protected GizWifiDevice device;
	protected A activity;
	private final Class<A> screen;

	ScreenTestBase(Class<A> screen) {
		this.screen = screen;
	}

	protected ActivityController<A> create() {
		ActivityController<A> controller = Robolectric.buildActivity(screen,
				new Intent().putExtra("GizWifiDevice", device)).create();
		activity = controller.get();
		return controller;
	}

	protected A open() {
		create().start().resume().visible();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device reports its status again, as after any change on the appliance. */
	protected void report() {
		device.getDeviceStatus();
		idle();
	}

	protected void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Moves a picker to value as a finger does, telling its listener. */
	protected static void pick(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	protected int image(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	protected int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}
}
