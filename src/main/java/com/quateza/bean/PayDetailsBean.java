/*
 * Holds payment details as eight string fields, each starting as an empty string. A fresh
 * instance, or one whose input lacks a key, returns "" rather than null for that field. A setter
 * still stores a null it is given, and the matching getter then returns null. So callers comparing
 * with "" may also need a null check.
 */
package com.quateza.bean;

import java.io.Serializable;

public class PayDetailsBean implements Serializable{
    /**
     * pos_reason :
     * pos_no :
     * splitRule :
     * transferToQuick :
     * entrance :
     * agentNo :
     * u_id :
     * flashPay :
     */

    private String pos_reason = "";
    private String pos_no = "";
    private String splitRule = "";
    /**
     * transferToQuick and flashPay are empty in the sample and are stored as text, so any flag
     * value in them is compared as a string.
     */
    private String transferToQuick = "";
    private String entrance = "";
    private String agentNo = "";
    /**
     * u_id is a separate field from the uid held by LoginData; nothing here links the two.
     */
    private String u_id = "";
    private String flashPay = "";

    public String getPos_reason() {
        return pos_reason;
    }

    public void setPos_reason(String pos_reason) {
        this.pos_reason = pos_reason;
    }

    public String getPos_no() {
        return pos_no;
    }

    public void setPos_no(String pos_no) {
        this.pos_no = pos_no;
    }

    public String getSplitRule() {
        return splitRule;
    }

    public void setSplitRule(String splitRule) {
        this.splitRule = splitRule;
    }

    public String getTransferToQuick() {
        return transferToQuick;
    }

    public void setTransferToQuick(String transferToQuick) {
        this.transferToQuick = transferToQuick;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getAgentNo() {
        return agentNo;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getFlashPay() {
        return flashPay;
    }

    public void setFlashPay(String flashPay) {
        this.flashPay = flashPay;
    }
}
