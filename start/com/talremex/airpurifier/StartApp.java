/*
 * Runs both control screens end to end in a Robolectric test and renders each one to an image.
 * start builds the air and water devices from name-to-value maps and calls show once per screen.
 * show launches the activity with the device, then runs the main looper so that device replies
 * posted during setup reach the screen before the window is drawn. It then writes the bitmap as a
 * PNG and prints the file's absolute path.
 */
package com.talremex.airpurifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.openSource.ControlModule.GosDeviceControlActivity;
import com.gizwits.openSource.ControlModule.GosDeviceMonaControlActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part for each screen, as the device list does on a phone. It makes a
 * stand-in device (stubs/) with that product's data points, hands it to the screen in an Intent
 * under "GizWifiDevice", lets the main looper run and writes a PNG of the window to target/.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Each value is a Boolean or an Integer. A point's type decides how a later write is
		// stored, so writing 1 to "Switch" stores true. The device keeps this map itself, so
		// writes from the screen change it.
		ConcurrentHashMap<String, Object> air = new ConcurrentHashMap<String, Object>();
		air.put("Switch", true);
		air.put("Pm25_Air_Quality", 35);
		air.put("Filter_Life", 80);
		air.put("Child_Security_Lock", false);
		air.put("Mode_Type", 1);
		air.put("Wind_Velocity", 2);
		air.put("Timing_Off", 0);
		air.put("Timing_On", 24);
		ConcurrentHashMap<String, Object> airAlerts = new ConcurrentHashMap<String, Object>();
		airAlerts.put("Alert_Filter_Life", false);
		ConcurrentHashMap<String, Object> airFaults = new ConcurrentHashMap<String, Object>();
		airFaults.put("Fault_Air_Sensors", false);
		airFaults.put("Fault_Motor", false);
		show(GosDeviceControlActivity.class, new GizWifiDevice("air-1", "AC:CF:23:00:00:01",
				"127.0.0.1", "空气净化器", true, hardwareInfo(), air, airAlerts, airFaults),
				"air-purifier.png");

		ConcurrentHashMap<String, Object> water = new ConcurrentHashMap<String, Object>();
		water.put("Switch", true);
		water.put("Filter_1_Life", 80);
		water.put("Filter_2_Life", 45);
		water.put("Pure_Water_Tds", 12);
		water.put("Raw_Water_Tds", 230);
		water.put("Mode", 0);
		water.put("Flush_Switch", false);
		water.put("Child_Security_Lock", false);
		water.put("Factory_Reset", false);
		water.put("Water_Yield_Temp", 0);
		water.put("Water_Yield_Value", 3);
		water.put("Water_High_Alarm", false);
		water.put("Water_Lack_Alarm", false);
		water.put("Water_Poor_Alarm", false);
		water.put("Raw_Water_Temp_Alarm", false);
		ConcurrentHashMap<String, Object> waterFaults = new ConcurrentHashMap<String, Object>();
		waterFaults.put("Cover_Detection_Fault", false);
		waterFaults.put("Water_Production_Fault", false);
		// Passing null for alerts means the device's status reply has no "alerts" entry.
		show(GosDeviceMonaControlActivity.class, new GizWifiDevice("water-1", "AC:CF:23:00:00:02",
				"127.0.0.1", "净水器", true, hardwareInfo(), water, null, waterFaults),
				"water-purifier.png");
	}

	/**
	 * Each call builds a new map, so the two devices never share hardware data.
	 */
	private static ConcurrentHashMap<String, String> hardwareInfo() {
		ConcurrentHashMap<String, String> info = new ConcurrentHashMap<String, String>();
		info.put("wifiHardVersion", "HF-LPB100");
		info.put("wifiSoftVersion", "04020012");
		info.put("mcuHardVersion", "00000001");
		info.put("mcuSoftVersion", "00000001");
		info.put("wifiFirmwareId", "00000000");
		info.put("wifiFirmwareVer", "00000000");
		info.put("productKey", "00000000000000000000000000000000");
		return info;
	}

	private static void show(Class<? extends Activity> screen, GizWifiDevice device, String name)
			throws Exception {
		Intent intent = new Intent().putExtra("GizWifiDevice", device);
		// setup() takes the activity through create, start, resume and becoming visible, which
		// gives the decor view its size.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Device replies are posted to the main looper. Without this step, the window would be
		// drawn before any status data reached the screen.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory. FileOutputStream throws if "target" does
		// not exist.
		File png = new File("target", name);
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(png.getAbsolutePath());
	}
}
