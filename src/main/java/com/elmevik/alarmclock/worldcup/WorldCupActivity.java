/*
 * Shows a preview image of one theme package and lets the user apply it, closing the screen after
 * applying or on back. The apply button's enabled state comes from ThemeManager.hasTheme for the
 * same package string that names the preview.
 */
package com.elmevik.alarmclock.worldcup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import clock.alarm.digitalclock.R;

import unnamed.DrawableLoader;
import unnamed.ThemeManager;
import unnamed.SkinManager;

/**
 * The world-cup ball's screen: a preview of the world-cup theme and a button that applies it.
 */
public class WorldCupActivity extends Activity {
    static final String THEME = "com.cm.alarmclock.theme.worldcup";

    public static void start(Context context) {
        Intent intent = new Intent(context, WorldCupActivity.class);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_cup);
        ImageView preview = (ImageView) findViewById(R.id.iv_world_cup_preview);
        preview.setImageDrawable(DrawableLoader.getInstance().load(THEME, "preview1"));
        View apply = findViewById(R.id.btn_world_cup_apply);
        apply.setEnabled(ThemeManager.hasTheme(THEME));
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is passed because this activity finishes right after the
                // call.
                SkinManager.getInstance().applyTheme(getApplicationContext(), THEME);
                finish();
            }
        });
        findViewById(R.id.btn_world_cup_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
