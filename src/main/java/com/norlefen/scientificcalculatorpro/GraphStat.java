/*
 * Plots data passed in through intent extras and fills a stats panel from it. onCreate copies the
 * graph settings from the extras into a new GraphView, has it parse the expressions, then splits
 * the text of its first extra function into numbers: single values go to xValues, and when
 * expressionType is 4 the tokens alternate between xValues and yValues. Each list is computed and
 * its figures are written to the matching TextViews with Calculator's shared decimal places and
 * notation. The buttons get GraphStatClickListener objects holding this activity, fullScreenCanvas
 * hides or shows the stats panel, and insertLx hands the graph's fit expression back to the
 * caller.
 */
package com.norlefen.scientificcalculatorpro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.StringTokenizer;

import app.graph.Expression;
import app.graph.GraphStatClickListener;
import app.graph.GraphView;
import app.graph.StatsList;

/**
 * Plots data and shows its statistics: size, sum, means, extremes, range, median, quartiles,
 * variances and deviations. These are for x always, and for y as well when expressionType is 4.
 */
public class GraphStat extends AppCompatActivity {

    /**
     * Both buttons are built in code, not in the layout, and sit in the bar placed under the
     * graph.
     */
    public Button centerButton;
    public Button resetZoomButton;
    /**
     * Created in onCreate before the extras are read, so the extras can be written straight into
     * its fields.
     */
    public GraphView graphView;
    /**
     * Holds the data text with spaces removed, then is replaced by the formatted list shown in the
     * data view.
     */
    public String dataText;

    /**
     * Stays 1, and exprs stays null, when the intent carries no extras; both go as they are to
     * parseExpressions.
     */
    public int exprCount = 1;
    public String[] exprs;

