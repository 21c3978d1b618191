/*
 * Draws up to six graph slots on a canvas. Each slot's code in types selects whether the compiled
 * function, the parametric pair or the point list in extraFunctions is drawn, and axesVisible
 * chooses Cartesian or polar placement. parseExpressions, reached through setExpression and
 * setExpressions, compiles the strings into the per-slot arrays and calls setInterval, which fills
 * the x, t and θ domain arrays that the plot routines read. onDraw walks the active slots, plots
 * each one and writes its caption, then draws a render-time figure and the overlays. Point sets in
 * label modes 0 and 3 are refitted with buildPolynomial or buildLinearFit on every draw, and the
 * fit overwrites that slot's function and interval. Polar drawing temporarily moves the shared
 * thetaAxis.angle and restores it afterwards.
 */
package app.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.norlefen.scientificcalculatorpro.R;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Graph view that draws up to six expressions at once: functions, parametric
 * curves and point sets, in Cartesian or polar coordinates.  Point sets can
 * also be fitted with an interpolating polynomial {@code P(x)} or a
 * least-squares line {@code L(x)}.
 */
public final class GraphView extends PolarGraphView {

    /** Number of expression slots the view supports simultaneously. */
    private static final int MAX_EXPRESSIONS = 6;

    // --------------------------------------------------------------------
    // Default interval labels
    // --------------------------------------------------------------------
    /** Default parametric interval: {@code "intvl=(0, 2π)"}. */
    public static final String DEFAULT_INTERVAL_TAU =
            "intvl=(" + "0" + ", " + "2\u03c0" + ")";
    /** Default polar interval: {@code "intvl=(0, 2π)"}. */
    public static final String DEFAULT_INTERVAL =
            "intvl=(" + "0" + ", " + "2\u03c0" + ")";

    // --------------------------------------------------------------------
    // Graph-mode codes (stored per-expression in a type array)
    // --------------------------------------------------------------------
    /** A Cartesian/polar function. */
    private static final int MODE_CARTESIAN = 1;
    /** A parametric pair of functions. */
    private static final int MODE_PARAMETRIC = 2;
    /** A point-set definition. */
    private static final int MODE_POINTSET = 4;

    /**
     * Labelling style for point-set display:
     * {@code 0} = polynomial interpolant, {@code 1} = labelled points,
     * {@code 2} = numbered points joined by segments, {@code 3} = linear
     * regression.
     */
    public static int pointSetLabelMode = 1;

    /** Wall-clock time at the start of the most recent paint. */
    public Date frameStartTime;
    /** Counter that spaces the cross marks drawn where a function is undefined. */
    public int dashPhase;
    /** Whether the upgrade overlay is enabled. */
    public boolean showUpgradePromo = false;
    /** Whether the upgrade overlay is currently shown. */
    public boolean promoEnabled = false;
    /** String form of the most recently computed fitted expression. */
    public String fitExpression = "";
    /** Human-readable polynomial coefficient text built during a fit. */
    public String polyText = "";
    /** Human-readable linear-fit coefficient text built during a fit. */
    public String linearText = "";
    /** Number of currently active expressions. */
    public int expressionCount = 1;
    public int expressionType = 1;
    /** Whether to draw all expressions in the first slot's colour and without numbered labels. */
    public boolean monochrome = false;
    /** Whether the derivative-prime style {@code f'(x)=} should render. */
    public boolean primeNotation = false;

    /** Expression compiled for each Cartesian/polar function slot. */
    public final Expression[] functions = new Expression[MAX_EXPRESSIONS];
    /** Source expression of point-set and other non-function slots. */
    public final Expression[] extraFunctions = new Expression[MAX_EXPRESSIONS];
    /** Compiled {@code x(t)} and {@code y(t)} pair for each parametric slot. */
    public final Expression[][] parametricParts = new Expression[MAX_EXPRESSIONS][2];

    /** The raw expression string currently assigned to each slot. */
    public String[] expressionStrings = new String[MAX_EXPRESSIONS];

    /** Current stroke colour. */
    public int color = Color.BLUE;
    /** Per-slot stroke colour assigned from the palette. */
    public final int[] colors = new int[MAX_EXPRESSIONS];
    /** Per-slot number shown in labels such as {@code f1(x)}. */
    public final int[] indices = {0, 1, 2, 3, 4, 5};
    /** Per-slot graph mode ({@link #MODE_CARTESIAN} etc.). */
    public final int[] types = {
            MODE_CARTESIAN, MODE_CARTESIAN, MODE_CARTESIAN, MODE_CARTESIAN,
            MODE_CARTESIAN, MODE_CARTESIAN, MODE_CARTESIAN, MODE_CARTESIAN
    };
    /** Interval annotation label for each slot, e.g. {@code "(0, 1)"}. */
    public final String[] intervalLabels = new String[MAX_EXPRESSIONS];
    /** Parametric-descriptor {@code p(t)} annotations per slot. */
    public final String[] parametricIntervals = new String[MAX_EXPRESSIONS];
    /** Polar-descriptor annotations per slot. */
    public final String[] polarIntervals = new String[MAX_EXPRESSIONS];

    /** Per-slot visible domain in the x / t / θ parameterisation. */
    public final double[][] xDomains = new double[MAX_EXPRESSIONS][2];
    /**
     * Parameter range for each parametric slot. The constructor gives each slot a span of 2π, and
     * setInterval copies the parsed bounds here, cutting any span longer than 12π down to 12π.
     */
    public final double[][] tDomains = new double[MAX_EXPRESSIONS][2];
    /**
     * Angle range that plotPolar steps through for each slot. setInterval copies the parsed bounds
     * here and caps the span at 12π when axesVisible is false, and the polar point-set fits reset
     * it to -2π to 2π.
     */
    public final double[][] thetaDomains = new double[MAX_EXPRESSIONS][2];

    /** Paint used for captions and overlay text. */
    public final Paint textPaint;

    /**
     * Construct the graph view and initialise per-slot defaults.
     *
     * @param context the Android context hosting this view
     */
    public GraphView(final Context context) {
        super(context);
        new Expression("pi");
        textPaint = new Paint();
        // Seeds every slot with placeholder state before any real expression arrives: a colour
        // from the shared palette, constant expressions, the string "1", and domains that differ
        // from slot to slot.
        for (int slot = 0; slot < MAX_EXPRESSIONS; slot++) {
            colors[slot] = PolarGraphView.COLORS[slot];
            functions[slot] = new Expression("" + (slot + 1));

            parametricParts[slot][0] = new Expression("" + (slot + 1));
            parametricParts[slot][1] = new Expression("" + (slot + 2));
            extraFunctions[slot] = new Expression("1+2");
            expressionStrings[slot] = "1";

            // Slot 0 gets x (1, 2) and t (1, 1 + 2π), and slot 5 gets x (6, 7). Every slot's θ
            // range is (0, 1).
            xDomains[slot][0] = slot + 1;
            xDomains[slot][1] = slot + 2;
            tDomains[slot][0] = slot + 1;
            tDomains[slot][1] = (slot + 1) + 6.283185307179586;
            thetaDomains[slot][0] = 0.0;
            thetaDomains[slot][1] = 1.0;
            // The doubles are concatenated directly, so slot 0's label reads "(1.0, 2.0)".
            intervalLabels[slot] = "(" + xDomains[slot][0] + ", " + xDomains[slot][1] + ")";
            polarIntervals[slot] = "";
        }
        // Goes through parseExpressions, so one slot stays active. Slot 0 compiles as the constant
        // 0, and setInterval receives "(0,0)", which sets all three of its domains to (0, 0).
        setExpression("0 intvl=(0,0)");
    }

