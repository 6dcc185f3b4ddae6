package cn.sybedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.sybedor.e.R;

/**
 * A ring filled clockwise from the top by the progress, in percent.
 */
public class RoundProgressBar extends View {

	private static final int MAX_PROGRESS = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getResources().getDimension(R.dimen.widget_round_progress_stroke));
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = paint.getStrokeWidth() / 2;
		ring.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		paint.setColor(getResources().getColor(R.color.widget_round_progress_track));
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.widget_round_progress));
		canvas.drawArc(ring, -90, 360f * progress / MAX_PROGRESS, false, paint);
	}
}
