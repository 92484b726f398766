/*
 * Runtime-retained method marker read by ViewUtils.inject; value takes several ids so one handler
 * can serve several views.
 */
package com.garrenex.erobot.framework.ui.base.annotations.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking one View that ViewUtils.inject binds as the click listener of the views
 * with the given ids.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
