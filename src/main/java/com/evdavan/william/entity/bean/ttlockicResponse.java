package com.evdavan.william.entity.bean;

import java.io.Serializable;

/**
 * An IC card stored in a lock, as listed by the server.
 * The stored name carries the adder's tag before the first "_" ("u5t9_Name"): the name getter
 * returns the part after it (the whole name when there is no "_", null when unset), and the
 * _all getter returns it as stored. Dates are epoch milliseconds, 0 meaning permanent.
 */
public class ttlockicResponse implements Serializable {

    private Integer lockId;
    private Integer cardId;
    private String cardNumber;
    private String cardName;
    private Long startDate;
    private Long endDate;

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public Integer getCardId() {
        return cardId;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardName() {
        if (cardName == null) {
            return null;
        }
        int cut = cardName.indexOf('_');
        return cut < 0 ? cardName : cardName.substring(cut + 1);
    }

    public String getCardName_all() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public long getStartDate() {
        return startDate == null ? 0 : startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate == null ? 0 : endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
