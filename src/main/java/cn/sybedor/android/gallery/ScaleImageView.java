package cn.sybedor.android.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * ImageView using the MATRIX scale type. The drawn transform is baseMatrix followed by
 * supportMatrix, and zoom, pan and fling only change supportMatrix.
 */
public class ScaleImageView extends ImageView{
    protected Matrix baseMatrix = new Matrix();
    protected Matrix supportMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	protected Bitmap bitmap = null;
	
	public int viewWidth;
	public int viewHeight;
	private int imageWidth = 0;
	private int imageHeight = 0;
	
	// 用于记录拖拉图片移动的坐标位置
	int previousX = -1;
	int previousY = -1;
	
	float minScale;
	float maxScale = 4;
	private float scaleRate;
	
	public ScaleImageView(Context context) {
		super(context);
		initScaleType();
	}
	
	public ScaleImageView(Context context, AttributeSet attrs, int width, int height) {
		super(context, attrs);
		this.imageHeight = height;
		this.imageWidth = width;
		initScaleType();
	}

	/**
	 * Constructor called when inflating from XML.
	 */
	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScaleType();
	}
	
	/**
	 * Factor that fits the whole image in the view. For example, a 2000x1000 image in a 1000x800
	 * view gives min(0.5, 0.8) = 0.5. A zero image size makes the float division give Infinity or
	 * NaN.
	 */
	private void updateScaleRate() {
		float eScale = Math.min((float)viewWidth/imageWidth, (float)viewHeight/imageHeight);
        scaleRate = eScale;
    }

	private void initScaleType() {
		super.setScaleType(ScaleType.MATRIX);
	} 
	
	/**
	 * Gets the Scale of a particular Matrix
	 * 
	 * @param matrix The Matrix to get the Scale for
	 * @return The Scale as float
	 */
	protected float getMatrixScale(Matrix matrix){
		return getMatrixValue(matrix, Matrix.MSCALE_X);
	}
	
	/**
	 * Reads a value of a Matrix and updates the minimum scale for the current image and view sizes.
	 * 
	 * @param matrix The Matrix to read
	 * @param index The index of the value in the matrix values. 0 = ScaleX
	 * @return The float value at this index position. 
	 */
	protected float getMatrixValue(Matrix matrix, int index){
		matrix.getValues(matrixValues);
		
    	// Side effect: recomputes minScale. The tighter axis decides. An image smaller than the
    	// view on that axis gets 1; a larger one gets just under the fit, e.g. height 2000 in a
    	// 1000 view gives 1000/1.01/2000 ≈ 0.495.
    	if ((float)imageHeight / (float)imageWidth >= (float)viewHeight/(float)viewWidth) {
			if (imageHeight < viewHeight) {
				minScale = 1;
			} else {
				minScale = viewHeight / 1.01f / imageHeight;
			}
		} else {
			if (imageWidth < viewWidth) {
				minScale = 1;
			} else {
				minScale = viewWidth / 1.01f / imageWidth;
			}
		}
		return matrixValues[index];
	}
	
	/**
	 * Centers the image in the view. The supportMatrix is used to do this
	 * centering.
	 */
	public void centerImage() {
		// Adds half of the free space on each axis to the translation. An axis the scaled image
		// already fills is not moved. The shift is relative, so each call moves the image further.
		float scale = imageWidth * getScale();
		float height = imageHeight * getScale();
		

		float diffWidth = viewWidth - scale;
		float diffHeight = viewHeight - height;
		float transX = diffWidth > 0 ? diffWidth / 2 : 0;
		float transY = diffHeight > 0 ? diffHeight / 2 : 0;
		translateBy(transX, transY);
		setImageMatrix(getImageViewMatrix());
	}
	
	/**
	 * Zooms to the given Scale around the center of the view.
	 * 
	 * @param Scale The Scale for the Image and the Support Matrix (supportingScaleMatrix).
	 */
	protected void zoomToCenter(float Scale){
		zoomTo(Scale, getWidth()/2f, getHeight()/2f);
	}
	
	/**
	 * Move the Image in the Support Matrix (supportingScaleMatrix).
	 * 
	 * @param transX The X difference for the movement.
	 * @param transY The Y difference for the movement. 
	 */
	public void translateBy(float transX, float transY){
		supportMatrix.postTranslate(transX, transY);
		setImageMatrix(getImageViewMatrix());
	}
	
	/**
	 * Zooms the Image and the Support Matrix (supportingScaleMatrix).
	 * 
	 * @param Scale The Scale for the Image and the Support Matrix (supportingScaleMatrix).
	 * @param centerX Center of the image for X
	 * @param centerY Center of the image for Y
	 */
	protected void zoomTo(float Scale, float centerX, float centerY){	
		// The target is clamped to [minScale, maxScale], then applied as a ratio to the current
		// scale about the given point. Going from 2 to 3 posts a factor of 1.5.
		if(Scale > maxScale) {
			Scale = maxScale;
		} else if (Scale < minScale) {
			Scale = minScale;
		}
		float oldScale = getScale();
		float deltaScale = Scale / oldScale;
		
		supportMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		fixBounds(true, true);
	}
	
	/**
	 * Animates the zoom to the given scale.
	 * 
	 * @param deltaScale The target scale
	 * @param centerX Center of the zoom for X.
	 * @param centerY Center of the zoom for Y.
	 * @param currentZoom Duration of the animation in milliseconds.
	 */
	protected void animateZoom(float deltaScale, final float centerX,
			final float centerY, final float currentZoom) {
		// 缩小往小的动，放大往大的动，所以deltaScale符号不需要变化
		final float scaleStep = (deltaScale - getScale()) / currentZoom;
		final float startScale = getScale();
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();// 当前运行到的时间
				float currentMs = Math.min(currentZoom, now - startTime);
				float newScale = startScale + scaleStep * currentMs;
				zoomTo(newScale, centerX, centerY);
				if (currentMs < currentZoom) {
					handler.post(this);
				}

			}
		});
	}
	
	/**
	 * Moves the image so that it is centered in or fills the view.
	 * 
	 * @param fitHorizontal true to adjust the horizontal position
	 * @param fitVertical true to adjust the vertical position
	 */
	protected void fixBounds(boolean fitHorizontal, boolean fitVertical) {
		// For each enabled axis: an image smaller than the view is centred, and a larger one has
		// any gap at its leading or trailing edge closed. The bitmap field is used when set,
		// otherwise the drawable's intrinsic size.
		Drawable d;
		float deltaX = 0;
		float deltaY = 0;
		if (bitmap == null) {
			d = getDrawable();
			if (null != d) {
				Matrix m = getImageViewMatrix();

				RectF rect = new RectF(0, 0, d.getIntrinsicWidth(),
						d.getIntrinsicHeight());
				m.mapRect(rect);
				float rectHeight = rect.height();
				float rectWidth = rect.width();

				if (fitVertical) {
					int height = getHeight();
					if (rectHeight < height) {
						deltaY = (height - rectHeight) / 2 - rect.top;
					} else if (rect.top > 0) {
						deltaY = -rect.top;
					} else if (rect.bottom < height) {
						deltaY = getHeight() - rect.bottom;
					}
				}

				if (fitHorizontal) {
					int width = getWidth();
					if (rectWidth < width) {
						deltaX = (width - rectWidth) / 2 - rect.left;
					} else if (rect.left > 0) {
						deltaX = -rect.left;
					} else if (rect.right < width) {
						deltaX = width - rect.right;
					}
				}

				translateBy(deltaX, deltaY);

				// Apply the matrix
				setImageMatrix(getImageViewMatrix());
			}
		} else {
			Matrix m = getImageViewMatrix();
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			m.mapRect(rect);
			float rectHeight = rect.height();
			float rectWidth = rect.width();

			if (fitVertical) {
				int height = getHeight();
				if (rectHeight < height) {
					deltaY = (height - rectHeight) / 2 - rect.top;
				} else if (rect.top > 0) {
					deltaY = -rect.top;
				} else if (rect.bottom < height) {
					deltaY = getHeight() - rect.bottom;
				}
			}

			if (fitHorizontal) {
				int width = getWidth();
				if (rectWidth < width) {
					deltaX = (width - rectWidth) / 2 - rect.left;
				} else if (rect.left > 0) {
					deltaX = -rect.left;
				} else if (rect.right < width) {
					deltaX = width - rect.right;
				}
			}

			translateBy(deltaX, deltaY);

			// Apply the matrix
			setImageMatrix(getImageViewMatrix());
		}
	}
	
	
	public Handler handler = new BitmapHandler(this);
	// 用于快速滑动的变量
	float flingVelocity = 0;
	
	/**
	 * Flings the image.
	 * 
	 * @param distance Distance of the fling in pixels.
	 * @param duration Duration of the fling in milliseconds.
	 */
	protected void fling(final float distance, final float duration){
		// Horizontal only. Each frame moves by the distance covered since the previous frame, so
		// the total equals distance once elapsed reaches duration. flingVelocity keeps the last
		// frame's step.
		flingVelocity = 0;
		final long startTime = System.currentTimeMillis();
		final float velocity = distance / duration;

		handler.post(new Runnable() {
			float previousVel = 0;
			
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(duration, now - startTime);
				float value = velocity * currentMs;
				float x_distance = value - previousVel;

				translateBy(x_distance, 0);
				flingVelocity = value - previousVel;
				previousVel = value;
				if (currentMs < duration) {
					handler.post(this);
				}
			}
		});
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	
	protected Matrix getImageViewMatrix(){
		drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(supportMatrix);
    	return drawMatrix;
	}

	public int getImageWidth() {
		return imageWidth;
	}
	
	/**
	 * Gets the Scale of the supporting Matrix (supportingScaleMatrix).
	 * 
	 * @return The Scale as float.
	 */
	protected float getScale(){
		return getMatrixScale(supportMatrix);
	}
	public float getScaleRate(){ 
	    return scaleRate; 
	}
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// An image wider than the view keeps its horizontal pan and only gets vertical
			// placement fixed. Otherwise both axes are fixed on every draw. Errors thrown while
			// drawing are printed, not propagated.
			if (imageWidth * getScale() > viewWidth) {
				fixBounds(false, true);
			} else {
				fixBounds(true, true);
			}
			super.onDraw(canvas);
		} catch (Error error) {
			error.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// Back is tracked and consumed on key down so that onKeyUp can zoom out to 1 instead of
		// leaving when the image is zoomed in.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && getScale() > 1) {
			zoomToCenter(1f);
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	/**
	 * Updates this ImageView when the Bounds change. This method is typically called from
	 * a View class.
	 */
	@Override
	protected void onLayout(boolean layoutChanged, int left, int top, int right, int bottom) {
		super.onLayout(layoutChanged, left, top, right, bottom);
		if (!layoutChanged) {
			return;
		}
			
		// On every changed layout the fit factor is recomputed, the image is centred, then it is
		// zoomed to fit about the view centre.
		viewHeight = bottom - top;
		viewWidth = right - left;
		
		updateScaleRate();
		
		centerImage();
		
		zoomTo(scaleRate, viewWidth / 2f, viewHeight / 2f);
	}
	
	/**
	 * A null bitmap is ignored. The bitmap replaced is not recycled: it belongs to the image
	 * cache or LocalImage that decoded it, which may hand it out again.
	 */
	public void setBitmap(Bitmap bitmap2) {
		if (bitmap2 != null) {
			initScaleType();
			super.setImageBitmap(bitmap2);
			bitmap = bitmap2;
			imageHeight = bitmap.getHeight();
			imageWidth = bitmap.getWidth();
		}
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
}
