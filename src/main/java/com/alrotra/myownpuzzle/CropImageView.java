/*
 * A square crop selector drawn over the image an ImageView shows. On each layout it reads the
 * image's on-screen bounds from the image matrix into imageRect and fits the largest centred
 * square into them. That drops any earlier drag. Touches near a corner resize the square evenly
 * about its centre, and touches inside drag it; clamps keep it square and inside imageRect. onDraw
 * shades everything outside the square and draws a dashed border with corner marks. cropBitmap
 * maps the square back to source bitmap pixels through the same matrix. left, top, right and
 * bottom are the shared selection that the touch, draw and crop code all read.
 */
package com.alrotra.myownpuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	/**
	 * Bounds of the drawn image in view coordinates, refreshed in onLayout and used as the limit
	 * for every move and resize.
	 */
	private RectF imageRect = new RectF();
	/**
	 * Gap between the grabbed handle point and the finger at touch-down, added to each later
	 * position so the handle does not jump to the finger.
	 */
	private PointF touchOffset = new PointF();
	
	/**
	 * Largest distance in pixels from a corner at which a touch still grabs that corner.
	 */
	private float targetRadius;
	private float borderThickness;
	private float cornerThickness;
	private float cornerLength;
	
	/**
	 * The crop square in view coordinates; the reset and resize code keep its width equal to its
	 * height.
	 */
	private float left;
	private float top;
	private float right;
	private float bottom;
	
	private Paint borderPaint;
	private Paint cornerPaint;
	private Paint areaPaint;
	
	private Context context;
	
	/**
	 * Handle grabbed by the current gesture, set in beginTouch and put back to NONE in endTouch.
	 */
	private CropHandle touchedHandle;
	
	enum CropHandle {
		NONE,
		LEFT_TOP_CORNER,
		RIGHT_TOP_CORNER,
		RIGHT_BOTTOM_CORNER,
		LEFT_BOTTOM_CORNER,
		CENTER
	}
	
	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}
	
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}
	
	public CropImageView(Context context) {
		super(context);
		initialize(context, null);
	}
	
	private float distance(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	private boolean containsPoint(float x, float y, float left, float top, float right, float bottom) {
		return ((x >= left) && (x <= right) && (y >= top) && (y <= bottom));
	}
	
	/**
	 * Picks the nearest corner, with strict comparisons so a tie keeps the earlier one in the
	 * order left-top, right-top, left-bottom, right-bottom. A corner wins only within
	 * targetRadius; otherwise a point inside the square gives CENTER. Example: square 100..500,
	 * radius 40, touch (110,120) is 22.4 from left-top, giving LEFT_TOP_CORNER. Touch (300,300) is
	 * 282.8 from every corner but inside, giving CENTER.
	 */
	private CropHandle hitTestHandle(float x, float y, float left, float top, float right, float bottom) {
		float distanceToLeftTopCorner;
		float distanceToRightTopCorner;
		float distanceToRightBottomCorner;
		float distanceToLeftBottomCorner;
		
		CropHandle touchedHandle = CropHandle.NONE;
		float shortestDistance = Float.POSITIVE_INFINITY;
		
		distanceToLeftTopCorner = distance(x, y, left, top);
		
		if (distanceToLeftTopCorner < shortestDistance) {
			touchedHandle = CropHandle.LEFT_TOP_CORNER;
			shortestDistance = distanceToLeftTopCorner;
		}	
		
		distanceToRightTopCorner = distance(x, y, right, top);
		
		if (distanceToRightTopCorner < shortestDistance) {
			touchedHandle = CropHandle.RIGHT_TOP_CORNER;
			shortestDistance = distanceToRightTopCorner;
		}	
		
		distanceToLeftBottomCorner = distance(x, y, left, bottom);
		
		if (distanceToLeftBottomCorner < shortestDistance) {
			touchedHandle = CropHandle.LEFT_BOTTOM_CORNER;
			shortestDistance = distanceToLeftBottomCorner;
		}	
		
		distanceToRightBottomCorner = distance(x, y, right, bottom);
		
		if (distanceToRightBottomCorner < shortestDistance) {
			touchedHandle = CropHandle.RIGHT_BOTTOM_CORNER;
			shortestDistance = distanceToRightBottomCorner;
		}	
		
		if (shortestDistance <= targetRadius) {
			return touchedHandle;
		}
		
		if (containsPoint(x, y, left, top, right, bottom)) {
			return CropHandle.CENTER;
		}
		
		return CropHandle.NONE;
	}
	
	private void beginTouch(float x, float y) {
		touchedHandle = hitTestHandle(x, y, left, top, right, bottom);
		
		if (touchedHandle != CropHandle.NONE) {
			// The offset is computed only when something was grabbed, so a miss leaves the last
			// offset unused.
			computeOffset(touchedHandle, x, y, left, top, right, bottom);
			invalidate();	
		}
	}
	
	private void endTouch() {
		if (touchedHandle != CropHandle.NONE) {
			touchedHandle = CropHandle.NONE;
			invalidate();
		}	
	}
	
	/**
	 * Uses only the matrix's scale and translation. Left and top are clamped at 0, and right and
	 * bottom are cut at the view size. Example: a 2000x1000 bitmap at scale 0.54 with offsetY 270
	 * gives 0,270,1080,810. With no drawable it returns an empty rect.
	 */
	private RectF computeImageRect() {
		Drawable drawable = getDrawable();
		
		if (drawable != null) {
            float[] values = new float[9];

            getImageMatrix().getValues(values);

            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            float offsetX = values[Matrix.MTRANS_X];
            float offsetY = values[Matrix.MTRANS_Y];

            float left = Math.max(offsetX, 0);
            float top = Math.max(offsetY, 0);
            float right = Math.min(Math.round(drawable.getIntrinsicWidth() * scaleX) + left, this.getWidth());
            float bottom = Math.min(Math.round(drawable.getIntrinsicHeight() * scaleY) + top, this.getHeight());

            return new RectF(left, top, right, bottom);			
		}
		
		return new RectF();
	}
	
	/**
	 * Example: left-top corner at x 100 touched at x 110 gives offsetX -10, so a finger later at
	 * 150 moves the corner to 140.
	 */
	private void computeOffset(CropHandle touchedHandle, float x, float y, float left, float top, float right, float bottom) {
		float offsetX = 0;
		float offsetY = 0;
		float centerX = (left + right) / 2;
		float centerY = (top + bottom) / 2;
		
		switch (touchedHandle) {
		case LEFT_TOP_CORNER:
			offsetX = left - x;
			offsetY = top - y;
			break;
		case RIGHT_TOP_CORNER:
			offsetX = right - x;
			offsetY = top - y;
			break;
		case RIGHT_BOTTOM_CORNER:
			offsetX = right - x;
			offsetY = bottom - y;
			break;
		case LEFT_BOTTOM_CORNER:
			offsetX = left - x;
			offsetY = bottom - y;
			break;
		case CENTER:
			offsetX = centerX - x;
			offsetY = centerY - y;
			break;
		}
		
		touchOffset.x = offsetX;
		touchOffset.y = offsetY;
	}
	
	private float getCropSize() {
		// Width alone is used as the side because the square's height always equals it.
		return right - left;
	}
	
	private void initialize(Context context, AttributeSet attrs) {
		// Set before initPaints, which reads colours and sizes through this context.
		this.context = context;
		
		initPaints();
		
		targetRadius = context.getResources().getDimension(R.dimen.target_radius);
        borderThickness = context.getResources().getDimension(R.dimen.border_thickness);
        cornerThickness = context.getResources().getDimension(R.dimen.corner_thickness);
        cornerLength = context.getResources().getDimension(R.dimen.corner_length);				
	}
	
	/**
	 * Keeps the half-width at least a quarter of the image's shorter side, at most half of it, and
	 * the edge inside the image. E.g. centerX 500 and image 800x600 give limit 350, so
	 * x stays in 350 down to 200.
	 */
	private float clampLeftEdge(float centerX, float x, RectF imageRect) {
		float imageSize = imageRect.width() < imageRect.height() ? imageRect.width() : imageRect.height();
		// 선택 영역이 그림판의 절반보다 작아지지 않도록 한다.
		float limit = centerX - imageSize / 2 / 2;
		
		if(x >= limit) x = limit;
		
		if(imageSize < (centerX -x )*2)
		{
			x = centerX - imageSize/2;
		}
		
		// 그림판 밖으로 나가지 않도록 한다.
		if(x < imageRect.left) x = imageRect.left;
		
		return x;
	}
	
	/**
	 * Mirror of clampLeftEdge for the right edge: minimum half-width a quarter of the shorter
	 * side, maximum half of it, never past imageRect.right.
	 */
	private float clampRightEdge(float centerX, float x, RectF imageRect) {
		float imageSize = imageRect.width() < imageRect.height() ? imageRect.width() : imageRect.height();
		// 선택 영역이 그림판의 절반보다 작아지지 않도록 한다.
		float limit = centerX + imageSize / 2 / 2;
		
		if(x <= limit) x = limit;
		
		if(imageSize < (x - centerX )*2)
		{
			x = centerX + imageSize/2;
		}
		
		// 그림판 밖으로 나가지 않도록 한다.
		if(x > imageRect.right) x = imageRect.right;
		
		return x;
	}
	
	/**
	 * Shifts the square back without changing its size. Left is checked before right, so if the
	 * square is wider than the image, the left edge wins. Example: image 0..1080, left -30, size
	 * 500 gives left 0, right 500.
	 */
	private void keepInsideBounds(float cropSize, RectF imageRect) {
		if (left < imageRect.left) {
			left = imageRect.left;
			right = left + cropSize;			
		} else if (right > imageRect.right) {
			right = imageRect.right;
			left = right - cropSize;	
		}
		
		if (top < imageRect.top) {
			top = imageRect.top;
			bottom = top + cropSize;
		} else if (bottom > imageRect.bottom) {
			bottom = imageRect.bottom;
			top = bottom - cropSize;
		}	
	}
	
	/**
	 * x and y are the wanted centre (finger plus offset); the square moves by how far that is from
	 * the current centre, and its size is kept for the bounds check.
	 */
	private void moveCropBox(float x, float y, RectF imageRect) {
		float cropSize = getCropSize();
		float centerX = (left + right) / 2;
		float centerY = (top + bottom) / 2;
		float deltaX = x - centerX;
		float deltaY = y - centerY;
		
		left += deltaX;
		top += deltaY;
		right += deltaX;
		bottom += deltaY;
		
		keepInsideBounds(cropSize, imageRect);	
	}
	
	/**
	 * Only the horizontal position is used. Both left corners move the left edge and both right
	 * corners the right edge, mirrored about the centre so the centre stays put. Height is then
	 * set to match the new width about the old vertical centre, and the square is shifted back
	 * inside. Example: centre 540, clamped left 300 gives right 780, side 480, top at centreY -
	 * 240.
	 */
	private void resizeCropBox(float x, RectF imageRect) {
		float centerX = (left + right) / 2;
		float centerY = (top + bottom) / 2;
		
		switch (touchedHandle) {
			case LEFT_TOP_CORNER:
			{
				float newLeft = clampLeftEdge(centerX, x, imageRect);
				left = newLeft;
				right = centerX + (centerX - newLeft);
				break;
			}
			case LEFT_BOTTOM_CORNER:
			{		
				float newLeft = clampLeftEdge(centerX, x, imageRect);
				left = newLeft;
				right = centerX + (centerX - newLeft);
				break;		
			}
			case RIGHT_TOP_CORNER:
			{
				float newRight = clampRightEdge(centerX, x, imageRect);
				right = newRight;
				left = centerX - (newRight - centerX);
				break;	
			}
			case RIGHT_BOTTOM_CORNER:
			{
				float newRight = clampRightEdge(centerX, x, imageRect);
				right = newRight;
				left = centerX - (newRight - centerX);
				break;
			}
		}
		
		// 최종적으로 선택된 그림이 정사각형이 되면서 그림판 안에서만 움직이도록 한다.
		float newHalfHeight = getCropSize() / 2;
		
		top = centerY - newHalfHeight;
		bottom = centerY + newHalfHeight;
		
		keepInsideBounds(getCropSize(), imageRect);
	}
	
	private void moveTouch(float x, float y) {
		if (touchedHandle != CropHandle.NONE) {
			// Applies the touch-down offset so the grabbed point, not the finger, follows the
			// motion.
			float offsetX = x + touchOffset.x;
			float offsetY = y + touchOffset.y;
			
			switch (touchedHandle) {
			case CENTER:
				moveCropBox(offsetX, offsetY, imageRect);
				break;
				
			case LEFT_TOP_CORNER:
			case RIGHT_TOP_CORNER:
			case RIGHT_BOTTOM_CORNER:
			case LEFT_BOTTOM_CORNER:
				resizeCropBox(offsetX, imageRect);
				break;
			default:
				break;				
			}
			
			invalidate();
		}
	}
	
	/**
	 * The top and bottom bands span the full image width, while the side bands only cover the
	 * square's height, so no area is shaded twice.
	 */
	private void drawSurroundingArea(Canvas canvas) {
		// 위쪽의 둘러싸인 상자
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, top, areaPaint);
		
		// 아래쪽의 둘러싸인 상자
        canvas.drawRect(imageRect.left, bottom, imageRect.right, imageRect.bottom, areaPaint);
		
        // 왼쪽의 둘러싸인 상자
        canvas.drawRect(imageRect.left, top, left, bottom, areaPaint);
		
        // 오른쪽의 둘러싸인 상자
        canvas.drawRect(right, top, imageRect.right, bottom, areaPaint);
	}
	
	private void initPaints() {
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		// Dash pattern of 10 px drawn and 5 px skipped, starting at phase 0.
		borderPaint.setPathEffect(new DashPathEffect(new float[] {10, 5}, 0));
		borderPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.border_thickness));
		borderPaint.setColor(context.getResources().getColor(R.color.border));
		
		cornerPaint = new Paint();
		cornerPaint.setStyle(Paint.Style.STROKE);
		cornerPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.corner_thickness));
		cornerPaint.setColor(context.getResources().getColor(R.color.corner));
		
		areaPaint = new Paint();
		areaPaint.setStyle(Paint.Style.FILL);
		areaPaint.setColor(context.getResources().getColor(R.color.surrounding_area));		
	}
	
	private void drawBorder(Canvas canvas) {
		canvas.drawRect(left, top, right, bottom, borderPaint);
	}
	
	/**
	 * Fits the largest square centred on the longer axis. Example: image rect 0,270,1080,810 is
	 * wider than tall, so left is 540 - 270 = 270, right 810, top 270, bottom 810.
	 */
	private void resetCropRect(RectF imageRect) {
		if (imageRect.width() > imageRect.height()) {
			left = imageRect.centerX() - imageRect.height() / 2;
			top = imageRect.top;
			right = imageRect.centerX() + imageRect.height() / 2;
			bottom = imageRect.bottom;
		} else {
			left = imageRect.left;
			top = imageRect.centerY() - imageRect.width() / 2;
			right = imageRect.right;
			bottom = imageRect.centerY() + imageRect.width() / 2;	
		}
	}
	
	private void drawCorners(Canvas canvas) {
		// centerAdjust lines up the inner edge of each thick corner stroke with the border's inner
		// edge. outerAdjust extends each line to the outer edge of its partner so the two meet
		// flush. Example: corner 6, border 2 give 2 and 5.
		float centerAdjust = (cornerThickness - borderThickness) / 2;
		float outerAdjust = cornerThickness - borderThickness / 2;
		
		// 왼쪽 위 수직선
		canvas.drawLine(left - centerAdjust, top - outerAdjust, left - centerAdjust, top + cornerLength, cornerPaint);
		
		// 왼쪽 위 수평선
		canvas.drawLine(left - outerAdjust, top - centerAdjust, left + cornerLength, top - centerAdjust, cornerPaint);
		
		// 오른쪽 위 수직선
		canvas.drawLine(right + centerAdjust, top - outerAdjust, right + centerAdjust, top + cornerLength, cornerPaint);
		
		// 오른쪽 위 수평선
		canvas.drawLine(right + outerAdjust, top - centerAdjust, right - cornerLength, top - centerAdjust, cornerPaint);
		
		// 왼쪽 아래 수직선
		canvas.drawLine(left - centerAdjust, bottom + outerAdjust, left - centerAdjust, bottom - cornerLength, cornerPaint);
		
		// 왼쪽 아래 수평선
		canvas.drawLine(left - outerAdjust, bottom + centerAdjust, left + cornerLength, bottom + centerAdjust, cornerPaint);
		
		// 오른쪽 아래 수직선
		canvas.drawLine(right + centerAdjust, bottom + outerAdjust, right + centerAdjust, bottom - cornerLength, cornerPaint);
		
		// 오른쪽 아래 수평선
		canvas.drawLine(right + outerAdjust, bottom + centerAdjust, right - cornerLength, bottom + centerAdjust, cornerPaint);		
	}

	/**
	 * Converts view coordinates to bitmap pixels by undoing the matrix. Example: scale 0.5,
	 * offsetX 40, left 140 gives cropX 200, and a 400 px square gives 800 bitmap px. The side is
	 * capped at the source's shorter side, casts truncate, and the result is then scaled to
	 * dstSize. It returns null without a BitmapDrawable.
	 */
	Bitmap cropBitmap(int dstSize) {
		Bitmap bitmap = null;
		
		Drawable drawable = getDrawable();
		
		if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
            float[] values = new float[9];

            getImageMatrix().getValues(values);

            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            float offsetX = values[Matrix.MTRANS_X];
            float offsetY = values[Matrix.MTRANS_Y];
            float cropX = (left - offsetX) / scaleX;
            float cropY = (top - offsetY) / scaleY;
            float cropSize = getCropSize() / scaleX;
            Bitmap sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
            
            cropSize = Math.min(cropSize, Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
            
            Bitmap croppedBitmap = Bitmap.createBitmap(sourceBitmap, (int) cropX, (int) cropY, (int) cropSize, (int) cropSize);
            
            if (croppedBitmap != null)
            {
            	bitmap = Bitmap.createScaledBitmap(croppedBitmap, dstSize, dstSize, true);
            	
            	// createBitmap and createScaledBitmap can hand back an existing bitmap, so the
            	// intermediate is recycled only when it is neither the source nor the result.
            	if(! croppedBitmap.isRecycled() && croppedBitmap != sourceBitmap && croppedBitmap != bitmap)
				{
            		croppedBitmap.recycle();
				}
            	System.gc();
            }
            
		}
		
		return bitmap;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The image's placement is read after the superclass has laid the view out, and the
		// selection is re-centred every time.
		super.onLayout(changed, left, top, right, bottom);
		imageRect = computeImageRect();
		resetCropRect(imageRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSurroundingArea(canvas);
		drawBorder(canvas);
		drawCorners(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;	
		}
		
		// DOWN returns true so the later moves reach this view. During moves, the parent is asked
		// not to intercept, so a scrolling container cannot take the drag. That request is
		// released on UP or CANCEL, and other actions return false.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beginTouch(event.getX(), event.getY());
				return true;
			case MotionEvent.ACTION_MOVE:
				moveTouch(event.getX(), event.getY());
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				endTouch();
				return true;			
		}
		
		return false;
	}
}
