/*
 * Robolectric tests for the air purifier control screen, driving it through a device whose data
 * points, alerts, faults and hardware info are filled in by setUp. Each test opens the screen and
 * taps views or menu items. It then checks the data points the screen wrote back and the images,
 * visibilities, dialogs and toasts it drew. Idling the main looper lets the device's replies reach
 * the screen, so most checks follow an idle step. Some readings are packed into plain numbers,
 * such as the start timer's hour and repeat flag.
 */
package com.gizwits.openSource.ControlModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.talremex.airpurifier.R;

import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GosDeviceControlActivityTest extends ScreenTestBase<GosDeviceControlActivity> {

	public GosDeviceControlActivityTest() {
		super(GosDeviceControlActivity.class);
	}

	/**
	 * Alert data points handed to the device; each one set to true is toasted by name when the
	 * screen opens.
	 */
	private final ConcurrentHashMap<String, Object> alerts = new ConcurrentHashMap<String, Object>();
	/**
	 * Hardware info that the LAN-only hardware dialog reads back as its Wifi Hardware Version and
	 * Product Key lines.
	 */
	private final ConcurrentHashMap<String, String> hardware = new ConcurrentHashMap<String, String>();

	@Before
	public void setUp() {
		// Defaults drawn on open: PM 235 shows the digits 2, 3, 5 and filter life 55 shows the 50
		// band. Wind 1 lights the low icon, and Timing_On 39 opens the start dialog at hour 7 with
		// repeat.
		data.put("Switch", true);
		data.put("Pm25_Air_Quality", 235);
		data.put("Filter_Life", 55);
		data.put("Child_Security_Lock", false);
		data.put("Mode_Type", 0);
		data.put("Wind_Velocity", 1);
		data.put("Timing_Off", 2);
		data.put("Timing_On", 39);
		alerts.put("Alert_Filter_Life", false);
		faults.put("Fault_Motor", false);
		hardware.put("wifiHardVersion", "HF-1");
		hardware.put("productKey", "pk-0001");
		device = device(false);
	}

	/**
	 * Arguments run as device ID, MAC, IP, product name, LAN flag, hardware info, data, alerts and
	 * faults, as the hardware dialog and title checks read them back. The device starts subscribed
	 * so the close tests can see it unsubscribed.
	 */
	private GizWifiDevice device(boolean lan) {
		GizWifiDevice device = new GizWifiDevice("did-air", "AC:CF:23:00:00:01", "127.0.0.1",
				"空气净化器", lan, hardware, data, alerts, faults);
		device.setSubscribe(true);
		return device;
	}

	/**
	 * Checks the three PM digit images, from hundreds to ones, each as the resource it was created
	 * from.
	 */
	private void assertPm(int first, int second, int third) {
		assertEquals(first, image(R.id.b8devs_bai));
		assertEquals(second, image(R.id.b8devs_shi));
		assertEquals(third, image(R.id.b8devs_ge));
	}

	@Test
	public void opensWithWaitingDialogThatTheFirstReportCloses() {
		// Only onCreate has run here, so the waiting dialog is up before any report arrives.
		ActivityController<GosDeviceControlActivity> controller = create();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getText(R.string.waiting_device_ready),
				shadowOf(activity.progressDialog).getMessage());
		controller.start().resume().visible();
		// Idling delivers the first status report, which closes the dialog and draws the values
		// from setUp.
		idle();
		assertFalse(activity.progressDialog.isShowing());
		assertPm(R.drawable.b8_all_b2, R.drawable.b8_all_b3, R.drawable.b8_all_b5);
		assertEquals(R.drawable.llow, image(R.id.b8devs_low));
	}

	@Test
	public void titleIsTheAliasOrElseTheProductName() {
		assertEquals("空气净化器", open().getActionBar().getTitle());
		// Only the second argument reaches the title, which the reopened screen shows in place of
		// the product name.
		device.setCustomInfo("", "客厅");
		idle();
		assertEquals("客厅", open().getActionBar().getTitle());
	}

	@Test
	public void powerButtonsWriteSwitchAndShowTheMatchingPanel() {
		open();
		assertEquals(View.VISIBLE, visibility(R.id.layout_middle));
		assertEquals(View.GONE, visibility(R.id.b8wait));
		// Off writes false at once and swaps the control panels for the waiting image.
		tap(R.id.switch_off);
		assertEquals(false, data.get("Switch"));
		assertEquals(View.VISIBLE, visibility(R.id.b8wait));
		for (int id : new int[] { R.id.layout_middle, R.id.layout_bottom, R.id.devide_below_off, R.id.switch_off }) {
			assertEquals(View.GONE, visibility(id));
		}
		tap(R.id.switch_on);
		assertEquals(true, data.get("Switch"));
		assertEquals(View.GONE, visibility(R.id.b8wait));
		for (int id : new int[] { R.id.layout_middle, R.id.layout_bottom, R.id.devide_below_off, R.id.switch_off }) {
			assertEquals(View.VISIBLE, visibility(id));
		}
	}

	@Test
	public void switchThatIsNeitherTrueNorFalseKeepsThePanelButRefreshesValues() {
		open();
		// An Integer 2 matches neither true nor false, so the panels stay as they were, while PM
		// 47 still redraws as 0, 4, 7.
		data.put("Switch", 2);
		data.put("Pm25_Air_Quality", 47);
		report();
		assertEquals(View.VISIBLE, visibility(R.id.layout_middle));
		assertEquals(View.GONE, visibility(R.id.b8wait));
		assertPm(R.drawable.b8_all_b0, R.drawable.b8_all_b4, R.drawable.b8_all_b7);
	}

	@Test
	public void pmIsSplitIntoThreeDigitImages() {
		open();
		assertPm(R.drawable.b8_all_b2, R.drawable.b8_all_b3, R.drawable.b8_all_b5);
		data.put("Pm25_Air_Quality", 90);
		report();
		// Short values keep their leading zero digits: 90 reads 0, 9, 0 and 8 reads 0, 0, 8.
		assertPm(R.drawable.b8_all_b0, R.drawable.b8_all_b9, R.drawable.b8_all_b0);
		data.put("Pm25_Air_Quality", 8);
		report();
		assertPm(R.drawable.b8_all_b0, R.drawable.b8_all_b0, R.drawable.b8_all_b8);
	}

	@Test
	public void filterIconFollowsItsBandAndBelowTenAsksForANewFilter() {
		open();
		assertEquals(R.drawable.b8_filter50, image(R.id.b8devs_filter));
		data.put("Filter_Life", 100);
		report();
		assertEquals(R.drawable.b8_filter100, image(R.id.b8devs_filter));
		data.put("Filter_Life", 10);
		report();
		// Ten is still a band of its own and raises no toast; the replace-filter icon and toast
		// start at nine.
		assertEquals(R.drawable.b8_filter10, image(R.id.b8devs_filter));
		assertFalse(ShadowToast.showedToast("请更换滤网"));
		data.put("Filter_Life", 9);
		report();
		assertEquals(R.drawable.b8_filter_change, image(R.id.b8devs_filter));
		assertEquals("请更换滤网", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void childLockWritesAndFlipsTheIcon() {
		open();
		assertEquals(R.drawable.lock_off, image(R.id.b8devs_lock));
		// Each tap writes the opposite of the current lock state and redraws the icon from it.
		tap(R.id.b8devs_lock);
		assertEquals(true, data.get("Child_Security_Lock"));
		assertEquals(R.drawable.lock_on, image(R.id.b8devs_lock));
		tap(R.id.b8devs_lock);
		assertEquals(false, data.get("Child_Security_Lock"));
		assertEquals(R.drawable.lock_off, image(R.id.b8devs_lock));
	}

	@Test
	public void childLockReportedOnIsUnlockedByTheFirstTap() {
		// Reported locked, so the first tap writes false: the toggle starts from the reported
		// state.
		data.put("Child_Security_Lock", true);
		open();
		assertEquals(R.drawable.lock_on, image(R.id.b8devs_lock));
		tap(R.id.b8devs_lock);
		assertEquals(false, data.get("Child_Security_Lock"));
		assertEquals(R.drawable.lock_off, image(R.id.b8devs_lock));
	}

	@Test
	public void modeButtonCyclesSmartAndSleep() {
		open();
		assertEquals(R.drawable.asmart, image(R.id.b8devs_smart));
		assertEquals(R.drawable.asleep, image(R.id.b8devs_sleep));
		// From mode 0 the first tap gives some mode m, and the second must give 3 - m, so taps
		// alternate between 1 and 2.
		tap(R.id.b8devs_style);
		int mode = (Integer) data.get("Mode_Type");
		tap(R.id.b8devs_style);
		assertEquals(3 - mode, data.get("Mode_Type"));
		data.put("Mode_Type", 1);
		report();
		// Mode 1 lights the smart icon and mode 2 the sleep icon; mode 0 leaves both dark.
		assertEquals(R.drawable.lsmart, image(R.id.b8devs_smart));
		assertEquals(R.drawable.asleep, image(R.id.b8devs_sleep));
		data.put("Mode_Type", 2);
		report();
		assertEquals(R.drawable.asmart, image(R.id.b8devs_smart));
		assertEquals(R.drawable.lsleep, image(R.id.b8devs_sleep));
	}

	@Test
	public void windButtonCyclesFourSpeedsAndLightsItsIcon() {
		open();
		int[] icons = { R.id.b8devs_static, R.id.b8devs_low, R.id.b8devs_centre, R.id.b8devs_high };
		int[] lit = { R.drawable.lstatic, R.drawable.llow, R.drawable.lcentre, R.drawable.lhigh };
		int[] dark = { R.drawable.astatic, R.drawable.alow, R.drawable.acentre, R.drawable.ahigh };
		// Whatever speed the first tap writes, each later tap adds one modulo four, e.g. 2, 3, 0,
		// 1. The lit icon is the one at the speed's index in static, low, centre, high.
		tap(R.id.b8devs_wind);
		int speed = (Integer) data.get("Wind_Velocity");
		for (int i = 0; i < 4; i++) {
			int expected = (speed + i) % 4;
			assertEquals(expected, data.get("Wind_Velocity"));
			for (int k = 0; k < 4; k++) {
				assertEquals(k == expected ? lit[k] : dark[k], image(icons[k]));
			}
			tap(R.id.b8devs_wind);
		}
	}

	@Test
	public void timerButtonCyclesFiveStepsAndLightsItsHours() {
		open();
		int[] icons = { R.id.b8devs_one, R.id.b8devs_two, R.id.b8devs_four, R.id.b8devs_eight };
		int[] lit = { R.drawable.lone, R.drawable.ltwo, R.drawable.lfour, R.drawable.leight };
		int[] dark = { R.drawable.aone, R.drawable.atwo, R.drawable.afour, R.drawable.aeight };
		// Timing_Off runs through five steps modulo five. Step 0 lights no icon and step n lights
		// icon n - 1, so step 3 lights b8devs_four.
		tap(R.id.b8devs_time);
		int step = (Integer) data.get("Timing_Off");
		for (int i = 0; i < 5; i++) {
			int expected = (step + i) % 5;
			assertEquals(expected, data.get("Timing_Off"));
			for (int k = 0; k < 4; k++) {
				assertEquals(k == expected - 1 ? lit[k] : dark[k], image(icons[k]));
			}
			tap(R.id.b8devs_time);
		}
	}

	private AlertDialog appointDialog() {
		// The start timer opens from a menu item, and its dialog is taken as the newest alert
		// dialog.
		shadowOf(activity).clickMenuItem(R.id.action_appoint_open);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void appointOpenOffersHoursAndRepeatAndWritesTimingOn() {
		open();
		AlertDialog dialog = appointDialog();
		NumberPicker hour = (NumberPicker) dialog.findViewById(R.id.picker_time);
		NumberPicker repeat = (NumberPicker) dialog.findViewById(R.id.picker_repeat);
		// Timing_On 39 is 32 plus hour 7, so the hour picker opens at 7 and repeat at index 0.
		// Hour index 24 is the last entry, 关闭.
		assertEquals(7, hour.getValue());
		assertEquals(0, repeat.getValue());
		assertEquals("关闭", hour.getDisplayedValues()[24]);
		assertEquals("否", repeat.getDisplayedValues()[1]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(39, data.get("Timing_On"));
		data.put("Timing_On", 32);
		report();
		dialog = appointDialog();
		hour = (NumberPicker) dialog.findViewById(R.id.picker_time);
		// 32 alone is hour 0 with repeat; picking hour 8 then writes 32 + 8 = 40.
		assertEquals(0, hour.getValue());
		assertEquals(0, ((NumberPicker) dialog.findViewById(R.id.picker_repeat)).getValue());
		pick(hour, 8);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(40, data.get("Timing_On"));
	}

	@Test
	public void appointOpenWithoutRepeatAndTheClosedEntry() {
		data.put("Timing_On", 24);
		open();
		AlertDialog dialog = appointDialog();
		// 24 has no 32 added, so it opens with repeat index 1; picking hour 6 writes just 6.
		assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.picker_repeat)).getValue());
		pick((NumberPicker) dialog.findViewById(R.id.picker_time), 6);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(6, data.get("Timing_On"));
		dialog = appointDialog();
		NumberPicker repeat = (NumberPicker) dialog.findViewById(R.id.picker_repeat);
		assertEquals(1, repeat.getValue());
		pick((NumberPicker) dialog.findViewById(R.id.picker_time), 24);
		// Hour 24 disables the repeat picker; repeat index 0 sent through its listener then gives
		// 24 + 32 = 56.
		assertFalse(repeat.isEnabled());
		pick(repeat, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(56, data.get("Timing_On"));
	}

	@Test
	public void getStatusShowsProgressUntilTheReply() {
		open();
		// Changed before the request, so the new value can appear only through the status reply.
		data.put("Pm25_Air_Quality", 120);
		shadowOf(activity).clickMenuItem(R.id.action_getStatu);
		assertTrue(activity.progressDialog.isShowing());
		assertEquals(activity.getText(R.string.getStatu), shadowOf(activity.progressDialog).getMessage());
		// The progress dialog stays up until idling delivers the reply, which also redraws PM 120
		// as 1, 2, 0.
		idle();
		assertFalse(activity.progressDialog.isShowing());
		assertPm(R.drawable.b8_all_b1, R.drawable.b8_all_b2, R.drawable.b8_all_b0);
	}

	/**
	 * Opens the info dialog from the menu, fills in alias and remark, and presses its confirm
	 * view; the newest dialog of any kind is used.
	 */
	private void setDeviceInfo(String alias, String remark) {
		shadowOf(activity).clickMenuItem(R.id.action_setDeviceInfo);
		View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) window.findViewById(R.id.etAlias)).setText(alias);
		((EditText) window.findViewById(R.id.etRemark)).setText(remark);
		window.findViewById(R.id.llSure).performClick();
	}

	@Test
	public void setDeviceInfoSendsAliasAndRemark() {
		open();
		setDeviceInfo("卧室", "靠窗");
		// Waiting is shown from the send until the reply, after which both fields are stored on
		// the device.
		assertTrue(activity.progressDialog.isShowing());
		idle();
		assertEquals("卧室", device.getAlias());
		assertEquals("靠窗", device.getRemark());
		assertFalse(activity.progressDialog.isShowing());
		assertEquals(activity.getText(R.string.set_info_successful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setDeviceInfoFailureToastsTheErrorCode() {
		open();
		// An offline device fails the write: the alias stays empty and the toast appends the SDK
		// error code name after a newline.
		device.setNetStatus(GizWifiDeviceNetStatus.GizDeviceOffline);
		setDeviceInfo("卧室", "");
		idle();
		assertEquals("", device.getAlias());
		assertTrue(ShadowToast.showedToast(activity.getText(R.string.set_info_failed)
				+ "\nGIZ_SDK_DEVICE_NOT_REACHABLE"));
	}

	@Test
	public void hardwareInfoIsOfferedOnTheLanOnlyAndListsTheDevice() {
		open();
		// The hardware item is absent for a remote device and appears once the screen is reopened
		// with a LAN one.
		assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_getHardwareInfo));
		device = device(true);
		open();
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_getHardwareInfo));
		shadowOf(activity).clickMenuItem(R.id.action_getHardwareInfo);
		idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getText(R.string.hardwareInfo), dialog.getTitle());
		String info = dialog.getMessage().toString();
		// Product Key and Device ID put their value on the next line after \r\n; the other lines
		// run on after the colon.
		for (String part : new String[] { "Wifi Hardware Version:HF-1", "Product Key:\r\npk-0001",
				"Device ID:\r\ndid-air", "Device IP:127.0.0.1", "Device MAC:AC:CF:23:00:00:01" }) {
			assertTrue(info, info.contains(part));
		}
	}

	@Test
	public void alertsAndFaultsThatAreTrueAreToasted() {
		alerts.put("Alert_Filter_Life", true);
		faults.put("Fault_Motor", true);
		open();
		// Each true alert or fault is toasted as its name, a space, 1 and \r\n.
		assertTrue(ShadowToast.showedToast("Alert_Filter_Life 1\r\n"));
		assertTrue(ShadowToast.showedToast("Fault_Motor 1\r\n"));
	}

	@Test
	public void goingOfflineToastsUnsubscribesAndCloses() {
		open();
		// Unavailable counts as gone: the screen toasts, unsubscribes its device and finishes.
		device.setNetStatus(GizWifiDeviceNetStatus.GizDeviceUnavailable);
		idle();
		assertEquals(activity.getText(R.string.disconnect), ShadowToast.getTextOfLatestToast());
		assertFalse(device.isSubscribed());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anotherDeviceGoingOfflineLeavesTheScreenOpen() {
		open();
		// A second device sharing the screen's listener; its offline report must leave the screen
		// open and the shown device subscribed.
		GizWifiDevice other = new GizWifiDevice("did-other", "", "", "", false, hardware, data, null, null);
		other.setListener(activity.gizWifiDeviceListener);
		other.setNetStatus(GizWifiDeviceNetStatus.GizDeviceOffline);
		idle();
		assertFalse(activity.isFinishing());
		assertTrue(device.isSubscribed());
	}

	@Test
	public void homeAndBackWhileWaitingUnsubscribeAndClose() {
		open();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		assertFalse(device.isSubscribed());
		// Home already unsubscribed the device, so it is subscribed again before a fresh create
		// shows the waiting dialog once more.
		device.setSubscribe(true);
		create();
		// Back on the waiting dialog acts like home: the screen closes and unsubscribes.
		activity.progressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertFalse(device.isSubscribed());
	}
}
