/*
 * Finishes the edit activity reached through the response task's callback; it is posted after a
 * successful save.
 */
package com.renberio.camtechfpv.actOther;

final class FinishTask implements Runnable {
    private final ResponseTask task;

    FinishTask(ResponseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.activity.finish();
    }
}
