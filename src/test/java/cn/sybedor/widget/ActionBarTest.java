package cn.sybedor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

	private final List<Object[]> clicks = new ArrayList<Object[]>();

	private ActionBar newBar() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActionBar bar = new ActionBar(activity, TitleBarStyle.Back);
		bar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(ActionMenuEvent item, int position) {
				clicks.add(new Object[] { item, position });
			}
		});
		return bar;
	}

	@Test
	public void clicksReachTheListenerWithItemIdAndPosition() {
		ActionBar bar = newBar();
		ActionMenuEvent refresh = bar.createItem(ActionBarRefreshItem.class);
		ActionBarTextItem select = (ActionBarTextItem) bar.addItem(ActionBarTextItem.class);
		select.setText("Select all");
		bar.addItem(refresh, 2000);
		bar.addItem(select, 2002);

		select.getItemView().performClick();
		bar.getLeftActionItem().performClick();

		ActionMenuEvent clicked = (ActionMenuEvent) clicks.get(0)[0];
		assertEquals(2002, clicked.getItemId());
		assertEquals("Select all", clicked.getTitle());
		assertEquals(1, clicks.get(0)[1]);
		assertNull(clicks.get(1)[0]);
		assertEquals(ActionBar.HOME_ITEM, clicks.get(1)[1]);
	}

	@Test
	public void anItemAddedTwiceShowsOnceAndRemovingHidesIt() {
		ActionBar bar = newBar();
		ActionMenuEvent item = bar.createItem(ActionBarSearchItem.class);
		bar.addItem(item, 2001);
		bar.addItem(item, 2001);
		ViewGroup items = (ViewGroup) item.getItemView().getParent();
		assertEquals(1, items.getChildCount());

		bar.removeItem(item);
		assertEquals(0, items.getChildCount());
		assertNull(item.getItemView().getParent());
	}
}
