/*
 * Slides a view in or out of a LinearLayout by moving its top or bottom margin between minus
 * otherWidth and 0. The constructor sets the start margin and makes the view visible, so the first
 * frame already has the right offset. Each later frame sets the interpolated margin and requests
 * layout, and the final frame sets the end margin and hides the view when collapsing.
 */
package cn.sybedor.android.filebrowser;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation {
    private View view;

    private boolean expanding = false;

    private int startMargin;

    private int endMargin;

    private boolean finished = false;

    private LinearLayout.LayoutParams layoutParams;

    private boolean top = false;

    public ExpandCollapseAnimation(View view, int duration, boolean expanding,
            int otherWidth, boolean top) {
        this.setDuration(duration);
        this.view = view;
        layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        this.top = top;
        this.expanding = expanding;
        startMargin = expanding ? -otherWidth : 0;
        endMargin = expanding ? 0 : -otherWidth;
        if (this.top)
            layoutParams.topMargin = startMargin;
        else
            layoutParams.bottomMargin = startMargin;

        this.view.requestLayout();
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // When collapsing with otherWidth 100, the start is 0 and the end is -100, so at time
            // 0.25 the margin is 0 + (int)(-100 * 0.25) = -25.
            if (this.top)
                layoutParams.topMargin = startMargin
                        + (int) ((endMargin - startMargin) * interpolatedTime);
            else
                layoutParams.bottomMargin = startMargin
                        + (int) ((endMargin - startMargin) * interpolatedTime);
            this.view.requestLayout();
        } else if (!finished) {
            if (this.top)
                layoutParams.topMargin = endMargin;
            else
                layoutParams.bottomMargin = endMargin;
            this.view.requestLayout();
            if (expanding) {
                this.view.setVisibility(View.VISIBLE);
            } else {
                this.view.setVisibility(View.GONE);
            }
            // This flag makes the end step run only once, even if more frames arrive at time 1.
            finished = true;
        }
    }

}
