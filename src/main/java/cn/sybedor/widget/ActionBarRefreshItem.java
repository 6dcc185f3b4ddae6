package cn.sybedor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A title bar item whose icon gives way to a spinner while refreshing.
 */
public class ActionBarRefreshItem extends ActionMenuEvent {

	private final ImageView iconView;
	private final ProgressBar progressView;

	ActionBarRefreshItem(Context context) {
		super(context, new FrameLayout(context));
		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressView.setIndeterminate(true);
		progressView.setVisibility(View.GONE);
		FrameLayout frame = (FrameLayout) itemView;
		frame.addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		frame.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setRefreshing(boolean refreshing) {
		iconView.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		progressView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public void setPaused(boolean paused) {
		setRefreshing(paused);
	}

	@Override
	void showIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}
}