    /**
     * Main paint routine.  Iterates over the active expressions and plots
     * each one according to its stored graph mode, then overlays equation
     * text, a render-time counter, and the upgrade/DEG overlays.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Read again after the slot loop to print how many seconds the plotting and captions took.
        frameStartTime = new Date();
        final Paint paint = textPaint;

        // Only the first expressionCount slots are drawn. A slot's index also fixes its caption's
        // vertical position.
        for (int slot = 0; slot < expressionCount; slot++) {
            color = colors[slot];
            // In monochrome mode every slot takes slot 0's palette colour, whatever its own entry
            // holds.
            if (monochrome) color = colors[0];
            textPaint.setColor(color);

            // Both values are reset from their Y counterparts for each slot. labelStepX is the
            // sampling step and initialSpanX the samples per unit of t. While dragging, the step
            // grows by 8 and the span is capped at 30, so far fewer points are evaluated. Example:
            // labelStepY 2 and initialSpanY 100 give a step of 10 and a span of 30 during a drag.
            if (dragging) {
                labelStepX = labelStepY + 8;
                initialSpanX = Math.min(initialSpanY, 30);
            } else {
                labelStepX = labelStepY;
                initialSpanX = initialSpanY;
            }

            // axesVisible selects Cartesian placement. When it is false, every mode takes the
            // polar branch below.
            if (axesVisible) {
                int mode = types[slot];
                if (mode == MODE_CARTESIAN) {
                    plotCartesian(canvas, slot);
                } else if (mode == MODE_PARAMETRIC) {
                    // Coordinates are the evaluated x(t) and y(t) multiplied by each axis's radius
                    // scale, so one unit of value maps to radius pixels on that axis.
                    Expression xExpr = parametricParts[slot][0];
                    Expression yExpr = parametricParts[slot][1];
                    double start = tDomains[slot][0];
                    double end = tDomains[slot][1];
                    double t = start;
                    double startX = xExpr.evaluateT(t) * xAxis.radius;
                    double startY = yExpr.evaluateT(t) * yAxis.radius;
                    int prevX = (int) Math.round(startX);
                    int prevY = (int) Math.round(startY);
                    boolean lastInvalid = Double.isNaN(startX) || Double.isNaN(startY);
                    // s runs from labelStepX up to (end − t)·initialSpanX and maps to tt = t +
                    // s/initialSpanX. Example: t from 0 to 2π with span 100 and step 2 gives 314
                    // samples spaced 0.02 apart. The last sample may fall slightly short of the
                    // end.
                    for (int s = labelStepX; s <= (end - t) * initialSpanX; s += labelStepX) {
                        double tt = t + s / (double) initialSpanX;
                        double xVal = xExpr.evaluateT(tt);
                        double yVal = yExpr.evaluateT(tt);
                        // The pixel positions go through clampToInt, while the NaN test below uses
                        // the raw evaluated values.
                        int xp = clampToInt(xAxis.radius * xVal);
                        int yp = clampToInt(yAxis.radius * yVal);
                        Paint single = new Paint();
                        single.setColor(color);
                        // A segment is drawn only when this sample and the previous one are both
                        // defined. An undefined stretch therefore leaves a gap instead of a line
                        // to a meaningless point.
                        if (!Double.isNaN(xVal) && !Double.isNaN(yVal)) {
                            if (!lastInvalid) {
                                drawThickLine(canvas, prevX, prevY, xp, yp, single);
                                drawThickLine(canvas, prevX, prevY, xp, yp, single);
                            }
                            lastInvalid = false;
                        } else {
                            lastInvalid = true;
                        }
                        // The previous position is updated even after an undefined sample.
                        // lastInvalid keeps the next segment from starting there.
                        prevX = xp;
                        prevY = yp;
                    }
                } else if (mode == MODE_POINTSET) {
                    // Tokens are split on semicolons and spaces, and each token must contain a
                    // comma separating its x and y parts. Each half is parsed and evaluated on its
                    // own, so a coordinate may be an expression rather than a plain number.
                    StringTokenizer tokens = new StringTokenizer(extraFunctions[slot].tokenized, "; ");
                    StringBuilder buf = new StringBuilder();
                    // pts holds one row per point, with x in column 0 and y in column 1, for the
                    // fits below. Its 32 rows bound how many points can be stored.
                    double[][] pts = new double[32][33];
                    Expression tmp = new Expression("1");
                    Paint pptPaint = new Paint();
                    pptPaint.setColor(color);
                    pptPaint.setTextSize(getResources().getDimension(R.dimen.point_label_text_size) - 2.0f);
                    double prevX = 0.0;
                    double prevY = 0.0;
                    if (tokens.hasMoreTokens()) {
                        String token = tokens.nextToken();
                        buf.setLength(0); buf.append(token);
                        int comma = buf.toString().indexOf(",");
                        tmp.parse(buf.toString().substring(0, comma));
                        // Each coordinate is evaluated with the variable set to 1.0, so a constant
                        // expression yields its own value.
                        prevX = tmp.evaluateXY(1.0);
                        tmp.parse(buf.toString().substring(comma + 1));
                        prevY = tmp.evaluateXY(1.0);
                        // The raw values go into pts before rounding. The Cartesian fits therefore
                        // use full precision, while the markers and labels use two decimals.
                        pts[0][0] = prevX; pts[0][1] = prevY;
                        prevX = Expression.roundTo(prevX, 2); prevY = Expression.roundTo(prevY, 2);
                        double cx = xAxis.radius * prevX;
                        double cy = yAxis.radius * prevY;
                        // y is negated because canvas y grows downward. Adding 0.5 before
                        // truncating rounds non-negative values to the nearest pixel. The marker
                        // radius is 4 density-scaled pixels.
                        canvas.drawCircle((int) (cx + 0.5), -(int) (cy + 0.5), (int) (density * 4 + 0.5), pptPaint);
                        // Mode 2 numbers the points starting from 1. Every other mode prints the
                        // rounded coordinate pair beside the marker.
                        if (pointSetLabelMode == 2) {
                            canvas.drawText("1", (float) (xAxis.radius * prevX + 5), (float) (-prevY * yAxis.radius - 5), pptPaint);
                        } else {
                            canvas.drawText("(" + prevX + ", " + prevY + ")", (float) (xAxis.radius * prevX + 5), (float) (-prevY * yAxis.radius - 5), pptPaint);
                        }
                    }
                    // Holds the rounded first point, or 0 and 0 when the list is empty. The last
                    // point's number is drawn only when both of its coordinates differ from these,
                    // so a closing point that repeats the first is not labelled a second time.
                    final double firstX = prevX;
                    final double firstY = prevY;
                    // count is the number of rows filled in pts. It starts at 1 even when there
                    // are no tokens, so a fit then reads the zeroed first row.
                    int count = 1;
                    while (tokens.hasMoreTokens()) {
                        String token = tokens.nextToken();
                        buf.setLength(0); buf.append(token);
                        int comma = buf.toString().indexOf(",");
                        tmp.parse(buf.toString().substring(0, comma));
                        double a = tmp.evaluateXY(1.0);
                        tmp.parse(buf.toString().substring(comma + 1));
                        double b = tmp.evaluateXY(1.0);
                        pts[count][0] = a; pts[count][1] = b;
                        a = Expression.roundTo(a, 2); b = Expression.roundTo(b, 2);
                        double cx = xAxis.radius * a;
                        double cy = yAxis.radius * b;
                        canvas.drawCircle((int) (cx + 0.5), -(int) (cy + 0.5), (int) (density * 4 + 0.5), pptPaint);
                        if (pointSetLabelMode == 2) {
                            // In mode 2, each point is joined by a straight segment to the rounded
                            // point before it, in list order.
                            canvas.drawLine((float) (xAxis.radius * prevX), (float) (-prevY * yAxis.radius), (float) (xAxis.radius * a), (float) (-b * yAxis.radius), pptPaint);
                            if (tokens.hasMoreTokens()) {
                                canvas.drawText("" + (count + 1), (float) (a * xAxis.radius + 5), (float) (-b * yAxis.radius - 5), pptPaint);
                            } else if (a != firstX && b != firstY) {
                                canvas.drawText("" + (count + 1), (float) (a * xAxis.radius + 5), (float) (-b * yAxis.radius - 5), pptPaint);
                            }
                        } else {
                            canvas.drawText("(" + a + ", " + b + ")", (float) (xAxis.radius * a + 5), (float) (-b * yAxis.radius - 5), pptPaint);
                        }
                        count++;
                        prevX = a; prevY = b;
                    }
                    // Modes 0 and 3 overwrite this slot's function, caption text and x domain with
                    // the fit over (-∞, ∞).
                    if (pointSetLabelMode == 0) {
                        // buildPolynomial returns the text that is compiled here and also fills
                        // polyText, which the caption uses. Compiling it into functions[slot] is
                        // what lets plotCartesian draw the curve.
                        fitExpression = buildPolynomial(pts, count);
                        functions[slot] = new Expression(fitExpression);
                        intervalLabels[slot] = "intvl=(-\u221e, \u221e)";
                        xDomains[slot][0] = Double.NEGATIVE_INFINITY;
                        xDomains[slot][1] = Double.POSITIVE_INFINITY;
                        // plotCartesian reads functions[slot] and xDomains[slot], so both must be
                        // set before this call.
                        plotCartesian(canvas, slot);
                        // The caption reads extraFunctions[slot].cleaned, so the fitted equation
                        // replaces the point list there. The points themselves are still read from
                        // tokenized on the next frame.
                        extraFunctions[slot].cleaned = "//P(x) = " + polyText + "  _[intrpl-polyn]";
                    } else if (pointSetLabelMode == 3) {
                        fitExpression = buildLinearFit(pts, count);
                        functions[slot] = new Expression(fitExpression);
                        intervalLabels[slot] = "intvl=(-\u221e, \u221e)";
                        xDomains[slot][0] = Double.NEGATIVE_INFINITY;
                        xDomains[slot][1] = Double.POSITIVE_INFINITY;
                        plotCartesian(canvas, slot);
                        extraFunctions[slot].cleaned = "// L(x) = " + linearText + " __[linear-regression_line]";
                    }
                }
            } else { // polar mode
                int mode = types[slot];
                if (mode == MODE_CARTESIAN) {
                    plotPolar(canvas, slot);
                } else if (mode == MODE_PARAMETRIC) {
                    // thetaAxis.angle is saved here and restored after the loop. toScreen is
                    // called after the angle is set, so it must hold the per-sample value during
                    // the loop.
                    double saved = thetaAxis.angle;
                    Expression xExpr = parametricParts[slot][0];
                    Expression yExpr = parametricParts[slot][1];
                    double start = tDomains[slot][0];
                    double end = tDomains[slot][1];
                    // A start at or below -32768 becomes 0, and an end at or above 32767 becomes
                    // 2, so the t range stays finite.
                    double minTheta = -32768.0;
                    double maxTheta = 32767.0;
                    if (start <= minTheta) start = 0.0;
                    if (end >= maxTheta) end = 2.0;
                    double t = start;
                    // x(t) is added to the saved angle to give the direction. y(t) times the
                    // radius scale gives the distance, and toScreen(r, 0) turns the pair into a
                    // point.
                    double xVal = xExpr.evaluateT(t) + saved;
                    thetaAxis.angle = xVal;
                    double yVal = yExpr.evaluateT(t) * thetaAxis.radius;
                    int prevR = (int) Math.round(yVal);
                    boolean lastInvalid = Double.isNaN(xVal) || Double.isNaN(yVal);
                    Point screen1 = toScreen(prevR, 0);
                    Paint single = new Paint();
                    single.setColor(color);
                    // The stepping matches the Cartesian parametric branch: tt = t +
                    // s/initialSpanX for s in steps of labelStepX.
                    for (int s = labelStepX; s <= (end - t) * initialSpanX; s += labelStepX) {
                        double tt = t + s / (double) initialSpanX;
                        double yv = yExpr.evaluateT(tt);
                        xVal = xExpr.evaluateT(tt) + saved;
                        int r = (int) Math.round(thetaAxis.radius * yv);
                        thetaAxis.angle = xVal;
                        Point screen2 = toScreen(r, 0);
                        // The same gap rule applies as in the Cartesian branch. A segment needs
                        // both endpoints defined, and the previous point is replaced either way.
                        if (Double.isNaN(xVal) || Double.isNaN(yv)) {
                            lastInvalid = true;
                        } else {
                            if (!lastInvalid) {
                                drawThickLine(canvas, screen1.x, screen1.y, screen2.x, screen2.y, single);
                                drawThickLine(canvas, screen1.x, screen1.y, screen2.x, screen2.y, single);
                            }
                            lastInvalid = false;
                        }
                        screen1 = screen2;
                    }
                    thetaAxis.angle = saved;
                } else if (mode == MODE_POINTSET) {
                    // Here tokens are split on semicolons only, unlike the Cartesian branch, which
                    // also splits on spaces.
                    StringTokenizer tokens = new StringTokenizer(extraFunctions[slot].tokenized, ";");
                    StringBuilder buf = new StringBuilder();
                    double[][] pts = new double[32][33];
                    Point screen1 = new Point(0, 0);
                    Point screen2 = new Point(0, 0);
                    double savedAngle = thetaAxis.angle;
                    Expression tmp = new Expression("1");
                    Paint pptPaint = new Paint();
                    pptPaint.setColor(color);
                    pptPaint.setTextSize(getResources().getDimension(R.dimen.point_label_text_size) - 2.0f);
                    double firstX = 0.0;
                    double firstY = 0.0;
                    if (tokens.hasMoreTokens()) {
                        String token = tokens.nextToken();
                        buf.setLength(0); buf.append(token);
                        int comma = buf.toString().indexOf(",");
                        tmp.parse(buf.toString().substring(0, comma));
                        // In polar, the coordinates are rounded to two decimals before they are
                        // stored in pts, so the polar fits use the rounded values.
                        firstX = Expression.roundTo(tmp.evaluateXY(1.0), 2);
                        tmp.parse(buf.toString().substring(comma + 1));
                        firstY = Expression.roundTo(tmp.evaluateXY(1.0), 2);
                        // The first coordinate is an angle offset from the saved angle, and the
                        // second is a radius. The angle is restored after each point so that
                        // offsets never add up.
                        thetaAxis.angle = savedAngle + firstX;
                        screen1 = toScreen((int) Math.round(thetaAxis.radius * firstY), 0);
                        pts[0][0] = firstX; pts[0][1] = firstY;
                        canvas.drawCircle((int) (screen1.x + 0.5), -(int) (screen1.y + 0.5), (int) (density * 4 + 0.5), pptPaint);
                        if (pointSetLabelMode == 2) {
                            canvas.drawText("1", screen1.x + 5, -screen1.y - 5, pptPaint);
                        } else {
                            canvas.drawText("(" + firstX + ", " + firstY + ")", screen1.x + 5, -screen1.y - 5, pptPaint);
                        }
                        thetaAxis.angle = savedAngle;
                    }
                    int count = 1;
                    while (tokens.hasMoreTokens()) {
                        String token = tokens.nextToken();
                        buf.setLength(0); buf.append(token);
                        int comma = buf.toString().indexOf(",");
                        tmp.parse(buf.toString().substring(0, comma));
                        double a = Expression.roundTo(tmp.evaluateXY(1.0), 2);
                        tmp.parse(buf.toString().substring(comma + 1));
                        double b = Expression.roundTo(tmp.evaluateXY(1.0), 2);
                        pts[count][0] = a; pts[count][1] = b;
                        thetaAxis.angle = savedAngle + a;
                        screen2 = toScreen((int) Math.round(thetaAxis.radius * b), 0);
                        canvas.drawCircle((int) (screen2.x + 0.5), -(int) (screen2.y + 0.5), (int) (density * 4 + 0.5), pptPaint);
                        if (pointSetLabelMode == 2) {
                            // The joins are drawn between the points returned by toScreen, with y
                            // negated for canvas coordinates.
                            canvas.drawLine(screen1.x, -screen1.y, screen2.x, -screen2.y, pptPaint);
                            if (tokens.hasMoreTokens()) {
                                canvas.drawText("" + (count + 1), screen2.x + 5, -screen2.y - 5, pptPaint);
                            } else if (a != firstX && b != firstY) {
                                canvas.drawText("" + (count + 1), screen2.x + 5, -screen2.y - 5, pptPaint);
                            }
                        } else {
                            canvas.drawText("(" + a + "," + b + ")", screen2.x + 5, -screen2.y - 5, pptPaint);
                        }
                        screen1 = screen2; thetaAxis.angle = savedAngle;
                        count++;
                    }
                    // Polar fits are plotted over θ from -2π to 2π. Only the polynomial branch
                    // rewrites the caption, with x replaced by θ.
                    if (pointSetLabelMode == 0) {
                        fitExpression = buildPolynomial(pts, count);
                        functions[slot] = new Expression(fitExpression);
                        intervalLabels[slot] = "  intvl=(-2\u03c0, 2\u03c0)";
                        thetaDomains[slot][0] = -6.283185307179586; thetaDomains[slot][1] = 6.283185307179586;
                        plotPolar(canvas, slot);
                        extraFunctions[slot].cleaned = "//P(\u03b8) = "
                                + Expression.replaceToken(polyText, "x", "\u03b8", -1, false)
                                + "  _[intrpl-polyn]";
                    } else if (pointSetLabelMode == 3) {
                        fitExpression = buildLinearFit(pts, count);
                        functions[slot] = new Expression(fitExpression);
                        intervalLabels[slot] = "  intvl=(-2\u03c0, 2\u03c0)";
                        thetaDomains[slot][0] = -6.283185307179586; thetaDomains[slot][1] = 6.283185307179586;
                        plotPolar(canvas, slot);
                    }
                }
            }

            // Caption text uses 16 density-scaled pixels. The size is set on the same Paint that
            // the overlays change after the loop.
            paint.setTextSize(density * 16);

            // caption line
            String caption = "   intvl=" + intervalLabels[slot];
            // Captions sit one lineStep (18 dp) apart, and each slot is raised (expressionCount −
            // slot) steps, so slot 0 is highest. Example: with 3 slots at density 2, lineStep is
            // 36 and slot 0 is raised 108 px.
            int lineStep = (int) (density * 18 + 0.5);
            int equationMode = types[slot];
            switch (equationMode) {
                case MODE_CARTESIAN: {
                    // For polar display, each x that isVariableOccurrence accepts is swapped for
                    // θ. Replacing one character with one character keeps positions in buf aligned
                    // with expr, which the check reads.
                    String expr = "f(x) = " + functions[slot].cleaned;
                    if (!axesVisible) {
                        int xpos = expr.indexOf('x');
                        StringBuilder buf = new StringBuilder(expr);
                        while (xpos >= 0) {
                            if (Expression.isVariableOccurrence(expr, 'x', xpos)) {
                                String replaced = buf.substring(0, xpos) + "\u03b8" + buf.substring(xpos + 1);
                                buf.setLength(0);
                                buf.append(replaced);
                            }
                            xpos = buf.toString().indexOf('x', xpos + 1);
                        }
                        expr = buf.toString();
                        caption = "   intvl=" + polarIntervals[slot];
                    }
                    // Only the expression text goes through removeRedundantStars. The interval
                    // caption is appended afterwards.
                    String cleaned = Expression.removeRedundantStars(expr) + caption;
                    if (monochrome) {
                        canvas.drawText(cleaned, density * 5 + -originX, density * 10 + (height - originY) - (expressionCount - slot) * lineStep, paint);
                    } else {
                        // Each label is numbered from indices, so a slot whose index is 1 shows
                        // f2(x).
                        cleaned = Expression.replaceToken(cleaned, "f(", "f" + (indices[slot] + 1) + "(", -1, false);
                        // primeNotation relabels f1, f2 and f3 as f, f' and f''. It runs after
                        // numbering so that the numbered names exist to replace.
                        if (primeNotation) {
                            cleaned = Expression.replaceToken(cleaned, "f1", "f", -1, false);
                            cleaned = Expression.replaceToken(cleaned, "f2", "f'", -1, false);
                            cleaned = Expression.replaceToken(cleaned, "f3", "f''", -1, false);
                        }
                        canvas.drawText(cleaned, density * 5 + -originX, density * 10 + (height - originY) - (expressionCount - slot) * lineStep, paint);
                    }
                    break;
                }
                case MODE_PARAMETRIC: {
                    // The Expression objects are concatenated, so the caption shows each part's
                    // toString form.
                    String p = "p(t) = (" + parametricParts[slot][0] + ", " + parametricParts[slot][1] + ")";
                    String capText = "   intvl=" + parametricIntervals[slot];
                    String cleaned = Expression.removeRedundantStars(p);
                    cleaned = cleaned + capText;
                    // The comma spacing also reaches the interval text, so "(0,1)" is shown as
                    // "(0, 1)".
                    cleaned = Expression.replaceToken(cleaned, ",", ", ", -1, false);
                    if (monochrome) {
                        canvas.drawText(cleaned, density * 5 + -originX, density * 10 + (height - originY) - (expressionCount - slot) * lineStep, paint);
                    } else {
                        cleaned = Expression.replaceToken(cleaned, "p(", "p" + (indices[slot] + 1) + "(", -1, false);
                        if (primeNotation) {
                            cleaned = Expression.replaceToken(cleaned, "p1", "p", -1, false);
                            cleaned = Expression.replaceToken(cleaned, "p2", "p'", -1, false);
                            cleaned = Expression.replaceToken(cleaned, "p3", "p''", -1, false);
                        }
                        canvas.drawText(cleaned, density * 5 + -originX, density * 10 + (height - originY) - (expressionCount - slot) * lineStep, paint);
                    }
                    break;
                }
                case MODE_POINTSET: {
                    // The text shown comes from extraFunctions[slot].cleaned. The Cartesian fits
                    // and the polar polynomial fit replace it with the fitted equation.
                    String body = "Pts :     " + extraFunctions[slot].cleaned;
                    String cleaned = Expression.removeRedundantStars(body);
                    if (monochrome) {
                        canvas.drawText(cleaned, density * 5 + -originX, density * 10 + (height - originY) - (expressionCount - slot) * lineStep, paint);
                    } else {
                        // Pts becomes Pts_2 for a slot whose index is 1, and so on.
                        cleaned = Expression.replaceToken(cleaned, "Pts", "Pts" + "_" + (indices[slot] + 1), -1, false);
                        canvas.drawText(cleaned, density * 5 + -originX, density * 10 + (height - originY) - (expressionCount - slot) * lineStep, paint);
                    }
                    break;
                }
            }
        }
        // The elapsed time covers plotting and captions for all active slots. It is printed with
        // an "s" suffix near the bottom-right corner.
        double elapsed = (new Date().getTime() - frameStartTime.getTime()) / 1000.0;
        paint.setColor(inkColor);
        paint.setTextSize(density * 12);
        canvas.drawText(Expression.formatNumber(elapsed, 2) + "s", width - originX - density * 32,
                -originY + this.height - density * 5, paint);
        // The promo overlay needs both flags set and is skipped in degree mode. It is drawn at
        // fixed pixel offsets above the view's bottom edge, and the canvas is translated by the
        // origin afterwards.
        if (showUpgradePromo && promoEnabled) {
            if (!Expression.degreeMode) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(PolarGraphView.COLORS[0]);
                paint.setTextSize(density * 22);
                canvas.drawText("Benefits of upgrade:", 5.0f, height - 250, paint);
                paint.setColor(PolarGraphView.COLORS[1]);
                paint.setTextSize(density * 20);
                canvas.drawText("Graph multiple functions, Parametric equations ", 15.0f, height - 220, paint);
                canvas.drawText("and points on the same Cartesian or polar", 25.0f, height - 190, paint);
                canvas.drawText("coordinate system.", 25.0f, height - 160, paint);
                canvas.drawText("Solve f(x) = 0 to find x-intercepts.", 15.0f, height - 130, paint);
                canvas.drawText("Find intersections of 2 functions", 15.0f, height - 100, paint);
                canvas.drawText("Find and graph interpolating polynomial, least-squares line,...", 15.0f, height - 70, paint);
                canvas.drawText("No ads.", 15.0f, height - 40, paint);
                canvas.drawText("And more...", 15.0f, height - 10, paint);
                canvas.translate(originX, originY);
            }
        }
        // Degree mode adds an orange, skewed DEG marker 40 dp right of the horizontal centre. The
        // skew and style are reset afterwards because textPaint is reused on the next frame.
        if (Expression.degreeMode) {
            canvas.translate(-originX, -originY);
            paint.setColor(Color.rgb(255, 126, 0));
            paint.setTextSize(density * 18);
            paint.setTextSkewX(-0.3f);
            paint.setStyle(Paint.Style.STROKE);
            int cx = width / 2;
            int tx = cx + (int) (density * 40 + 0.5);
            int ty = inset + (int) (-2 * density + 0.5);
            canvas.drawText("DEG", tx, ty, paint);
            paint.setTextSkewX(0);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * A tap inside the toggle hot-spot switches between Cartesian and polar
     * coordinates and re-applies every slot's interval; all other events go
     * to {@link PolarGraphView#onTouchEvent(MotionEvent)}.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Only ACTION_DOWN is checked against the toggle. With showToggle set and the touch inside
        // checkBounds, the coordinate system flips.
        final int action = event.getAction();
        // Returning false for a toggle tap means the rest of that gesture is not delivered here.
        if (action == MotionEvent.ACTION_DOWN) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            if (showToggle && checkBounds.contains(x, y)) {
                axesVisible = !axesVisible;
                // setInterval reads axesVisible when it maps infinite bounds and decides whether
                // to write polarIntervals. Each slot's stored intervalLabels string is therefore
                // re-derived under the new mode.
                for (int slot = 0; slot < expressionCount; ++slot) {
                    setInterval(intervalLabels[slot], slot);
                }
                invalidate();
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Draw a dashed vertical line at {@code x} over the full view height,
     * marking where the function is infinite or jumps across the axis.
     */
    public final void drawGridLine(final Canvas canvas, final int x) {
        // Dashes are 10 px long with 10 px gaps. For each y from −height to height in steps of 20,
        // a segment is drawn from −(y+5) to −(y+15); for example, y = 0 gives −5 to −15.
        final Paint dashPaint = new Paint();
        dashPaint.setColor(color);
        for (int y = -height; y <= height; y += 20) {
            final float centre = x;
            final float far = -(y + 5);
            final float near = -(y + 15);
            canvas.drawLine(centre, far, centre, near, dashPaint);
        }
    }

