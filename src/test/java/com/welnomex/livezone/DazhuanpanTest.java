/*
 * Drives the wheel screen under Robolectric. One click on the pointer must start a rotation that
 * keeps its end angle and lock the pointer while it turns. It must then toast one of six prize
 * names and unlock the pointer again.
 */
package com.welnomex.livezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.RotateAnimation;

import com.bridator.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Ui;

@RunWith(RobolectricTestRunner.class)
public class DazhuanpanTest {

	@Test
	public void theWheelTurnsAndThePrizeShows() {
		DazhuanpanActivity activity = Robolectric.setupActivity(DazhuanpanActivity.class);
		View point = activity.findViewById(R.id.imageView_dazhuanpanpoint);
		point.performClick();
		assertTrue(point.getAnimation() instanceof RotateAnimation);
		assertTrue(point.getAnimation().getFillAfter());
		// Checked before Ui.toast idles the looper, so the pointer is still locked mid-spin.
		assertFalse(point.isClickable());
		String[] prizes = { "优秀奖", "三等奖", "一等奖", "谢谢参与", "二等奖", "欢迎再来" };
		assertEquals(prizes[activity.x - 1], Ui.toast());
		assertTrue(point.isClickable());
	}
}
