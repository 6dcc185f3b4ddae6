package cn.sybedor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.sybedor.e.R;

@RunWith(RobolectricTestRunner.class)
public class ActionMenuTest {

	private ActionMenuEntry chosen;
	private int chosenPosition = -1;

	@Test
	public void choosingAnEntryClosesTheMenuAndReportsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView anchor = new TextView(activity);
		activity.setContentView(anchor);
		ActionMenu menu = new ActionPopupMenu(activity);
		menu.addItem(new ActionItem(activity, R.drawable.gd_action_bar_refresh, R.string.gd_refresh, 7));
		menu.addItem(new ActionItem(activity, R.drawable.gd_action_bar_search, R.string.widget_home, 9));
		menu.setListener(new ActionMenuListener() {
			@Override
			public void onMenuItemSelected(ActionMenu m, int position, ActionMenuEntry entry) {
				chosen = entry;
				chosenPosition = position;
			}
		});
		menu.show(anchor);

		ViewGroup content = (ViewGroup) menu.getContentView();
		assertEquals("Home", ((TextView) content.getChildAt(1)).getText().toString());
		content.getChildAt(1).performClick();

		assertFalse(menu.isShowing());
		assertEquals(1, chosenPosition);
		assertEquals(9, chosen.getItemId());
		menu.clear();
		menu.show(anchor);
		assertEquals(0, ((ViewGroup) menu.getContentView()).getChildCount());
	}
}
