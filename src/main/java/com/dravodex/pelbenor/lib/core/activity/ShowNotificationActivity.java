/*
 * Shows a push message from the "message" extra in a popup, together with the host app's name and
 * launcher icon. Both are looked up by resource name in the running package. The OK button looks
 * up "<package>.StandaloneMainActivity" by reflection, starts it if it is found, and then
 * finishes. Leaving the foreground also finishes the popup.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.pelbenor.lib.R;
import com.dravodex.pelbenor.lib.core.drawable.DrawableUtils;
import com.dravodex.pelbenor.lib.core.helper.Configuration;
import com.dravodex.pelbenor.lib.core.theme.StyleSheet;

/**
 * An activity that shows a push notification message in a popup. Pressing OK starts the StandaloneMainActivity and
 * THEN FINISHES ITSELF.
 */
public class ShowNotificationActivity extends Activity {

  Drawable appIcon = null;
  String appTitle = "";
  String message = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Gives Configuration the application context before any other work in this activity.
    Configuration.setContext(getApplicationContext());
    try {
      // With no message there is nothing to show, so the popup closes straight away.
      if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getString("message") == null) {
        finish();
        return;
      }
      message = getIntent().getExtras().getString("message");
      /* Initialize Data (from strings.xml) */
      CharSequence appTitleText = getResources().getText(getResources().getIdentifier("app_name", "string", getPackageName()));
      appTitle = appTitleText.toString();
      
      // Icon
      appIcon = getResources().getDrawable(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()));

      /* Build main UI */
      buildUi();
    } catch (Throwable throwable) {
      // Any failure during setup, including a missing resource or view, falls back to the error
      // layout instead of crashing.
      Log.e("PelbeNor", "Error creating module activity", throwable);
      setContentView(R.layout.error_generic);
    }
  }

  /**
   * Builds the UI and sets listeners
   */
  public void buildUi() {
    setContentView(R.layout.show_notification);
    LinearLayout mainContainer = (LinearLayout) findViewById(R.id.show_notification_main_container);
    // An alpha of 200 out of 255 dims the screen behind the popup to about 78% black.
    mainContainer.setBackgroundColor(Color.argb(200, 0, 0, 0));
    LinearLayout messageContainer = (LinearLayout) findViewById(R.id.show_notification_message_container);
    DrawableUtils.setViewBackgroundDrawable(messageContainer, StyleSheet.roundedCornersDrawable(Color.WHITE, 10));

    // Set app icon
    ImageView appIconImage = (ImageView) findViewById(R.id.show_notification_icon_image);
    appIconImage.setImageDrawable(appIcon);
    
    // Set app name
    TextView appTitleView = (TextView) findViewById(R.id.show_notification_app_title);
    appTitleView.setTextColor(Color.argb(255, 40, 40, 40));
    appTitleView.setText(appTitle);
    
    // Set message
    TextView messageView = (TextView) findViewById(R.id.show_notification_message);
    messageView.setTextColor(Color.argb(255, 80, 80, 80));
    messageView.setText(message);

    // Setup listener for Ok button
    Button okButton = (Button) findViewById(R.id.show_notification_ok_button);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // First get class
        String activityClassName = getPackageName() + ".StandaloneMainActivity";
        Class<? extends StandaloneLaunchAppActivity> launcherActivityClass = null;
        try {
          launcherActivityClass = Class.forName(activityClassName).asSubclass(StandaloneLaunchAppActivity.class);
        } catch (ClassNotFoundException e) {
          // A missing class is only logged. The popup still finishes, without starting anything.
          Log.e("PelbeNor", "Could NOT find class with qualified name: " + activityClassName);
        }

        // Start activity
        if (launcherActivityClass != null) {
          Intent launchIntent = new Intent(ShowNotificationActivity.this, launcherActivityClass);
          startActivity(launchIntent);
        }

        // Finish this one
        finish();
      }
    });
    StyleSheet.configureRoundedCornersButton(okButton, Color.parseColor("#FF888888"), Color.BLACK);
    okButton.setTextColor(Color.WHITE);
  }

  /**
   * As soon as the popup leaves the foreground, we close it
   */
  @Override
  protected void onPause() {
    super.onPause();
    // Finishing on pause means the popup never stays behind in the back stack.
    finish();
  }
}
