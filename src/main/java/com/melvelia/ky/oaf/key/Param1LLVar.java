/*
 * Serializes an operation code and a TLV byte array into one length-prefixed frame.
 */
package com.melvelia.ky.oaf.key;

import java.io.Serializable;

import app.emv.net.ByteUtil;

public class Param1LLVar
  implements Serializable
{
  private int op;
  private byte[] tlv;
  
  public Param1LLVar(int op, byte[] tlv)
  {
    this.tlv = tlv;this.op = op;
  }
  
  // Layout: op byte, two-byte length of tlv, then the tlv bytes
  public byte[] toBytes()
  {
    // A null tlv throws NullPointerException here.
    byte[] result = new byte[this.tlv.length + 3];
    byte[] lengthBytes = ByteUtil.intToTwoBytes(this.tlv.length);
    // The cast keeps only the low 8 bits of op.
    result[0] = ((byte)this.op);result[1] = lengthBytes[0];result[2] = lengthBytes[1];
    System.arraycopy(this.tlv, 0, result, 3, this.tlv.length);
    return result;
  }
}
