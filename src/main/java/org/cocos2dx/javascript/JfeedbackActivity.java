/*
 * Builds its whole screen in code: a title chosen from the intent's "type" extra and a Back button
 * that finishes this activity, returning to whatever started it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The contact, terms or privacy page, chosen by the intent's "type" extra ("contactUs", "terms",
 * "privacy"), with a button back to the game.
 */
public class JfeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent.
        String type = getIntent().getStringExtra("type");
        String title;
        // The constant is on the left, so a missing extra (null) does not throw. Any value other
        // than "terms" or "privacy", including "contactUs" and null, shows Contact Us.
        if ("terms".equals(type)) {
            title = "Terms of Service";
        } else if ("privacy".equals(type)) {
            title = "Privacy Policy";
        } else {
            title = "Contact Us";
        }
        setTitle(title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        // The one-argument setTextSize uses scaled pixels (sp), so the title follows the user's
        // font-size setting.
        titleView.setTextSize(22);
        layout.addView(titleView);
        Button back = new Button(this);
        back.setText("Back");
        // finish ends only this activity; the activity below it in the stack comes back.
        back.setOnClickListener(v -> finish());
        layout.addView(back);
        setContentView(layout);
    }
}
