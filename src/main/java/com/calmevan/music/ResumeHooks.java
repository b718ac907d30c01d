package com.calmevan.music;

import app.ads.AppState;

/**
 * Work done each time the main screen resumes.
 */
public final class ResumeHooks {

    /**
     * The device language may have changed while the app was in the background.
     */
    public static void onActivityResumed() {
        // instance is null until AppState is first created, and nothing is created here.
        if (AppState.instance != null) {
            AppState.instance.updateLanguage();
        }
    }
}
