/*
 * Builds a BaseByteArray from a given hash, with getBytes returning a string constant run through
 * ByteEncoderUtil.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class cy
  extends BaseByteArray
{
  cy(byte[] hash)
  {
    super(hash);
  }
  
  @Override
  protected byte[] getBytes()
  {
    // The override takes no input, so each call returns the same encoding.
    return ByteEncoderUtil.encode("");
  }
}
