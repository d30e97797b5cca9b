/*
 * Forwards its bytes to the parent constructor and overrides b() with a call to h.a_2.a.
 */
package com.google.android.gms.common;

final class hb
  extends h.bc
{
  hb(byte[] bytes)
  {
    super(bytes);
  }
  
  @Override
  protected final byte[] b()
  {
    return h.a_2.a("");
  }
}
