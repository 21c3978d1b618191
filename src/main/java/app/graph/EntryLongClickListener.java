/*
 * Restores a saved answer into a panel on long press, once per saved value. Calculator.pendingText
 * acts as a one-shot flag: after its text is placed it becomes "retrieved", and later long presses
 * do nothing until other code replaces it. The press only works on the panel whose list index
 * equals ExpressionRow.lastIndex; on any other panel two toasts name the required position,
 * counted from 1.
 */
package app.graph;

import android.view.View;

import com.norlefen.scientificcalculatorpro.Calculator;
import com.norlefen.scientificcalculatorpro.R;

/**
 * Detect long tap on a panel
 * of the input scroll-window.
 */

public final class EntryLongClickListener
    implements android.view.View.OnLongClickListener
{

    public final boolean onLongClick(View view)
    {
    	ExpressionRow entry = row;
        if(!Calculator.pendingText.trim().equals("retrieved"))
        {
        	
            // The panel is found as the grandparent view of this row's back button, so this relies
            // on that button sitting two levels below the panel.
            GraphInputController panel = (GraphInputController)entry.backButton.getParent().getParent();
            if(panelList.indexOf(panel) != ExpressionRow.lastIndex)
            {
                String message = "Long press " + entry.getResources().getString(R.string.ans) + " on the same position ("
                        + (ExpressionRow.lastIndex + 1) + ") ...";
                Calculator calc = this.calculator;
                calc.showShortToast(message);
                calc.showShortToast(" ... as the deleted input/output panel.");
            } else
            {
                try
                {
                    entry.addRowAtPosition();
                }
                catch(Exception exception)
                {
                }
                // With insertAfter set, the selection moves one past lastIndex; otherwise the
                // previously selected index is kept and receives the saved values.
                if(ExpressionRow.insertAfter)
                    PanelList.selectedIndex = ExpressionRow.lastIndex + 1;
                panelList.get(PanelList.selectedIndex).ansValue = Calculator.lastAnswer;
                panelList.get(PanelList.selectedIndex).memo = Calculator.lastExpression;
                panelList.get(PanelList.selectedIndex).rowLabel = Calculator.lastResult;
                panelList.get(PanelList.selectedIndex).inputField.setText(Calculator.pendingText);
    	        panelList.get(PanelList.selectedIndex).inputField.requestFocus();
    	        Calculator.pendingText = "retrieved";
            }
        }
        return true;
    }

    public EntryLongClickListener(GraphInputController entry, PanelList panelList, Calculator calculator)
    {
        row = entry;
        this.panelList = panelList;
        this.calculator = calculator;
    }

    public final ExpressionRow row;
    public final PanelList panelList;
    public final Calculator calculator;
}
