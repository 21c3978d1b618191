/*
 * Draws a pannable, zoomable graph whose x and y axes can sit at any angles, either as a Cartesian
 * grid or as a polar grid of circles and spokes. It also draws the touch controls that switch
 * between the two grids, zoom, reset and recenter. onDraw fills the background and toggle, moves
 * the canvas to the origin, then draws the grid, axes, arrowheads, ticks and a readout before
 * drawing the zoom control. onTouchEvent tests the rectangles that onDraw filled, changes shared
 * state (origin, axis radii, zoom texts, axesVisible) and calls invalidate. Helper geometry works
 * with y pointing up and negates y only when it calls the canvas. The xAxis and yAxis references
 * are swapped for a moment so that x-axis helpers can serve the y-axis.
 */
package app.graph;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.norlefen.scientificcalculatorpro.Calculator;
import com.norlefen.scientificcalculatorpro.R;

import java.util.Date;

public abstract class PolarGraphView extends View
{
     /**
      * Eight fixed colors, indexed 0 to 7.
      */
     public static final int[] COLORS = {
    		 Color.BLUE, Color.RED, Color.rgb(34, 139, 34), Color.rgb(255, 165, 0),
    		 Color.MAGENTA, Color.rgb(34, 139, 134), Color.YELLOW, Color.rgb(255, 165, 100)};

     public final float density = Calculator.density;
     /**
      * Truncated to whole pixels; gap copies it, and resetView uses both as the default axis
      * radii.
      */
     public final int       textPadding = (int)getResources().getDimension(R.dimen.textPadding);
     public final int       gap = textPadding;
     /**
      * 18 dp rounded to the nearest pixel, e.g. density 2 gives (int)(36 + 0.5) = 36.
      */
     public final int   inset = (int)(18*density+0.5);
     
     /**
      * These flags are final and true, so the toggle, graph and polar-grid branches in onDraw
      * always run.
      */
     public final boolean   showToggle = true;
     /**
      * True selects the Cartesian grid with x and y axes; false selects the circles and the θ
      * axis. Each tap in checkBounds flips it.
      */
     public boolean   axesVisible = true;
     public Date lastDownTime;
     public final boolean   showGraph = true;
     public final boolean   showPolarGrid = true;
     
     public int       width;
	 public int       height;
	 
	 /**
	  * Cleared after the first onDraw, so later draws keep the origin the user has dragged to.
	  */
	 public boolean    needsCenter = true;
	 public int        initialSpanX = 40;
	 public int        initialSpanY = 40;
	 /**
	  * Pixel position of the graph origin in view coordinates; onDraw translates the canvas by it.
	  */
	 public int        originX;
	 public int        originY;
	 public int        labelStepX = 5;
	 public int        labelStepY = 5;
	 public final double stepFactor = 1;
	 /**
	  * Visible limits relative to the origin with y up, shrunk by inset; setBoundaries recomputes
	  * them and findEdgePoint reads them.
	  */
	 public int        left;
	 public int        right;
	 public int        top;
	 public int   	    bottom;
	 public String     scaleTextX = "1";
	 /**
	  * Scale text used by drawTickLabels; onDraw copies scaleTextX or scaleTextY into it before
	  * each axis is labelled.
	  */
	 public String     tickText = "1";
	 public String     scaleTextY = "1";

	 /**
	  * Touch rectangles in unshifted view pixels, set during onDraw and tested in onTouchEvent, so
	  * a tap does nothing useful before the first draw.
	  */
	 public final Rect     	recenterBounds = new Rect();
	 public final RectF    	toggleBounds  = new RectF();
	 public final Rect     	checkBounds  = new Rect();
	 public final Rect     	checkmarkBox = new Rect();

	 public final RectF   		resetBounds = new RectF();
	 public final Rect   		zoomInBounds = new Rect();
	 public final Rect   		zoomOutBounds = new Rect();
	 public final Rect   		fitBounds = new Rect();

	/**
	 * The final light values let setDarkMode(false) restore the defaults after dark mode.
	 */
	public final int     	lightBackground = Color.WHITE;
    public int     		backgroundColor = lightBackground;
    public final int     	darkInk = Color.BLACK;
    public int     		inkColor = darkInk;
    public final int 		lightGridColor = Color.rgb(208, 208, 208);
    public int  			gridColor = lightGridColor;
    public final int    	axisColor = Color.RED; // Color of the axis labels
    public final int		lightText = Color.LTGRAY;
    public int 			textColor = lightText;

    /**
     * One Paint shared by the background, toggle, readout and zoom control; each step resets the
     * color, style and size it needs because the earlier step left them changed.
     */
    public final Paint 	paint = new Paint();
	
	// Axes of the graph
	public AngleEdgeLocator thetaAxis = new AngleEdgeLocator(this, 0, gap, "θ");
	/**
	 * The two axes start at 0 and π/2 radians; onDraw sets xAxis back to angle 0 on every frame.
	 */
	public AngleEdgeLocator xAxis     = new AngleEdgeLocator(this, 0, gap, "x");
	public AngleEdgeLocator yAxis     = new AngleEdgeLocator(this, Math.PI / 2, gap, "y");
	
