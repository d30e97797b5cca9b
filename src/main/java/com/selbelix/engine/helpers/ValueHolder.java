package com.selbelix.engine.helpers;

/**
 * Holder of one value
 *
 * @param <T> type of the value to keep
 */
public class ValueHolder<T> {

  /**
   * The value being held
   */
  public T value = null;

  /**
   * Constructor with a single parameter that can be null
   *
   * @param value value to hold
   */
  public ValueHolder(T value) {
    // Public field, so callers such as MaskTriggers write results into it.
    this.value = value;
  }

  public ValueHolder() {
    this.value = null;
  }
}
