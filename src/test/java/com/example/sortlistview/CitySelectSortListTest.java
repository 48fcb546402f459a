/*
 * Checks the city picker: its list is ordered by the first pinyin letter of each name, a touch on
 * the side bar selects the first entry of a letter, and the filter box matches Chinese text or
 * pinyin. Picking a city returns it as the "city" result extra, saves it as "select_city" in the
 * "S" preferences and finishes the activity.
 */
package com.example.sortlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridator.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CitySelectSortListTest {

	/**
	 * Reads the display name of the adapter item at position i; the adapter holds SortModel items.
	 */
	private static String name(ListView list, int i) {
		return ((SortModel) list.getAdapter().getItem(i)).getName();
	}

	@Test
	public void sortedByPinyinWithTheSideBarJumpingToALetter() {
		CitySelectSortListActivity activity = Robolectric.setupActivity(CitySelectSortListActivity.class);
		ListView list = activity.findViewById(R.id.country_lvcountry);
		assertEquals("安庆", name(list, 0));
		assertEquals("A", ((SortModel) list.getAdapter().getItem(0)).getSortLetters());
		assertEquals("舟山", name(list, list.getAdapter().getCount() - 1));

		SideBar bar = activity.findViewById(R.id.sidrbar);
		// Gives the bar a 30x270 frame so touch positions map to letters; a touch at y=20 lands on
		// C.
		bar.layout(0, 0, 30, 270);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 20, 0));
		TextView dialog = activity.findViewById(R.id.dialog);
		assertEquals("C", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// The bar moves the selection to the first C entry, so the entry above it belongs to B.
		int first = list.getSelectedItemPosition();
		assertEquals("C", ((SortModel) list.getAdapter().getItem(first)).getSortLetters());
		assertEquals("B", ((SortModel) list.getAdapter().getItem(first - 1)).getSortLetters());
	}

	@Test
	public void filterByNameOrPinyinAndPickTheCity() {
		CitySelectSortListActivity activity = Robolectric.setupActivity(CitySelectSortListActivity.class);
		ListView list = activity.findViewById(R.id.country_lvcountry);
		ClearEditText filter = activity.findViewById(R.id.filter_edit);
		// Pinyin "hangzhou" matches one city, while the single character "州" matches more than
		// twenty.
		filter.setText("hangzhou");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("杭州", name(list, 0));
		filter.setText("州");
		assertTrue(list.getAdapter().getCount() > 20);
		filter.setText("宁波");
		assertEquals(1, list.getAdapter().getCount());

		// Clicks the one row left after filtering.
		shadowOf(list).performItemClick(0);
		assertEquals("宁波", shadowOf(activity).getResultIntent().getStringExtra("city"));
		assertEquals("宁波", activity.getSharedPreferences("S", 0).getString("select_city", null));
		assertTrue(activity.isFinishing());
	}
}
