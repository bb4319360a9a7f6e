/*
 * A mutable holder of fourteen String fields for one exchange history entry: timing, market and
 * transaction ids, amounts, and bet details. Each field has a plain getter and setter, so dates,
 * amounts, rates and stakes stay as text. Parsing and formatting are left to the reader, and unset
 * fields stay null.
 */
package com.pritador.project.ls.pojo;

/**
 * One exchange history row. Win rows fill the status and commission; loss and bid rows fill the bet fields.
 */
public class ExchangeHistoryModel {

    /**
     * betDate and betTime are kept apart; nothing here combines them or orders rows by them.
     */
    private String betDate;
    private String betTime;
    private String marketId;
    private String transactionId;
    /**
     * payableAmount and commissionAmount are text, so any caller that sums them must parse each
     * one and handle null or non-numeric values.
     */
    private String payableAmount;
    private String transactionType;
    private String commissionAmount;
    private String status;
    private String run;
    private String marketName;
    /**
     * rate and stake are text as well, so a caller doing arithmetic must parse them first.
     */
    private String rate;
    private String runnerName;
    private String stake;
    /**
     * betType, like status and transactionType, is free text; no set of allowed values is enforced
     * here.
     */
    private String betType;

    public String getBetDate() {
        return betDate;
    }

    public void setBetDate(String betDate) {
        this.betDate = betDate;
    }

    public String getBetTime() {
        return betTime;
    }

    public void setBetTime(String betTime) {
        this.betTime = betTime;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(String payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getCommissionAmount() {
        return commissionAmount;
    }

    public void setCommissionAmount(String commissionAmount) {
        this.commissionAmount = commissionAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRun() {
        return run;
    }

    public void setRun(String run) {
        this.run = run;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRunnerName() {
        return runnerName;
    }

    public void setRunnerName(String runnerName) {
        this.runnerName = runnerName;
    }

    public String getStake() {
        return stake;
    }

    public void setStake(String stake) {
        this.stake = stake;
    }

    public String getBetType() {
        return betType;
    }

    public void setBetType(String betType) {
        this.betType = betType;
    }
}
