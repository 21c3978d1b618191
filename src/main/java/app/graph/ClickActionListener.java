/*
 * Handles long clicks for several controls; kind picks both the action and the type target is cast
 * to. Kinds 0 to 3 treat target as the Calculator activity: paste the stored expression, clear or
 * restore every panel's input, or put the current field's cursor at its start or end. Any other
 * kind treats target as a GraphInputController and works its Ans button. A kind that does not
 * match target's type fails at the cast.
 */
package app.graph;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norlefen.scientificcalculatorpro.Calculator;
import com.norlefen.scientificcalculatorpro.R;

import java.util.ArrayList;

public final class ClickActionListener implements View.OnLongClickListener {
    public final int kind;
    /**
     * Typed as KeyEvent.Callback so it can hold either type of owner; onLongClick casts it
     * according to kind.
     */
    public final KeyEvent.Callback target;

    public ClickActionListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.kind) {
            case 0:
                Calculator res = (Calculator) this.target;
                if (res.savedInput.isEmpty()) {
                    res.showLongToast("No expression was stored");
                } else {
                    res.currentInput = res.resolveInput();
                    res.currentPanel().insertText(res.savedInput);
                }
                return true;
            case 1:
                // Clears all inputs, or restores the cleared inputs on the next long click.
                if (!Calculator.inputsCleared) {
                    // The flag and the saved entries live on Calculator, so this clear-and-restore
                    // toggle is shared by every listener of this kind.
                    Calculator calculator = (Calculator) this.target;
                    // A fresh list replaces any earlier saved inputs, and texts are stored in
                    // panel order.
                    calculator.entries = new ArrayList<>();
                    // Runs up to but not including panels.panelCount, so that panel is neither
                    // saved nor cleared.
                    for (int i = 0; i < calculator.panels.panelCount; i++) {
                        CalcInputField inputField = calculator.panels.get(i).inputField;
                        TextView resultView = calculator.panels.get(i).moreView;
                        calculator.entries.add(inputField.getTextAsString());
                        resultView.setText("");
                        inputField.setText("");
                    }
                    Calculator.inputsCleared = !Calculator.inputsCleared;
                    return true;
                }
                Calculator calculator = (Calculator) this.target;
                // Text is appended, not set, so anything typed since clearing stays in front of
                // it. The bound stops at the shorter of panel count and saved list, so 3 saved
                // entries and 2 panels restore 2.
                int bound = Math.min(calculator.panels.panelCount, calculator.entries.size());
                for (int i = 0; i < bound; i++) {
                    calculator.panels.get(i).inputField.append(calculator.entries.get(i));
                }
                Calculator.inputsCleared = !Calculator.inputsCleared;
                return true;
            case 2:
                Calculator calc = (Calculator) this.target;
                calc.currentInput = calc.resolveInput();
                calc.currentPanel().inputField.setSelection(0);
                return true;
            case 3:
                Calculator activity = (Calculator) this.target;
                activity.currentInput = activity.resolveInput();
                ExpressionRow row = activity.currentPanel();
                // The end position comes from getExpr(), not from the field's own text.
                row.inputField.setSelection(row.getExpr().length());
                return true;
            default:
                GraphInputController panel = (GraphInputController) this.target;
                CharSequence charSequence = panel.ansButton.getText();
                // Only an exact "Ans" label, ignoring surrounding spaces, stores a new Ans; a
                // label containing "?" inserts the stored value instead, and any other label does
                // nothing.
                if (charSequence.toString().trim().equals("Ans")) {
                    CalcInputField inputField = panel.inputField;
                    Editable inputText = inputField.getText();
                    // A null Editable becomes the text "null", which then goes through the same
                    // parsing.
                    String exprText = inputText == null ? "null" : inputText.toString();
                    String expression = Expression.parenthesizeIfCompound(ExpressionRow.stripIntvl(exprText));
                    // Type codes 1, 2, 4 and 5 are rejected with a message, and every other code
                    // is stored.
                    int exprType = ExpressionRow.detectExpressionType(expression);
                    if (exprType == 1) {
                        panel.calculator.showLongToast("\"Ans\" cannot be used for Functions.");
                    } else if (exprType == 2) {
                        panel.calculator.showLongToast("\"Ans\" cannot be used for Parametric exoressions.");
                    } else if (exprType == 5) {
                        panel.calculator.showLongToast("\"Ans\" cannot be used for list of data.");
                    } else if (exprType == 4) {
                        panel.calculator.showLongToast("\"Ans\" cannot be used for list of Points.");
                    } else {
                        // replaceToken builds the new memo from the expression, the token "Ans"
                        // and the previous memo. The row label becomes ansValue before the field
                        // is reset to the ans string.
                        panel.memo = Expression.replaceToken(expression, "Ans", panel.memo, -1, false);
                        panel.ansValue = panel.rowLabel;
                        inputField.setText(R.string.ans);
                        panel.calculator.showLongToast("New Ans = " + panel.ansValue);
                        panel.calculator.showLongToast("Expression  = " + panel.memo);
                    }
                } else if (charSequence.toString().trim().contains("?")) {
                    panel.insertAnsValue();
                }
                return true;
        }
    }
}
