package com.norlefen.scientificcalculatorpro;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

public class CalcWebView extends AppCompatActivity {

    /**
     * Displays the About, Instruction and other help documents in the HTML format.
     * The HTML files are found in the android assets subdirectory.
     * The document is chosen by the title passed in the intent extras.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both start empty. Without extras the title stays blank, and a title that matches none of
        // the four names below leaves url empty.
        String title = "";
        String url = "";

        // set the title of the activity
        final Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            // The " " default applies when the bundle has no "title" key, and it matches no
            // document name.
            title = extras.getString("title", " ");
        }

        this.setTitle(title);

        // Titles are compared ignoring case, so "about" and "ABOUT" both load about.html.
        if (title.equalsIgnoreCase("About")) {
            url = "file:///android_asset/about.html";
        } else if (title.equalsIgnoreCase("Instruction")) {
            url = "file:///android_asset/instruction.html";
        } else if (title.equalsIgnoreCase("Long Presses")) {
            url = "file:///android_asset/longPresses.html";
        } else if (title.equalsIgnoreCase("Online Matrix Calculator")) {
            url = "file:///android_asset/matrix/info.html";
        }

        // The layout must be inflated before the toolbar and web view are looked up, because
        // findViewById only finds views in the current content.
        this.setContentView(R.layout.calc_web_view);

        // Use the toolbar as the action bar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.xc_icon_calc);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final WebView webView = this.findViewById(R.id.webView);
        webView.loadUrl(url);
    }
}
