/*
 * Turns a PCI key-management reply into a status, a key type and an optional payload, all in the
 * constructor. The first reply byte is the state and the instruction picks the key type. Only with
 * state 0 do the check-value and encrypted-data instructions copy the bytes after that status
 * byte. A size mismatch in either of those two cases resets the state to 255.
 */
package com.melvelia.ky.oaf.key;

import java.io.Serializable;

public class PCIKEYResult
  implements Serializable
{
  private PCIKEYINSTRUCTION pcikeyinstruction;
  private byte[] respondData = new byte[0];
  /**
   * Default 255 stays when data is null or empty or length is 0.
   */
  private int state = 255;
  private int keyType;
  private int respondDatalength;
  
  public PCIKEYResult(byte[] data, int length, PCIKEYINSTRUCTION instruction)
  {
    if ((length != 0) && (data != null) && (data.length > 0)) {
      this.state = data[0];
    }
    this.pcikeyinstruction = instruction;
    this.keyType = 0;
    // Codes match PCIKEYTYPE TEK, TMK and AUTHENKEY; other instructions keep 0.
    if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTEK) {
      this.keyType = 20;
    } else if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTMK) {
      this.keyType = 17;
    } else if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY) {
      this.keyType = 22;
    }
    if (this.state == 0) {
      if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE)
      {
        // Needs exactly one status byte plus a 4-byte check value.
        if ((length == 5) && (data.length >= 5))
        {
          this.respondData = new byte[4];
          System.arraycopy(data, 1, this.respondData, 0, 4);
          this.respondDatalength = 4;
        }
        else
        {
          this.state = 255;
        }
      }
      else if (instruction == PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA)
      {
        // Example: length 17 yields 16 payload bytes from data[1] onward.
        if ((length > 8) && (data.length >= length) && (data[0] == 0))
        {
          this.respondData = new byte[length - 1];
          System.arraycopy(data, 1, this.respondData, 0, length - 1);
          this.respondDatalength = (length - 1);
        }
        else
        {
          this.state = 255;
        }
      }
    }
  }
  
  public int getKeyType()
  {
    return this.keyType;
  }
  
  public PCIKEYINSTRUCTION getPCIKEYInstruction()
  {
    return this.pcikeyinstruction;
  }
  
  public byte[] getresponsedata()
  {
    return this.respondData;
  }
  
  public int getresponsedataLength()
  {
    return this.respondDatalength;
  }
  
  public int getresultstate()
  {
    return this.state;
  }
  
  public static enum PCIKEYINSTRUCTION
  {
    INSTRUCTION_PCIKEYMANAGE_LOADTEK,  INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE,  INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY,  INSTRUCTION_PCIKEYMANAGE_LOADTMK,  INSTRUCTION_PCIKEYMANAGE_LOADWK,  INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA;
    
    private PCIKEYINSTRUCTION() {}
  }
}
