/*
 * Runs when a bar-hiding animation ends and swaps the activity's bars between select mode and
 * normal mode. In select mode the action bar gets select-all with its label reset, the tool bar
 * hides, and the bottom action bar slides in with a close icon. Otherwise select-all is swapped
 * back for refresh and the tool bar returns with a back icon. It reads and writes the activity's
 * view fields directly, so those must be set before the animation ends.
 */
package cn.sybedor.android.filebrowser.activity;

import android.view.View;
import android.view.animation.Animation;

import cn.sybedor.e.R;

class ActivityModeAnimationListener implements Animation.AnimationListener {
    final FileBrowserActivity activity;
    final boolean selectMode;
    
    ActivityModeAnimationListener(FileBrowserActivity fileBrowserActivity, boolean selectMode) {
        this.activity = fileBrowserActivity;
        this.selectMode =selectMode;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Refresh is removed at every end, and only the normal-mode branch puts it back, so it
        // never shows in select mode.
        activity.removeActionBarItem(activity.refreshItem);
        if (selectMode) {
            activity.selectAllItem.setText(R.string.select_all);
            activity.removeActionBarItem(activity.selectAllItem);
            activity.addActionBarItem(activity.selectAllItem,2002);
            activity.toolBar.setVisibility(View.GONE);
            activity.bottomActionBar.setVisibility(View.VISIBLE);
            activity.bottomActionBar.startAnimation(activity.showBarAnimation);
            activity.setHomeIcon(R.drawable.gd_action_bar_close);
        } else {
            activity.removeActionBarItem(activity.selectAllItem);
            activity.addActionBarItem(activity.refreshItem,2000);
            activity.bottomActionBar.setVisibility(View.GONE);
            activity.toolBar.setVisibility(View.VISIBLE);
            activity.toolBar.startAnimation(activity.showBarAnimation);
            activity.setHomeIcon(R.drawable.gd_action_bar_back);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }
}
