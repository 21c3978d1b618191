/*
 * Finds the launcher class through the package manager, lets setup run the activity's lifecycle,
 * then draws the window and writes one text line per panel, so both files show the activity after
 * setup has finished.
 */
package com.norlefen.scientificcalculatorpro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.graph.GraphInputController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The host's part of a start: launches the manifest's launcher activity under Robolectric and
 * writes what its window shows to target/screen.png and the panels' texts to target/screen.txt.
 * Run: mvn -q test -Dtest=StartCalculator
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartCalculator {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class must be Calculator or a subclass, or asSubclass throws
        // ClassCastException; a null launch intent fails earlier with NullPointerException.
        Calculator calculator = (Calculator) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Calculator.class), launch)
                .setup().get();
        View window = calculator.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, which setup provides; createBitmap rejects
        // a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Both paths are relative to the working directory, and the target folder must already
        // exist.
        try (PrintWriter text = new PrintWriter("target/screen.txt", "UTF-8")) {
            for (GraphInputController panel : calculator.panels) {
                // The number and the input are joined with no separator, and an arrow comes before
                // the third text.
                text.println(panel.numberView.getText() + "" + panel.inputField.getText() + "  →  " + panel.moreView.getText());
            }
        }
    }
}
