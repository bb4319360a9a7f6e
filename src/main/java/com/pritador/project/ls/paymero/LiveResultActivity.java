package com.pritador.project.ls.paymero;

import android.os.Bundle;
import android.widget.TextView;

import com.pritador.project.ls.BaseActivity;
import com.pritador.project.ls.R;

/**
 * The live result screen. This version holds no content for it, so it shows its title.
 */
public class LiveResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
        getSupportActionBar().hide();

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("Live Result");
    }
}
