package com.pritador.project.ls;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The sports book screen. This version holds no content for it, so it shows its title.
 */
public class SportsBookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        getSupportActionBar().hide();

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Sports Book");
    }
}
