/*
 * Marks the client as standalone and records its app code in Configuration, after the base
 * pre-create step has resolved that code.
 */
package com.dravodex.pelbenor.lib.core.activity;

import android.os.Bundle;

import com.dravodex.pelbenor.lib.core.helper.Configuration;

public abstract class StandaloneLaunchAppActivity extends LaunchAppActivity {

  @Override
  protected void onPreCreateActivity(Bundle savedInstanceState) {
    super.onPreCreateActivity(savedInstanceState);

    Configuration.setClientType(Configuration.CLIENT_TYPE_STANDALONE);
    Configuration.setStandaloneAppCode(getAppCode());
  }

}
