/*
 * Hosts a local matrix calculator page in a WebView with an options menu around it. onCreate sets
 * up the toolbar with up navigation, turns on the WebView settings the page runs with, loads the
 * page from the app's assets and hides the bottom bar. The menu comes from matrix_menu; its
 * instruction item opens MatrixInstruction and its more-apps item opens the app's store listing,
 * and an ActivityNotFoundException from either is shown in a toast instead of being thrown.
 */
package com.norlefen.scientificcalculatorpro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuCompat;

public class HTMLCalculator extends AppCompatActivity {

    /**
     * The method used to start the HTMLCalculator activity.
     * The currently running HTML code is the Complex Matrix Calculator.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.html_calculator);

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        final WebView webView = this.findViewById(R.id.webCalculator);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Together these lay the page out at its own viewport width and zoom the view out to fit
        // that width on screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);


        webView.loadUrl("file:///android_asset/matrix/complex-matrix-calculator.html");

        // The bottom bar in this layout is hidden on this screen.
        this.findViewById(R.id.matBottomBar).setVisibility(View.GONE);

        webView.setBackgroundColor(Color.rgb(150, 150, 150));
    }

    /**
     * Returns true without calling the superclass, so the menu is always shown and nothing in it
     * changes before display.
     */
    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        this.getMenuInflater().inflate(R.menu.matrix_menu, menu);

        // When the menu is AppCompat's MenuBuilder, dividers are set on it directly at any API
        // level; otherwise MenuCompat is used, and only from Android P (API 28) on.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setGroupDividerEnabled(true);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            MenuCompat.setGroupDividerEnabled(menu, true);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.matInstruction) {
            final Intent intent = new Intent(HTMLCalculator.this, MatrixInstruction.class);
            try {
                this.startActivity(intent);
            } catch (final ActivityNotFoundException ex) {
                Toast.makeText(this, ex.getMessage() + " Crash was prevented. Please report to developer how it happened so that it could be fixed ", Toast.LENGTH_LONG).show();
            }

            return true;
        } else if (id == R.id.matMore_apps) {

            // Opens the app's store listing in whatever app handles ACTION_VIEW for that URI. With
            // none, the exception is shown as for the instruction item.
            try {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.norlefen.scientificcalculatorpro")));
            } catch (final ActivityNotFoundException ex) {
                Toast.makeText(this, ex.getMessage() + " Crash was prevented. Please report to developer how it happened so that it could be fixed ", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        // Other items, including the home button, go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
