/*
 * Reflection-based binder. For each class from the target's own up through its superclasses, it
 * sets every @ViewInject field to the view found under root. It also attaches one click listener
 * per @OnClick method to every view found for that method's ids, and the listener calls the method
 * on target with the clicked view.
 */
package com.garrenex.erobot.framework.ui.base.annotations;

import android.view.View;

import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills @ViewInject fields and binds @OnClick methods from the views under a root.
 */
public class ViewUtils {

    /**
     * Scans the target's class and its app superclasses (up to the first android or java class).
     * Only ids found under root are used: a field whose view is missing keeps its value, so a
     * second call on a sub-container only replaces the fields found there.
     */
    public static void inject(final Object target, View root) {
        // A name starting with "android." also ends the walk at support-library bases such as
        // FragmentActivity, so only app classes are scanned.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View view = inject == null ? null : root.findViewById(inject.value());
                if (view != null) {
                    // setAccessible lets private fields be written; the field's type must accept
                    // the found view, or field.set fails.
                    field.setAccessible(true);
                    try {
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                // Each handler must take exactly one parameter that a View can be passed to, or
                // invoke fails on click.
                method.setAccessible(true);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            method.invoke(target, v);
                        } catch (InvocationTargetException e) {
                            // The handler's own exception is rethrown as it is.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            // Checked exceptions cannot be rethrown from onClick, so they are
                            // wrapped.
                            throw new IllegalStateException(cause);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                };
                // The subclass is scanned first, so when a superclass method names the same id,
                // its listener is set later and replaces the subclass's one.
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(listener);
                    }
                }
            }
        }
    }
}
