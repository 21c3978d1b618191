/*
 * Maps taps on the statistics graph's buttons by the mode given at construction: 0 centers the
 * origin, 1 resets the view, and any other value passes the tapped view to insertLx.
 */
package app.graph;

import android.view.View;

import com.norlefen.scientificcalculatorpro.GraphStat;

/**
 * Handle tapping of a button of
 * the statistics graph.
 */

public final class GraphStatClickListener
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        switch(mCase)
        {
        case 0:
            graphStat.graphView.centerOrigin();
            break;
        case 1:
            graphStat.graphView.resetView();
            break;
        default:
        	graphStat.insertLx(view);
     	    break;
       }
    }

    public GraphStatClickListener(GraphStat graphStat, int mCase)
    {
        this.mCase = mCase;
        this.graphStat = graphStat;
    }

    public final int mCase;
    public final GraphStat graphStat;
}
