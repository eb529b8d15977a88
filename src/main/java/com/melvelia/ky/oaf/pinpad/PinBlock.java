/*
 * Decodes a PIN-pad reply into an input status, a PIN block and, for type 1, an 8-byte random
 * value. Data is read as a type byte, a length byte, the block from index 2 and the random value
 * from index 10. ClearPinBlock() zeroes the block afterwards.
 */
package com.melvelia.ky.oaf.pinpad;

import java.io.Serializable;

import app.emv.net.StatusUtil;

public class PinBlock
  implements Serializable
{
  private byte[] pinRandom;
  private int pininputstatus;
  private byte[] pinblockdata;
  private int pinblocklen;
  private int type;
  
  // pininputstatus: 0 = pin block read, 1 = failed, 2 = no status returned
  public PinBlock(byte[] data, byte[] status)
  {
    if (status.length == 0)
    {
      this.pininputstatus = 2;
      return;
    }
    // Set to failed before the checks, so each early return below leaves status 1.
    this.pininputstatus = 1;
    if (!StatusUtil.isSuccess(status)) {
      return;
    }
    if (data == null) {
      return;
    }
    if (data.length < 1) {
      return;
    }
    this.pininputstatus = 0;
    if (data.length == 1)
    {
      this.pinblocklen = 0;
      this.pinblockdata = new byte[0];
    }
    else
    {
      byte[] typeByte = new byte[1];
      System.arraycopy(data, 0, typeByte, 0, 1);
      this.type = typeByte[0];
      this.pinblocklen = data[1];
      // Only a length of 8 fills pinblockdata; any other length keeps status 0 with pinblockdata
      // null.
      if (this.pinblocklen == 8)
      {
        if (data.length < 10)
        {
          this.pininputstatus = 1;
          this.pinblocklen = 0;
          return;
        }
        this.pinblockdata = new byte[8];
        System.arraycopy(data, 2, this.pinblockdata, 0, 8);
      }
      
      if (this.type == 1)
      {
        // Example: an 18-byte reply holds block bytes 2 to 9 and random bytes 10 to 17.
        if (data.length < 18)
        {
          this.pininputstatus = 1;
          return;
        }
        this.pinRandom = new byte[8];
        System.arraycopy(data, 10, this.pinRandom, 0, 8);
      }
    }
  }
  
  /**
   * Overwrites the block array in place, so callers holding it see zeros; pinRandom is left as is.
   */
  public void ClearPinBlock()
  {
    this.pininputstatus = 1;
    this.pinblocklen = 0;
    if (this.pinblockdata != null) {
      for (int i = 0; i < this.pinblockdata.length; i++) {
        this.pinblockdata[i] = 0;
      }
    }
  }
  
  public byte[] getPinRandom()
  {
    return this.pinRandom;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public byte[] getpinblockdata()
  {
    return this.pinblockdata;
  }
  
  public int getpinblocklen()
  {
    return this.pinblocklen;
  }
  
  public int getpininputstatus()
  {
    return this.pininputstatus;
  }
}
