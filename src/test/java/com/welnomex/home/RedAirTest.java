/*
 * Tests the air-conditioner remote screen. IrHome supplies a user, host and transmitter with one
 * type "2" remote, which is either picked in the screen's picker or preset as "RedAirId" in the
 * "S" preferences. Each press through IrHome.press waits for the sent-command toast. The screen's
 * state fields and the remote's stored power, temperature, mode and wind speed are checked
 * afterwards.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static standin.Ui.text;

import android.content.Context;
import android.widget.ListView;

import com.bridator.home.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Ui;

@RunWith(RobolectricTestRunner.class)
public class RedAirTest {

	@Test
	public void airConditionerShowsTheStateItsCommandsLeave() {
		IrHome home = new IrHome("aircon7");
		String id = home.remote("2", "客厅空调");
		RedAirActivity air = Robolectric.buildActivity(RedAirActivity.class).setup().get();
		// The picker lists the single remote, and clicking row 0 chooses it and shows its name.
		IrHome.click(IrHome.picker(air, R.id.button_redairset, 1), 0);
		assertEquals("客厅空调", text(air, R.id.air_textName));

		IrHome.press(air, R.id.checkBox_air_moveUD);
		assertEquals("开启", text(air, R.id.textView_currentUD));
		// Powering on shows 26, and one up press then shows 27.
		IrHome.press(air, R.id.imageView_air_open);
		assertEquals("26", text(air, R.id.textView_currentTemp));
		IrHome.press(air, R.id.imageView_air_up);
		assertEquals("27", text(air, R.id.textView_currentTemp));
		// The mode and speed keys are found by ids 103 and 101 inside their layouts, not by R ids.
		// 103 shows "制冷", stored as "C", and 101 shows "中风", stored as "Z".
		IrHome.press(air.findViewById(R.id.composerLayout_mode), 103);
		assertEquals("制冷", text(air, R.id.textView_currentMode));
		IrHome.press(air.findViewById(R.id.composerLayout_speed), 101);
		assertEquals("中风", text(air, R.id.textView_currentSpeed));
		IrHome.press(air, R.id.checkBox_air_moveLR);
		assertEquals("开启", text(air, R.id.textView_currentLR));

		// Reads the remote's backend row by id to check the state the commands left.
		Map<String, String> state = home.ir().remotes.stream().filter(r -> r.get("id").equals(id)).findFirst().get();
		assertEquals("Y", state.get("power"));
		assertEquals("27", state.get("currTemp"));
		assertEquals("C", state.get("currModel"));
		assertEquals("Z", state.get("windSpeed"));
		ShadowToast.reset();
		air.findViewById(R.id.imageView_air_timeset).performClick();
		assertEquals("该按键功能暂不支持", Ui.toast());
	}

	@Test
	public void temperatureStopsAtThirty() {
		IrHome home = new IrHome("airmax7");
		String id = home.remote("2", "卧室空调");
		// Presetting the id opens the screen with this remote chosen, without the picker.
		RuntimeEnvironment.getApplication().getSharedPreferences("S", Context.MODE_PRIVATE).edit()
				.putString("RedAirId", id).commit();
		RedAirActivity air = Robolectric.buildActivity(RedAirActivity.class).setup().get();
		// All six presses must send a command and end at 30, so here, without power-on, the screen
		// starts at 24.
		for (int i = 0; i < 6; i++) {
			IrHome.press(air, R.id.imageView_air_up);
		}
		assertEquals("30", text(air, R.id.textView_currentTemp));
		ShadowToast.reset();
		// A seventh press is refused with the limit toast instead of sending a command.
		air.findViewById(R.id.imageView_air_up).performClick();
		assertEquals("最高温度不得高于30度", ShadowToast.getTextOfLatestToast());
	}
}
