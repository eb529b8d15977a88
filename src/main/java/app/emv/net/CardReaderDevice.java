/*
 * Declares the operations a card reader device offers, all abstract with no behaviour here: start,
 * stop and close, slot selection, power-off and reset, configuration, APDU exchange, key and data
 * writing, a PBOC start with a timeout and option attribute, and display and beep settings.
 */
package app.emv.net;

import com.melvelia.ky.oaf.card.StartPbocOptionAttribute;

/**
 * 读卡器设备操作接口
 */
public interface CardReaderDevice
{

    public abstract void start();
    
    public abstract void close();
    
    public abstract void selectSlot(int slot);
    
    public abstract void powerOff();
    
    public abstract void reset();
    
    public abstract void configure(int property, int value, int flag);
    
    /**
     * Returns void, so a caller that needs the card's reply depends on what the implementation
     * does with outputBuffer.
     */
    public abstract void exchangeApdu(int slot, byte[] inputData, int length,
            int mode, byte[] outputBuffer);
    
    public abstract void storeKey(int slot, byte[] keyData);
    
    public abstract void writeData(int type, byte[] data);

    /**
     * Unlike writeData, takes an explicit length next to the array, so a length other than
     * data.length can be passed.
     */
    public abstract void writeDataWithLength(int type, byte[] data, int length);
    
    public abstract void writeTag(int tag, byte[] data);
    
    public abstract void startPboc(int timeout, StartPbocOptionAttribute option);
    
    public abstract void stop();
    
    public abstract void sendCommand(byte[] command, int timeout);
    
    public abstract void setTimeout(int timeout);

    public abstract void showMessage(String message);

    public abstract void setDisplayMode(int mode);
    
    public abstract void setBeepEnabled(boolean flag);
    
}
