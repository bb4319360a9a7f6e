package com.pritador.project.ls;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The chart page screen. This version holds no content for it, so it shows its title and the
 * "type" it was opened with.
 */
public class ActivityWebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        getSupportActionBar().hide();

        TextView tvTitle = findViewById(R.id.tvTitle);
        String type = getIntent().getStringExtra("type");
        tvTitle.setText(type == null ? "Web View" : "Web View: " + type);
    }
}
