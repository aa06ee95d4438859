// Stand-in for update-app's com.vector.update_app.HttpManager (library not served), written from this app's
// callers: the network half that the app supplies (its UpdateAppHttpUtil). The update manager asks it for
// the update JSON (GET) and to download the APK; it may answer on any
// thread. Download progress is a fraction from 0 to 1.
package com.vector.update_app;

import java.io.File;
import java.util.Map;

/**
 * Lacks the asyncPost of update-app's interface, so update checks here are GET only.
 */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        void onBefore();

        void onProgress(float progress, long total);

        void onResponse(File file);

        void onError(String error);
    }
}
