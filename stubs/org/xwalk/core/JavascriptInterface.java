/*
 * Stand-in for XWalk (Crosswalk), which no registry serves: only the members the agent's XWalk
 * support calls. Marks the methods a page's script may call.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
