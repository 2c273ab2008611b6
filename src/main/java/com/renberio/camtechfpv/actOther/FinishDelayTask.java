/*
 * Finishes the activity held by the task's callback; UiResultTask posts it 500 ms after a
 * successful save.
 */
package com.renberio.camtechfpv.actOther;

public class FinishDelayTask implements Runnable {
    public final UiResultTask task;

    public FinishDelayTask(UiResultTask r) {
        task = r;
    }

    @Override
    public void run() {
        task.callback.activity.finish();
    }
}
