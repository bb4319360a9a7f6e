/*
 * A plain holder for one account's name, number and swiftIfsc, all kept as strings. The setters
 * store values unchecked, so any validation has to happen before they are called.
 */
package com.pritador.project.ls.model;

/**
 * One manual deposit method's account details, as shown to the user.
 */
public class DepositWithdrawalModel {

    private String accountName;
    private String accountNumber;
    private String swiftIfsc;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getSwiftIfsc() {
        return swiftIfsc;
    }

    public void setSwiftIfsc(String swiftIfsc) {
        this.swiftIfsc = swiftIfsc;
    }
}