	//Radius of a point on an oblique axis given an angle from the radius of the z axis, and the angle from the
	//a radius on either the x or y axis.
	public static int scaledRadius(double zRadius, double omegaAngle, double alphaAngle)
		{
		// Law of cosines with k = sin α / sin ω: sqrt(k² + 1 − 2k·cos(π − (ω + α))) · zRadius. For
		// ω = π/2 and α = π/4, k ≈ 0.707, which gives sqrt(0.5 + 1 − 1) ≈ 0.707, so zRadius 100
		// yields 70. A zero sin ω divides by zero; findEdgePoint avoids that case before calling
		// this.
		return (int) (Math.sqrt(Expression.sine(alphaAngle) / Expression.sine(omegaAngle) * (Expression.sine(alphaAngle) / Expression.sine(omegaAngle)) + 1
				- Expression.cosine(Math.PI - (omegaAngle + alphaAngle)) * (Expression.sine(alphaAngle) * 2) / Expression.sine(omegaAngle)) * zRadius);
		}
		
	public static void drawAxisLine(Canvas canvas, AngleEdgeLocator axis, Paint paint)
		{
		// Runs from the locator's edge point to its shifted point; y is negated because canvas y
		// grows downward.
		Point initialPoint = axis.getEdgePoint();
		Point finalPoint   = axis.getShiftedPoint();

		canvas.drawLine((int)(initialPoint.x), (int)(-initialPoint.y),
		(int)(finalPoint.x), (int)(-finalPoint.y), paint);
		}

	public final void centerOrigin()
		{
		// Integer division, so a width of 1081 puts originX at 540.
		originX = (int) (width / 2);
		originY = (int) (height / 2);
		invalidate(); // Invalidate and redraw the view
		}

	// Make the graph dark or light
	public final void setDarkMode(boolean on)
		{
		// Only the mutable colors change; invalidate is needed so the next onDraw picks them up.
		if (on)
			{
			backgroundColor = Color.BLACK;
			inkColor = Color.GRAY;
			gridColor = Color.DKGRAY;
			textColor = Color.GRAY;
			}
		else 
			{
			backgroundColor = lightBackground;
			inkColor = darkInk;
			gridColor = lightGridColor;
			textColor = lightText;
			}
		invalidate();
		}

	// Draw the axis arrow head
	public final void drawArrowHead(Canvas canvas, AngleEdgeLocator axis)
	{		
	// The offsets are equal and opposite, so the two strokes open symmetrically about the axis
	// direction.
	final double LEFT_OFFSET = 0.6632251157578452;
	final double RIGHT_OFFSET = -0.6632251157578452; 
	final int LENGTH = 9;
	double widthOffset;
	double heightOffset;
	Point lArrowHead;
	Point rArrowHead;
	int x, y;
	
	// Stroke length in pixels, e.g. density 3 gives (int)(27 + 0.5) = 27.
	int scaledLength = (int) (LENGTH * density + 0.5);
	
	//Draw the left stroke of the arrow
	 widthOffset = Expression.cosine(axis.angle + LEFT_OFFSET) * scaledLength;
	 heightOffset = Expression.sine(axis.angle + LEFT_OFFSET) * scaledLength;
	 
	 // Subtracting the offsets moves each stroke end back from the edge point toward the origin,
	 // so the head points outward along the axis.
	 x = (int) Math.round(axis.getEdgePoint().x - widthOffset);
	 y = (int) Math.round(axis.getEdgePoint().y - heightOffset);
	 
	 lArrowHead = new Point(x, y);
	 
	 // A fresh Paint in ink color; drawThickLine widens it to 3 dp only for the duration of each
	 // stroke.
	 Paint paint = new Paint();
	 paint.setColor(inkColor);

	 drawThickLine(canvas, (int)axis.getEdgePoint().x, (int)axis.getEdgePoint().y, x, y, paint);
	 
	 //Draw the right stroke of the arrow
	 widthOffset = Expression.cosine(axis.angle + RIGHT_OFFSET) * scaledLength;
	 heightOffset = Expression.sine(axis.angle + RIGHT_OFFSET) * scaledLength;
	 
	 x = (int) Math.round(axis.getEdgePoint().x - widthOffset);
	 y = (int) Math.round(axis.getEdgePoint().y - heightOffset);
	 
	 rArrowHead = new Point(x, y);			
		
	 drawThickLine(canvas, (int)axis.getEdgePoint().x, (int)axis.getEdgePoint().y, x, y, paint);
	}
	
	public final void drawSegment(Canvas canvas, AngleEdgeLocator axis, Paint paint)
	{
	Point initialPoint = axis.getEdgePoint();
	Point finalPoint   = axis.getShiftedPoint();
	
	// Same endpoints as drawAxisLine, but drawn with the thick stroke.
	drawThickLine(canvas, initialPoint.x, initialPoint.y, finalPoint.x, finalPoint.y, paint);
	}
	
