/*
 * Keeps the activity the host hands over in a lazily created singleton so stats code can reach it
 * later; getActivity returns null until setActivity runs.
 */
package com.elvano.bcore.module.stat;

import android.app.Activity;

/**
 * 统计模块，持有宿主传入的activity
 */
public class StatsModule {
    private Activity activity;

    private StatsModule() {
    }

    public static StatsModule getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final StatsModule mInstance = new StatsModule();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
