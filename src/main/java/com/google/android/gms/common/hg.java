/*
 * Hands constructor bytes to the parent and answers b() from h.a_2.a.
 */
package com.google.android.gms.common;

final class hg
  extends h.bc
{
  hg(byte[] bytes)
  {
    super(bytes);
  }
  
  @Override
  protected final byte[] b()
  {
    return h.a_2.a("");
  }
}
