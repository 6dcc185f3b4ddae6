/*
 * Extends the platform Gallery so that a zoomed ScaleImageView is panned by drags until its edge
 * reaches the screen edge, and only then does the gallery itself scroll to the neighbouring item.
 * Only the constructor taking attributes sets the activity, the screen size, the GestureDetector,
 * the ZoomTouchListener binding and settings, and onConfigurationChanged refreshes that size.
 * onScroll decides on each drag whether to pan the image or scroll the gallery, and onTouchEvent
 * springs a panned image back vertically on release. onFling turns swipes into D-pad keys and
 * posts end-of-list messages to the handler.
 */
package cn.sybedor.android.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.Toast;

import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.log.Logger;
import cn.sybedor.e.R;

/**
 * Gallery that pans zoomed images before flipping to the next one.
 */
public class FlipGallery extends Gallery {
	/**
	 * sendScrollMessage posts what codes to this handler: 1 for the first item reached backward, 2
	 * for the last item reached forward, and 3 when there is only one item.
	 */
	private Handler handler = new FlipGalleryMessageHandler(this);
	Activity activity;
	/**
	 * Screen size in pixels, compared against the scaled image size to decide whether the image
	 * overflows the screen and should be panned.
	 */
	public int screenWidth;
	public int screenHeight;
	cn.sybedor.android.ToastHelper settings;

	private GestureDetector gestureDetector;

	ZoomTouchListener touchListener = new ZoomTouchListener(this);
	/**
	 * The ScaleImageView found under the selected item by the most recent onScroll.
	 */
	ScaleImageView currentImage;
	
	public FlipGallery(Context context) {
		super(context);
	}

