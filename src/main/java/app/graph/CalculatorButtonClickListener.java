/*
 * Routes taps on an input panel's buttons by the mode fixed at construction: 0 shows the graph
 * panel, 1 shows the value table, and any other value acts according to the current label of the
 * panel's Ans button. The listener keeps no state of its own; it reads and writes the fields of
 * the GraphInputController it was built with.
 */
package app.graph;

import android.view.View;
import android.widget.TextView;

import com.norlefen.scientificcalculatorpro.Calculator;

/**
 * Handle tapping of a button
 * of an input panel.
 */

public final class CalculatorButtonClickListener
    implements android.view.View.OnClickListener
{
    public final void onClick(View view)
    {
        switch(mCase)
        {
        case 0:
        	controller.showGraphPanel();
            break;

        case 1:
        	GraphInputController.showValueTable(controller);
            break;

        default:
        	GraphInputController panel = controller;
        	CharSequence charsequence = panel.ansButton.getText();
        	// The label is trimmed before comparing, so padding around "Ans" still matches. An
        	// empty ansValue means nothing has been stored yet, so two toasts explain how to store
        	// one.
        	if(charsequence.toString().trim().equals("Ans")) {
        		if(panel.ansValue.equals("")) {
        			Calculator calculator = panel.calculator;
        			calculator.showLongToast("No value previously assigned to this \"Ans\". ...");
        			calculator.showLongToast("... LONG press \"Ans\" to assign the current result to it.");
        		} else {
        			panel.insertAnsValue();
        		}
        	} else if(charsequence.toString().trim().contains("?")) {
        		panel.updatePreview();
        		TextView resultView = panel.moreView;
        		resultView.setTextColor(panel.resultTextColor);
        		// Every "(0.01)" in the panel's error message becomes "%", and the result is
        		// stored back before it is shown as HTML.
        		resultView.setText(Calculator.fromHtml((panel.errorMessage = Expression.replaceToken(panel.errorMessage, "(0.01)", "%", -1, false))));
        	}
            break;
        }
		
    }

    public CalculatorButtonClickListener(GraphInputController panel, int mCase)
    {
        this.mCase = mCase;
        controller = panel;
    }

    public final int mCase;
    public final GraphInputController controller;
}