	public final void drawAxisLabel(Canvas canvas, AngleEdgeLocator axis)
		{
	    int lengthX;
	    int lengthY;
	    Paint paint = new Paint();

	    // Draw the axis label
	    paint.setColor(axisColor);
	    paint.setTextSize(getResources().getDimension(R.dimen.text));

	    double angleX = Expression.cosine(axis.angle);  
	  			  
	  // Axes pointing right get only a 1 dp shift, and others get 15 dp. Below, an upward-pointing
	  // axis gets 5 dp and others get 15 dp, which keeps the label off the edge.
	  if (angleX > 0)
			lengthX = (int) (1 * density + 0.5);
	  else
			lengthX = (int) (15 * density + 0.5);
	
	  if (Expression.sine(axis.angle) > 0)
			lengthY = (int) (5 * density + 0.5);
	  else
			lengthY = (int) (15 * density + 0.5);

	    int x = (int) (axis.getEdgePoint().x - lengthX);
	    int y = (int) (axis.getEdgePoint().y - lengthY);

	    //Use negative signs to flip and reorient the coordinates of the labels
	    canvas.drawText(axis.label.charAt(0)+"", x, -y, paint);
		}
	
	public final void drawThickLine(Canvas canvas, int x1, int y1, int x2, int y2, Paint paint)
		{
		// The caller's stroke width is restored, so a shared Paint comes back unchanged.
		float currentStroke = paint.getStrokeWidth();
		paint.setStrokeWidth(3 * density);
		canvas.drawLine(x1, -y1, x2, -y2, paint);
		paint.setStrokeWidth(currentStroke);
		}	

	 /**
	  * The result is not a screen point: x is the lower extent and y the upper extent, in pixels
	  * along xAxis, between which onDraw draws the grid lines parallel to yAxis. For the axes at 0
	  * and π/2 the cotangent term is near zero and sin 0 is zero, so scaledRadius returns its
	  * first argument and the result is about (left, right).
	  */
	 public final Point findEdgePoint()
		{
		//Given two axes, figure out which edge the lines intersect
		double xAngle = xAxis.angle;
		double zAngle = yAxis.angle;
		
		int x;
		int y;
		
		// When the axes are nearly parallel (|sin| ≤ 0.05) no intersection is computed, and ±width
		// is returned so the grid spans the view.
		if (Math.abs(Expression.sine(xAngle - zAngle)) <= 0.05)
			return new Point(-width, width);
		
		//What if one axis is horizontal
		else if ((Math.abs(Expression.cosine(yAxis.angle)) == 1) && (((Expression.sine(xAngle) < 0 && 
				Expression.cosine(xAngle) <= 0)) || ((Expression.sine(xAngle) < 0 && 
				Expression.cosine(xAngle) > 0))) )
			{
			// Horizontal y-axis with the x-axis below it: top and bottom are divided by sin and
			// negated, and the flip below may still apply.
			x = (int) -(bottom / Expression.sine(xAngle));
			y = (int) -(top / Expression.sine(xAngle));
			}
		
		else if (Math.abs(Expression.cosine(yAxis.angle)) == 1)
			{
			y = (int) (bottom / Expression.sine(xAngle));
			x = (int) (top / Expression.sine(xAngle));
			
			// This horizontal case returns early with its components swapped, so the flip below is
			// skipped.
			return new Point(y, x);
			}
		
		else if (Expression.sine(yAxis.angle)/Expression.cosine(yAxis.angle) >= 0) // y-axis with a non-negative slope
			{
			x = scaledRadius(left-(top*Expression.cotangent(zAngle)), (zAngle - xAngle), xAngle);
			y = scaledRadius(right-(bottom*Expression.cotangent(zAngle)), (zAngle - xAngle), xAngle);
			}
		
		else if (Expression.sine(yAxis.angle)/Expression.cosine(yAxis.angle) >= 0) // same condition as above, never reached
			{
			x = -13;
			y = -17;
			}
		else //y = x * cotangent(angle)
			{
			// With a negative y-axis slope, bottom pairs with left and top pairs with right, the
			// reverse of the branch above.
			x = scaledRadius(left-(bottom*Expression.cotangent(zAngle)), (zAngle - xAngle), xAngle);
			y = scaledRadius(right-(top*Expression.cotangent(zAngle)), (zAngle - xAngle), xAngle);
			}
		
		//Flip edge points for x-axis angles in the left half-plane
		if (((Expression.sine(xAngle) > 0 && Expression.cosine(xAngle) <= 0))|| ((Expression.sine(xAngle) < 0 && Expression.cosine(xAngle) <= 0)))
			{
			// For a leftward-pointing x-axis, negating and swapping keeps x as the start and y as
			// the end that the onDraw loop expects.
			int swap = x;
			x = -y;
			y = -swap;
			}
		
		return new Point(x,y);
		}

