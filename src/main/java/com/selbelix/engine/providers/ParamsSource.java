package com.selbelix.engine.providers;

import java.util.Map;

/**
 * Supplies the current params of one ConnectionListener registration.
 */
public interface ParamsSource {

    Map<String, Object> getParams();

}
