// Stand-in for MagicWindow's cn.magicwindow.mlink.annotation.MLinkDefaultRouter (SDK not served), written
// from this app's callers: marks the activity that receives every deep link.
package cn.magicwindow.mlink.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MLinkDefaultRouter {
}
