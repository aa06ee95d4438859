// Stand-in for update-app's com.vector.update_app.UpdateCallback (library not served), written from this
// app's callers: the app's update callbacks extend it. parseJson turns the server's answer into an
// UpdateAppBean; a newer version goes to hasNewApp (which shows the update dialog unless overridden),
// anything else to noNewApp. onBefore/onAfter bracket the request. All run on the main thread.
package com.vector.update_app;

public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        // Shows an AlertDialog through showDialog, while update-app's default calls
        // showDialogFragment for its own dialog.
        updateAppManager.showDialog(updateApp);
    }

    protected void onBefore() {
    }

    protected void onAfter() {
    }

    protected void noNewApp(String error) {
    }
}
