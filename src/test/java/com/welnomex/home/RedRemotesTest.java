/*
 * Tests the IR remote screens for audio, projector, TV, network box, fan and set-top box, mostly
 * through one shared routine. Each test builds an IrHome, stores remotes in the IR backend and
 * reads the pressed keys back from the backend's sent list. Each sent entry carries the remote id,
 * key name and key status. The chosen remote is kept in the "S" preferences under the screen's
 * prefix plus "Id", so a second instance of the screen shows it without picking again.
 */
package com.welnomex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridator.home.R;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Ui;

@RunWith(RobolectricTestRunner.class)
public class RedRemotesTest {

	/**
	 * Picks the second of two remotes of the screen's type (a remote of another type is not listed), checks it
	 * is kept and shown again on return, presses a key and checks what reached the transmitter.
	 */
	private Map<String, String> pickAndPress(String user, Class<? extends Activity> screen, String irType, int setId,
			int titleId, String pref, int keyId) {
		// Two remotes of the screen's type and one of another type, so the picker must list
		// exactly 2.
		IrHome home = new IrHome(user);
		home.remote(irType, "遥控器A");
		String id = home.remote(irType, "遥控器B");
		// The other type is "3" for the TV type "4" and "4" for every other type, so it never
		// matches the screen's type.
		home.remote(irType.equals("4") ? "3" : "4", "别的遥控器");
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// Position 1 is 遥控器B, whose id must then be stored in the preferences.
		IrHome.click(IrHome.picker(activity, setId, 2), 1);
		assertEquals(id, RuntimeEnvironment.getApplication().getSharedPreferences("S", Context.MODE_PRIVATE)
				.getString(pref + "Id", null));
		// A new instance of the screen must read the stored id and show the remote's name with no
		// picking.
		Activity again = Robolectric.buildActivity(screen).setup().get();
		assertEquals("遥控器B", ((TextView) again.findViewById(titleId)).getText().toString());
		IrHome.press(again, keyId);
		// The key's entry is the last one sent, and a plain tap sends keyStatus "1".
		Map<String, String> sent = home.ir().sent.get(home.ir().sent.size() - 1);
		assertEquals(id, sent.get("irId"));
		assertEquals("1", sent.get("keyStatus"));
		return sent;
	}

	@Test
	public void audioPicksARemoteAndSendsDigitFive() {
		// For example, the audio screen with type "8" sends key name "8" for its digit-5 key.
		assertEquals("8", pickAndPress("audio7", RedAudioActivity.class, "8", R.id.button_redaudioset,
				R.id.audio_textName, "RedAudio", R.id.checkBox_audio5).get("keyName"));
	}

	@Test
	public void projectorPicksARemoteAndKeepsIt() {
		assertEquals("5", pickAndPress("shadow7", RedShadowActivity.class, "5", R.id.button_redshadowset,
				R.id.shadow_textName, "RedShadow", R.id.imageView_shadow_ZoonOut).get("keyName"));
	}

	@Test
	public void tvPicksARemoteAndSendsMenu() {
		// The TV menu key sends key name "24" for a type "4" remote.
		assertEquals("24", pickAndPress("tv7", RedTvActivity.class, "4", R.id.button_redtvset, R.id.tv_textName,
				"RedTv", R.id.imageView_tv_menu).get("keyName"));
	}

	@Test
	public void networkBoxPicksARemoteAndSendsSignal() {
		assertEquals("14", pickAndPress("webtv7", RedWebTvActivity.class, "9", R.id.button_redwebtvset,
				R.id.webtv_textName, "RedWebTv", R.id.button_signal).get("keyName"));
	}

	@Test
	public void fanPicksARemoteAndSendsSwing() {
		assertEquals("2", pickAndPress("wind7", RedWindActivity.class, "7", R.id.button_redwindset,
				R.id.wind_textName, "RedWind", R.id.checkBox_windbai).get("keyName"));
	}

	@Test
	public void setTopBoxPicksARemoteAndSendsOk() {
		assertEquals("6", pickAndPress("box7", RedBoxActivity.class, "3", R.id.button_redboxset, R.id.box_textName,
				"RedBox", R.id.button_redbox_menu).get("keyName"));
	}

	@Test
	public void setTopBoxSendsDigitsPressedTogetherAsOneKey() {
		IrHome home = new IrHome("boxdigits7");
		String id = home.remote("3", "机顶盒");
		RuntimeEnvironment.getApplication().getSharedPreferences("S", Context.MODE_PRIVATE).edit()
				.putString("RedBoxId", id).commit();
		RedBoxActivity box = Robolectric.buildActivity(RedBoxActivity.class).setup().get();
		// Two digit keys tapped in turn produce exactly one send for this remote, with the names
		// joined as "9;10".
		box.findViewById(R.id.checkBox_box1).performClick();
		box.findViewById(R.id.checkBox_box2).performClick();
		assertEquals("指令已发送", Ui.toast());
		List<Map<String, String>> sent = home.ir().sent.stream().filter(k -> k.get("irId").equals(id))
				.collect(Collectors.toList());
		assertEquals(1, sent.size());
		assertEquals("9;10", sent.get(0).get("keyName"));
	}

	@Test
	public void holdingVolumeUpSendsHowLongItWasHeld() {
		IrHome home = new IrHome("boxvol7");
		String id = home.remote("3", "机顶盒");
		RuntimeEnvironment.getApplication().getSharedPreferences("S", Context.MODE_PRIVATE).edit()
				.putString("RedBoxId", id).commit();
		RedBoxActivity box = Robolectric.buildActivity(RedBoxActivity.class).setup().get();
		View volumeUp = box.findViewById(R.id.imageView_red_box_volup);
		TextView shown = (TextView) box.findViewById(R.id.textView_redbox_volume_value);
		// Holds the key down until the display counts "+3". Releasing it sends key name "4" once,
		// with keyStatus at least 3, the count shown while held.
		volumeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Ui.until("three ticks", () -> "+3".equals(shown.getText().toString()));
		volumeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("指令已发送", Ui.toast());
		Map<String, String> sent = home.ir().sent.stream().filter(k -> k.get("irId").equals(id)).findFirst().get();
		assertEquals("4", sent.get("keyName"));
		assertTrue(Integer.parseInt(sent.get("keyStatus")) >= 3);
	}

	@Test
	public void deletingARemoteRemovesItFromThePickerAndTheServer() {
		IrHome home = new IrHome("deltv7");
		home.remote("4", "卧室电视");
		RedTvActivity tv = Robolectric.buildActivity(RedTvActivity.class).setup().get();
		ListView list = IrHome.picker(tv, R.id.button_redtvset, 1);
		// Long-press and confirm. The picker then lists nothing, and the backend holds no remotes
		// for this user.
		IrHome.delete(list, 0);
		assertEquals("遥控器删除成功", Ui.toast());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, home.ir().remotes.stream().filter(r -> r.get("userId").equals(home.user.id)).count());
	}

	@Test
	public void aKeyWithoutARemoteAsksToPickOne() {
		// A host and transmitter but no remote and no stored id, so the power key asks for a
		// remote instead of sending.
		new IrHome("noremote7");
		RedAudioActivity audio = Robolectric.buildActivity(RedAudioActivity.class).setup().get();
		audio.findViewById(R.id.imageView_audio_power).performClick();
		assertEquals("请先选择遥控器设备", Ui.toast());
	}
}
