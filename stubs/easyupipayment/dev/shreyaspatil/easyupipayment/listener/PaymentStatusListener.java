// Stand-in for the UPI payment library (EasyUpiPayment), which the package registry does not serve.
// It holds only the members that InstantDepositFragment calls and starts no real payment.
package dev.shreyaspatil.easyupipayment.listener;

import dev.shreyaspatil.easyupipayment.model.TransactionDetails;

/**
 * Receives the result of a payment started with EasyUpiPayment.startPayment().
 */
public interface PaymentStatusListener {

    void onTransactionCompleted(TransactionDetails transactionDetails);

    void onTransactionCancelled();
}
