/*
 * Maps taps on the fullscreen graph's buttons by the mode given at construction: 0 centers the
 * origin, and any other value resets the view.
 */
package app.graph;

import android.view.View;

import com.norlefen.scientificcalculatorpro.GraphCanvas_FullScr;

/**
 * Handle tapping of a button of
 * the fullscreen graph-canvas.
 */

public final class GraphZoomClickListener
    implements android.view.View.OnClickListener
{
    public final void onClick(View view)
    {
        switch(mCase)
        {
        case 0:
            canvas.graphView.centerOrigin();
            break;
        default:
            canvas.graphView.resetView();
            break;
       }
    }

    public GraphZoomClickListener(GraphCanvas_FullScr canvas, int mCase)
    {
        this.mCase = mCase;
        this.canvas = canvas;
    }

    public final int mCase;
    public final GraphCanvas_FullScr canvas;
}
