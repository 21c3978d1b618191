/*
 * Follows Calculator into the screens it starts and back: each test builds the target activity
 * from the intent Calculator recorded, acts on it, hands its result to the launcher with giveBack,
 * and then reads the panel. Graph screens are drawn once onto a bitmap so that the recorded canvas
 * calls can be checked, and touches are dispatched as raw MotionEvents. One test runs the matrix
 * page's script in an external node process, so it needs node on the path and the project root as
 * working directory.
 */
package com.norlefen.scientificcalculatorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norlefen.scientificcalculatorpro.User.find;
import static com.norlefen.scientificcalculatorpro.User.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import app.graph.GraphInputController;
import app.graph.GraphView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The screens that Calculator opens, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Calculator calculator;

    @Before
    public void start() {
        calculator = Robolectric.buildActivity(Calculator.class).setup().get();
    }

    /** Selects panel 0 and types the text into it, as with the system keyboard. */
    private GraphInputController enter(String text) {
        // Focusing first makes panel 0 the selected panel before its text is set.
        GraphInputController panel = calculator.panels.get(0);
        panel.inputField.requestFocus();
        panel.inputField.setText(text);
        idle();
        return panel;
    }

    /** Taps the keypad key with this label and returns the screen it started. */
    private Intent tapKey(String label) {
        find(Calculator.viewPager, label).performClick();
        idle();
        // Returns null when the tap started no screen, which
        // statisticsOfAListAndADataErrorInThePanel relies on.
        return shadowOf(calculator).getNextStartedActivity();
    }

    /** Hands a finished screen's result back to whoever launched it with this intent. */
    private static void giveBack(Activity caller, Intent started, Activity finished) {
        // The result is copied from the finished activity's shadow to the caller, and the looper
        // is then idled so that the caller's result callback has run before any check.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    private static String input(GraphInputController panel) {
        return panel.inputField.getText().toString();
    }

    private static String result(GraphInputController panel) {
        return panel.moreView.getText().toString();
    }

    @Test
    public void tappedConstantIsInsertedIntoThePanel() {
        GraphInputController panel = enter("");
        Intent started = tapKey("const");
        // Conversions is built from the intent the key started, so it opens as the constants
        // table.
        Conversions constants = Robolectric.buildActivity(Conversions.class, started).setup().get();
        assertEquals("Constants", constants.getTitle().toString());
        constants.buttons[4][1].performClick(); // speed of light
        giveBack(calculator, started, constants);
        // The constant comes back in parentheses with its digit groups separated by spaces, while
        // the result groups them with commas.
        assertEquals("(299 792 458)", input(panel));
        assertEquals("299,792,458", result(panel));
    }

    @Test
    public void convertedUnitValueComesBackThroughConverter() {
        GraphInputController panel = enter("");
        Intent started = tapKey("units");
        // Two hops: Converter opens Conversions for Length, and the chosen value comes back
        // through both, innermost first, with ResultCallback passing it on.
        Converter converter = Robolectric.buildActivity(Converter.class, started).setup().get();
        find(converter.findViewById(R.id.converter_layout), "Length").performClick();
        Intent units = shadowOf(converter).getNextStartedActivity();
        Conversions length = Robolectric.buildActivity(Conversions.class, units).setup().get();
        // With km as the reference, m shows 1,000; tapping m returns that 1000.
        length.buttons[8][0].performClick(); // km
        assertEquals("1,000", length.buttons[7][1].getText().toString()); // m
        length.buttons[7][1].performClick();
        // giveBack requires each screen to be finishing, so the tap on m must close Conversions,
        // and its OK result must then close Converter.
        giveBack(converter, units, length);
        giveBack(calculator, started, converter);
        assertEquals("(1000)", input(panel));
        assertEquals("1,000", result(panel));
    }

    @Test
    public void chosenNumberFormatShowsInThePanel() {
        GraphInputController panel = enter("1/3");
        calculator.onOptionsItemSelected(new RoboMenuItem(R.id.action_format_ui));
        Intent started = shadowOf(calculator).getNextStartedActivity();
        NumberFormatUI format = Robolectric.buildActivity(NumberFormatUI.class, started).setup().get();
        format.findViewById(R.id.fixedRadioButton).performClick();
        format.findViewById(R.id.decimal2RadioButton).performClick();
        format.findViewById(R.id.saveFormatDetails).performClick();
        giveBack(calculator, started, format);
        // Fixed notation with two decimals shows 1/3 as ".33", without a leading zero.
        assertEquals(".33", result(panel));
    }

    @Test
    public void statisticsOfPointsGiveALineThatComesBackAsAPanel() {
        enter("1,2; 2,4; 3,6");
        int panels = calculator.panels.size();
        Intent started = tapKey("stat");
        started.putExtra("yScale", "60"); // not the x scale
        GraphStat stat = Robolectric.buildActivity(GraphStat.class, started).setup().get();
        // The points (1,2), (2,4) and (3,6) have means 2 and 4 and lie on y = 2x, which
        // includeLxButton adds as "2.0x".
        assertEquals("2", text(stat, R.id.xMean));
        assertEquals("4", text(stat, R.id.yMean));
        assertTrue(stat.centerButton.isShown());
        // The last point, (3, 6), is drawn 6 units of the y scale up.
        ShadowLegacyCanvas drawn = draw(stat);
        assertEquals(-6 * stat.graphView.yAxis.radius, drawn.getDrawnCircle(drawn.getCirclePaintHistoryCount() - 1).centerY, 0.5);
        stat.findViewById(R.id.includeLxButton).performClick();
        giveBack(calculator, started, stat);
        // The new line panel becomes the current panel.
        GraphInputController line = calculator.currentPanel();
        assertEquals(panels + 1, calculator.panels.size());
        assertEquals("2.0x", input(line));
        assertTrue(result(line), result(line).startsWith("L(0) ="));
    }

    @Test
    public void drawerShowsThePanelsGraphFullScreen() {
        enter("x^2");
        NavigationView drawer = calculator.findViewById(R.id.nav_view_main_menu);
        drawer.getMenu().performIdentifierAction(R.id.nav_graph, 0);
        idle();
        Intent started = shadowOf(calculator).getNextStartedActivity();
        GraphCanvas_FullScr graph = Robolectric.buildActivity(GraphCanvas_FullScr.class, started).setup().get();
        assertEquals("x^2", graph.graphView.functions[0].cleaned);
        draw(graph);
        GraphView view = graph.graphView;
        // Tapping zoom-in multiplies the x unit by 1.2 from textPadding; a 40 px drag moves
        // originX 40 px from the centre, and the two buttons undo each change.
        touch(view, MotionEvent.ACTION_DOWN, view.zoomInBounds.centerX(), view.zoomInBounds.centerY());
        assertEquals(view.textPadding * 1.2, view.xAxis.radius, 1E-9);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 140, 100);
        assertEquals(view.getWidth() / 2 + 40, view.originX);
        graph.centerButton.performClick();
        assertEquals(view.getWidth() / 2, view.originX);
        graph.resetZoomButton.performClick();
        assertEquals(view.textPadding, view.xAxis.radius, 0);
    }

    /** Graph screens in more detail: a step function in polar view, and points after a function. */
    @Test
    public void graphsPlotStepsAndFitsWhereTheyBelong() {
        enter("floor(x)");
        NavigationView drawer = calculator.findViewById(R.id.nav_view_main_menu);
        drawer.getMenu().performIdentifierAction(R.id.nav_graph, 0);
        idle();
        Intent started = shadowOf(calculator).getNextStartedActivity();
        GraphCanvas_FullScr graph = Robolectric.buildActivity(GraphCanvas_FullScr.class, started).setup().get();
        GraphView view = graph.graphView;
        draw(graph);
        touch(view, MotionEvent.ACTION_DOWN, view.checkBounds.centerX(), view.checkBounds.centerY()); // Polar
        ShadowLegacyCanvas drawn = draw(graph);
        // r = floor(θ) on (0, 2π) comes back to the polar axis at radius 6, from below, whatever steps it jumps on the way.
        LinePaintHistoryEvent end = null;
        // The scan keeps the last line drawn in the first curve's colour, which is where the curve
        // ends.
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++)
            if (drawn.getDrawnLine(i).paint.getColor() == view.colors[0])
                end = drawn.getDrawnLine(i);
        // floor(θ) just below 2π ≈ 6.28 is 6, so the end lies 6 x-units out; stopY ≥ 0 puts it
        // below the axis, since screen y grows downward.
        assertEquals(6 * view.xAxis.radius, end.stopX, 2);
        assertTrue(end.stopY >= 0);

        // Points all at y = 0 after the function, interpolated: P(x) = 0, kept in the points' slot.
        int mode = GraphView.pointSetLabelMode;
        GraphView.pointSetLabelMode = 0;
        // The extras keyed 1 describe a second expression, while slot 0 keeps floor(x).
        started.putExtra("numExprs", "2").putExtra("exprs1", "1,0; 2,0").putExtra("interval1", "")
                .putExtra("curvesIndex1", "1").putExtra("expressionTypes1", "4");
        graph = Robolectric.buildActivity(GraphCanvas_FullScr.class, started).setup().get();
        draw(graph);
        GraphView.pointSetLabelMode = mode;
        assertEquals("floor(x)", graph.graphView.functions[0].cleaned);
        assertEquals("0", graph.graphView.functions[1].cleaned);
    }

    @Test
    public void drawerOpensTheMatrixCalculatorAndItsInstructions() throws Exception {
        NavigationView drawer = calculator.findViewById(R.id.nav_view_main_menu);
        drawer.getMenu().performIdentifierAction(R.id.nav_matrix_calculator, 0);
        idle();
        HTMLCalculator matrix = Robolectric.buildActivity(HTMLCalculator.class, shadowOf(calculator).getNextStartedActivity()).setup().get();
        WebView page = matrix.findViewById(R.id.webCalculator);
        // Both pages load from packaged assets, and opening the asset shows that the file is
        // really packaged.
        assertEquals("file:///android_asset/matrix/complex-matrix-calculator.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(matrix.getAssets().open("matrix/complex-matrix-calculator.html"));
        matrix.onOptionsItemSelected(new RoboMenuItem(R.id.matInstruction));
        MatrixInstruction help = Robolectric.buildActivity(MatrixInstruction.class, shadowOf(matrix).getNextStartedActivity()).setup().get();
        WebView helpPage = help.findViewById(R.id.webView);
        assertEquals("file:///android_asset/matrix/instruction-matrix.html", shadowOf(helpPage).getLastLoadedUrl());
        assertNotNull(help.getAssets().open("matrix/instruction-matrix.html"));

        // The online entry opens a local info page.
        drawer.getMenu().performIdentifierAction(R.id.nav_online_matrix_calculator, 0);
        CalcWebView info = Robolectric.buildActivity(CalcWebView.class, shadowOf(calculator).getNextStartedActivity()).setup().get();
        WebView infoPage = info.findViewById(R.id.webView);
        assertEquals("file:///android_asset/matrix/info.html", shadowOf(infoPage).getLastLoadedUrl());
    }

    /** The matrix page's script, run by node as a browser would run it. */
    @Test
    public void matrixPageComputesComplexDeterminantAndInverse() throws Exception {
        // The script cuts the page between "<script>", which is 8 characters long, and
        // "</script>", appends a return of five functions and calls the result. Then det of [[1,
        // i], [2, 3]] = 3 - 2i, A·A⁻¹ is the identity, and [[1, 2], [2, 4]], whose det is 0,
        // throws.
        String script = "const h = require('fs').readFileSync('src/main/assets/matrix/complex-matrix-calculator.html', 'utf8');"
                + "const f = new Function(h.slice(h.indexOf('<script>') + 8, h.indexOf('</script>'))"
                + " + ';return {parseMatrix, det, inverse, product, formatComplex, formatMatrix};')();"
                + "const a = f.parseMatrix('1, i; 2, 3');"
                + "console.log(f.formatComplex(f.det(a)));"
                + "console.log(f.formatMatrix(f.product(a, f.inverse(a))).replace(/\\n/g, '; '));"
                + "try { f.inverse(f.parseMatrix('1, 2; 2, 4')); } catch (e) { console.log(e.message); }";
        // stderr is merged into stdout, so an error line shows up in the first comparison.
        Process node = new ProcessBuilder("node", "-e", script).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(node.getInputStream(), "UTF-8"));
        assertEquals("3 - 2i", out.readLine());
        assertEquals("1,   0; 0,   1", out.readLine());
        assertEquals("the matrix is singular", out.readLine());
        assertEquals(0, node.waitFor());
    }

    @Test
    public void conversionsRescaleToTheTappedUnitAndHoldTrueConstants() {
        Intent mass = new Intent(calculator, Conversions.class).putExtra("quantity", "Mass");
        Conversions table = Robolectric.buildActivity(Conversions.class, mass).setup().get();
        // Tapping a unit makes it the reference: after g, kg shows 0.001 and g shows 1; after kg,
        // g shows 1,000.
        table.buttons[3][0].performClick(); // g
        assertEquals("0.001", table.buttons[4][1].getText().toString()); // kg
        assertEquals("1", table.buttons[3][1].getText().toString());
        table.buttons[4][0].performClick(); // kg
        assertEquals("1,000", table.buttons[3][1].getText().toString());
        assertEquals(Color.BLACK, table.buttons[3][1].getCurrentTextColor());

        Intent constants = new Intent(calculator, Conversions.class).putExtra("quantity", "Constants");
        table = Robolectric.buildActivity(Conversions.class, constants).setup().get();
        // Each pair holds a row index and its expected value; the shown text loses its spaces and
        // has "*1E" turned into "E" before parsing, and is compared within a relative tolerance of
        // 1E-8.
        double[][] rows = {{18, 3.74177153E-16}, {46, 12906.4037217}, {47, 4.8359787E14}};
        for (double[] row : rows) {
            String shown = table.buttons[(int) row[0]][1].getText().toString();
            assertEquals(shown, row[1], Double.parseDouble(shown.replace(" ", "").replace("*1E", "E")), row[1] * 1E-8);
        }
    }

    @Test
    public void numberFormatSendsTheFormattersCodesAndKeepsTheChoice() {
        int[] buttons = {R.id.defaultRadioButton, R.id.fixedRadioButton, R.id.scientificRadioButton, R.id.engineeringRadioButton};
        // Codes 0 to 3 follow the order of the four buttons, and four decimal places come back
        // when none is picked; the last choice, engineering, is still checked in a new instance.
        for (int code = 0; code < 4; code++) {
            ActivityController<NumberFormatUI> screen = Robolectric.buildActivity(NumberFormatUI.class).setup();
            NumberFormatUI format = screen.get();
            format.findViewById(buttons[code]).performClick();
            format.findViewById(R.id.saveFormatDetails).performClick();
            assertEquals(code, shadowOf(format).getResultIntent().getIntExtra("notation", -1));
            assertEquals(4, shadowOf(format).getResultIntent().getIntExtra("decimalPlaces", -1));
            screen.pause().stop().destroy();
        }
        NumberFormatUI reopened = Robolectric.buildActivity(NumberFormatUI.class).setup().get();
        assertEquals(R.id.engineeringRadioButton, reopened.notationGroup.getCheckedRadioButtonId());
    }

    @Test
    public void statisticsOfAListAndADataErrorInThePanel() {
        enter("1, 2, 3, 4");
        GraphStat stat = Robolectric.buildActivity(GraphStat.class, tapKey("stat")).setup().get();
        // For 1, 2, 3, 4: the sum is 10, mean and median are 2.5, and the halves 1, 2 and 3, 4
        // give quartiles 1.5 and 3.5; the squared deviations sum to 5, so 5/3 ≈ 1.6667 and 5/4 =
        // 1.25, and the range is 4 - 1 = 3.
        assertEquals("10", text(stat, R.id.xSum));
        assertEquals("2.5", text(stat, R.id.xMean));
        assertEquals("2.5", text(stat, R.id.xMedian));
        assertEquals("1.5", text(stat, R.id.xLowerQuartile));
        assertEquals("3.5", text(stat, R.id.xUpperQuartile));
        assertEquals("1.6667", text(stat, R.id.xSampleVariance));
        assertEquals("1.25", text(stat, R.id.xVariance));
        assertEquals("3", text(stat, R.id.xRange));
        // A plain list has no y values, so yMean stays empty.
        assertEquals("", text(stat, R.id.yMean));

        GraphInputController panel = enter("1, x, 3");
        // A list containing x starts no screen and marks Ans as invalid.
        assertNull(tapKey("stat"));
        assertEquals("?Ans", panel.ansButton.getText().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0 with no meta state, and each call sends one separate
        // event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws the screen once, as the device does before the user sees it, and returns what was drawn. */
    private static ShadowLegacyCanvas draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, and Shadow.extract gives the
        // canvas's recorded draw calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        return Shadow.extract(canvas);
    }
}
