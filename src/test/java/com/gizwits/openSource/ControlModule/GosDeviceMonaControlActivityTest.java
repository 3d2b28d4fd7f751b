/*
 * Robolectric tests for the water purifier control screen, which has no title bar. The screen
 * draws filter lives, TDS readings, a flow value and a temperature ring from the device's data
 * points. Taps, picker changes and finger drags on the ring are checked against the data points
 * the screen writes and what it shows. Reset, filter clearing and alarm clearing write only after
 * a confirm dialog, as does the flow picker. Alarm tips, fault dialogs and a ten-minute wash
 * countdown follow later reports and the main looper's clock.
 */
package com.gizwits.openSource.ControlModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.openSource.view.MyLayout;
import com.talremex.airpurifier.R;

import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GosDeviceMonaControlActivityTest extends ScreenTestBase<GosDeviceMonaControlActivity> {

	public GosDeviceMonaControlActivityTest() {
		super(GosDeviceMonaControlActivity.class);
	}

	@Before
	public void setUp() {
		// Switched on, filter lives 80 and 45, TDS 12 and 230, mode 0, flow index 3 and
		// temperature 0, with every alarm, lock, wash and reset point false.
		data.put("Switch", true);
		data.put("Filter_1_Life", 80);
		data.put("Filter_2_Life", 45);
		data.put("Pure_Water_Tds", 12);
		data.put("Raw_Water_Tds", 230);
		data.put("Mode", 0);
		data.put("Flush_Switch", false);
		data.put("Child_Security_Lock", false);
		data.put("Factory_Reset", false);
		data.put("Water_Yield_Temp", 0);
		data.put("Water_Yield_Value", 3);
		data.put("Water_High_Alarm", false);
		data.put("Water_Lack_Alarm", false);
		data.put("Water_Poor_Alarm", false);
		data.put("Raw_Water_Temp_Alarm", false);
		faults.put("Cover_Detection_Fault", false);
		faults.put("Water_Production_Fault", false);
		// No alerts map and no hardware info; faults are kept so a test can raise one before
		// opening.
		device = new GizWifiDevice("did-water", "AC:CF:23:00:00:02", "127.0.0.1", "净水器", false,
				new ConcurrentHashMap<String, String>(), data, null, faults);
		device.setSubscribe(true);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return activity.getString(id);
	}

	/**
	 * Resource id the view's background was created from, for views styled by background rather
	 * than image.
	 */
	private int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Presses OK on the newest alert dialog and idles so the resulting write and redraw land.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps the flow digits and returns the dialog's picker, checking that it shows the device's flow. */
	private NumberPicker flowPicker() {
		// The flow digits open the picker dialog, which must start at the device's current flow
		// index.
		tap(R.id.iv_flow_second);
		NumberPicker picker = (NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.flow);
		assertEquals(data.get("Water_Yield_Value"), picker.getValue());
		return picker;
	}

	/**
	 * A finger on the ring's circle, sent to the window as the phone does: down at the first
	 * angle (degrees clockwise from 3 o'clock on the screen), a move to each further one and up
	 * at the last. Returns the ring's rotation after each move.
	 */
	private float[] drag(float... degrees) {
		MyLayout ring = (MyLayout) activity.findViewById(R.id.layout_circle_rotate);
		int[] parent = new int[2];
		((View) ring.getParent()).getLocationInWindow(parent);
		// Centre in window coordinates: the parent's window position, plus the ring's offset
		// inside it, plus half its size. Width and height are taken apart, so a non-square ring
		// still has its own middle.
		float cx = parent[0] + ring.getLeft() + ring.getWidth() / 2f;
		float cy = parent[1] + ring.getTop() + ring.getHeight() / 2f;
		float radius = ring.getWidth() / 3f;
		View window = activity.getWindow().getDecorView();
		// One rotation per move: n angles give a down, n - 1 moves, and an up at the last angle
		// again, hence the clamp in the index below.
		float[] rotations = new float[degrees.length - 1];
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= degrees.length; i++) {
			double angle = Math.toRadians(degrees[Math.min(i, degrees.length - 1)]);
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == degrees.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Screen y grows downward, so positive angles go clockwise; e.g. -90 lands straight
			// above the centre. Event times rise by 1 ms per step.
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action,
					(float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle)), 0));
			if (action == MotionEvent.ACTION_MOVE) {
				rotations[i - 1] = ring.getRotation();
			}
		}
		// Idling after the up lets the snap and the write of the new temperature complete.
		idle();
		return rotations;
	}

	/** Asserts that the ring turned by as much as the finger after each move of a drag. */
	private static void assertFollows(float from, float[] degrees, float[] rotations) {
		for (int i = 0; i < rotations.length; i++) {
			// Expected is the start plus the finger's turn since the down. Both sides are reduced
			// to 0–360 by ((x % 360) + 360) % 360, since Java's % keeps the sign. E.g. from 0, a
			// move to -10 expects 350, within 3 degrees.
			assertEquals(((from + degrees[i + 1] - degrees[0]) % 360 + 360) % 360, (rotations[i] % 360 + 360) % 360, 3f);
		}
	}

	@Test
	public void opensWithoutTitleBarAndDrawsTheFirstReport() {
		ActivityController<GosDeviceMonaControlActivity> controller = create();
		// With the title bar removed, the product name goes into the layout's own title view.
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("净水器", text(R.id.tv_title));
		assertTrue(activity.progressDialog.isShowing());
		controller.start().resume().visible();
		idle();
		assertFalse(activity.progressDialog.isShowing());
		assertEquals("80%", text(R.id.tv_percent_left));
		assertEquals("45%", text(R.id.tv_percent_right));
		// Filter 1 at 80 draws level 4 on the first filter image, and filter 2 at 45 draws level 3
		// on the fourth.
		assertEquals(R.drawable.filter_1_4, image(R.id.iv_filter_one));
		assertEquals(R.drawable.filter_4_3, image(R.id.iv_filter_four));
		assertEquals("12ppm", text(R.id.tv_value_pure));
		assertEquals("230ppm", text(R.id.tv_value_source));
		assertEquals(R.drawable.switch_on, background(activity.findViewById(R.id.power)));
		assertEquals(R.drawable.child_unselected, image(R.id.ib_childLock));
		assertEquals(R.drawable.wash_unselected, image(R.id.ib_wash));
		assertEquals("当前状态: 制水", text(R.id.tv_current_state));
		// Flow index 3 reads 450 across three digit images, and temperature 0 gives the water
		// background.
		assertEquals(R.drawable.flow_4, image(R.id.iv_flow_first));
		assertEquals(R.drawable.flow_5, image(R.id.iv_flow_second));
		assertEquals(R.drawable.flow_0, image(R.id.iv_flow_third));
		assertEquals(R.drawable.circle_water, background(activity.findViewById(R.id.layout_circle_rotate)));
	}

	@Test
	public void titleIsTheAliasWhenSet() {
		device.setCustomInfo("", "厨房");
		idle();
		open();
		assertEquals("厨房", text(R.id.tv_title));
	}

	@Test
	public void powerWritesTheOppositeStateAndOffClosesTheCentre() {
		open();
		// Power writes the opposite of the reported Switch; off replaces the ring with the closed
		// image and blanks the pure-water reading.
		tap(R.id.power);
		assertEquals(false, data.get("Switch"));
		assertEquals(R.drawable.switch_off, background(activity.findViewById(R.id.power)));
		assertEquals(View.VISIBLE, visibility(R.id.iv_closed));
		assertEquals(View.GONE, visibility(R.id.layout_circle_rotate));
		assertEquals("----ppm", text(R.id.tv_value_pure));
		assertEquals("当前状态: 关机", text(R.id.tv_current_state));
		tap(R.id.power);
		assertEquals(true, data.get("Switch"));
		assertEquals(View.GONE, visibility(R.id.iv_closed));
	}

	@Test
	public void childLockWritesAndVibrates() {
		open();
		tap(R.id.ib_childLock);
		assertEquals(true, data.get("Child_Security_Lock"));
		assertEquals(R.drawable.child_selected, image(R.id.ib_childLock));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The lock tap also vibrates the phone for 350 ms.
		assertEquals(350, shadowOf(vibrator).getMilliseconds());
		tap(R.id.ib_childLock);
		assertEquals(false, data.get("Child_Security_Lock"));
	}

	@Test
	public void whileOffTheControlsAskToSwitchOnAndWriteNothing() {
		data.put("Switch", false);
		open();
		// Snapshot of every data point, compared at the end to show that no tap wrote anything.
		String before = data.toString();
		for (int id : new int[] { R.id.ib_childLock, R.id.ib_wash, R.id.ib_reset,
				R.id.ib_filter_clear_left, R.id.ib_filter_clear_right }) {
			// Cleared before each tap so the latest toast comes from that tap alone.
			ShadowToast.reset();
			tap(id);
			assertEquals("请开机", ShadowToast.getTextOfLatestToast());
		}
		// The progress dialog is still the newest alert dialog, so neither reset nor filter
		// clearing opened a confirm dialog.
		assertSame(activity.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(before, data.toString());
	}

	@Test
	public void washShowsTheWashCircleAndCountsDownTenMinutes() {
		open();
		tap(R.id.ib_wash);
		assertEquals(true, data.get("Flush_Switch"));
		assertEquals(R.drawable.wash_selected, image(R.id.ib_wash));
		assertEquals(View.VISIBLE, visibility(R.id.layout_circle_wash));
		assertEquals(View.VISIBLE, visibility(R.id.tv_isWash));
		assertEquals(View.INVISIBLE, visibility(R.id.layout_circle_rotate));
		assertEquals(View.GONE, visibility(R.id.layout_circle_flow));
		assertEquals("当前状态: 冲洗", text(R.id.tv_current_state));
		// The wash counts down ten minutes; 61 seconds on the main looper's clock bring it to
		// 08:59.
		assertEquals("10:00", text(R.id.tv_progress));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("08:59", text(R.id.tv_progress));
		// A later report must not bring the flow circle back while washing.
		report();
		assertEquals(View.GONE, visibility(R.id.layout_circle_flow));
	}

	@Test
	public void washWithFullWaterShowsADialogInstead() {
		// Mode 1 is the full-water state, in which washing is refused with a message and nothing
		// is written.
		data.put("Mode", 1);
		open();
		assertEquals("当前状态: 水满", text(R.id.tv_current_state));
		tap(R.id.ib_wash);
		assertEquals(string(R.string.msg_wash_full_water), dialogMessage());
		assertEquals(false, data.get("Flush_Switch"));
	}

	@Test
	public void confirmedResetAsksTheDeviceForAReset() {
		open();
		tap(R.id.ib_reset);
		assertEquals(string(R.string.msg_wether_reset), dialogMessage());
		confirm();
		assertEquals(true, data.get("Factory_Reset"));
	}

	@Test
	public void filterResetWritesFullLifeToItsFilter() {
		data.put("Filter_1_Life", 0);
		data.put("Filter_2_Life", 30);
		open();
		// Life 0 draws level 0 on the first image and life 30 level 2 on the third; the first two
		// images follow filter 1 and the last two filter 2.
		assertEquals(R.drawable.filter_1_0, image(R.id.iv_filter_one));
		assertEquals(R.drawable.filter_3_2, image(R.id.iv_filter_three));
		tap(R.id.ib_filter_clear_left);
		assertEquals(string(R.string.msg_wether_clear_filter), dialogMessage());
		confirm();
		assertEquals(100, data.get("Filter_1_Life"));
		assertEquals(30, data.get("Filter_2_Life"));
		// Clearing filter 1 writes 100 to it alone and redraws its second image at level 5.
		assertEquals(R.drawable.filter_2_5, image(R.id.iv_filter_two));
		tap(R.id.ib_filter_clear_right);
		confirm();
		assertEquals(100, data.get("Filter_2_Life"));
		assertEquals("100%", text(R.id.tv_percent_right));
	}

	@Test
	public void flowPickerWritesTheIndexAndNineReads1050LeftToRight() {
		open();
		NumberPicker picker = flowPicker();
		assertEquals("1050", picker.getDisplayedValues()[9]);
		// Cancel discards the picked 6, which the reopened picker shows by starting at 3 again.
		pick(picker, 6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		flowPicker();
		confirm();
		assertEquals(3, data.get("Water_Yield_Value"));
		pick(flowPicker(), 9);
		confirm();
		// The picker writes its index, not the volume it displays: index 9 reads 1050.
		assertEquals(9, data.get("Water_Yield_Value"));
		// For four-digit values a fourth digit image appears between the first and second, giving
		// 1, 0, 5, 0 from left to right.
		assertEquals(View.VISIBLE, visibility(R.id.iv_flow_0));
		int[] digits = { R.id.iv_flow_first, R.id.iv_flow_0, R.id.iv_flow_second, R.id.iv_flow_third };
		int[] images = { R.drawable.flow_1, R.drawable.flow_0, R.drawable.flow_5, R.drawable.flow_0 };
		for (int i = 0; i < 4; i++) {
			assertEquals(images[i], image(digits[i]));
			if (i > 0) {
				assertTrue(activity.findViewById(digits[i]).getLeft() > activity.findViewById(digits[i - 1]).getLeft());
			}
		}
	}

	@Test
	public void ringFollowsAnticlockwiseDragFromZeroAndSnapsToTheQuarter() {
		open();
		// The finger turns 85 degrees anticlockwise and the ring follows. On release it sits at
		// 270 and writes temperature 3 with the tea background: each temperature step is 90
		// degrees.
		float[] degrees = { 0, -10, -20, -30, -40, -50, -60, -70, -80, -85 };
		assertFollows(0, degrees, drag(degrees));
		View ring = activity.findViewById(R.id.layout_circle_rotate);
		assertEquals(270f, ring.getRotation(), 0f);
		assertEquals(R.drawable.circle_tea, background(ring));
		assertEquals(3, data.get("Water_Yield_Temp"));
	}

	@Test
	public void ringThatIsNotSquareTurnsAboutItsOwnCentre() {
		open();
		View frame = activity.findViewById(R.id.layout_circle);
		// The ring follows the frame, so it becomes half again as tall as it is wide, and the drag
		// must still match.
		frame.getLayoutParams().height = frame.getHeight() * 3 / 2;
		frame.requestLayout();
		idle();
		View ring = activity.findViewById(R.id.layout_circle_rotate);
		assertEquals(ring.getWidth() * 3 / 2, ring.getHeight());
		float[] degrees = { 0, -10, -20, -30, -40, -50, -60, -70, -80, -85 };
		assertFollows(0, degrees, drag(degrees));
		assertEquals(3, data.get("Water_Yield_Temp"));
	}

	@Test
	public void dragStartsFromTheRingsReportedPosition() {
		data.put("Water_Yield_Temp", 1);
		open();
		View ring = activity.findViewById(R.id.layout_circle_rotate);
		// Temperature 1 opens the ring at 90 degrees, and a drag from there must add to that
		// start.
		assertEquals(90f, ring.getRotation(), 0f);
		float[] degrees = { 90, 100, 110, 120, 130, 140, 150, 160, 170, 178 };
		assertFollows(90, degrees, drag(degrees));
		// An 88-degree turn from 90 ends at 180, which is temperature 2 with the coffee
		// background.
		assertEquals(180f, ring.getRotation(), 0f);
		assertEquals(R.drawable.circle_coffee, background(ring));
		assertEquals(2, data.get("Water_Yield_Temp"));
	}

	@Test
	public void alarmTipOffersToClearThatAlarm() {
		data.put("Water_Lack_Alarm", true);
		open();
		assertEquals("当前状态: 换水", text(R.id.tv_current_state));
		// A lack-water alarm shows a tip and changes the state line; tapping the tip offers to
		// clear that alarm.
		assertEquals(View.VISIBLE, visibility(R.id.layout_tips));
		assertEquals(string(R.string.msg_fault_lackwater), text(R.id.tv_tips));
		tap(R.id.show_gif);
		assertEquals(string(R.string.msg_remove_lackwater), dialogMessage());
		confirm();
		assertEquals(false, data.get("Water_Lack_Alarm"));
		assertEquals(View.GONE, visibility(R.id.layout_tips));
	}

	@Test
	public void poorWaterTipComesBeforeRawTemperatureAsItsClearDoes() {
		data.put("Water_Poor_Alarm", true);
		data.put("Raw_Water_Temp_Alarm", true);
		open();
		// With both alarms set, the poor-water tip is shown and cleared first; the raw-temperature
		// tip then takes its place.
		assertEquals(string(R.string.msg_fault_poorwater), text(R.id.tv_tips));
		tap(R.id.show_gif);
		assertEquals(string(R.string.msg_remove_poorwater), dialogMessage());
		confirm();
		assertEquals(false, data.get("Water_Poor_Alarm"));
		assertEquals(string(R.string.msg_fault_raw_water_tem_high), text(R.id.tv_tips));
	}

	@Test
	public void faultsShowTheirOwnMessageUntilBothAreFalse() {
		faults.put("Cover_Detection_Fault", true);
		open();
		// The fault dialog opens with the screen, its title and message chosen by which fault is
		// true.
		AlertDialog fault = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(fault.isShowing());
		assertEquals("设备故障", shadowOf(fault).getTitle());
		assertEquals(string(R.string.msg_fault_water_detection), dialogMessage());
		assertEquals(string(R.string.msg_fault_water_detection), text(R.id.tv_tips));
		faults.put("Cover_Detection_Fault", false);
		faults.put("Water_Production_Fault", true);
		report();
		// A later report retitles the same dialog for the production fault instead of opening
		// another.
		assertEquals("制水故障", shadowOf(fault).getTitle());
		assertEquals(string(R.string.msg_fault_water_production), dialogMessage());
		assertEquals("当前状态: 制水异常", text(R.id.tv_current_state));
		faults.put("Water_Production_Fault", false);
		report();
		// Only when both faults are false does the dialog close and the state line return to
		// normal.
		assertFalse(fault.isShowing());
		assertEquals("当前状态: 制水", text(R.id.tv_current_state));
	}

	@Test
	public void goingOfflineToastsUnsubscribesAndCloses() {
		open();
		device.setNetStatus(GizWifiDeviceNetStatus.GizDeviceOffline);
		idle();
		assertEquals(string(R.string.disconnect), ShadowToast.getTextOfLatestToast());
		assertFalse(device.isSubscribed());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backLeftAndBackWhileWaitingClose() {
		open();
		// With no title bar, the layout's own back view closes the screen.
		tap(R.id.back_left);
		assertTrue(activity.isFinishing());
		create();
		// Back on the waiting dialog of a fresh screen also closes it and unsubscribes the device.
		activity.progressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertFalse(device.isSubscribed());
	}
}
