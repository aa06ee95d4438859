// Stand-in for Umeng push's com.umeng.message.UTrack (SDK not served; the service is not rebuilt), written
// from this app's callers: only its callback type, told whether an alias call worked.
package com.umeng.message;

public final class UTrack {
    private UTrack() {
    }

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
