/*
 * App-level hooks; OnTimeSpan receives whole elapsed seconds from RedEyeTimer.
 */
package com.calsanex.sdk_module_i;

import android.app.Application;

public interface IApp {
    void OnApplication(Application application);

    void OnHideLogo();

    void OnTimeSpan(int delta);
}
