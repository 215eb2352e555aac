/*
 * A TextView that draws its text turned 90 degrees. It swaps width and height when measuring and
 * laying out, and rotates the canvas when drawing.
 */
package dk.tv2.vejret.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class RotatedDayHeaderView extends TextView {

	private float calcOffset(Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
	}
	
	private final float offset;
	
	public RotatedDayHeaderView(Context context, String dayName) {
		super(context);
		offset = calcOffset(context);
		setTextColor(Color.WHITE);
		setText(dayName);
	}

	public RotatedDayHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		offset = calcOffset(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring with the specs swapped and then swapping the results gives a box as tall as
		// the text is wide: text measured 80 wide and 20 tall reports 20 wide and 80 tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Keeps the left and top edges but swaps the frame's width and height.
		return super.setFrame(l, t, l+(b-t), t+(r-l));
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Moving the origin by the view height and the 25dip offset and then rotating 90 degrees
		// lays the text's x axis down the view; REPLACE drops the inherited clip.
		canvas.translate(getHeight(), offset);
		canvas.rotate(90);
		canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
		super.draw(canvas);
	}
}
