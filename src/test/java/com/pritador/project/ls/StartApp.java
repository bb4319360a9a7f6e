package com.pritador.project.ls;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

/**
 * The README's start command (not part of the test run): the stand-in server, then the launcher under Robolectric,
 * printing the screen it leads to. With -Dmobile=... -Dpassword=... it signs in and prints the home too.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        Activity screen = next(launch(MainActivity.class));
        show(screen);
        String mobile = System.getProperty("mobile");
        if (mobile != null) {
            ((EditText) screen.findViewById(R.id.etMobile)).setText(mobile);
            ((EditText) screen.findViewById(R.id.etPassword)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.mbSignIn).performClick();
            settle();
            show(next(screen));
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : visibleTexts(screen.getWindow().getDecorView())) System.out.println(text);
    }
}
