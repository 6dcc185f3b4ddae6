/*
 * Adapter that builds each tour page from the TourActivity.pages row at its position, taking
 * title, description and background from columns 0, 1 and 2. Positions run from 0 to pageCount -
 * 1; getItem returns the whole row and getItemId the position.
 */
package cn.sybedor.android.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.e.R;
import cn.sybedor.widget.PagedViewAdapter;

class TourPagerAdapter extends PagedViewAdapter {

	final TourActivity activity;

	TourPagerAdapter(TourActivity tourActivity) {
		super();
		activity = tourActivity;
	}

	public int[] getPageInfo(int position) {
		return TourActivity.pages[position];
	}

	@Override
	public int getCount() {
		return TourActivity.pageCount;
	}

	@Override
	public Object getItem(int position) {
		return getPageInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; all of its content is set again below.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.paged_view_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.paged_view_item_image);
		TextView titleView = (TextView) convertView
				.findViewById(R.id.paged_view_item_title);
		TextView descriptionView = (TextView) convertView
				.findViewById(R.id.paged_view_item_description);
		titleView.setText(getPageInfo(position)[0]);
		descriptionView.setText(getPageInfo(position)[1]);
		convertView.setBackgroundResource(getPageInfo(position)[2]);
		// Only the first page gets top padding on its image; other pages set it back to 0, since a
		// recycled view may still carry the first page's padding.
		if (position == 0) {
			imageView.setPadding(0, activity.getResources()
					.getDimensionPixelSize(R.dimen.padding_tour_first_image), 0,
					0);
		} else {
			imageView.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}
}
