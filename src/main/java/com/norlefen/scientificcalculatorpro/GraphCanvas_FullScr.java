package com.norlefen.scientificcalculatorpro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.graph.GraphView;
import app.graph.GraphZoomClickListener;

/**
 * Full-screen graph. It rebuilds a GraphView from the intent's string extras and adds a Center /
 * Reset Zoom bar under it.
 */
public class GraphCanvas_FullScr extends AppCompatActivity {
    /** The GraphView in which the fullscreen Canvas is drawn. */
    public GraphView graphView;

    /** Buttons that provide options for resetting and centering the graph. */
    public Button centerButton;
    public Button resetZoomButton;

    /**
     * The number of expressions that will be graphed.
     */
    public int exprCount = 1;

    /**
     * The array which contains the expressions to be graphed.
     */
    public String[] exprs;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create a graphView that can draw the axes and the curves
        this.graphView = new GraphView(this);

        // <Retrieving bundle extras>
        // set the graph settings passed in the intent
        final Bundle extras = this.getIntent().getExtras();

        // get the extras
        if (extras != null) {

            // get the curve count
            this.exprCount = Integer.parseInt(extras.getString("numExprs"));

            // tell the graphView the count
            this.graphView.expressionCount = this.exprCount;

            // exprs is sized by numExprs. The same index i also fills graphView.intervalLabels and
            // indices, so numExprs must not exceed their length.
            this.exprs = new String[this.exprCount];

            for (int i = 0; i < this.exprCount; i++) {
                // expression string
                this.exprs[i] = extras.getString("exprs" + i);

                // interval
                this.graphView.intervalLabels[i] = extras.getString("interval" + i);

                // curves index
                this.graphView.indices[i] = Integer.parseInt(extras.getString("curvesIndex" + i));
            }

            // Always reads expressionTypes0 to expressionTypes5, whatever numExprs is, so the
            // sender must supply all six.
            for (int i = 0; i < 6; i++) {
                this.graphView.types[i] = Integer.parseInt(extras.getString("expressionTypes" + i));
            }

            // Every setting arrives as a String. Each parsed key must be present and well-formed,
            // because parseInt and parseDouble throw on null or malformed text.
            this.graphView.xAxis.radius = Double.parseDouble(extras.getString("xScale"));
            this.graphView.yAxis.radius = Double.parseDouble(extras.getString("yScale"));

            this.graphView.scaleTextX = extras.getString("xMajorTicks");
            this.graphView.scaleTextY = extras.getString("yMajorTicks");

            this.graphView.xAxis.zoom = Double.parseDouble(extras.getString("xAxisMajorTicks"));
            this.graphView.yAxis.zoom = Double.parseDouble(extras.getString("yAxisMajorTicks"));

            // Cartesian or Polar
            this.graphView.axesVisible = Boolean.parseBoolean(extras.getString("cart"));

            // set the derivatives flag to allow calculating derivative for this expression
            this.graphView.primeNotation = Boolean.parseBoolean(extras.getString("derGraph"));

            this.graphView.monochrome = Boolean.parseBoolean(extras.getString("singleGraph"));

            // isFree
            this.graphView.showUpgradePromo = Boolean.parseBoolean(extras.getString("isFree"));

            // show promotional text
            this.graphView.promoEnabled = Boolean.parseBoolean(extras.getString("showPromotionalText_FullScrn"));

            // black canvas
            this.graphView.setDarkMode(Boolean.parseBoolean(extras.getString("blackCanvas")));

            // GraphStat uses the stored expression type to pick how it reads data.
            this.graphView.expressionType = Integer.parseInt(extras.getString("expressionType"));

            this.graphView.labelStepX = Integer.parseInt(extras.getString("coarseness"));
            this.graphView.labelStepY = Integer.parseInt(extras.getString("cness"));
            this.graphView.initialSpanX = Integer.parseInt(extras.getString("extension"));
            this.graphView.initialSpanY = Integer.parseInt(extras.getString("extn"));
        }

        //</RETRIEVING EXTRAS>

        this.graphView.parseExpressions(this.exprs, this.exprCount);

        // parseExpressions has already run. Without extras, it received a null exprs and an
        // exprCount of 1.
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // set the size of the GraphView
        this.graphView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
        );
        // A weight of 1.0 lets the graph take the height left over by the button bar that is added
        // after it.
        layout.addView(this.graphView);

        // create a bottom layout to hold the center and reset zoom buttons
        final LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setBackgroundColor(Color.CYAN);

        // create bottom layout buttons
        // Center and Reset Zoom buttons
        this.centerButton = new Button(this);
        this.resetZoomButton = new Button(this);

        this.centerButton.setText("Center");
        this.resetZoomButton.setText("Reset Zoom");

        // add buttons to buttonLayout
        buttonLayout.addView(this.centerButton);
        buttonLayout.addView(this.resetZoomButton);

        //add bottom layout to main layout
        layout.addView(buttonLayout);

        // show the layout
        this.setContentView(layout);

        // set button listeners
        // bottom
        this.centerButton.setOnClickListener(new GraphZoomClickListener(this, 0));

        // Listener selector 0 is bound to Center and 1 to Reset Zoom. Swapping the numbers swaps
        // what the buttons do.
        this.resetZoomButton.setOnClickListener(new GraphZoomClickListener(this, 1));
    }
}
