/*
 * Being Serializable, a list of options can be put in a Bundle or Intent; the select flag is local
 * UI state that RoomUserSizeAdapter reads for each row.
 */
package com.sk.weichat.bean;

import java.io.Serializable;

/**
 * One option of the room member-limit sheet: how many members it adds and its price.
 */
public class RoomUserSizeBean implements Serializable {
    private boolean select;
    private String balances;
    private String maxAddUserSize;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getBalances() {
        return balances;
    }

    public void setBalances(String balances) {
        this.balances = balances;
    }

    public String getMaxAddUserSize() {
        return maxAddUserSize;
    }

    public void setMaxAddUserSize(String maxAddUserSize) {
        this.maxAddUserSize = maxAddUserSize;
    }
}
