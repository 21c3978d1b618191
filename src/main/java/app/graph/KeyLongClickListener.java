/*
 * Handles long presses on keypad keys, choosing an action by the integer taken from the key's tag.
 * Most indexes either hand the key to Calculator.insertAC_Long or insert fixed text. Others move
 * the cursor in, or clear, the current input panel. Any unmatched index, 21 upward or negative,
 * computes combinations and permutations of two numbers typed in that panel. Every branch returns
 * true, so the long press is consumed and no ordinary click follows.
 */
package app.graph;

import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norlefen.scientificcalculatorpro.Calculator;

import java.util.StringTokenizer;

public final class KeyLongClickListener implements View.OnLongClickListener {
    /**
     * Value parsed from the key's tag by CalculatorKeypadAdapter; it picks the switch case.
     */
    public final int index;
    public final CalculatorKeypadAdapter owner;

    public KeyLongClickListener(CalculatorKeypadAdapter owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.index) {
            // Indexes 0, 2, 4 to 10, 14 and 15 all pass the pressed view to insertAC_Long.
            case 0:
                CalculatorKeypadAdapter kp_0 = this.owner;
                kp_0.calculator.insertAC_Long(v);
                return true;
            case 1:
                CalculatorKeypadAdapter kp_1 = this.owner;
                // Cases 1, 3, 11 and 12 insert fixed text: a semicolon with a space, a space, x
                // and %.
                kp_1.calculator.insertText("; ");
                return true;
            case 2:
                CalculatorKeypadAdapter kp_2 = this.owner;
                kp_2.calculator.insertAC_Long(v);
                return true;
            case 3:
                CalculatorKeypadAdapter kp_3 = this.owner;
                kp_3.calculator.insertText(" ");
                return true;
            case 4:
                CalculatorKeypadAdapter kp_4 = this.owner;
                kp_4.calculator.insertAC_Long(v);
                return true;
            case 5:
                CalculatorKeypadAdapter kp_5 = this.owner;
                kp_5.calculator.insertAC_Long(v);
                return true;
            case 6:
                CalculatorKeypadAdapter kp_6 = this.owner;
                kp_6.calculator.insertAC_Long(v);
                return true;
            case 7:
                CalculatorKeypadAdapter kp_7 = this.owner;
                kp_7.calculator.insertAC_Long(v);
                return true;
            case 8:
                CalculatorKeypadAdapter kp_8 = this.owner;
                kp_8.calculator.insertAC_Long(v);
                return true;
            case 9:
                CalculatorKeypadAdapter kp_9 = this.owner;
                kp_9.calculator.insertAC_Long(v);
                return true;
            case 10:
                CalculatorKeypadAdapter kp_10 = this.owner;
                kp_10.calculator.insertAC_Long(v);
                return true;
            case 11:
                CalculatorKeypadAdapter kp_11 = this.owner;
                kp_11.calculator.insertText("x");
                return true;
            case 12:
                CalculatorKeypadAdapter kp_12 = this.owner;
                kp_12.calculator.insertText("%");
                return true;
            case 13:
                CalculatorKeypadAdapter kp_13 = this.owner;
                kp_13.calculator.insertText("ceil()");
                if(kp_13.calculator.autoSwipe) {
                    // Pager page 1 is shown after the insertion only when the calculator's
                    // autoSwipe flag is set.
                    Calculator.viewPager.setCurrentItem(1);
                }
                return true;
            case 14:
                CalculatorKeypadAdapter kp_14 = this.owner;
                kp_14.calculator.insertAC_Long(v);
                return true;
            case 15:
                CalculatorKeypadAdapter kp_15 = this.owner;
                kp_15.calculator.insertAC_Long(v);
                return true;
            case 16:
                CalculatorKeypadAdapter kp_16 = this.owner;
                // Here and in the other panel cases, currentInput is assigned before
                // currentPanel() is called.
                kp_16.calculator.currentInput = kp_16.calculator.resolveInput();
                kp_16.calculator.currentPanel().insertText("E()");
                return true;
            case 17:
                CalculatorKeypadAdapter kp_17 = this.owner;
                kp_17.calculator.currentInput = kp_17.calculator.resolveInput();
                // Cases 17 and 18 focus the panel's field and move the cursor to offset 0 or to
                // the length of getExpr().
                GraphInputController startEntry = kp_17.calculator.currentPanel();
                startEntry.inputField.requestFocus();
                startEntry.inputField.setSelection(0);
                return true;
            case 18:
                CalculatorKeypadAdapter kp_18 = this.owner;
                kp_18.calculator.currentInput = kp_18.calculator.resolveInput();
                GraphInputController endEntry = kp_18.calculator.currentPanel();
                endEntry.inputField.requestFocus();
                endEntry.inputField.setSelection(endEntry.getExpr().length());
                return true;
            case 19:
                CalculatorKeypadAdapter kp_19 = this.owner;
                // When no input is selected, the first panel's field is used, so panels must hold
                // at least one entry.
                if(kp_19.calculator.currentInput == null) {
                    kp_19.calculator.currentInput = kp_19.calculator.panels.get(0).inputField;
                }
                // Cases 19 and 20 do the same thing: clear the current panel's input.
                kp_19.calculator.currentPanel().clearInput();
                return true;
            case 20:
                CalculatorKeypadAdapter kp_20 = this.owner;
                if(kp_20.calculator.currentInput == null) {
                    kp_20.calculator.currentInput = kp_20.calculator.panels.get(0).inputField;
                }
                kp_20.calculator.currentPanel().clearInput();
                return true;
            default:
                // Shows C(n, r) and P(n, r) for two comma-separated numbers.
                CalculatorKeypadAdapter kp_21 = this.owner;
                kp_21.calculator.currentInput = kp_21.calculator.resolveInput();
                GraphInputController activeEntry = kp_21.calculator.currentPanel();
                // Checked in order: an empty expression, then a static expressionType of 1 or 2,
                // each of which only shows a toast; anything else is treated as an n, r pair.
                if(activeEntry.getExpr().trim().equals("")) {
                    activeEntry.calculator.showLongToast("Enter two numbers (or numeric expressions) separated by comma.");
                } else if(GraphInputController.expressionType==1) {
                    activeEntry.calculator.showLongToast("FUNCTION? Enter two numbers (or numeric expressions) separated by comma.");
                } else if(GraphInputController.expressionType==2) {
                    activeEntry.calculator.showLongToast("Parametric? Enter two numbers (or numeric expressions) separated by comma.");
                } else {
                    CalcInputField cField = activeEntry.inputField;
                    Editable srcText = cField.getText();
                    if(srcText!=null) {
                        String expString = srcText.toString();
                        // Commas and semicolons both separate; empty pieces between repeated
                        // separators are skipped, so 5,,3 still gives 5 and 3.
                        StringTokenizer tok = new StringTokenizer(expString, ",;");
                        Formula fm = null;
                        String str = null;
                        try {
                            str = tok.hasMoreTokens() ? tok.nextToken() : "";
                            fm = new Formula(str);
                        } catch(ExpressionException ex) {
                            // A parse error in the first piece is shown with an n: prefix and
                            // stops here.
                            activeEntry.calculator.showLongToast("n: " + ex.getMessage());
                            return true;
                        }
                        Formula fk = null;
                        // Without a second piece, only a hint toast is shown; a parse error in it
                        // gets an r: prefix.
                        if(!tok.hasMoreTokens()) {
                            activeEntry.calculator.showLongToast("Enter another number (or numeric expression). Use comma to separate them. ");
                        } else {
                            try {
                                str = tok.nextToken();
                                fk = new Formula(str);
                            } catch(ExpressionException ex) {
                                activeEntry.calculator.showLongToast("r: " + ex.getMessage());
                                return true;
                            }
                            // This is the position just past the first comma or semicolon. A space
                            // is added there if missing, and the text is re-read because the insert
                            // shifts later offsets.
                            int commaIndex = expString.replace(';', ',').indexOf(",") + 1;
                            if(srcText.charAt(commaIndex)!=' ') {
                                srcText.insert(commaIndex, " ");
                                expString = srcText.toString();
                            }
                            // Looks for a further comma (not a semicolon) after the first
                            // separator; if one exists, three spaces go after it and the cursor
                            // lands on it. E.g. 5,3 becomes 5, 3 with no second comma, while 5,3,7
                            // becomes 5, 3,   7.
                            commaIndex = expString.indexOf(",", commaIndex);
                            if(commaIndex > 0) {
                                srcText.insert(commaIndex + 1, "   ");
                                cField.setSelection(commaIndex);
                            }
                            // Only real parts are used, truncated toward zero, e.g. 5.9 becomes 5
                            // and −2.5 becomes −2.
                            int n = (int) Formula.evaluate2(fm.simplified).re;
                            int r = (int) Formula.evaluate2(fk.simplified).re;
                            // C(n, r) comes from Expression.binomial with the truncated values.
                            double binom = Expression.binomial(n, r);
                            double perm = 1.0;
                            // P(n, r) = n·(n−1)···(n−r+1) as a double, e.g. n = 5, r = 2 gives 4·5
                            // = 20; r = 0 leaves the empty product 1, and r > n gives 0.
                            if(n >= r) {
                                for(int i = n - r + 1; i <= n; i = i + 1) {
                                    perm = perm * i;
                                }
                            } else {
                                perm = 0.0;
                            }
                            // Labels are blue HTML font tags; the br tag puts P on its own line.
                            String s = "<font color=blue>C(" + n + ", " + r + ") = </font>";
                            // Infinite or NaN results are shown as the infinity sign instead of
                            // digits.
                            if(!Double.isInfinite(binom) && !Double.isNaN(binom)) {
                                s = s + Expression.formatNumberStyled(binom, Calculator.decimalPlaces, Calculator.notation);
                            } else {
                                s = s + "\u221e";
                            }
                            s = s + "<br><font color=blue>P(" + n + ", " + r + ") = </font>";
                            if(!Double.isInfinite(perm) && !Double.isNaN(perm)) {
                                s = s + Expression.formatNumberStyled(perm, Calculator.decimalPlaces, Calculator.notation);
                            } else {
                                s = s + "\u221e";
                            }
                            // The result is written as HTML into the panel's moreView,
                            // left-aligned and in resultTextColor.
                            TextView textView = activeEntry.moreView;
                            textView.setTextColor(GraphInputController.resultTextColor);
                            textView.setGravity(Gravity.START);
                            textView.setText(Calculator.fromHtml(s));
                        }
                    }
                }
                return true;
        }
    }
}