	public final void drawTickLabels(Canvas canvas, AngleEdgeLocator axis)
		{
	    Paint paint = new Paint();
	    
	    paint.setColor(inkColor);
	    paint.setTextSize(getResources().getDimension(R.dimen.text));
	    int xStart = (int) (getResources().getDimension(R.dimen.textX));
	    int yStart  = (int) (getResources().getDimension(R.dimen.textY));
	    
		// Tick spacing in pixels; each tick stands for one unit of tickText.
		double tickZoom = Math.abs(axis.zoom * axis.radius);
		int height = axis.getLength();
		// Length of the opposite half of the axis
		axis.angle = axis.angle + Math.PI;
		int heightMin = -1 * axis.getLength();
		axis.angle = axis.angle - Math.PI;
		double lengthY;

		// The start is rounded down to a multiple of the spacing, e.g. height 523 with spacing 40
		// starts at 520.
		for (lengthY = height - height % tickZoom; lengthY <= heightMin; lengthY+=tickZoom)
		 { 
		int xIncrement = (int) (5 * density + 0.5);
		// For angles in [0, π/2) or [−π, −π/2) the tick mark flips to the negative side.
		if (axis.angle < Math.PI / 2 && axis.angle >= 0 || 
				( axis.angle >= -1 * Math.PI && axis.angle < -1*(Math.PI / 2)))
					xIncrement = -1 * xIncrement;
		
		// The tick runs from the axis point to xIncrement pixels along the other axis, computed
		// through toScreen.
		Point initialPoint   = toScreen((int)Math.round(lengthY), 0);
		Point finalPoint     = toScreen((int)Math.round(lengthY), xIncrement);
		
		int textIncrementX = (int) (finalPoint.x + xStart);
		int textIncrementY = (int) (-(int)(finalPoint.y) + yStart);
		
		String s = "";

		// The tick at the origin gets an empty label.
		if (Math.abs(lengthY) > 0.01)
		  {
		    try 
		      {
		      // An integer tickText gives a rounded whole label, e.g. "2" with lengthY 120 and
		      // spacing 40 gives 6. Fractional text such as "0.5" from snapScale falls to
		      // parseNumber and is rounded to 2 places. If that also fails, the label is the
		      // multiple followed by tickText, parenthesized if compound.
		      s = "" + Math.round(lengthY * Integer.parseInt(tickText) / tickZoom);
		      } 
		    catch (NumberFormatException e) 
		      { 
		      try
		        {
		        s = Expression.roundTo(Expression.parseNumber(tickText) * (lengthY/tickZoom), 2) + "";
		        } 
		      catch (NumberFormatException e2)
		        {
		        s = (int)Math.round(lengthY/tickZoom)+Expression.parenthesizeIfCompound(tickText);
		        }
		      }
		  }
		
		canvas.drawLine(initialPoint.x, -initialPoint.y, finalPoint.x, -finalPoint.y, paint);
		canvas.drawText(s, textIncrementX, textIncrementY, paint);
		}
	
	}

	public final Point toScreen(int cartesianX, int cartesianY)
		{
		double alphaAngle = xAxis.angle;
		double zAngle = yAxis.angle;
		
		// Oblique basis: graph (x, y) maps to x·(cos α, sin α) + y·(cos z, sin z), rounded, with y
		// up. With the axes at 0 and π/2 this is the identity.
		int x = (int) Math.round(cartesianX * Expression.cosine(alphaAngle) + cartesianY * Expression.cosine(zAngle));
		int y = (int) Math.round(cartesianX * Expression.sine(alphaAngle) + cartesianY * Expression.sine(zAngle));
		
		return new Point(x,y);
		}
	
	public final Point toGraph(int screenX, int screenY)
		{
		//invert the oblique transform matrix: [cosX (r) cosZ (theta); sinX (r) siny (theta)]
		double alphaAngle = xAxis.angle;
		double zAngle = yAxis.angle;
		
		// Inverts that 2×2 matrix with Cramer's rule; the shared denominator equals sin(z − α),
		// which is zero when the axes coincide.
		int x = (int) Math.round((screenX*Expression.sine(zAngle) - screenY * Expression.cosine(zAngle)) / (Expression.cosine(alphaAngle) * Expression.sine(zAngle) - Expression.sine(alphaAngle) * Expression.cosine(zAngle)));
		int y = (int) Math.round(((-screenX*Expression.sine(alphaAngle) + screenY * Expression.cosine(alphaAngle)) / (Expression.cosine(alphaAngle) * Expression.sine(zAngle) - Expression.sine(alphaAngle) * Expression.cosine(zAngle))));
		
		return new Point(x,y);
		}	
	
	//Zoom utility methods
	public final void resetView()
		{
		// Both radii return to textPadding, since gap holds the same value, and the zoom texts
		// return to "1".
		xAxis.radius = textPadding;
		yAxis.radius = gap;
		xAxis.zoom = 1;
		scaleTextX = (int)xAxis.zoom+""; //display scaling relative to initial view
		yAxis.zoom = 1;
		scaleTextY = (int)yAxis.zoom+"";
		invalidate();
		}

	public final int clampToInt(double x)
	    {
	    int result;

	    // Keeps the value within the short range shifted by originY, e.g. with originY 500
	    // anything above 32267 becomes 32267.
	    if (x > Short.MAX_VALUE-originY)
	      result = Short.MAX_VALUE-originY;
	    else if (x < originY+Short.MIN_VALUE)
	      result = originY-Short.MAX_VALUE;
	    else
	      result = (int)x;

	   return result;
	   }

	public final void translateOrigin(Canvas canvas, double x, double y)
	  {
	  // originX and originY must change in step with the canvas so that setBoundaries stays
	  // consistent. Each call needs an opposite call to undo it, and the int truncation here can
	  // differ slightly from the float translate.
	  originX = (int)(originX+x);
	  originY = (int)(originY+y);
	  canvas.translate((float)x,(float)y);
	  }