    /**
     * Plot one Cartesian function slot.  Clips to both the function's
     * declared interval and the current visible viewport, marks holes with
     * a hollow circle and small crosses, and draws a dashed line where the
     * value is infinite or jumps across the axis.
     */
    public final void plotCartesian(final Canvas canvas, final int slot) {
        final Expression expr = functions[slot];
        // wholeStep is cleared first so that only evaluations made during this call can leave it
        // set for the check below.
        Expression.wholeStep = false;
        // The left and right visible pixel edges are taken from the x and y of findEdgePoint's
        // result.
        final double visibleLeftPx = findEdgePoint().x;
        final double visibleRightPx = findEdgePoint().y;

        // Clip leftmost to the left visible edge or the function's own lower
        // domain bound; same for the right.
        final int clippedLeft = (int) Math.max(visibleLeftPx, xDomains[slot][0] * xAxis.radius);
        final int clippedRight = (int) Math.min(visibleRightPx, xDomains[slot][1] * xAxis.radius);

        final Paint paint = new Paint();
        paint.setColor(color);

        // At each pixelX, iPrev is the value at pixelX and yCurr the value at pixelX + step, so
        // every segment spans exactly one step. yNext samples one step further ahead.
        double yCurr = 0.0;
        int iPrev = 0;
        boolean lastInvalid = false;
        // The loop starts two steps left of clippedLeft, and those passes only fill the pipeline.
        // Example: with clippedLeft 0 and step 2, x = −4 and −2 load f(0) and f(2), so the first
        // segment at 0 has both of its ends.
        for (int pixelX = clippedLeft - labelStepX * 2; pixelX < clippedRight; pixelX += labelStepX) {
            int iCurr = clampToInt(yCurr);
            double px = pixelX;
            double yNext = expr.evaluateXY((labelStepX * 2 + px) / xAxis.radius) * yAxis.radius;
            if (pixelX < clippedLeft) {
                iPrev = iCurr;
                yCurr = yNext;
                continue;
            }
            if (Double.isNaN(yCurr)) {
                // Undefined here: mark where a defined stretch starts again.
                if (!lastInvalid && !Double.isNaN(yNext)) {
                    final Point center = toScreen(pixelX + 4, iPrev);
                    int radiusPx = (int) (density * 4 + 0.5);
                    final Paint hollow = new Paint();
                    hollow.setStyle(Paint.Style.STROKE);
                    hollow.setColor(color);
                    canvas.drawCircle(center.x, -center.y, radiusPx, hollow);
                }
                // dashPhase is a field, so the count carries over between slots and frames. Every
                // third undefined sample gets a small cross on the x axis.
                if (dashPhase % 3 == 1) {
                    canvas.drawLine(pixelX + 3, -4, pixelX - 3, 4, paint);
                }
                dashPhase++;
                lastInvalid = true;
            } else if (Double.isInfinite(yCurr)) {
                drawGridLine(canvas, pixelX + 1);
            } else if (lastInvalid) {
                float lineX = pixelX + 1;
                float lineY = -iCurr;
                canvas.drawLine(lineX, lineY, lineX, lineY, paint);
                lastInvalid = false;
            } else if (iPrev * iCurr < 0 && Math.abs(iPrev - iCurr) > 1200) {
                drawGridLine(canvas, pixelX + 1);
            } else {
                drawThickLine(canvas, pixelX, iPrev, pixelX + labelStepX, iCurr, paint);
                // The evaluator flagged the step: skip one sample ahead.
                if (Expression.wholeStep) {
                    // After the skip, iPrev holds the value two steps ahead and yCurr the value
                    // three steps ahead. pixelX also advances an extra step, which keeps the
                    // one-step relation for the next pass.
                    iPrev = clampToInt(yNext);
                    yCurr = expr.evaluateXY((px + labelStepX * 3) / xAxis.radius) * yAxis.radius;
                    pixelX += labelStepX;
                    continue;
                }
            }
            yCurr = yNext;
            iPrev = iCurr;
        }
    }

