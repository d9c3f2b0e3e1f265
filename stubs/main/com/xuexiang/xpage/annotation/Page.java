/*
 * Stand-in for XPage's @Page annotation: names a page and its transition; pages here are opened by
 * MainActivity, so nothing reads it.
 */
package com.xuexiang.xpage.annotation;

import com.xuexiang.xpage.enums.CoreAnim;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Page {
    String name();

    CoreAnim anim();
}
