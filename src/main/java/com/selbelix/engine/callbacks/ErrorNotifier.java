package com.selbelix.engine.callbacks;

/** Interface for error notification. */
public interface ErrorNotifier {

    /** Show error notification with the specified message. */
    void notifyError(String message);

}
