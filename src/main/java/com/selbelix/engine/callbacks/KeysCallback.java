package com.selbelix.engine.callbacks;

import java.util.List;

/** Keys data callback interface. */
public interface KeysCallback {

    /** Handle keys loaded event. */
    void onKeysLoaded(List<String> keys);

}
