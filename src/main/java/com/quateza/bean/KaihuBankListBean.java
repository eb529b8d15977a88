/*
 * Pairs a bank code with its display name, as in the sample above.
 */
package com.quateza.bean;

import java.io.Serializable;

public class KaihuBankListBean implements Serializable{
    /**
     * bank : ICBC
     * name : 中国工商银行
     */

    private String bank;
    private String name;

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds text with unquoted keys and quoted values. For example, bank ICBC gives {bank:"ICBC",
     * name:"…"}, and a null field prints as "null" inside the quotes.
     */
    @Override
    public String toString() {
        return "{" +
                "bank:\"" + bank + '\"' +
                ", name:\"" + name + '\"' +
                '}';
    }
}
