/*
 * A Runnable that also has a result-returning doInBackground.
 */
package com.garrenex.erobot.framework.asyncquery;

public interface ITask extends Runnable {
    Object doInBackground();
}
