/*
 * Builds one FeedbackManager in initViews from the app's label, its version, the feedback address
 * and a FileProvider authority. Clicks are routed to that manager: the add-image button starts
 * picking, and submit passes in the typed text and sends. Picked images come back through
 * onActivityResult, which adds them to the manager's list and shows the count. Once the manager
 * recognises the email result, the screen closes.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser.util.FeedbackManager;
import theme.ThemeManager;

/**
 * Feedback screen of the settings: the text and up to six screenshots go out by email through
 * FeedbackManager.
 */
public class ActivityFeedback extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText contentEdit;
    private TextView imageCountText;
    private FeedbackManager feedbackManager;

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityFeedback.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.feedback_toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        contentEdit = findViewById(R.id.feedback_content);
        imageCountText = findViewById(R.id.feedback_image_count);
        findViewById(R.id.feedback_add_image).setOnClickListener(this);
        findViewById(R.id.feedback_submit).setOnClickListener(this);
        // Falls back to an empty version when the package info lookup throws.
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        // Built after the views are wired, so it is set before any click can reach onClick; the
        // authority is the package name followed by ".fileprovider".
        feedbackManager = new FeedbackManager(this)
                .setAppName(getApplicationInfo().loadLabel(getPackageManager()).toString())
                .setAppVersion(String.valueOf(version))
                .setEmail(getString(R.string.feedback_email))
                .setFileProviderAuthority(getPackageName() + ".fileprovider");
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        // Applies the current theme to the toolbar on top of the base window style.
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.feedback_add_image) {
            feedbackManager.pickImages();
        } else if (view.getId() == R.id.feedback_submit) {
            feedbackManager.setContent(contentEdit.getText().toString());
            feedbackManager.submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager decides whether this is an image pick result; for each Uri it reports, the
        // callback appends it and shows the new total, e.g. two earlier picks plus one more shows
        // 3.
        if (feedbackManager.onImagePickResult(requestCode, resultCode, data, uri -> {
            feedbackManager.getImages().add(uri);
            imageCountText.setText(String.valueOf(feedbackManager.getImages().size()));
        })) {
            // An image pick result ends here, so it never reaches the email check below.
            return;
        }
        if (feedbackManager.isEmailResult(requestCode, resultCode, data)) {
            // Closes the screen once the manager reports the email result.
            finish();
        }
    }
}
