/*
 * Implements pinch-to-zoom for a TextView. scaleOnTouch takes each touch event, tracks one- and
 * two-finger state in static fields, and resizes the text by the ratio of the current finger
 * spread to the spread at the first move of the pinch. Every field is static, so all instances
 * share the bound view, the base size and the limits. bindTextView, which the constructor runs,
 * sets these. The new size is clamped to limits worked out in pixels from 6 and 80 dp.
 */
package com.lansavan.wisdomoftheday;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TextScaler
{
	/**
	 * Shared by all instances; its display density converts the clamped pixel size back to dp in
	 * scaleOnTouch.
	 */
	static TextView textView;
	static float scale = 1.0f;
	static float baseTextSize;
	/**
	 * bindTextView replaces these with the pixel equivalents of 6 and 80 dp on the bound view's
	 * display.
	 */
	static float []scaleLimits = {6.0f, 80.0f};

	static int touchMode=0;//0 - not touched, 1 - direct touch, 2 - multi touch
	static boolean touching = false;
	static boolean multiTouch = false;
	/**
	 * Spread in pixels at the start of the pinch and at the latest move; a start below 0.1 tells
	 * the next move to capture it.
	 */
	static float startDistance = 1.0f;
	static float currentDistance = 1.0f;

	TextScaler(TextView tView,float scaledTextSize)
	{
		bindTextView(tView);
		startDistance = 0.0f;
		currentDistance = 0.0f;
		// A size below 0.1 counts as unset: 30 dp is converted to pixels for this display and
		// applied, e.g. density 2 gives 60 px.
		if(scaledTextSize<0.1)
		{
			scaledTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f,  tView.getResources().getDisplayMetrics());
			tView.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaledTextSize);
		}
		baseTextSize = scaledTextSize;
	}

    /** determine the space between the first two fingers */
    private float pointerDistance(MotionEvent ev)
    {
        if(ev.getPointerCount()<2)
			return 0.0f;

		float x[] = { ev.getX(0), ev.getX(1) }; // x0, x1
		float y[] = { ev.getY(0), ev.getY(1) }; // y0, y1
		// A coordinate under 0.01 on either axis counts as no spread, so scaleOnTouch skips
		// resizing for that event.
		if (x[0] < 0.01 || x[1] < 0.01 || y[0] < 0.01 || y[1] < 0.01)
			return 0.0f;
		float xd = x[0] - x[1];
		float yd = y[0] - y[1];
		return (float)Math.sqrt(xd * xd + yd * yd);
    }

    /** returns the new text size in dp, or 0 if the size was not changed */
    float scaleOnTouch(View view, MotionEvent motionEvent)
	{
		TextView tView = (TextView)view;
		// Reset on every event, so the result stays 0 unless an ACTION_MOVE below resizes the
		// text.
		scale = 0.0f;

		switch(motionEvent.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				startDistance = 0.0f;
				if(multiTouch)
					currentDistance = startDistance;
				// Pixel size at touch start; the pinch ratio multiplies this rather than the last
				// move's size, so scaling does not compound.
				baseTextSize = tView.getTextSize();
				touchMode = 1;
				touching = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!touching)
					break;
				if(!multiTouch)
					break;
				currentDistance = pointerDistance(motionEvent);
				// The first move after a reset records the spread, so the ratio starts at 1 and
				// the text does not jump.
				if(startDistance<0.1f)
					startDistance = currentDistance;
				if(currentDistance>0.01f && startDistance>0.01f)
				{
					// Pixel size times the spread ratio, clamped to the limits in pixels, then divided
					// by density to give dp: base 60px, spread 100 to 150, density 2 gives 45.
					scale = baseTextSize * (currentDistance / startDistance);
					if (scale < scaleLimits[0])
						scale = scaleLimits[0];
					else if (scale > scaleLimits[1])
						scale = scaleLimits[1];
					scale /= textView.getResources().getDisplayMetrics().density;
					tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scale);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = 0.0f;
				if(touching)
					currentDistance = startDistance;
				// Re-reads the pixel size when a second finger lands, so the pinch scales from the
				// size shown now.
				baseTextSize = tView.getTextSize();
				if(startDistance>0.01f)
				{
					touchMode = 2;
				}
				multiTouch = true;
				break;

			case MotionEvent.ACTION_UP:
				touchMode = 0;
				touching = false;
				// Keeps the last spread as the start; ACTION_DOWN and ACTION_POINTER_DOWN reset it
				// to 0 before the next pinch.
				startDistance = currentDistance;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				multiTouch = false;
				startDistance = currentDistance;
				break;
		}
		return scale;
	}

	void bindTextView(TextView tView)
	{
		textView = tView;
		baseTextSize = textView.getTextSize();
		Resources r = textView.getResources();
		scaleLimits[0] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, r.getDisplayMetrics());
		scaleLimits[1] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0f, r.getDisplayMetrics());
	}
}