    /**
     * Plot one polar function slot, stepping θ across the slot's interval
     * while the view's angle is advanced in step with it.
     */
    public final void plotPolar(final Canvas canvas, final int slot) {
        final Expression expr = functions[slot];
        Expression.wholeStep = false;
        final double savedAngle = thetaAxis.angle;
        double leftEdgeTx = thetaDomains[slot][0];
        final double rightEdgeT = thetaDomains[slot][1];
        // A start at or below -32768 becomes 0, and an end at or above 32767 becomes 2π, so θ has
        // a finite range.
        if (leftEdgeTx <= -32768.0) leftEdgeTx = 0.0;
        final double rightEdgeTx = rightEdgeT >= 32767.0 ? 6.283185307179586 : rightEdgeT;
        // The view's angle starts at the saved angle plus the θ start and is advanced by step
        // along with each sample. It therefore equals the saved angle plus the θ of the point
        // being projected.
        thetaAxis.angle = savedAngle + leftEdgeTx;
        // Angle covered by one sampling step, in radians.
        final double step = labelStepX * Math.PI / 180.0;
        // labelStepX is read as degrees here, so a step of 2 samples θ every π/90 ≈ 0.0349 rad.
        // The three radii are the values one step before the start, at the start, and one step
        // after it.
        double prevRadius = expr.evaluateXY(leftEdgeTx - step) * thetaAxis.radius;
        double currRadius = expr.evaluateXY(leftEdgeTx) * thetaAxis.radius;
        final double nextRadius = expr.evaluateXY(leftEdgeTx + step) * thetaAxis.radius;
        int iPrev = clampToInt(prevRadius);
        int iCurr = clampToInt(currRadius);
        final int iNext = clampToInt(nextRadius);
        thetaAxis.angle -= step;
        toScreen(iPrev, 0);
        thetaAxis.angle += step;
        Point ptCurr = toScreen(iCurr, 0);
        toScreen(iNext, 0);
        final Paint paint = new Paint();
        paint.setColor(color);
        double theta = leftEdgeTx;
        double nextTheta;
        // Each pass evaluates one step ahead into lastRadius and decides how to join ptCurr to
        // lastPoint. The loop stops one step before the end, so no sample lies past rightEdgeTx.
        for (; theta < rightEdgeTx - step; theta = nextTheta) {
            nextTheta = theta + step;
            final double value = expr.evaluateXY(nextTheta);
            final double lastRadius = thetaAxis.radius * value;
            final int iLast = clampToInt(lastRadius);
            thetaAxis.angle += step;
            final Point lastPoint = toScreen(iLast, 0);
            // An undefined current radius draws no segment. When both neighbours are defined, a
            // hollow circle marks the hole at the previous radius, projected at the angle just
            // advanced to.
            if (Double.isNaN(currRadius)) {
                if (!Double.isNaN(prevRadius) && !Double.isNaN(lastRadius)) {
                    final Point center = toScreen(iPrev, 0);
                    int radiusPx = (int) (density * 4 + 0.5);
                    final Paint hollow = new Paint();
                    hollow.setStyle(Paint.Style.STROKE);
                    hollow.setColor(color);
                    canvas.drawCircle(center.x, -center.y, radiusPx, hollow);
                }
            } else if (Double.isNaN(lastRadius)) {
                int xPos = ptCurr.x;
                int yPos = ptCurr.y;
                drawThickLine(canvas, xPos, yPos, xPos, yPos, paint);
            } else if (!(currRadius * lastRadius < 0.0) || !(Math.abs(currRadius - lastRadius) > 1200.0)) {
                // When the evaluator sets wholeStep, the join is skipped and drawing resumes two
                // steps ahead. currRadius, the angle and ptCurr are advanced, and nextTheta jumps
                // an extra step.
                if (Expression.wholeStep) {
                    currRadius = expr.evaluateXY(2.0 * step + theta) * thetaAxis.radius;
                    iCurr = clampToInt(currRadius);
                    thetaAxis.angle += step;
                    ptCurr = toScreen(iCurr, 0);
                    prevRadius = lastRadius;
                    iPrev = iLast;
                    nextTheta += step;
                    continue;
                }
                drawThickLine(canvas, ptCurr.x, ptCurr.y, lastPoint.x, lastPoint.y, paint);
            }
            iPrev = iCurr;
            ptCurr = lastPoint;
            prevRadius = currRadius;
            currRadius = lastRadius;
            iCurr = iLast;
        }
        // Restores the angle so that later slots and axes start from the original orientation.
        thetaAxis.angle = savedAngle;
    }

