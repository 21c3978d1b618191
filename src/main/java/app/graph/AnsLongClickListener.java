package app.graph;

import android.view.View;

import com.norlefen.scientificcalculatorpro.Calculator;

/**
 * Handle LONG tapping on a panel:
 * its input, with "Ans" replaced by
 * the stored value, goes to the selected panel.
 */

public final class AnsLongClickListener
    implements android.view.View.OnLongClickListener
{

    public final boolean onLongClick(View view)
    {
    	ExpressionRow entry = row;
        
    	// Every "Ans" in the trimmed input is replaced by this row's memo.
    	String s = Expression.replaceToken(entry.inputField.getTextAsString().trim(), "Ans", entry.memo, -1, false);
        
    	// The target panel is read after this call, using whatever selectedIndex it leaves.
    	entry.insertRowAnimated(2);
        
        entry.panelList.get(PanelList.selectedIndex).inputField.setText(s);
    	// Returning true consumes the long press.
    	return true;
    }

    public AnsLongClickListener(GraphInputController entry, Calculator calculator)
    {
        row = entry;
        this.calculator = calculator;
    }

    public final ExpressionRow row;
    public final Calculator calculator;
}
