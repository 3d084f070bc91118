/*
 * Stand-in for the MuPDF viewer, which renders PDFs natively and can't be had here: it shows the
 * document title (extra "docTitle") and the file (the intent's data) it was started with.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("docTitle") + "\n" + getIntent().getData());
        setContentView(view);
    }
}
