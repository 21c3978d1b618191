/*
 * Shows the matrix instruction page from the app's assets in a WebView, using the same
 * calc_web_view layout as the help screens and a toolbar with up navigation.
 */
package com.norlefen.scientificcalculatorpro;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

public class MatrixInstruction extends AppCompatActivity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.calc_web_view);

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        final WebView webView = this.findViewById(R.id.webView);
        // The page is a fixed asset; nothing in the intent changes what is loaded.
        webView.loadUrl("file:///android_asset/matrix/instruction-matrix.html");
    }
}
