package com.google.android.gms.common;

final class gb extends h.bc {

  gb(byte[] bytes) {
    super(bytes);
  }

  /** Returns the bytes decoded from the embedded string. */
  @Override
  protected byte[] b() {
    return h.a_2.a("");
  }
}
