package app.graph;

import android.content.Intent;
import android.os.BaseBundle;

import callback.ResultHandler;
import com.norlefen.scientificcalculatorpro.Calculator;
import result.ResultCallback;
import result.ResultData;

/**
 * Applies a returned activity result; calculator.mode decides how the returned extras are used.
 */
public final class CalculatorResultListener implements ResultHandler, ResultCallback {
    public final Calculator calculator;

    public CalculatorResultListener(Calculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public void onResult(Object obj) {
        ResultData result = (ResultData) obj;
        Calculator calculator = this.calculator;
        Intent data = result.data;
        // -1 is Activity.RESULT_OK, so cancelled results and results without data are ignored.
        if (data != null && result.resultCode == -1) {
            String retval = null;
            switch (calculator.mode) {
                case 1:
                    BaseBundle extras = data.getExtras();
                    if (extras != null) {
                        retval = extras.getString("convertionValue");
                    }
                    if (retval != null) {
                        // Wraps the exponent in parentheses and drops grouping commas, e.g.
                        // "1,234E-5" becomes "1234E(-5)".
                        if (retval.contains("E")) {
                            retval = retval.replace("E", "E(") + ")";
                        }
                        retval = retval.replace(",", "");
                    }
                    // The snapshot is taken before the row is changed, so it holds the pre-insert
                    // state.
                    calculator.savedState = calculator.captureState();
                    calculator.getActiveRow().insert("(" + retval + ")");
                    break;
                case 2:
                    BaseBundle extras2 = data.getExtras();
                    if (extras2 != null) {
                        // Bundle.getInt returns 0 for a missing key.
                        Calculator.notation = extras2.getInt("notation");
                        Calculator.decimalPlaces = extras2.getInt("decimalPlaces");
                    }
                    calculator.savedState = calculator.captureState();
                    ExpressionRow row = calculator.getActiveRow();
                    row.refresh();
                    break;
                case 3:
                    BaseBundle extras3 = data.getExtras();
                    if (extras3 != null) {
                        retval = extras3.getString("lxValue");
                    }
                    ((GraphInputController) calculator.panels.get(PanelList.selectedIndex)).setMode(1);
                    ((GraphInputController) calculator.panels.get(PanelList.selectedIndex)).inputField.setText(retval);
                    CharSequence primeSequence = ((GraphInputController) calculator.panels.get(PanelList.selectedIndex)).resultView.getText();
                    String subSeqStr = primeSequence.toString();
                    // Keeps the text after the first "="; with no "=", indexOf gives -1 and the
                    // whole text is kept.
                    int resultConfig = subSeqStr.indexOf("=");
                    primeSequence = primeSequence.toString().subSequence(resultConfig + 1, primeSequence.length());
                    int defaultMode = GraphInputController.DEFAULT_MODE;
                    String config = "<html><font color=#6600ff>L(" + 0 + ") = </font>" + primeSequence;
                    ((GraphInputController) calculator.panels.get(PanelList.selectedIndex)).resultView.setText(Calculator.autoSwipe(String.valueOf(config)));
                    break;
                default:
                    break;
            }
        }
    }
}