    /** Public setter: replace all expressions with a single string. */
    public void setExpression(String expression) {
        // Resets to a single active slot labelled with number 1.
        expressionCount = 1;
        indices[0] = 0;
        setExpressions(new String[]{expression});
    }

    /** Public setter: replace all expressions with the given strings. */
    public void setExpressions(String[] expressions) {
        // The array's length becomes the active slot count, so callers must pass at most six
        // strings.
        parseExpressions(expressions, expressions.length);
    }

    /**
     * Fit an interpolating polynomial P(x) through the supplied control
     * points via Gauss-Jordan elimination on the augmented [x^n … x 1 | y] matrix.
     */
    public final String buildPolynomial(final double[][] points, final int count) {
        // With n points, degree is n − 1, so distinct x values give the unique interpolating
        // polynomial. Example: (0,1) and (1,3) give the rows [0 1 | 1] and [1 1 | 3], whose
        // solution is 2 and 1.
        final int degree = count - 1;
        // Augmented matrix A = [V | y] where V_ij = x_i ^ (n - j).
        final double[][] augmented = new double[count][count + 1];
        for (int row = 0; row <= degree; ++row) {
            final double[] point = points[row];
            final double x = point[0];
            final double y = point[1];
            for (int exp = degree; exp >= 0; --exp) {
                augmented[row][degree - exp] = Expression.realPower(x, exp);
            }
            augmented[row][count] = y;
        }
        // Each column pass below loads sys.values into a new m1 and reduces it from scratch.
        final Matrix sys = new Matrix("", augmented);
        polyText = "";
        String humanPoly = "";
        // The whole reduction is repeated for each column. Only row column of the solution is read
        // each time, which gives the coefficient of x^(degree − column).
        for (int column = 0; column <= degree; column++) {
            // Wipe out everything below the leading entry of this column.
            int columns = sys.columnCount;
            final Matrix m1 = new Matrix("Upper Triangular of " + sys.name, sys.rowCount, columns);
            m1.setValues(sys.values);
            // When m1.dirty is set, the last column is left out of the pivot search, so the
            // right-hand side never serves as a pivot column.
            if (m1.dirty) {
                columns--;
            }
            int outerRow = 0;
            for (int pivotCol = 0; pivotCol < columns && outerRow < m1.rowCount; pivotCol++) {
                final double[] colvec = new double[m1.rowCount];
                for (int i = 0; i < m1.rowCount; i++) {
                    colvec[i] = m1.values[i][pivotCol];
                }
                int eliminationRow;
                // The first row at or below outerRow with a nonzero entry in this column becomes
                // the pivot row. If there is none, the column is skipped and outerRow stays where
                // it is.
                for (eliminationRow = outerRow; eliminationRow < m1.rowCount; eliminationRow++) {
                    if (colvec[eliminationRow] != 0.0) break;
                }
                if (eliminationRow >= m1.rowCount) {
                    eliminationRow = -1;
                }
                if (eliminationRow >= 0) {
                    if (outerRow != eliminationRow) {
                        m1.swapRows(outerRow, eliminationRow);
                    }
                    // Every row below the pivot row is passed to eliminateFrom with this pivot row
                    // and column.
                    for (int rowBelow = outerRow + 1; rowBelow < m1.rowCount; rowBelow++) {
                        m1.eliminateFrom(rowBelow, outerRow, pivotCol);
                    }
                    ++outerRow;
                }
            }
            // Normalise so each pivot is 1.
            final int totalColumns = m1.columnCount;
            final int pivotColumns = m1.dirty ? totalColumns - 1 : totalColumns;
            outerRow = 0;
            // Second sweep: each pivot row is scaled and used to clear the rows above it, turning
            // the echelon form into reduced form.
            for (int pivotCol = 0; pivotCol < pivotColumns && outerRow < m1.rowCount; pivotCol++) {
                final double[] colvec = new double[m1.rowCount];
                for (int i = 0; i < m1.rowCount; i++) {
                    colvec[i] = m1.values[i][pivotCol];
                }
                int pivotLoc;
                for (pivotLoc = outerRow; pivotLoc < m1.rowCount; pivotLoc++) {
                    if (colvec[pivotLoc] != 0.0) break;
                }
                if (pivotLoc >= m1.rowCount) {
                    pivotLoc = -1;
                }
                if (pivotLoc >= 0) {
                    m1.swapRows(outerRow, pivotLoc);
                    // Scale so the pivot is 1.
                    final double lead = m1.values[outerRow][pivotCol];
                    // The whole row is divided by the pivot, right-hand side included, so the
                    // pivot becomes 1 and the solution value scales with it.
                    for (int j = 0; j < totalColumns; j++) {
                        m1.values[outerRow][j] = m1.values[outerRow][j] / lead;
                    }
                    // Clear every row above the pivot row.
                    for (int rowAbove = 0; rowAbove < outerRow; rowAbove++) {
                        m1.eliminateFrom(rowAbove, outerRow, pivotCol);
                    }
                    ++outerRow;
                }
            }
            // Read back the coefficient for this leading power.
            m1.dirty = true;
            // After reduction, the last column holds the solution, which is copied into a
            // one-column matrix.
            final double[][] vec = new double[m1.rowCount][1];
            for (int idx = 0; idx < m1.rowCount; idx++) {
                vec[idx][0] = m1.values[idx][m1.columnCount - 1];
            }
            final Matrix mRHS = new Matrix("Solution", vec);
            double coef = mRHS.values[column][0];
            // Coefficients smaller than 1e-6 in size count as zero and produce no term. Round-off
            // from the elimination therefore does not appear as a tiny extra term.
            if (Math.abs(coef) < 1E-6) coef = 0.0;
            if (coef != 0.0) {
                // polyText, shown in captions, formats with argument 4, and humanPoly, which is
                // returned and compiled, formats with argument 10. Every term ends in " + " for
                // the cleanup below.
                polyText = polyText + Expression.formatNumberStyled(coef, 4, 0) + "x^" + (degree - column) + " + ";
                humanPoly = humanPoly + Expression.formatNumberStyled(coef, 10, 0) + "x^" + (degree - column) + " + ";
            }
        }
        // This drops the trailing "+" left by the term loop. "2x^1 + 1x^0 + " becomes "2x^1 + 1x^0
        // ", then "2x + 1 " after the x^0 and ^1 replacements. With every coefficient zero no term
        // is left, and the polynomial is 0.
        if (humanPoly.equals("")) humanPoly = polyText = "0 + ";
        // Cutting at trim().length() − 1 removes the final "+" but keeps the space before it. The
        // "^1 " replacement relies on that space when the last term is linear.
        humanPoly = humanPoly.substring(0, humanPoly.trim().length() - 1);
        // Commas are removed from the returned text only; polyText keeps them.
        humanPoly = Expression.replaceToken(humanPoly, ",", "", -1, false);
        // Order matters: x^0 goes first, and then "^1" is removed only where a space follows, so
        // exponents such as x^10 or x^12 are kept.
        humanPoly = Expression.replaceToken(humanPoly, "x^0", "", -1, false);
        humanPoly = Expression.replaceToken(humanPoly, "^1 ", " ", -1, false);
        // A negative coefficient turns "+ -" into " - ", so "2x + -3" reads "2x - 3".
        humanPoly = Expression.replaceToken(humanPoly, "+ -", " - ", -1, false);
        // A coefficient of exactly 1 loses its 1 after a space and, by the check two lines down,
        // at the very start as well. "1x^2 + 1x" becomes "x^2 + x".
        humanPoly = Expression.replaceToken(humanPoly, " 1x", " x", -1, false);
        // Exponent notation is rewritten for parsing, so "2.5E8x^2" becomes "2.5*10^8x^2".
        humanPoly = Expression.replaceToken(humanPoly, "E", "*10^", -1, false);
        if (humanPoly.indexOf("1x") == 0) humanPoly = humanPoly.substring(1);
        // polyText gets the same cleanup as humanPoly, apart from the comma removal.
        polyText = polyText.substring(0, polyText.trim().length() - 1);
        polyText = Expression.replaceToken(polyText, "x^0", "", -1, false);
        polyText = Expression.replaceToken(polyText, "^1 ", " ", -1, false);
        polyText = Expression.replaceToken(polyText, "+ -", " - ", -1, false);
        polyText = Expression.replaceToken(polyText, " 1x", " x", -1, false);
        polyText = Expression.replaceToken(polyText, "E", "*10^", -1, false);
        if (polyText.indexOf("1x") == 0) polyText = polyText.substring(1);
        return humanPoly;
    }

