/*
 * Holds one order record as text fields covering the order, shipping and two sets of agent
 * details, each with a plain getter and setter. Every field is a String that reads as null until
 * set, and the class is not serializable, unlike several neighbouring beans.
 */
package com.quateza.bean;

public class PosHistroryBean {
    private String agent_name;//所属人名
    private String name;//POS型号名
    /**
     * phone is separate from both agent_phone and agent_msg_phone.
     */
    private String phone;
    private String order_id;//订单号
    private String pos_type;//pos机类型
    /**
     * pay_time and send_status are stored as raw text; no date parsing or status mapping happens
     * here.
     */
    private String pay_time;
    private String send_status;
    /**
     * agent_phone and agent_title sit beside agent_name and form one group, separate from the
     * agent_msg_* fields below.
     */
    private String agent_phone;
    private String agent_title;

    /**
     * address, express_name and express_no are independent strings; nothing requires the express
     * fields to be set together.
     */
    private String address;
    private String express_name;
    private String express_no;
    /**
     * agent_msg_title, agent_msg_name and agent_msg_phone are a second, independent set of agent
     * values; setting agent_name does not change agent_msg_name, or the reverse.
     */
    private String agent_msg_title;
    private String agent_msg_name;
    private String agent_msg_phone;

    public String getAddress() {
        return address;
    }

    public String getAgent_msg_name() {
        return agent_msg_name;
    }

    public String getAgent_msg_phone() {
        return agent_msg_phone;
    }

    public String getAgent_msg_title() {
        return agent_msg_title;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public String getAgent_phone() {
        return agent_phone;
    }

    public String getAgent_title() {
        return agent_title;
    }

    public String getExpress_name() {
        return express_name;
    }

    public String getExpress_no() {
        return express_no;
    }

    public String getName() {
        return name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getPhone() {
        return phone;
    }

    public String getPos_type() {
        return pos_type;
    }

    public String getSend_status() {
        return send_status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAgent_msg_name(String agent_msg_name) {
        this.agent_msg_name = agent_msg_name;
    }

    public void setAgent_msg_phone(String agent_msg_phone) {
        this.agent_msg_phone = agent_msg_phone;
    }

    public void setAgent_msg_title(String agent_msg_title) {
        this.agent_msg_title = agent_msg_title;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public void setAgent_phone(String agent_phone) {
        this.agent_phone = agent_phone;
    }

    public void setAgent_title(String agent_title) {
        this.agent_title = agent_title;
    }

    public void setExpress_name(String express_name) {
        this.express_name = express_name;
    }

    public void setExpress_no(String express_no) {
        this.express_no = express_no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPos_type(String pos_type) {
        this.pos_type = pos_type;
    }

    /**
     * Stores whatever text is given, including null; no list of allowed statuses is enforced.
     */
    public void setSend_status(String send_status) {
        this.send_status = send_status;
    }
}
