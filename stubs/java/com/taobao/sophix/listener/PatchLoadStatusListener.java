// Stand-in for Sophix's com.taobao.sophix.listener.PatchLoadStatusListener (SDK not served), written from
// this app's callers: told how a patch query or load went.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
