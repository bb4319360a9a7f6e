/*
 * A mutable holder for one lottery history entry with five String fields: date, time, amount,
 * reason and transaction id. amount stays text, so parsing is left to the reader, and unset fields
 * stay null.
 */
package com.pritador.project.ls.pojo;

/**
 * One lottery history row.
 */
public class LotteryHistoryModel {

    private String date;
    private String time;
    private String amount;
    private String reason;
    private String transactionId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
