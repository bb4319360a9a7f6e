package com.pritador.project.ls;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen that this version only opens and holds no content for: it shows its title (the manifest's label).
 */
public class PlainScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        getSupportActionBar().hide();

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getTitle());
    }
}