   @Override
   public void onDraw(Canvas canvas)
      {	 
    	// Size is read on every draw, so a resized view keeps its origin but gets new bounds.
    	width = getWidth();
    	height = getHeight();   	 
    
    	if (needsCenter)	
    		{
    		originX = width/2;
    		originY = height/2;
    		}
    	// Center only on the first draw
    	needsCenter = false;

    	// Draw Background
		Paint p = paint;
		p.setColor(backgroundColor);
		// Fills the whole canvas, clearing the previous frame.
		canvas.drawPaint(p);
		
		if (showToggle)
		  {
		  Paint checkFont = p;
		  int toggleWidth = Math.round(getResources().getDimension(R.dimen.toggleWidth));
		  int toggleHeight = Math.round(getResources().getDimension(R.dimen.toggleHeight));
		  // The toggle panel sits in the top-right corner, toggleWidth wide and toggleHeight +
		  // inset tall.
		  int leftX = (width - (int)(toggleWidth));
		  int leftY = toggleHeight + inset;
		  toggleBounds.set(leftX, 0, width, leftY);
		  float fontSize = getResources().getDimension(R.dimen.textLabel);
		  checkFont.setTextSize(fontSize);
		  checkFont.setColor(textColor);

		  canvas.drawRect(toggleBounds, checkFont);

		  checkFont.setStyle(Paint.Style.STROKE);
		  checkFont.setColor(Color.GREEN);
		  int toggleBoundsX = width - (int)(toggleWidth);
		  // The tap target reaches 5 dp further left and 10 dp lower than the drawn panel.
		  checkBounds.set(toggleBoundsX - (int)(5 * density + 0.5F), 0, width, leftY + (int)(10 * density + 0.5F));
		  // The checkbox is inset by a quarter of the toggle height and is half as tall
		  int checkX = width - (int)(toggleWidth);
		  int checkY = leftY;
		  // Example: toggleHeight 60 and inset 36 give checkY 96, a box offset of (int)(24 + 0.5)
		  // = 24 and a size of 48.
		  int RIGHT_CHECKBOX_X = checkX + (int)(.25*checkY + 0.5);
		  int RIGHT_CHECKBOX_Y = (int)(.25*checkY + 0.5);
		  int checkSize = (int)(.5*checkY + 0.5);
		  int RIGHT_CHECKX = RIGHT_CHECKBOX_X + checkSize;
		  int RIGHT_CHECKY = RIGHT_CHECKBOX_Y + checkSize;
		  
		  checkmarkBox.set(RIGHT_CHECKBOX_X, RIGHT_CHECKBOX_Y, RIGHT_CHECKX, RIGHT_CHECKY);
		  checkFont.setColor(Color.BLUE);
		  // The checkmark shows in polar mode, when axesVisible is false, which matches the
		  // "Polar" caption.
		  if (!axesVisible) {
				  checkFont.setTextSize(fontSize + 6*density);
				  checkFont.setStyle(Paint.Style.STROKE);
				  canvas.drawText("\u2714", 
						  (int)(RIGHT_CHECKBOX_X - 0.2 * checkSize + 0.5), (int)(RIGHT_CHECKBOX_Y+1.2*checkSize + 0.5), 
						  checkFont);
				  }
		  
		  checkFont.setTextSize(fontSize);
		  checkFont.setColor(Color.BLUE);
		  canvas.drawText("Polar", RIGHT_CHECKX + 6 * density, RIGHT_CHECKY, checkFont);
		  checkFont.setStyle(Paint.Style.STROKE);
		  canvas.drawRect(checkmarkBox, checkFont);
		  }	
		
		    //Touch areas of the recenter and fit buttons
	        recenterBounds.set(0, 0, (int)(80 * density + 0.5), (int)(15 * density + inset + 0.5));
	        fitBounds.set(0, height - (int)(10 * density + inset + 0.5), (int)(80 * density + 0.5), height);

		//Shift all points relative to the origin center
		canvas.translate(originX, originY);
		
		// Must follow every origin change, because findEdgePoint reads left, right, top and
		// bottom.
		setBoundaries(inset);
		
		if (showGraph)
			{	
			// The x and θ axes are forced back to angle 0 on every frame.
			xAxis.angle = 0;
			thetaAxis.angle = 0;
			
			if (showPolarGrid)
				{	
				boolean degrees = Expression.degreeMode;
				
				// The angles below are built from Math.PI in radians; the saved mode is restored
				// after the grid.
				Expression.degreeMode = false;

				if (axesVisible)
				{
					double tickRadiusX = xAxis.radius;
		            // Grid lines are skipped when their spacing is under 4 pixels.
		            if (!(tickRadiusX < 4))
		            {
					int x;
					Paint paint = new Paint();
					paint.setColor(gridColor);
                    double sFX = findEdgePoint().x;
                    double lFX = findEdgePoint().y;
                    
                    // Subtracting the remainder and dividing gives whole tick indices. Java's
                    // remainder keeps the sign of the dividend, so −210 with spacing 40 gives −5,
                    // and 523 gives 13, drawing ticks −5 through 13.
                    double excessX = (lFX - lFX % tickRadiusX)/tickRadiusX; 					 

					double excessY = (sFX - sFX % tickRadiusX)/tickRadiusX; 
                    
                    for (double tick = excessY; tick <= excessX; tick+=stepFactor)
						{
						// shift the origin along the x-axis and draw a line parallel to the y-axis
						x = (int) Math.round(xAxis.radius*tick);
						// The origin moves to the tick, a yAxis line is drawn through it, and the
						// origin moves back; setBoundaries follows each move so the bounds match
						// the shifted origin.
						translateOrigin(canvas, toGraph(x, 0).x, toGraph(x, 0).y);
						setBoundaries(inset);
						drawAxisLine(canvas, yAxis, paint);
						translateOrigin(canvas, -toGraph(x, 0).x, -toGraph(x, 0).y);
						setBoundaries(inset);
						}
		            }
		            
					double tickRadiusY = yAxis.radius;
		            if (!(tickRadiusY < 4))
		            {
					int y;
			
					// Find the extent along the y-axis by temporarily swapping the axes
					AngleEdgeLocator temp = xAxis;
				      	  xAxis = yAxis;
				      	  yAxis = temp;
				      	Paint paint = new Paint();
						paint.setColor(gridColor);

				      	  double sFX = findEdgePoint().x;
                        double lFX = findEdgePoint().y;
                        
                        double excessX = (lFX - lFX % tickRadiusY)/tickRadiusY; 					 

						double excessY = (sFX - sFX % tickRadiusY)/tickRadiusY; 
                        
				      	  temp = xAxis;
				      	  xAxis = yAxis;
				      	  yAxis = temp;
	                    
						for (double tick = excessY; tick <= excessX; tick+=stepFactor)
		                  {
						  	  y = (int) Math.round(yAxis.radius*tick);

							  // Graph y points up and view y points down, so the y shift is
							  // negated here and undone below.
							  translateOrigin(canvas, toGraph(0, y).x, -toGraph(0, y).y);
							  setBoundaries(inset);
							  drawAxisLine(canvas, xAxis, paint);
							  translateOrigin(canvas, -toGraph(0, y).x, toGraph(0, y).y);
							  setBoundaries(inset);
		                  	}
		            	}
				}

				else if (!axesVisible && !(thetaAxis.radius < 2))
				{
				// Squared distances from the origin to the four view corners; the square root of
				// the largest is the radius that reaches the farthest corner.
				double corner1 = originX*originX + originY*originY;
				double corner2 = (width - originX)*(width - originX) + originY*originY;
				double corner3 = (width - originX)*(width - originX) + (height - originY)*(height - originY);
				double corner4 = originX*originX + (height - originY)*(height - originY);	
				
				int minCornerRadius = (int)Math.round(Math.min(Math.min(corner1, corner2), Math.min(corner3, corner4)));

				double maxCornerRadius = Math.round(Math.max(Math.max(corner1, corner2), Math.max(corner3, corner4)));
				
				//Radius of the circle needed to include all of the corners
				double rIncrementMin = 0 - originX;
				double rIncrementMax = Math.sqrt(maxCornerRadius);
				
				// When the origin is inside the view, the circles start at radius 0.
				if (originX >= 0 && originX <= width && originY >= 0 && originY <= height)
					rIncrementMin = 0;

				double rIncrementEpsilon = thetaAxis.radius;

				// Rounded down to a multiple of the spacing. For example, origin centered in
				// 1080×1920 gives sqrt(540² + 960²) ≈ 1101, so with spacing 40 the circles run
				// from 0 to 1080.
				double radiusRightLimit = rIncrementMax - (rIncrementMax % rIncrementEpsilon);

				double excess = rIncrementMin - (rIncrementMin % rIncrementEpsilon);
				     
				double radius = excess;
				
				Paint paint = new Paint();
				paint.setColor(gridColor);
				// Draw the concentric grid circles
				while (radius <= radiusRightLimit)
					{					
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(0, 0, Math.round(radius), paint);

					radius+=thetaAxis.radius;					
					}
				
				//Draw the partitions on the Polar grid
				for (int angle = 15; angle < 180; angle+=15)
					{
					paint.setColor(gridColor);
					double partitionRadians = (angle * Math.PI / 180) + thetaAxis.angle;
					AngleEdgeLocator partition = new AngleEdgeLocator(this,  partitionRadians, 1, "" + angle);
					drawAxisLine(canvas, partition, paint);
					}

				//Draw the 90 degree line up the y-axis
				paint.setColor(inkColor);
				// The 90° spoke is drawn again in ink over its grid-colored copy.
				double partitionRadians = Math.PI/2 + thetaAxis.angle;
				AngleEdgeLocator partition = new AngleEdgeLocator(this,  partitionRadians, 1, "90°");
				drawAxisLine(canvas, partition, paint);		
				}
            Expression.degreeMode = degrees;
			} // if(showPolarGrid)
			
			boolean degrees = Expression.degreeMode;
		    // Draw the coordinates and their labels
			Expression.degreeMode = false;

			Paint paint;
			AngleEdgeLocator temp;
			
			if (axesVisible)
			  {
			  paint = new Paint();
			  float textSize = getResources().getDimension(R.dimen.text);
			  paint.setTextSize(textSize);
			  
			  // position of the origin label
			  int position_circle_x = (int) getResources().getDimension(R.dimen.textX);
			  int position_circle_y = (int) getResources().getDimension(R.dimen.textY);

			  paint.setTextSize(textSize);
				  
			  // Draw the x-axis
			  paint.setColor(inkColor); // Set the color of the axis
			  drawSegment(canvas, xAxis, paint);
			  drawArrowHead(canvas, xAxis); 
			  // The label is reset to "x" because polar mode renames this same object to θ.
			  xAxis.label = "x";
			  drawAxisLabel(canvas, xAxis);
			  
			  // Draw the y-axis
			  paint.setColor(inkColor); // Set the color of the axis
			  drawSegment(canvas, yAxis, paint);	
			  drawArrowHead(canvas, yAxis);
   
			  // Origin label
			  paint.setColor(axisColor);
			  canvas.drawText("o", position_circle_x, position_circle_y, paint);

			  // Draw the name of the y-axis
			  drawAxisLabel(canvas, yAxis);			
	    
			  // Draw the ticks on the x and y-axis
			  tickText = scaleTextX;
			  drawTickLabels(canvas, xAxis);
			  temp = xAxis;
			  xAxis = yAxis;
			  yAxis = temp;
			  tickText = scaleTextY;
			  drawTickLabels(canvas, xAxis);
			  temp = xAxis;
			  xAxis = yAxis;
			  yAxis = temp;
  
			  }
			else if (!axesVisible)
			{
			// thetaAxis now refers to the same locator as xAxis, so the θ label and angle are
			// shared with it.
			thetaAxis = xAxis;
			xAxis.label = "θ";
			
			  paint = new Paint();
			  paint.setColor(inkColor);
			  paint.setTextSize(getResources().getDimension(R.dimen.text));
			  
			  // position of the origin label
			  int position_circle_x = (int) getResources().getDimension(R.dimen.textX);
			  int position_circle_y = (int) getResources().getDimension(R.dimen.textY);
			  tickText = scaleTextX;
			
			  //Draw the polar axis
			  drawSegment(canvas, thetaAxis, paint);			  
			  drawAxisLabel(canvas, thetaAxis);
			  drawArrowHead(canvas, thetaAxis); 
			  drawTickLabels(canvas, thetaAxis);			  
			  paint.setColor(axisColor);
			  canvas.drawText("o", position_circle_x, position_circle_y, paint);
			}
			
			Expression.degreeMode = degrees;
				  // Back to view coordinates for the readout: the graph coordinates of the view
				  // center, computed from the origin offset divided by each axis radius and
				  // formatted to 2 places.
				  canvas.translate(-originX, -originY);  

				   // Text showing the graph coordinates of the view center
		  				 	Paint textGraphOrigin = p;
		  				 	textGraphOrigin.setColor(Color.RED);
		  					textGraphOrigin.setTextSize(getResources().getDimension(R.dimen.text));
							String t = " ( "+Expression.formatNumber(-((width/2) - originX) / xAxis.radius, 2) + ", "
									    	     				    +Expression.formatNumber(-(originY - (height/2)) / yAxis.radius, 2) + " )";
		
							canvas.drawText(t, 6*density, 20*density, textGraphOrigin);
							// A one-pixel dot marks the view center that the readout describes.
							canvas.drawCircle(width / 2, height /2, 1, textGraphOrigin);
	    	     			  			
			canvas.translate(originX, originY);
			}
		
		// The zoom control is placed in unshifted view coordinates.
		canvas.translate(-originX, -originY);
		
		int scaleControlRightEdge = width-(int)(2 * density + 0.5F);
		// A pill 148 dp wide and 20 dp tall, 2 dp from the right edge; e.g. density 2 gives a left
		// edge at width − 300.
		int scaleControlLeftEdge = width-(int)(150 * density + 0.5F);
		int scaleControlTopEdge = height-(int)(40 * density + 0.5F);
		int scaleControlBottomEdge = height-(int)(20 * density + 0.5F);
		
        p.setColor(textColor); 							// Gray	        
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        resetBounds.set((float) scaleControlLeftEdge, (float) scaleControlTopEdge, 
        		(float) scaleControlRightEdge, scaleControlBottomEdge);
        canvas.drawRoundRect(resetBounds, 35*density, 15*density, p);

        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.DKGRAY); 							// Gray
        // A divider at the pill's midpoint separates zoom-out on the left from zoom-in on the
        // right.
        canvas.drawLine((scaleControlLeftEdge+scaleControlRightEdge)/2, scaleControlTopEdge+3, (scaleControlLeftEdge+scaleControlRightEdge)/2, scaleControlBottomEdge-3, p);

