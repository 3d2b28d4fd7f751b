/*
 * Checks a ring-shaped custom view by measuring it with no size limit, laying it out at that size
 * and drawing it into a bitmap, all through measureAndDraw. The tests then compare the measured
 * size with values computed from the ring's size attributes, and read the text that the shadow
 * canvas recorded in draw order.
 */
package com.gizwits.openSource.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import com.talremex.airpurifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class RoundViewTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Rounds dp times the screen density to whole pixels so that expected sizes are integers. At
	 * density 1.5, px(80) is 120 and px(4) is 6.
	 */
	private static int px(float dp) {
		return Math.round(dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
	}

	private static Canvas measureAndDraw(RoundView view) {
		// UNSPECIFIED with size 0 sets no limit, so the measured size comes only from the view's
		// own attributes.
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(any, any);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Bitmap.createBitmap throws when a width or height is 0, so a view that measures to
		// nothing fails here before any assert runs.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return canvas;
	}

	@Test
	public void exampleLayoutStylesTheRingFromItsAttributes() {
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_round_view, null);
		RoundView view = (RoundView) layout.findViewById(R.id.roundView);
		measureAndDraw(view);
		// innerRadius 80dp, innerWidth 10dp, centerWidth 4dp, and two 13 px margins.
		int size = 2 * (px(80) + px(10) + px(4) + 26);
		assertEquals(size, view.getMeasuredWidth());
		assertEquals(size, view.getMeasuredHeight());
	}

	@Test
	public void sizesLeftOutTakeTheDefaults() {
		RoundView view = new RoundView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.content, "35").build());
		// Only the content is set. At density 1 the expected width is 2 × (150 + 46) = 392.
		measureAndDraw(view);
		// innerRadius 150dp, innerWidth 15 px, centerWidth 5 px, and two 13 px margins.
		assertEquals(2 * (px(150) + 15 + 5 + 26), view.getMeasuredWidth());
	}

	@Test
	public void drawsItsTitleContentAndUnitAndNothingWhereNoneIsGiven() {
		ShadowCanvas canvas = shadowOf(measureAndDraw(new RoundView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.title, "TDS").addAttribute(R.attr.content, "35")
				.addAttribute(R.attr.unit, "ppm").build())));
		// Event indexes follow draw order: title first, then content, then unit.
		assertEquals("TDS", canvas.getDrawnTextEvent(0).text);
		assertEquals("35", canvas.getDrawnTextEvent(1).text);
		assertEquals("ppm", canvas.getDrawnTextEvent(2).text);
		// A view built with no attributes still makes a second text draw call, and its text is the
		// empty string.
		canvas = shadowOf(measureAndDraw(new RoundView(context)));
		assertEquals("", canvas.getDrawnTextEvent(1).text);
	}
}