    /**
     * Compute the least-squares line L(x) = ax + b by the closed-form
     * normal equations {@code a = (nΣxy − ΣxΣy)/(nΣx² − (Σx)²)} and
     * {@code b = (Σy·Σx² − Σx·Σxy)/(nΣx² − (Σx)²)}.  Degenerate cases
     * (single point, zero slope, zero intercept) are short-circuited.
     */
    public final String buildLinearFit(final double[][] points, final int count) {
        double sumX = 0.0, sumY = 0.0, sumXY = 0.0, sumX2 = 0.0;
        // A single point yields its own y as a constant line, with no sums taken.
        if (count == 1) {
            linearText = Expression.formatNumberStyled(points[0][1], 4, 0);
            return "" + points[0][1];
        }
        for (int i = 0; i < count; ++i) {
            final double[] point = points[i];
            final double x = point[0];
            final double y = point[1];
            sumX += x;
            sumY += y;
            sumX2 += x * x;
            sumXY += x * y;
        }
        // denom is n·Σx² − (Σx)², which is zero when every x is equal. In that case "0" is
        // returned and linearText keeps its previous value. Example: (0,1), (1,3), (2,5) give
        // denom 6, slope 12/6 = 2 and intercept 6/6 = 1, so L(x) = 2x + 1.
        final double denom = count * sumX2 - sumX * sumX;
        if (denom != 0.0) {
            final double slope = (count * sumXY - sumX * sumY) / denom;
            final double intercept = (sumY * sumX2 - sumX * sumXY) / denom;
            // rawText is returned and compiled as the slot's function, while linearText holds the
            // caption form, formatted with argument 2.
            String rawText = "0";
            if (slope == 0.0 && intercept == 0.0) {
                linearText = "0";
            } else if (slope == 0.0) {
                rawText = "" + intercept;
                linearText = Expression.formatNumberStyled(intercept, 2, 0);
            } else if (intercept == 0.0) {
                rawText = slope + "x";
                linearText = Expression.formatNumberStyled(slope, 2, 0) + "x";
            } else {
                rawText = slope + "x+" + intercept;
                linearText = Expression.formatNumberStyled(slope, 2, 0) + "x" + " + " + Expression.formatNumberStyled(intercept, 2, 0);
            }
            // Commas are stripped from the returned form only, so the compiled expression contains
            // none.
            rawText = Expression.replaceToken(rawText, ",", "", -1, false);
            // A leading coefficient of 1 is dropped, so "1x + 2" shows as "x + 2".
            if (linearText.indexOf("1x") == 0) {
                linearText = linearText.substring(1);
            }
            return rawText;
        }
        return "0";
    }

