package cn.sybedor.android.home;

import android.view.View;
import android.widget.ImageView;

import cn.sybedor.e.R;
import cn.sybedor.widget.PageChangeListener;
import cn.sybedor.widget.PagedView;

/**
 * Keeps currentPage, the indicator dots and the enter button in step with the pager.
 */
class TourPageChangeListener implements PageChangeListener {
	
	final TourActivity activity;

	TourPageChangeListener(TourActivity tourActivity) {
		activity = tourActivity;
	}

	@Override
	public void onScrollStart(PagedView paramPagedView) {
	}

	@Override
	public void onPageChanged(PagedView paramPagedView, int paramInt1, int paramInt2) {
		// paramInt2 is used as the new page index.
		activity.currentPage = paramInt2;
		int size = activity.indexContainer.getChildCount();
		for (int i = 0; i < size; i++) {
			ImageView image = (ImageView) activity.indexContainer.getChildAt(i);
			if (paramInt2 == i) {
				image.setImageResource(R.drawable.tour_index_current);
			} else {
				image.setImageResource(R.drawable.tour_index_normal);
			}
		}
		// The enter button shows only on the last page, index 2 of 3.
		if (activity.currentPage == TourActivity.pageCount - 1) {
			activity.enterButton.setVisibility(View.VISIBLE);
		} else {
			activity.enterButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollEnd(PagedView paramPagedView) {
	}
}
