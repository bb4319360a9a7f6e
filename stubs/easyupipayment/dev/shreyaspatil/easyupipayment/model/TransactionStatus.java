// Stand-in for the UPI payment library (EasyUpiPayment), which the package registry does not serve.
// It holds only the members that InstantDepositFragment calls and starts no real payment.
package dev.shreyaspatil.easyupipayment.model;

/**
 * The outcome of a completed UPI transaction.
 */
public enum TransactionStatus {
    SUCCESS,
    FAILURE,
    SUBMITTED
}
