/*
 * Holds one channel's names, rates, limits and display switches in a serializable object, with
 * getters and setters that pass values through unchanged. Amounts and rates are kept as Strings,
 * and on/off states as int flags that mostly use 0 and 1. open and motion start at 1, while every
 * other int starts at 0 and every other field at null. Nothing here checks that minLimit is below
 * maxLimit or that the flags agree with each other, so those rules belong to the code that fills
 * and reads the bean.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class FeilvBean implements Serializable {
    private String codename;// 通道名称
    private String code;    // 通道名称英文简写
    private String bizname;// 交易名称
    /**
     * fee, like fixed and the rate fields, is text and is never parsed inside this class.
     */
    private String fee;
    private String fixed;// 固定费率
    private String useRate;// 使用费/月
    private String depositBalance;// 保证金余额
    private String profitRate;// 利润率
    private String refundDepositRate;// 退还保证金费率
    /**
     * maxLimit and minLimit are Strings, so compare them only after parsing: as text,
     * "100".compareTo("20") is negative even though 100 is larger.
     */
    private String maxLimit;// 交易上限
    private String minLimit;// 交易下限
    private String selectMsg;// 选择按钮文案
    private String buttonMsg;// 存取款文案
    private String message;// 文案信息
    private String explainUrl;// 说明链接
    private String bussiness_code;    // 业务通道code
    /**
     * industry is stored and returned by reference and is null until set.
     */
    private List<IdNameListBean> industry;//特殊行业
    /**
     * show, open, isOpen and isUse are four separate flags set independently. show starts at 0
     * while open starts at 1, so a fresh instance counts as enabled but not shown.
     */
    private int show;//是否开放 0未开放 1已开放
    private int open = 1;//是否开启 0未开启 1已开启
    private int isUse;// 是否启用
    private int isOpen;// 是否开通
    /**
     * id is a primitive int, so an unset id reads 0 and looks the same as a real id of 0.
     */
    private int id;
    private int type;// 交易类型
    private int select;// 是否可选
    private int checked;// 是否选中
    private int explain;// 是否可选说明
    private int channel_type;// 除了minpay的通道id
    private int flashPay;// 闪付 0无 1有
    /**
     * motion starts at 1, so it stays on unless setMotion is called with another value.
     */
    private int motion = 1;// 动画开
    private int hot;//是否热销 0：否 1：是


    /**
     * getChecked and isChecked both return the same int. Because isChecked does not return
     * boolean, JavaBeans introspection treats only getChecked as the accessor of the checked
     * property.
     */
    public int getChecked() {
        return checked;
    }

    public int isChecked() {
        return checked;
    }

    /**
     * select and checked are separate ints, so marking an entry checked does not change whether it
     * is selectable.
     */
    public int getSelect() {
        return select;
    }

    public String getFixed() {
        return fixed;
    }

    public String getUseRate() {
        return useRate;
    }

    public List<IdNameListBean> getIndustry() {
        return industry;
    }

    public int getShow() {
        return show;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public int getFlashPay() {
        return flashPay;
    }

    public int getHot() {
        return hot;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public int getIsUse() {
        return isUse;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public int getMotion() {
        return motion;
    }

    public int getOpen() {
        return open;
    }

    public int getExplain() {
        return explain;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getBizname() {
        return bizname;
    }

    public String getBussiness_code() {
        return bussiness_code;
    }

    public String getCode() {
        return code;
    }

    public String getCodename() {
        return codename;
    }

    public String getDepositBalance() {
        return depositBalance;
    }

    public String getExplainUrl() {
        return explainUrl;
    }

    public String getFee() {
        return fee;
    }

    public String getMaxLimit() {
        return maxLimit;
    }

    public String getMessage() {
        return message;
    }

    public String getProfitRate() {
        return profitRate;
    }

    public String getMinLimit() {
        return minLimit;
    }

    public String getButtonMsg() {
        return buttonMsg;
    }

    public String getSelectMsg() {
        return selectMsg;
    }

    public String getRefundDepositRate() {
        return refundDepositRate;
    }

    public void setBizname(String bizname) {
        this.bizname = bizname;
    }

    public void setBussiness_code(String bussiness_code) {
        this.bussiness_code = bussiness_code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodename(String codename) {
        this.codename = codename;
    }

    public void setDepositBalance(String depositBalance) {
        this.depositBalance = depositBalance;
    }

    public void setExplainUrl(String explainUrl) {
        this.explainUrl = explainUrl;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setMaxLimit(String maxLimit) {
        this.maxLimit = maxLimit;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProfitRate(String profitRate) {
        this.profitRate = profitRate;
    }

    public void setRefundDepositRate(String refundDepositRate) {
        this.refundDepositRate = refundDepositRate;
    }

    public void setMinLimit(String minLimit) {
        this.minLimit = minLimit;
    }

    public void setButtonMsg(String buttonMsg) {
        this.buttonMsg = buttonMsg;
    }

    public void setSelectMsg(String selectMsg) {
        this.selectMsg = selectMsg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public void setExplain(int explain) {
        this.explain = explain;
    }

    /**
     * setFixed sits apart from the other String setters but stores into the same fixed field that
     * getFixed returns.
     */
    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    public void setFlashPay(int flashPay) {
        this.flashPay = flashPay;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setIndustry(List<IdNameListBean> industry) {
        this.industry = industry;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public void setMotion(int motion) {
        this.motion = motion;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setUseRate(String useRate) {
        this.useRate = useRate;
    }
}
