package com.pritador.project.ls;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The chart page screen: a plain screen in this version (see PlainScreen) that also shows the "type" it was opened with.
 */
public class ActivityWebView extends PlainScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        if (type != null) {
            ((TextView) findViewById(R.id.tvTitle)).append(": " + type);
        }
    }
}
