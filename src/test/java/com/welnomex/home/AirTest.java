/*
 * Tests the air-quality screen: its device popup lists the user's monitors, choosing one shows the
 * newest reading, and seven charts are paged with the next and previous arrows. popup() opens the
 * device list from the screen's icon and returns the content of the newest popup window, which the
 * tests search for the list and the shortcut links. The backend is filled with a host, an active
 * monitor and readings spaced an hour apart, so the screen has history for its charts.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static standin.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridator.home.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Ui;
import standin.backend.AirApi;
import standin.backend.Backend;
import standin.backend.HomeSetApi;
import standin.backend.HostApi;

@RunWith(RobolectricTestRunner.class)
public class AirTest {

	private static View popup(AirActivity air) {
		air.findViewById(R.id.imageView_air_devicelist).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void aMonitorsReadingsAndItsSevenCharts() {
		Backend.User user = Ui.loggedIn("airq7");
		Backend backend = Backend.start();
		backend.area(HostApi.class).addHost(user.id, "H-airq7", "主机");
		// The device code carries an "08-" prefix; readings are added under the code without it.
		backend.area(HomeSetApi.class).addDevice(user, "H-airq7", "08-AQairq7", "客厅空气").put("active", "1");
		AirApi air = backend.area(AirApi.class);
		// Milliseconds in an hour, used to place the three readings two hours, one hour and zero
		// hours back.
		long hour = 3600 * 1000L, now = System.currentTimeMillis();
		// The newest reading, (24, 50, 21, 60, 90, 250, 6, 450), is the one expected on screen:
		// 24℃, 50%, 21%Vol, PM2.5 60 and a VOC bar at 250, not the 80 of the hour before.
		air.addReading("AQairq7", new Date(now - 2 * hour), 22, 40, 20, 30, 50, 100, 5, 400);
		air.addReading("AQairq7", new Date(now - hour), 25, 45, 21, 80, 120, 300, 8, 500);
		air.addReading("AQairq7", new Date(now), 24, 50, 21, 60, 90, 250, 6, 450);

		AirActivity screen = Robolectric.buildActivity(AirActivity.class).setup().get();
		ListView list = (ListView) popup(screen).findViewById(R.id.listView_air);
		Ui.until("the monitor", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row view is built first and handed to performItemClick, so the click listener gets a
		// real view.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Ui.until("the readings", () -> text(screen, R.id.textView_air_state).length() > 0);
		assertEquals("良", text(screen, R.id.textView_air_state));
		assertEquals("24℃", text(screen, R.id.textView_air_temp));
		assertEquals("50%", text(screen, R.id.textView_air_wet));
		assertEquals("21%Vol", text(screen, R.id.textView_air_o));
		assertEquals("60", text(screen, R.id.textView_air_pm25_value));
		assertEquals(250, ((ProgressBar) screen.findViewById(R.id.progressBar_air_voc)).getProgress());
		// The first chart of the seven is temperature.
		assertEquals("温度(℃)", text(screen, R.id.textView_air_lineName));

		ViewGroup charts = (ViewGroup) screen.findViewById(R.id.linearlayout_air_customview);
		// Six presses of next go from the first chart to the seventh, and each chart is drawn once
		// so its drawing code runs on the readings.
		for (int i = 0; i < 6; i++) {
			screen.findViewById(R.id.imageView_air_line_next).performClick();
			draw(charts.getChildAt(0));
		}
		assertEquals("氨气(ppm)", text(screen, R.id.textView_air_lineName));
		// On the last chart the next arrow is hidden.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageView_air_line_next).getVisibility());
		screen.findViewById(R.id.imageView_air_line_pre).performClick();
		assertEquals("挥发性气体(ppm)", text(screen, R.id.textView_air_lineName));
		// The container keeps a single child, so each page replaces the chart rather than adding
		// one.
		assertEquals(1, charts.getChildCount());
	}

	/** Lays the chart out at a phone's width and draws it, as the screen would. */
	private static void draw(View chart) {
		// A spec of zero is UNSPECIFIED, so the chart reports its own preferred size, which then
		// sets the layout bounds and the bitmap.
		chart.measure(0, 0);
		chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
		// Drawing into a bitmap-backed Canvas runs the chart's onDraw without a window.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getMeasuredWidth(), chart.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void thePopupsShortcutsOpenAddingAndLinkage() {
		Ui.loggedIn("airshort7");
		AirActivity screen = Robolectric.buildActivity(AirActivity.class).setup().get();
		View popup = popup(screen);
		popup.findViewById(R.id.textView_air_add).performClick();
		assertEquals(HomeSetAddActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		popup.findViewById(R.id.textView_air_set).performClick();
		Intent linkage = shadowOf(screen).getNextStartedActivity();
		assertEquals(DevLinkAgeActivity.class.getName(), linkage.getComponent().getClassName());
		// The linkage screen is started with type "8".
		assertEquals("8", linkage.getStringExtra("type"));
	}

	@Test
	public void aMonitorWithoutReadingsSaysSo() {
		Backend.User user = Ui.loggedIn("airnone7");
		Backend backend = Backend.start();
		backend.area(HostApi.class).addHost(user.id, "H-airnone7", "主机");
		backend.area(HomeSetApi.class).addDevice(user, "H-airnone7", "08-AQairnone7", "新监测器").put("active", "1");
		AirActivity screen = Robolectric.buildActivity(AirActivity.class).setup().get();
		ListView list = (ListView) popup(screen).findViewById(R.id.listView_air);
		Ui.until("the monitor", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("空气质量监测没有数据", Ui.toast());
	}
}
