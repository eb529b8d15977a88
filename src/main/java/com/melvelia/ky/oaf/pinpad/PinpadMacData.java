/*
 * Splits a MAC reply into a type byte, a MAC and, for types other than 5, a random value. Null or
 * empty input leaves type 0 and both arrays null.
 */
package com.melvelia.ky.oaf.pinpad;

import java.io.Serializable;

public class PinpadMacData
  implements Serializable
{
  private byte[] macRandom;
  private byte[] macdata;
  private int type;
  
  public PinpadMacData(byte[] data)
  {
    if ((data == null) || (data.length == 0)) {
      return;
    }
    if (data.length < 1) {
      return;
    }
    this.type = data[0];
    // Type 5 carries an 8-byte MAC; a shorter reply leaves the trailing bytes zero.
    if (this.type == 5)
    {
      this.macdata = new byte[8];
      System.arraycopy(data, 1, this.macdata, 0, Math.min(8, data.length - 1));
    }
    else
    {
      this.macdata = new byte[4];
      System.arraycopy(data, 1, this.macdata, 0, Math.min(4, data.length - 1));
      // Random bytes start after the 4-byte MAC, so a reply of 5 bytes or fewer gets an empty
      // array.
      if (data.length > 5)
      {
        this.macRandom = new byte[8];
        // At most 8 bytes land in the 8-byte array. For example, 7-byte input fills two slots and
        // the rest stay zero.
        System.arraycopy(data, 5, this.macRandom, 0, Math.min(8, data.length - 5));
      }
      else
      {
        this.macRandom = new byte[0];
      }
    }
  }
  
  public byte[] getMacData()
  {
    return this.macdata;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public byte[] getmacRandom()
  {
    return this.macRandom;
  }
}