    /**
     * Apply a new interval annotation string to a slot and update the
     * derived x/t/θ domain arrays.  Parametric and polar ranges longer than
     * 12π are shortened to 12π.
     */
    public final void setInterval(final String interval, final int slot) {
        // The raw string is stored before any processing, which lets onTouchEvent run the same
        // input again after a mode switch.
        intervalLabels[slot] = interval;
        String norm = interval;
        // Blank intervals get defaults. A Cartesian slot gets (−∞, ∞) when axesVisible is true and
        // (0, 2π) otherwise, and a parametric slot gets (0, 2π).
        if (interval.trim().equals("")) {
            if (types[slot] == MODE_CARTESIAN) {
                norm = axesVisible ? "intvl=(-\u221e, \u221e)" : DEFAULT_INTERVAL.substring("intvl=".length());
            } else if (types[slot] == MODE_PARAMETRIC) {
                norm = DEFAULT_INTERVAL_TAU.substring("intvl=".length());
            }
        }
        // Parametric and polar bounds replace −∞ with 0 and ∞ with 2π, so "(-∞, ∞)" becomes "(0,
        // 2π)". The −∞ replacement must run first because ∞ also appears inside it.
        if (types[slot] == MODE_PARAMETRIC) {
            norm = Expression.replaceToken(norm, "-\u221e", "0", -1, false);
            norm = Expression.replaceToken(norm, "\u221e", "2\u03c0", -1, false);
            parametricIntervals[slot] = norm;
        } else if (!axesVisible) {
            norm = Expression.replaceToken(norm, "-\u221e", "0", -1, false);
            norm = Expression.replaceToken(norm, "\u221e", "2\u03c0", -1, false);
            polarIntervals[slot] = norm;
        }
        // The lower bound is the text between "(" and the comma. The upper bound is the text from
        // the comma to the last character, which is taken to be ")". For "(0, 2π)" these are "0"
        // and " 2π", each evaluated with constants replaced.
        int openParen = norm.indexOf("(");
        String insides = norm.substring(openParen);
        int comma = insides.indexOf(',');
        Expression loParse = new Expression(insides.substring(1, comma));
        // The same bounds go into all three domain arrays, and the slot's mode decides which one
        // is read.
        xDomains[slot][0] = Expression.evaluate(loParse.constantsReplaced);
        thetaDomains[slot][0] = xDomains[slot][0];
        tDomains[slot][0] = xDomains[slot][0];
        Expression hiParse = new Expression(insides.substring(comma + 1, insides.length() - 1));
        xDomains[slot][1] = Expression.evaluate(hiParse.constantsReplaced);
        thetaDomains[slot][1] = xDomains[slot][1];
        tDomains[slot][1] = xDomains[slot][1];
        if (types[slot] == MODE_PARAMETRIC) {
            // A span over 12π is cut to start + 12π and the caption is rebuilt, so "(1, 50)"
            // becomes "(1, 1+12π)". A start of exactly 0 gives "(0, 12π)".
            if (tDomains[slot][1] - tDomains[slot][0] > 12 * Math.PI) {
                tDomains[slot][1] = tDomains[slot][0] + 12 * Math.PI;
                String rebuilt = insides.substring(0, insides.indexOf(",") + 1) + " "
                        + insides.substring(1, insides.indexOf(",")) + "+12\u03c0)";
                parametricIntervals[slot] = tDomains[slot][0] == 0.0
                        ? rebuilt.substring(0, rebuilt.indexOf(",") + 2) + "12\u03c0)"
                        : rebuilt;
            }
        } else if (!axesVisible && thetaDomains[slot][1] - thetaDomains[slot][0] > 12 * Math.PI) {
            thetaDomains[slot][1] = thetaDomains[slot][0] + 12 * Math.PI;
            String rebuilt = insides.substring(0, insides.indexOf(",") + 1) + " "
                    + insides.substring(1, insides.indexOf(",")) + "+12\u03c0)";
            polarIntervals[slot] = thetaDomains[slot][0] == 0.0
                    ? rebuilt.substring(0, rebuilt.indexOf(",") + 2) + "12\u03c0)"
                    : rebuilt;
        }
    }

