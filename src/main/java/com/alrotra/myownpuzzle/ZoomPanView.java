/*
 * A View that pans and zooms its drawing through one Matrix built from translation and scale.
 * One-finger moves pan only while zoomed past 1, pinches go through a ScaleGestureDetector, and a
 * double tap resets the view; applyMatrix puts the result on a canvas.
 */
package com.alrotra.myownpuzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomPanView extends View
{	
	/**
	 * Rebuilt only by updateMatrix, so any change to translation or scale must be followed by that
	 * call.
	 */
	public Matrix matrix;
	public PointF translation;
	public float scale;
	/**
	 * Screen point of the last ACTION_DOWN, used both for drag displacement and for the 10-pixel
	 * start threshold.
	 */
	private PointF touchStart;	
	
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private boolean dragging;
	
    protected static int MODE_NONE = 0;
    protected static int MODE_DRAG = 1;
    protected static int MODE_ZOOM = 2;

    /**
     * MODE_DRAG after the first finger goes down, MODE_ZOOM once a second pointer lands, MODE_NONE
     * after any pointer lifts; only MODE_DRAG pans.
     */
    private int touchMode;

    private static float MIN_SCALE = 1.0f;
    private static float MAX_SCALE = 5.0f;	
		
	public ZoomPanView(Context context) 
	{
		super(context);
		initialize();
	}	
	
	private double distance(double x1, double y1, double x2, double y2) 
	{ 
		return Math.sqrt(((x1 - x2)*(x1 - x2)) + ((y1 - y2)*(y1 - y2)));
	} 
	
	private void startDrag(MotionEvent event)
	{
        touchStart.set(event.getX(), event.getY());
    	// Drag offsets are added to this copy from the gesture start, so each move sets an
    	// absolute position rather than piling up deltas.
    	lastTranslation = getTranslation();  
    	dragging = false;	    	
	} 		
	
	private void initialize()
	{
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		gestureDetector = new GestureDetector(getContext(), new DoubleTapListener());
		translation = new PointF();	
		matrix = new Matrix();
		scale = 1.f;	
		updateMatrix();
		touchStart = new PointF();
	}	
	
	private void updateDrag(MotionEvent event)
	{
        PointF displacement = new PointF();
	    displacement.set(event.getX() - touchStart.x, event.getY() - touchStart.y);    
        // Translation is applied before scaling, so screen pixels are turned into content units:
        // at scale 2 a 100 px finger move shifts translation by 50.
        displacement.x /= scale;
        displacement.y /= scale;
	    translation.set(displacement.x + lastTranslation.x, displacement.y + lastTranslation.y);

		// Keeps at most a 10% gap at each edge: with width 1000 and scale 2, x is held between
		// -550 and 50, which puts content x 0 at screen 100 and content x 1000 at screen 900.
		if (translation.x > ((getWidth() / scale)) * 0.1f)
			translation.x = ((getWidth() / scale)) * 0.1f;
		else if (translation.x < -getWidth() * 1.f + (getWidth() / scale) * 0.9f ) 
			translation.x = -getWidth() * 1.f + (getWidth() / scale) * 0.9f;
		if (translation.y > ((getHeight() / scale)) * 0.1f)
			translation.y = ((getHeight() / scale)) * 0.1f;
		else if (translation.y < -getHeight() * 1.f + (getHeight() / scale) * 0.9f) 
			translation.y = -getHeight() * 1.f + (getHeight() / scale) * 0.9f;

	    updateMatrix();			
	}
	
	public float distanceFromStart(MotionEvent event)
	{
		if (touchStart != null)
			return (float)distance(touchStart.x, touchStart.y, event.getX(), event.getY());
		else
			return 0;
	}	
	
	public PointF getTranslation()
	{
		// Returns a new point so the caller's copy does not follow later changes to translation.
		return new PointF(translation.x, translation.y);
	}
	
    /**
     * Sets scale absolutely but adds the offsets to the current translation.
     */
    public void applyZoom(float scale, float translateX, float translateY)
    {
		this.scale = scale;
   		translation.set(translation.x + translateX, translation.y + translateY);
   		updateMatrix();
    }	
	 	
    // 현재 확대/이동 행렬을 캔버스에 적용
    protected void applyMatrix(Canvas canvas) 
    {	
        canvas.setMatrix(matrix);
    }
    
    /**
     * preTranslate then postScale gives screen = scale * (content + translation).
     */
    public void updateMatrix()
    {
        matrix.reset();
        matrix.preTranslate(translation.x, translation.y);
        matrix.postScale(scale, scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        switch(event.getAction()&MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            	startDrag(event);
                touchMode = MODE_DRAG;
            	break;
            	
            case MotionEvent.ACTION_POINTER_DOWN:
            	touchMode = MODE_ZOOM;
            	break;
            case MotionEvent.ACTION_MOVE: 

        	    // At scale 1 any move snaps translation back to zero, so panning exists only while
        	    // zoomed.
        	    if(scale > 1.) {
        	    	if (touchMode == MODE_DRAG)
        	    	{
        	    		if (distanceFromStart(event) > 10)
        	    			dragging = true;
        	    		
        	    		if (dragging) {
        	    			updateDrag(event);
        	    			invalidate();        	    		
        	    		}	
        	    	}	    	
        	    } else {
                    translation.set(0,0);
                    updateMatrix();
        	    	invalidate();
        	    }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            	touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_UP:
            	touchMode = MODE_NONE;
            	break;
        }

        // Both detectors see every event after the mode handling, and returning true keeps the
        // rest of the gesture coming.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private PointF lastTranslation;
    public float pivotdx;
    public float pivotdy;
    
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
		    float scale = ZoomPanView.this.scale;
			float newScale = scale * detector.getScaleFactor();			
			// Clamped to MIN_SCALE..MAX_SCALE; scale 4.5 with factor 1.2 gives 5.4, held at 5.
			newScale = Math.max(MIN_SCALE, Math.min(newScale, MAX_SCALE));
			// When the clamp leaves scale unchanged, nothing moves.
			if (newScale != scale)
			{		     
				// Keeps the content under the focus point still: going from scale 1 to 2 at focus
				// x 400 gives -200, and content x 400 maps to 2 * (400 - 200) = 400 before and
				// after.
				pivotdx = (1.f - newScale / scale) * detector.getFocusX() / newScale;
			    pivotdy = (1.f - newScale / scale) * detector.getFocusY() / newScale;
			    applyZoom(newScale, pivotdx, pivotdy);
			    invalidate();    	
			}
			return true;
		}
	}
	
	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onDoubleTap(MotionEvent event) 
		{	
			// Resets scale to 1 and translation to zero, only when zoomed in.
			if(scale > 1.f) {
				translation.set(0,0);
                scale = 1.f;
                updateMatrix();
                invalidate();
			}
			return true;
		}
	}
}
