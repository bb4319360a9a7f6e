package com.pritador.project.ls;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pritador.project.ls.validations.Validations;

/**
 * The launcher. A stored user id opens the dashboard, otherwise the sign-in screen; this screen
 * then closes, so Back does not return to it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String emp_id = Validations.getSharedPreferences(this).getString("sp_emp_id", null);
        if (Validations.isValidString(emp_id)) {
            startActivity(new Intent(this, ActivityDashboard.class));
        } else {
            startActivity(new Intent(this, Sign_in.class));
        }
        finish();
    }
}