	public FlipGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		
		screenWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();		
		gestureDetector = new GestureDetector(context, new GalleryGestureListener(this));
		setOnTouchListener(touchListener);
		settings = SybedorApplication.getInstance().getDataManager();		
	}

	public FlipGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Scroll forward
	 */
	private void scrollForward() {
		sendScrollMessage(false);
	}

	/**
	 * Notify the handler when there is a single item, or the last item
	 * (forward) or the first item (backward) is reached.
	 */
	private void sendScrollMessage(boolean backward) {
		ImageCursorAdapter adapter = (ImageCursorAdapter) getAdapter();
		if (adapter != null) {
			Cursor cursor = adapter.getCursor();
			// Nothing is sent for a missing, empty or closed cursor. The ends are judged by the
			// gallery selection; binding and preloading move the cursor itself.
			if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
				// Removing before sending leaves at most one pending message per code, so repeated
				// flings at an end do not queue duplicates. With 5 items, selection 4 and a
				// forward fling, code 2 is sent; with selection 2 nothing is sent.
				if (cursor.getCount() == 1) {
					handler.removeMessages(3);
					handler.sendEmptyMessage(3);
				} else if (!backward && getSelectedItemPosition() == cursor.getCount() - 1) {
					handler.removeMessages(2);
					handler.sendEmptyMessage(2);
				} else if (backward && getSelectedItemPosition() == 0) {
					handler.removeMessages(1);
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	private void scrollBackward() {
		sendScrollMessage(true);
	}

	
	protected void showTip(String tip){
		showMessage(tip, Toast.LENGTH_SHORT);
	}
	
	
	protected void showMessage(String tip, int duration){
		activity.runOnUiThread(new ShowMessageRunnable(this,tip,duration));
	}

	

	/** 
	* @see android.view.View#onConfigurationChanged(android.content.res.Configuration) 
	*/

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);	
		// Both branches read the same display size, so after a rotation the cached width and
		// height follow the new orientation; other orientation values leave them unchanged.
		if(this.getResources().getConfiguration().orientation==    Configuration.ORIENTATION_LANDSCAPE)          
		{                
			screenWidth = activity.getWindowManager().getDefaultDisplay()
					.getWidth();
			screenHeight= activity.getWindowManager().getDefaultDisplay()
					.getHeight();
			}          
			else if(this.getResources().getConfiguration().orientation==    Configuration.ORIENTATION_PORTRAIT)          
			{                
				
				screenWidth = activity.getWindowManager().getDefaultDisplay()
						.getWidth();
				screenHeight= activity.getWindowManager().getDefaultDisplay()
						.getHeight();
								
				}          

	}

	/** 
	* @see android.widget.Gallery#onFling(android.view.MotionEvent, 
	* android.view.MotionEvent, float, float) 
	*/

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;  
		// e2 right of e1 means the finger moved right, which maps to DPAD_LEFT and shows the
		// previous item.
		if (e2.getX() > e1.getX()) {  // Check if scrolling left  
		    kEvent = KeyEvent.KEYCODE_DPAD_LEFT;  
		} else {  // Otherwise scrolling right  
			    kEvent = KeyEvent.KEYCODE_DPAD_RIGHT; 
		} 
		
		float delt = e2.getX() - e1.getX();
		
		// Only horizontal travel over 80 pixels checks the list ends: delt = 120 checks for the
		// first item backward, delt = -50 checks nothing. The key event below is sent either way,
		// so every fling moves exactly one item and the Gallery's velocity-based fling never runs.
		if (delt> 80)
		{
			scrollBackward();
		}else if(delt < -80){
			scrollForward();
		}
		onKeyDown(kEvent, null);  
		return true;
	}


	/** 
	* @see android.widget.Gallery#onScroll(android.view.MotionEvent, 
	* android.view.MotionEvent, float, float) 
	*/

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {		
		// The selected child is treated as a layout holding the scale image view by id; with no
		// selection the drag is dropped.
		ViewGroup tempLayout = (ViewGroup) getSelectedView();
		View view = null;
		if(tempLayout != null){
			view = tempLayout.findViewById(R.id.adapter_slidegallery_scaleimageview);
		}else{
			return false;
		}
		
		if(view instanceof ScaleImageView){
			currentImage = (ScaleImageView)view;
		
			float[] f = new float[9];
			currentImage.getImageMatrix().getValues(f);
			// Displayed size of the image: its intrinsic size times the current scale.
			float maxW = currentImage.getScale()*currentImage.getImageWidth();
			float maxH = currentImage.getScale()*currentImage.getImageHeight();
			
			//image fits on screen: let the gallery scroll
			if((int)maxW <=  screenWidth && (int)maxH <= screenHeight)
			{			
				super.onScroll(e1, e2, distanceX, distanceY);
			}else {
			//flip left or flip right!
			float left = f[Matrix.MTRANS_X];
			// Image edges in view coordinates, taken from the matrix translation plus the scaled
			// width.
			float right = left + maxW;	
			
			Rect rect = new Rect();
			currentImage.getGlobalVisibleRect(rect);
					
			// A positive distanceX is a leftward drag toward the next item. The gallery scrolls
			// while the view is only partly on screen (visible rect starting right of 0) or once
			// the image's right edge is inside the screen. With screenWidth 720, maxW 1440 and
			// left -500, right is 940, so the image pans instead.
			if(distanceX > 0){
			
				if(rect.left > 0){
					super.onScroll(e1, e2, distanceX, distanceY);
				}else if(right < screenWidth){
					super.onScroll(e1, e2, distanceX, distanceY);
				}else {
					// GestureDetector distances are previous minus current position, so negating
					// them makes the image follow the finger.
					currentImage.translateBy(-distanceX, -distanceY);
				}				
					
			}else if(distanceX < 0){
				if(rect.right < screenWidth){
					super.onScroll(e1, e2, distanceX, distanceY);
				}else if(left > 0) {
					super.onScroll(e1, e2, distanceX, distanceY);
				}else{
	
					currentImage.translateBy(-distanceX, -distanceY);
				}
				
			}
			
			}
		}else{
			 super.onScroll(e1, e2, distanceX, distanceY);			
		}
		
		return false;
	}



	/** 
	* @see android.widget.Gallery#onSingleTapUp(android.view.MotionEvent) 
	*/

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Returning false skips the Gallery's own tap handling, so a tap neither selects nor
		// clicks the item.
		return false;
	}



	/** 
	* @see android.widget.Gallery#onTouchEvent(android.view.MotionEvent) 
	*/

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float top,bottom;
		
		// Only ACTION_UP is examined here; every event, including ACTION_UP, then still reaches
		// the gesture detector and the Gallery.
		switch(event.getAction()) { 
	        case MotionEvent.ACTION_UP:  {
	        	ViewGroup tempLayout = (ViewGroup) getSelectedView();
	        	
	        	if(tempLayout == null)
	        	{
	        		return false;
	        	}
	        	
	    	    View view = tempLayout.findViewById(R.id.adapter_slidegallery_scaleimageview);
	        	if(view instanceof ScaleImageView)
	    	    {
		        	ScaleImageView scaleview = (ScaleImageView)view;	    	    			    	
					float maxW = scaleview.getScale()*scaleview.getImageWidth();
		    		float maxH = scaleview.getScale()*scaleview.getImageHeight();
	    	    	// An image that fits the screen needs no vertical correction.
	    	    	if((int)maxW <=  screenWidth && (int)maxH <= screenHeight)
					{							
					   break;
					}else {

						float[] f = new float[9];
						scaleview.getImageMatrix().getValues(f);
						top  = f[Matrix.MTRANS_Y];
						bottom = top + maxH;
						Logger.logInfo("top",top+"   ");
						Logger.logInfo("height",maxH+"   ");
						
						Logger.logInfo("manga", ("bottom = " + bottom));

						
						
						// A positive top is a gap above the image, so it is flung up by that
						// amount; a bottom above the screen edge is a gap below. With screenHeight
						// 1280, maxH 1600 and top -400, bottom is 1200 and the image is flung down
						// by 80.
						if(top > 0){							
							
					    	scaleview.fling(-top, 200.0F);

						}				
						Logger.logInfo("manga", ("bottom:" + (bottom)));

						if(bottom < screenHeight){
							scaleview.fling(screenHeight -bottom, 200.0F);
						}
					}					
	        	}
	        	
	            break;  
	        } 
		}
		
		// The detector sees every event alongside the Gallery's own handling, so
		// GalleryGestureListener gets the whole gesture stream.
		gestureDetector.onTouchEvent(event);
		
		return super.onTouchEvent(event);
	}


}
