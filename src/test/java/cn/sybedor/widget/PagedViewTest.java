package cn.sybedor.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagedViewTest {

	@Test
	public void snappingChangesPageWithinTheAdaptersPages() {
		final List<String> changes = new ArrayList<String>();
		PagedView pagedView = new PagedView(RuntimeEnvironment.getApplication(), null);
		pagedView.setOnPageChangeListener(new PageChangeListener() {
			@Override
			public void onScrollStart(PagedView view) {
			}

			@Override
			public void onPageChanged(PagedView view, int oldPage, int newPage) {
				changes.add(oldPage + ">" + newPage);
			}

			@Override
			public void onScrollEnd(PagedView view) {
			}
		});
		pagedView.setAdapter(new PagedViewAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return new TextView(parent.getContext());
			}
		});
		assertEquals(3, pagedView.getChildCount());

		pagedView.snapToPage(2);
		pagedView.snapToPage(5);
		pagedView.snapToPage(1);

		assertEquals(1, pagedView.getActualCurrentPage());
		assertEquals("[0>2, 2>1]", changes.toString());
	}
}