    /**
     * Parse a list of expression strings into the live arrays according to
     * each slot's graph mode, updating the active count.  An optional
     * {@code intvl=(…)} suffix sets the slot's interval.
     */
    public final void parseExpressions(final String[] fns, final int count) {
        // The caller's array is kept as expressionStrings, and count sets how many slots are
        // processed here and drawn in onDraw.
        expressionStrings = fns;
        expressionCount = count;
        for (int slot = 0; slot < count; ++slot) {
            String raw = fns[slot];
            // The slot's mode is only read here, so it must be set before the slot's string
            // arrives.
            final int base = types[slot];
            final Expression holder = extraFunctions[slot];
            // Mode 0 drops any interval suffix and reparses the existing extraFunctions holder in
            // place, as modes 4 and 5 do.
            if (base == 0) {
                if (raw.contains("intvl=")) {
                    raw = raw.substring(0, raw.indexOf("intvl="));
                }
                holder.parse(raw);
            } else if (base == MODE_CARTESIAN) {
                String interval = "";
                // The interval text starts at the "(" that follows "intvl=". "x^2 intvl=(0, 1)"
                // gives the expression "x^2" and the interval "(0, 1)".
                int intervalStart = raw.indexOf("intvl=(");
                if (intervalStart >= 0) {
                    interval = raw.substring(intervalStart + 6).trim();
                    raw = raw.substring(0, intervalStart).trim();
                }
                try {
                    functions[slot] = new Expression(raw);
                } catch (ExpressionException ee) {
                    // Invalid expression: keep the slot's previous one.
                    continue;
                }
                // Reached only after a successful parse, so an invalid expression never changes
                // the slot's interval.
                setInterval(interval, slot);
            } else if (base == MODE_PARAMETRIC) {
                String interval = "";
                int intervalStart = raw.indexOf("intvl=(");
                if (intervalStart >= 0) {
                    interval = raw.substring(intervalStart + 6).trim();
                    raw = raw.substring(0, intervalStart).trim();
                }
                // x(t) is everything before the first comma and y(t) everything after it.
                final int comma = raw.indexOf(",");
                final String xPart = raw.substring(0, comma);
                final String yPart = raw.substring(comma + 1);
                boolean allHandled = false;
                // Both parts are parsed before either is stored, so if one fails the slot keeps
                // its previous pair and interval.
                try {
                    parametricParts[slot] = new Expression[]{new Expression(xPart), new Expression(yPart)};
                    allHandled = true;
                } catch (ExpressionException ee) {
                    // Invalid expression: the interval is left unchanged.
                }
                if (allHandled) {
                    setInterval(interval, slot);
                }
            } else if (base == MODE_POINTSET) {
                // The points are kept as text in the holder; onDraw splits and evaluates them each
                // time it draws.
                if (raw.contains("intvl=")) {
                    raw = raw.substring(0, raw.indexOf("intvl="));
                }
                holder.parse(raw);
            } else if (base == 5) {
                if (raw.contains("intvl=")) {
                    raw = raw.substring(0, raw.indexOf("intvl="));
                }
                holder.parse(raw);
            }
        }
    }
}
