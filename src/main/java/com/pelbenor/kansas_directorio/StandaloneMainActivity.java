/*
 * Starts the shared standalone launcher for the single fixed app code returned here.
 */
package com.pelbenor.kansas_directorio;

import com.dravodex.pelbenor.lib.core.activity.StandaloneLaunchAppActivity;

public class StandaloneMainActivity extends StandaloneLaunchAppActivity {

    @Override
    protected int getAppCode() {
        return 1035879;
    }



}
