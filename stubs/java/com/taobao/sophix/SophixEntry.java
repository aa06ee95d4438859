// Stand-in for Sophix's com.taobao.sophix.SophixEntry (SDK not served), written from this app's callers:
// put on a class nested in the SophixApplication subclass, it names the application that really runs.
package com.taobao.sophix;

import android.app.Application;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SophixEntry {
    Class<? extends Application> value();
}
