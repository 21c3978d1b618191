/*
 * Handles a tap on a panel by inserting a new row with animation mode 1 and disabling the add
 * button, then re-enabling it 500 ms later through DelayedEnableRunnable in mode 1.
 */
package app.graph;

import android.os.Handler;
import android.view.View;

import com.norlefen.scientificcalculatorpro.Calculator;

/**
 * Handle tapping on a panel of
 * the input scroll-window.
 */

public final class EntryClickListener
    implements android.view.View.OnClickListener
{
    public final void onClick(View view)
    {
         ExpressionRow entry = row;
       
    	 try
         {
             entry.insertRowAnimated(1);
             entry.addButton.setEnabled(false);
         }
         catch(Exception exception)
         {
             // The delayed re-enable below is still posted when insertion throws, because this
             // catch only prints the trace.
             exception.printStackTrace();
         }
    	 // Re-enable the add button after a short delay.
    	 new Handler().postDelayed(new DelayedEnableRunnable((GraphInputController) entry, 1), 500L);
    }

    public EntryClickListener(GraphInputController panel, Calculator calculator)
    {
        row = panel;
        this.calculator = calculator;
    }

    public final ExpressionRow row;
    public final Calculator calculator;
}
