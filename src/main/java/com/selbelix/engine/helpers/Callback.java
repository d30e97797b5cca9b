/*
 * Listener interface whose onComplete signals that some operation has finished.
 */
package com.selbelix.engine.helpers;

public interface Callback {
    void onComplete();
}
