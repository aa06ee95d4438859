// Stand-in for Umeng push's com.umeng.message.PushAgent (SDK not served; the service is not rebuilt), written
// from this app's callers: keeps the alias set for each alias type on this device and reports success.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    private final Map<String, String> aliases = new HashMap<>();

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * This stub calls back at once with success, while Umeng binds the alias on its server.
     */
    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        aliases.put(aliasType, alias);
        callBack.onMessage(true, "alias added");
    }
}
