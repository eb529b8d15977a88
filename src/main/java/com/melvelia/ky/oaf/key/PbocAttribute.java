/*
 * Holds an operation-code byte and a TLV array; each one-argument constructor leaves the other
 * field at its default, 0 or null.
 */
package com.melvelia.ky.oaf.key;

import java.io.Serializable;

public class PbocAttribute
  implements Serializable
{
  private byte operationCode;
  private byte[] tlv;
  
  public PbocAttribute(byte operationCode, byte[] tlv)
  {
    this.operationCode = operationCode;
    this.tlv = tlv;
  }
  
  public byte getOperationCode()
  {
    return this.operationCode;
  }
  
  public byte[] getTlv()
  {
    return this.tlv;
  }
  
  public PbocAttribute(byte[] tlv)
  {
    this.tlv = tlv;
  }
  
  public PbocAttribute(byte operationCode)
  {
    this.operationCode = operationCode;
  }
}
