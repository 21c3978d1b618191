/*
 * Keeps the input panels in display order and mirrors that order in the container view and in each
 * panel's number labels. rebuildViews must be called after the list changes, so the on-screen
 * order, numbering and each row's position field match the list again.
 */
package app.graph;

import android.widget.Button;
import android.widget.LinearLayout;

import com.norlefen.scientificcalculatorpro.Calculator;

import java.util.ArrayList;
import java.util.Iterator;

public final class PanelList
    extends ArrayList<GraphInputController>
{

   public final void renumberEntries()
    {
        Iterator<GraphInputController> iterator = iterator();
        while(iterator.hasNext())
        {
            ExpressionRow row = iterator.next();
            int index = indexOf(row);
            // index + 1 is added before the string concatenation, so index 0 yields "1. ".
            String number = index + 1 + ". ";
            row.numberView.setText(number);
            row.checkBox.setText(number);
            row.position = index;
        }

    }

    public final void rebuildViews()
    {
        entryContainer.removeAllViews();
        Iterator<GraphInputController> iterator = iterator();
	
        while(iterator.hasNext())
        	entryContainer.addView(iterator.next());
       trimToSize();
       renumberEntries();
    }

    public Button addButton;
    public LinearLayout entryContainer;
    public Button removeButton;
    public LinearLayout scrollContainer;
    public Calculator calculator;
    /**
     * Static, so one selected index is shared by every PanelList; other listeners read and set it
     * directly.
     */
    public static int selectedIndex;
    public int panelCount;

}
