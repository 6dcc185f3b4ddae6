/*
 * Keeps TourActivity in step with the pager: on each page change it stores the new page, marks
 * child newPage of the indicator row as current and every other child as normal, and shows the
 * enter button only on the last page. Scroll start and end are ignored.
 */
package cn.sybedor.android.home;

import android.view.View;
import android.widget.ImageView;

import cn.sybedor.e.R;
import cn.sybedor.widget.PageChangeListener;
import cn.sybedor.widget.PagedView;

class TourPageChangeListener implements PageChangeListener {
	
	final TourActivity activity;

	TourPageChangeListener(TourActivity tourActivity) {
		activity = tourActivity;
	}

	@Override
	public void onScrollStart(PagedView pagedView) {
	}

	@Override
	public void onPageChanged(PagedView pagedView, int oldPage, int newPage) {
		activity.currentPage = newPage;
		int size = activity.indexContainer.getChildCount();
		for (int i = 0; i < size; i++) {
			ImageView image = (ImageView) activity.indexContainer.getChildAt(i);
			if (newPage == i) {
				image.setImageResource(R.drawable.tour_index_current);
			} else {
				image.setImageResource(R.drawable.tour_index_normal);
			}
		}
		// With three pages the button shows only at index 2; moving back from it hides the button
		// again.
		if (activity.currentPage == TourActivity.pageCount - 1) {
			activity.enterButton.setVisibility(View.VISIBLE);
		} else {
			activity.enterButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollEnd(PagedView pagedView) {
	}
}