    /**
     * Filled from the data tokens in onCreate; yValues receives values only when expressionType is
     * 4.
     */
    public final StatsList xValues = new StatsList();
    public final StatsList yValues = new StatsList();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.graph_stats);

        this.graphView = new GraphView(this);
        ((LinearLayout) this.findViewById(R.id.graphLayout)).addView(this.graphView);

        ((TextView) this.findViewById(R.id.dataTextView)).setMovementMethod(LinkMovementMethod.getInstance());

        // The check-box drawable is looked up by name in the platform's own resources at run time;
        // getIdentifier returns 0 when no resource has that name.
        final int checkDrawableId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");

        ((CompoundButton) this.findViewById(R.id.expandLayout)).setButtonDrawable(checkDrawableId);

        // <Retrieving bundle extras>
        // set the graph settings passed in the intent
        final Bundle extras = this.getIntent().getExtras();

        // get the extras
        if (extras != null) {

            // get the curve count
            this.exprCount = Integer.parseInt(extras.getString("numExprs"));

            //tell the graphView the count
            this.graphView.expressionCount = this.exprCount;

            //create the string array of expressions

            this.exprs = new String[this.exprCount];

            // Index i writes into intervalLabels and indices as well as exprs, so numExprs may not
            // exceed those arrays' length; each "exprs", "interval" and "curvesIndex" key from 0
            // to numExprs - 1 is read.
            for (int i = 0; i < this.exprCount; i++) {
                // expression string
                this.exprs[i] = extras.getString("exprs" + i);

                // interval
                this.graphView.intervalLabels[i] = extras.getString("interval" + i);

                // curves index
                this.graphView.indices[i] = Integer.parseInt(extras.getString("curvesIndex" + i));
            }

            // Six expression type keys are read no matter what numExprs is; a missing one gives
            // null from getString, and Integer.parseInt then throws NumberFormatException.
            for (int i = 0; i < 6; i++) {
                this.graphView.types[i] = Integer.parseInt(extras.getString("expressionTypes" + i));
            }

            // xScale and yScale go to the axes' radius, while xAxisMajorTicks and yAxisMajorTicks
            // go to zoom and the xMajorTicks and yMajorTicks strings become the scale text.
            this.graphView.xAxis.radius = Double.parseDouble(extras.getString("xScale"));
            this.graphView.yAxis.radius = Double.parseDouble(extras.getString("yScale"));

            this.graphView.scaleTextX = extras.getString("xMajorTicks");
            this.graphView.scaleTextY = extras.getString("yMajorTicks");

            this.graphView.xAxis.zoom = Double.parseDouble(extras.getString("xAxisMajorTicks"));
            this.graphView.yAxis.zoom = Double.parseDouble(extras.getString("yAxisMajorTicks"));

            //Cartesian or Polar?
            this.graphView.axesVisible = Boolean.parseBoolean(extras.getString("cart"));

            //set the derivatives flag to allow calculating derivative for this expression
            this.graphView.primeNotation = Boolean.parseBoolean(extras.getString("derGraph"));

            this.graphView.monochrome = Boolean.parseBoolean(extras.getString("singleGraph"));

            //isFree
            this.graphView.showUpgradePromo = Boolean.parseBoolean(extras.getString("isFree"));

            //show promotional text
            this.graphView.promoEnabled = Boolean.parseBoolean(extras.getString("showPromotionalText_FullScrn"));

            // black canvas
            this.graphView.setDarkMode(Boolean.parseBoolean(extras.getString("blackCanvas")));

            // This type steers the rest of onCreate: 0 and 5 hide the fit result, 0, 4 and 5 have
            // their data split into numbers, and only 4 reads x,y pairs and y statistics.
            this.graphView.expressionType = Integer.parseInt(extras.getString("expressionType"));

            this.graphView.labelStepX = Integer.parseInt(extras.getString("coarseness"));
            this.graphView.labelStepY = Integer.parseInt(extras.getString("cness"));
            this.graphView.initialSpanX = Integer.parseInt(extras.getString("extension"));
            this.graphView.initialSpanY = Integer.parseInt(extras.getString("extn"));
        }

        //</RETRIEVING EXTRAS>

        this.graphView.parseExpressions(this.exprs, this.exprCount);

        // For types 0 and 5 the fit result view is removed; in portrait it still gets MATCH_PARENT
        // parameters, while in landscape the stats layout is stretched to MATCH_PARENT instead.
        if (this.graphView.expressionType == 5 || this.graphView.expressionType == 0) {
            this.findViewById(R.id.fitResultTV).setVisibility(View.GONE);

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.findViewById(R.id.fitResultTV).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                this.findViewById(R.id.statsLayout).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // This vertical layout holds only the button bar; graphLayout already has the GraphView,
        // so adding this second puts the bar below the graph.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Center and Reset Zoom buttons
        final LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setBackgroundColor(Color.CYAN);
        this.centerButton = new Button(this);
        this.resetZoomButton = new Button(this);
        this.centerButton.setText(R.string.center);
        this.resetZoomButton.setText(R.string.resetzoom);
        buttonLayout.addView(this.centerButton);
        buttonLayout.addView(this.resetZoomButton);

        layout.addView(buttonLayout);
        // The graph takes the height the bar leaves, and the bar sits under it in graphLayout.
        this.graphView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        ((LinearLayout) this.findViewById(R.id.graphLayout)).addView(layout);

        // Runs after parseExpressions, and the data comes only from the tokenized text of
        // extraFunctions[0], so any other expression is ignored here.
        this.dataText = this.graphView.extraFunctions[0].tokenized;

        this.dataText = Expression.removeSpaces(this.dataText);

        StringTokenizer tokenizer = null;

        if (this.graphView.expressionType == 4
                || this.graphView.expressionType == 5
                || this.graphView.expressionType == 0) {
            // Comma, semicolon and space all separate tokens, and repeated delimiters yield no
            // empty tokens, so "1,2;;3" gives 1, 2 and 3. Other types leave the tokenizer null and
            // both lists empty.
            tokenizer = new StringTokenizer(this.dataText, ",; ");
        }

        final StatsList xdata = this.xValues;
        final StatsList ydata = this.yValues;

        if (tokenizer != null) {
            while (tokenizer.hasMoreTokens()) {
                // With type 4 each pass takes two tokens, x then y: "1,2;3,4" gives x = [1, 3] and
                // y = [2, 4]. An odd token count makes the second nextToken throw
                // NoSuchElementException, and a non-numeric token makes parseDouble throw
                // NumberFormatException.
                xdata.add(Double.parseDouble(tokenizer.nextToken()));
                if (this.graphView.expressionType == 4) {
                    ydata.add(Double.parseDouble(tokenizer.nextToken()));
                }
            }
        }

        // The statistic fields below are read only after compute has run on the list; ydata is
        // computed later, and only for type 4.
        xdata.compute();

        // processing of data text view beyond this point

        ((TextView) this.findViewById(R.id.dataTextView)).setTextColor(Color.WHITE);

        final StringBuilder formattedText = new StringBuilder();
        String dataHtml;

        if (this.graphView.expressionType == 4) {
            // Builds "(x,  y),  " for each pair with Calculator.decimalPlaces; x and y are read at
            // the same index, which the paired parsing keeps in step.
            for (int i = 0; i < xdata.size(); i++) {
                formattedText.append("(");
                formattedText.append(Expression.formatNumber(((Double) xdata.get(i)).doubleValue(), Calculator.decimalPlaces));
                formattedText.append(",  ");
                formattedText.append(Expression.formatNumber(((Double) ydata.get(i)).doubleValue(), Calculator.decimalPlaces));
                formattedText.append("),  ");
            }

            // Cuts at the last comma to drop the trailing separator: "(1,  2),  (3,  4),  "
            // becomes "(1,  2),  (3,  4)". With no pairs lastIndexOf returns -1 and substring
            // throws, so type 4 needs at least one pair.
            final String tempFormat = formattedText.substring(0, formattedText.lastIndexOf(","));

            this.dataText = tempFormat;
            dataHtml = "<font color=green>{ " + tempFormat + " }</font>";
        } else {
            // Other types show the list as its toString gives it, plus the output of sortedCopy on
            // a second line.
            this.dataText = xdata.toString();
            dataHtml = "<font color=green>" + xdata + "</font>"
                    + "<br>" + "Sorted = <font color=green>" + xdata.sortedCopy() + "</font>";
        }

        dataHtml = "Data = " + dataHtml;

        // Size comes from xdata.count even for pairs, where it is the number of pairs.
        final String html = "<html>Size = <font color=green><b>" + xdata.count + "</b></font>, " + dataHtml;
        ((TextView) this.findViewById(R.id.dataTextView)).setText(Calculator.fromHtml(html));

        String tempSum;
        // Every figure below goes through formatNumberStyled with the decimal places and notation
        // held statically in Calculator, so changing those settings changes all of them.
        tempSum = Expression.formatNumberStyled(xdata.sum, Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xSum)).setText(tempSum);

        String sk;
        sk = Expression.formatNumberStyled(xdata.mean, Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xMean)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.geometricMean, Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xGeometricMean)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.min(), Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xMin)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.max(), Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xMax)).setText(sk);

        // The range is not read from the list; it is max minus min computed here, e.g. min 2 and
        // max 9 give 7.
        sk = Expression.formatNumberStyled(xdata.max() - xdata.min(), Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xRange)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.median, Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xMedian)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.upperQuartile(), Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xUpperQuartile)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.lowerQuartile(), Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xLowerQuartile)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.sampleVariance, Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xSampleVariance)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.populationVariance, Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xVariance)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.populationStdDev, Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xStandardDeviation)).setText(sk);

        sk = Expression.formatNumberStyled(xdata.sampleStdDev, Calculator.decimalPlaces, Calculator.notation);
        ((TextView) this.findViewById(R.id.xSampleStandardDeviation)).setText(sk);

        // y statistics exist only for pairs; for other types the y TextViews keep whatever the
        // layout gives them.
        if (this.graphView.expressionType == 4) {
            ydata.compute();

            String tempFormatY = Expression.formatNumberStyled(ydata.sum, Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.ySum)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.mean, Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yMean)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.geometricMean, Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yGeometricMean)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.min(), Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yMin)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.max(), Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yMax)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.max() - ydata.min(), Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yRange)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.median, Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yMedian)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.upperQuartile(), Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yUpperQuartile)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.lowerQuartile(), Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yLowerQuartile)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.sampleVariance, Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.ySampleVariance)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.populationVariance, Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yVariance)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.populationStdDev, Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.yStandardDeviation)).setText(tempFormatY);

            tempFormatY = Expression.formatNumberStyled(ydata.sampleStdDev, Calculator.decimalPlaces, Calculator.notation);
            ((TextView) this.findViewById(R.id.ySampleStandardDeviation)).setText(tempFormatY);
        }

        // set button listeners
        // bottom
        this.centerButton.setOnClickListener(new GraphStatClickListener(this, 0));

        this.resetZoomButton.setOnClickListener(new GraphStatClickListener(this, 1));

        // The three listeners share one class and differ only by the code 0, 1 or 2 passed with
        // this activity.
        this.findViewById(R.id.includeLxButton).setOnClickListener(new GraphStatClickListener(this, 2));
    }

    /**
     * Reads the checked state of the tapped compound button: checked removes the stats layout from
     * view with GONE, unchecked shows it again.
     */
    public void fullScreenCanvas(final View v) {
        if (((CompoundButton) v).isChecked()) {
            this.findViewById(R.id.statsLayout).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.statsLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the fit expression to the caller under "lxValue" with result code
     * Activity.RESULT_OK, and closes the activity.
     */
    public void insertLx(final View v) {
        // The fit expression is read from the GraphView as it stands when the button is tapped.
        final String extFittingExpr = this.graphView.fitExpression;

        final Bundle bundle = new Bundle();
        bundle.putString("lxValue", extFittingExpr);

        final Intent intent = new Intent();
        intent.putExtras(bundle);

        // The result is set before finish so that it is delivered to the caller along with the
        // closing activity.
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }
}
