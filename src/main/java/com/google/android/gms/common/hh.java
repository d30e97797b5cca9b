/*
 * Passes given bytes up to the parent and overrides b() with h.a_2.a's result.
 */
package com.google.android.gms.common;

final class hh
  extends h.bc
{
  hh(byte[] bytes)
  {
    super(bytes);
  }
  
  @Override
  protected final byte[] b()
  {
    return h.a_2.a("");
  }
}
