/*
 * Plain holder for one lock record, with a getter and setter per field and no logic or checks
 * between them.
 */
package com.evdavan.william.entity.bean;

/**
 * One lock operation record. lockDate is epoch milliseconds; success is 1 for a completed operation.
 */
public class GetLockHistoryResponse {

    /**
     * A Long wrapper, so unboxing it to long for date formatting throws NullPointerException when
     * lockDate is missing; check for null first.
     */
    private Long lockDate;
    private Integer recordType;
    private Integer success;
    private String username;

    public Long getLockDate() {
        return lockDate;
    }

    public void setLockDate(Long lockDate) {
        this.lockDate = lockDate;
    }

    public Integer getRecordType() {
        return recordType;
    }

    public void setRecordType(Integer recordType) {
        this.recordType = recordType;
    }

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
