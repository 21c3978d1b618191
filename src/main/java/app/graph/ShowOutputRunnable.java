package app.graph;

import android.view.View;
import android.widget.LinearLayout;

import com.norlefen.scientificcalculatorpro.Calculator;

/**
 * Delayed layout restore or
 * result placeholder of an input panel.
 */

public final class ShowOutputRunnable
    implements Runnable
{
    public final int mCase;
    public final int value;
    public final GraphInputController panel;

    public final void run()
    {
        // Case 0 gives the scroll layout a height of value pixels. The keypad takes the remaining
        // weight, and the keypad and control bar are made visible.
        switch(mCase)
        {
        case 0:
            panel.calculator.inputContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, value, 0.0F));
            Calculator.viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
            Calculator.viewPager.setVisibility(View.VISIBLE);
            panel.calculator.pagerContainer.setVisibility(View.VISIBLE);
            return;

        default:
            // A value of 2 leaves the result text as it is; any other value shows the placeholder.
            if(value != 2)
                panel.moreView.setText("...");
            return;
        }
    }

    /**
     * Argument order selects the case: (panel, int) is case 0 and (int, panel) is case 1.
     */
    public ShowOutputRunnable(GraphInputController panel, int i)
    {
        mCase = 0;
        this.panel = panel;
        value = i;
    }

    public ShowOutputRunnable(int i, GraphInputController panel)
    {
        mCase = 1;
        value = i;
        this.panel = panel;
    }
}
