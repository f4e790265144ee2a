/*
 * Shows four privacy links and routes each click, by the view's id, to the matching GdprManager
 * opener with this activity as context. The activity is itself the click listener for all four
 * views.
 */
package com.st.gdpr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.administrator.gdpr.R;

import unnamed.GdprManager;

/**
 * The privacy screen: links to the app's own policy and to the policies of the partners that
 * receive data.
 */
public class PrivacyActivity extends Activity implements View.OnClickListener {

    public static void start(Activity activity) {
        // Takes an Activity, so the launch stays in the caller's task without extra flags.
        activity.startActivity(new Intent(activity, PrivacyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.privacy_own).setOnClickListener(this);
        findViewById(R.id.privacy_partner_sites).setOnClickListener(this);
        findViewById(R.id.privacy_facebook).setOnClickListener(this);
        findViewById(R.id.privacy_appsflyer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if chain; a view with none of the four ids is ignored.
        int id = v.getId();
        if (id == R.id.privacy_own) {
            GdprManager.openOwnPolicy(this);
        } else if (id == R.id.privacy_partner_sites) {
            GdprManager.openPartnerSitesPolicy(this);
        } else if (id == R.id.privacy_facebook) {
            GdprManager.openFacebookPolicy(this);
        } else if (id == R.id.privacy_appsflyer) {
            GdprManager.openAppsFlyerPolicy(this);
        }
    }
}