        p.setTextSize(16*density);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.BLACK); 							// Black	
        canvas.drawText("+ +", 
        		scaleControlRightEdge-(int)(40 * density + 0.5), (scaleControlTopEdge+scaleControlBottomEdge)/2+6*density, p);

        canvas.drawText("_ _", 
        		scaleControlLeftEdge+(int)(25 * density + 0.5), (scaleControlTopEdge+scaleControlBottomEdge)/2, p);

        // The touch areas extend from the pill's top to the view's bottom edge, and zoom-out stops
        // 2 px short of the midpoint.
        zoomInBounds.set((scaleControlLeftEdge+scaleControlRightEdge)/2, scaleControlTopEdge, width, height);
        zoomOutBounds.set(scaleControlLeftEdge, scaleControlTopEdge, (scaleControlLeftEdge+scaleControlRightEdge)/2 - 2, height);

        canvas.translate(originX, originY);
      }

	/**
	 * Last pointer position, used as the drag reference and for the reset test on release.
	 */
	public int lastX;
	public int lastY;

	   @Override
	   public boolean onTouchEvent(MotionEvent event)
	  	 {
	  	  // Masking drops the pointer-index bits, so multi-touch action codes match the plain
	  	  // constants.
	  	  int action = event.getAction() & MotionEvent.ACTION_MASK;
	  
	  	  switch (action)
	  	    {
	  	    case MotionEvent.ACTION_DOWN:
	  		    // The press time is recorded so ACTION_UP can require a hold longer than 100 ms.
	  		    lastDownTime = new Date();

	  		  int x1 = (int)event.getX();
	  		  int y1 = (int)event.getY();
	  		  
	  		  // Hit tests run in order: toggle, zoom in, zoom out, fit, recenter. The first match
	  		  // returns false, which ends the gesture for this view.
	  		  if (showToggle && checkBounds.contains(x1, y1))
            {
	  	      axesVisible = !axesVisible;
	  	      invalidate();
	  	      return false;
            }
	  		  if (zoomInBounds.contains(x1, y1))
	  		  {
	  			// Each tap scales both radii by 1.2, and snapScale then recomputes the zoom
	  			// labels.
	  			xAxis.radius *= 1.2;
	  			yAxis.radius *= 1.2;
	  			snapScale();
	  			invalidate();
	  		    return false;
	  		  }

	  		  if (zoomOutBounds.contains(x1, y1))
	  		  {
	  			  xAxis.radius /= 1.2;
	  			  yAxis.radius /= 1.2;
	  			snapScale();
	  			invalidate();
	  		    return false;
	  		  }
	  		  
	  		  if (fitBounds.contains(x1, y1)) //check as to if position is within bounds
            {
	  			resetView();
	  		    return false;
	  	    	}
	  		  if (recenterBounds.contains(x1, y1)) //check as to if position is within bounds
	            {
	  	    	centerOrigin();
	  	    	return false;
	  	    	}
	  	    lastX = (int) event.getX(); 
	  	    lastY = (int) event.getY();
	  
	  	    event.getPointerId(0);
	  	    break;
	  
	  	    case MotionEvent.ACTION_MOVE:
	  	    final float x2 = event.getX();
	  	    final float y2 = event.getY();
	  	    // Deltas are measured against the last position and truncated to whole pixels before
	  	    // they move the origin.
	  	    final float dx = x2 - lastX;
	  	    final float dy = y2 - lastY;
	  
	  	    lastX = (int) x2;
	  	    lastY = (int) y2;
	  	    originX += (int) dx;
	  	    originY += (int) dy;
	  	    dragging = true;
	  	    invalidate(); 			// Invalidate and redraw the view
	  	    break;
	  
	  	    case MotionEvent.ACTION_UP:
	  		Date currentTime = new Date();
	  	    // A release in the zoom pill after a hold of more than 100 ms resets the radii, zoom
	  	    // and labels like resetView; the invalidate below redraws.
	  	    if (resetBounds.contains(lastX, lastY) && currentTime.getTime() - lastDownTime.getTime() > 100)
            {
	  	    	xAxis.radius = textPadding;
	  	    	yAxis.radius = gap;
	  	    	xAxis.zoom = 1;
	  	    	yAxis.zoom = 1;
	  	    	scaleTextX = "1";
	  	    	scaleTextY = "1";
            }
	  
	  	    dragging = false;
	  	    invalidate();
	  	    return false;
	  	    }
	  
	  	  return true;
	  	 }

	public final void snapScale() {
		// Example with a 1080×1920 view: the limit is 0.65·540 = 351. A radius of 48 gives a ratio
		// of 0.137, log₂ −2.87 rounds up to −2, 2⁻² = 0.25, so the zoom is 4 and shows as "4". A
		// radius of 500 gives 2¹ and a zoom of 0.5.
		int minDim = Math.min(width/2, height/2);

		double maxXRadius = .65*minDim;
		double powerOf2 = xAxis.radius/maxXRadius;

		int base = 2;	
		double nextPower = Math.log(powerOf2)/Math.log(base);
		powerOf2 = Math.pow(base, Math.ceil(nextPower));
		xAxis.zoom = 1/powerOf2;
		scaleTextX = xAxis.zoom+"";
		yAxis.zoom = xAxis.zoom;
		scaleTextY = yAxis.zoom+"";
		// Show zoom factors of 1 or more as whole numbers
		if (powerOf2 <= 1)
		  {
		  scaleTextX = "" + (long)xAxis.zoom;
		  scaleTextY = "" + (long)yAxis.zoom;
		  }
		}

	   public void setBoundaries(int inset)
		{
		// Example: a 1080×1920 view with a centered origin and inset 36 gives left −504, right
		// 504, top 924 and bottom −924.
		left  = -originX + inset;
		right = width - originX - inset;
		top   = originY - inset;
		bottom= -height + originY + inset;
		}
	 
	   /**
	    * Set while a move is in progress and cleared on release.
	    */
	   public boolean dragging;
	
	   public PolarGraphView(Context context)
	   {
		super(context);
		getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	   }
	
   
 }
