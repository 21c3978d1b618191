/*
 * Routes the calculator activity's drawer selections and returned activity results back into its
 * input panels. A drawer tap closes the drawer, then opens another screen or, for the graph item,
 * runs the kind-0 button listener on the current panel. A result is applied only when it is
 * RESULT_OK and carries data, and the calculator's launchTarget picks which extras are read and
 * how. Paths that use currentPanel() refresh currentInput with resolveInput() first.
 */
package app.graph;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.navigation.NavigationView;
import com.norlefen.scientificcalculatorpro.CalcWebView;
import com.norlefen.scientificcalculatorpro.Calculator;
import com.norlefen.scientificcalculatorpro.HTMLCalculator;
import com.norlefen.scientificcalculatorpro.R;

/**
 * Applies a returned activity result; calculator.launchTarget decides how the returned extras
 * are used. It also handles the drawer's items.
 */
public final class CalculatorResultListener implements NavigationView.OnNavigationItemSelectedListener, ActivityResultCallback<ActivityResult> {
    /**
     * Owning activity; every action reads or changes its state.
     */
    public final Calculator calculator;

    public CalculatorResultListener(Calculator calculator) {
        this.calculator = calculator;
    }

    /** Drawer items open the screens that the keypad and the menu do not open. */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Calculator calculator = this.calculator;
        calculator.drawer.closeDrawers();
        if (item.getItemId() == R.id.nav_matrix_calculator) {
            calculator.startActivity(new Intent(calculator, HTMLCalculator.class));
        } else if (item.getItemId() == R.id.nav_online_matrix_calculator) {
            Intent intent = new Intent(calculator, CalcWebView.class);
            intent.putExtra("title", "Online Matrix Calculator");
            calculator.startActivity(intent);
        } else if (item.getItemId() == R.id.nav_graph) {
            calculator.currentInput = calculator.resolveInput();
            new CalculatorButtonClickListener(calculator.currentPanel(), 0).onClick(null);
        }
        return true;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Calculator calculator = this.calculator;
        Intent data = result.getData();
        // Cancelled results and results without data are ignored.
        if (data != null && result.getResultCode() == Activity.RESULT_OK) {
            String retval = null;
            switch (calculator.launchTarget) {
                case 1:
                    BaseBundle extras = data.getExtras();
                    if (extras != null) {
                        retval = extras.getString("convertionValue");
                    }
                    if (retval != null) {
                        // The exponent gets its own parentheses and commas are dropped, so
                        // "1,234.5E10" becomes "1234.5E(10)" and is inserted as "(1234.5E(10))".
                        // With no value returned, the concatenation below inserts "(null)".
                        if (retval.contains("E")) {
                            retval = retval.replace("E", "E(") + ")";
                        }
                        retval = retval.replace(",", "");
                    }
                    calculator.currentInput = calculator.resolveInput();
                    calculator.currentPanel().insertText("(" + retval + ")");
                    break;
                case 2:
                    BaseBundle formatExtras = data.getExtras();
                    if (formatExtras != null) {
                        // Bundle.getInt gives 0 for a missing key. These fields are static, so
                        // every Calculator instance shares the new format, and refreshResultView
                        // redraws the current panel with it.
                        Calculator.notation = formatExtras.getInt("notation");
                        Calculator.decimalPlaces = formatExtras.getInt("decimalPlaces");
                    }
                    calculator.currentInput = calculator.resolveInput();
                    GraphInputController row = calculator.currentPanel();
                    row.refreshResultView();
                    break;
                case 3:
                    BaseBundle fitExtras = data.getExtras();
                    if (fitExtras != null) {
                        retval = fitExtras.getString("lxValue");
                    }
                    // Works on the panel at the static PanelList.selectedIndex rather than on
                    // currentPanel(), and does not refresh currentInput first.
                    calculator.panels.get(PanelList.selectedIndex).insertRowAnimated(1);
                    calculator.panels.get(PanelList.selectedIndex).inputField.setText(retval);
                    CharSequence resultText = calculator.panels.get(PanelList.selectedIndex).moreView.getText();
                    // Keeps the text after the first "=", or all of it when there is none, since
                    // indexOf then gives -1. "y = 7" becomes a colored "L(0) = " label followed by
                    // " 7".
                    int equalsIndex = resultText.toString().indexOf("=");
                    resultText = resultText.toString().subSequence(equalsIndex + 1, resultText.length());
                    String html = "<html><font color=#6600ff>L(0) = </font>" + resultText;
                    calculator.panels.get(PanelList.selectedIndex).moreView.setText(Calculator.fromHtml(html));
                    break;
                default:
                    break;
            }
        }
    }
}
