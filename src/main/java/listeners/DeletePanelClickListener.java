package listeners;

import android.view.View;

import app.graph.ExpressionRow;
import app.graph.GraphInputController;
import app.graph.PanelList;
import com.norlefen.scientificcalculatorpro.Calculator;

/**
 * Handle tapping of the back button
 * of an input panel: the panel is deleted.
 */

public final class DeletePanelClickListener
    implements View.OnClickListener
{
    public final void onClick(View view)
    {
        // Its text, Ans and position are kept, so that EntryLongClickListener can restore it once.
        GraphInputController entry = row;
        PanelList panelList = entry.panelList;
        int position = panelList.indexOf(entry);
        Calculator.pendingText = entry.inputField.getTextAsString();
        Calculator.lastAnswer = entry.ansValue;
        Calculator.lastExpression = entry.memo;
        Calculator.lastResult = entry.rowLabel;
        // The last row is restored after the row above it, any other at its own position.
        ExpressionRow.insertAfter = position > 0 && position == panelList.size() - 1;
        ExpressionRow.lastIndex = ExpressionRow.insertAfter ? position - 1 : position;
        panelList.remove(entry);
        panelList.panelCount--;
        // One row always stays.
        if(panelList.isEmpty())
        {
            panelList.add(new GraphInputController(entry.calculator, panelList));
            panelList.panelCount++;
        }
        panelList.rebuildViews();
        PanelList.selectedIndex = Math.min(position, panelList.size() - 1);
        panelList.get(PanelList.selectedIndex).inputField.requestFocus();
    }

    public DeletePanelClickListener(GraphInputController entry)
    {
        row = entry;
    }

    public final GraphInputController row;
}
