// Stand-in for the UPI payment library (EasyUpiPayment), which the package registry does not serve.
// It holds only the members that InstantDepositFragment calls and starts no real payment.
package dev.shreyaspatil.easyupipayment.model;

/**
 * What the UPI app reported for a completed transaction.
 */
public class TransactionDetails {

    private final String transactionId;
    private final String transactionRefId;
    private final String responseCode;
    private final TransactionStatus transactionStatus;

    public TransactionDetails(String transactionId, String transactionRefId, String responseCode,
                              TransactionStatus transactionStatus) {
        this.transactionId = transactionId;
        this.transactionRefId = transactionRefId;
        this.responseCode = responseCode;
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }
}
