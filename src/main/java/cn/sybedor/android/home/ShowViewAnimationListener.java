package cn.sybedor.android.home;

import android.view.View;
import android.view.animation.Animation;

 /**
  * At the end of the fade-in, makes the progress container visible. It then
  * detaches the animation from the view.
  */
 class ShowViewAnimationListener
        implements android.view.animation.Animation.AnimationListener
    {

        final HomeActivity activity;

        ShowViewAnimationListener(HomeActivity homeactivity)
        {
            activity = homeactivity;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            activity.progressContainer.setVisibility(View.VISIBLE);
            activity.progressContainer.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }
    }
