package com.melvelia.ky.oaf.device;

import java.io.Serializable;

import app.emv.net.ByteUtil;
import app.emv.net.RespondUtil;

/**
 * Battery info.
 */
public class BatteryInfo implements Serializable {
    private double battery;

    /**
     * Sets state.
     *
     * @param state the state
     */
    public void setState(int state) {
        this.state = state;
    }

    //0--ok,1--control error,2--receive error
    private int state = 0;

    /**
     * New instance.
     *
     * @param datas   the datas
     * @param extdata the extdata
     */
    public BatteryInfo(byte[] datas, byte[] extdata) {
        // Sets state 2 for empty datas and state 1 when datas is not a success status. Otherwise
        // the voltage is read from extdata.
        if (datas.length == 0) {
            state = 2;
        } else if (!RespondUtil.isSuccess(datas)) {
            state = 1;
        } else {
            state = 0;
            byte[] temp = new byte[2];
            // extdata must hold at least two bytes.
            System.arraycopy(extdata, 0, temp, 0, 2);
            String strmV = "" + ByteUtil.bytesToInt(temp);
            // Millivolts are padded to four digits and a point goes after the first, e.g. 3712
            // gives "3.712", i.e. 3.712, and 850 gives "0850", i.e. 0.85.
            switch (strmV.length()) {
                case 0:
                    strmV = "0000";
                    break;
                case 1:
                    strmV = "000" + strmV;
                    break;
                case 2:
                    strmV = "00" + strmV;
                    break;
                case 3:
                    strmV = "0" + strmV;
                    break;
                default:
                    break;
            }
            StringBuffer buffer = new StringBuffer(strmV);
            buffer.insert(1, '.');
            battery = Double.parseDouble(buffer.toString());
        }
    }

    /**
     * Get battery double.
     *
     * @return the double
     */
    public double getBatttery() {
        return battery;
    }

    /**
     * Sets mv.
     *
     * @param mv the mv
     */
    public void setmV(double mv) {
        this.battery = mv;
    }

    /**
     * Get state int.
     *
     * @return the int
     */
    public int getState() {
        return state;
    }


}
