package com.norlefen.scientificcalculatorpro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.graph.GraphInputController;

/** What the tests do on the launched Calculator as a user would: find keys by label, tap them, select a panel. */
final class User {
    private User() {
    }

    static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs what the main thread has to do now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the keypad keys with these labels, in the selected panel. */
    static void type(String... keys) {
        for (String key : keys)
            find(Calculator.viewPager, key).performClick();
        idle();
    }

    /** Selects panel i with a tap on its input, and clears it. */
    static GraphInputController select(Calculator calculator, int i) {
        GraphInputController panel = calculator.panels.get(i);
        panel.inputField.requestFocus();
        panel.inputField.setText("");
        idle();
        return panel;
    }
}
