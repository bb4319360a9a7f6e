// Stand-in for the UPI payment library (EasyUpiPayment), which the package registry does not serve.
// It holds only the members that InstantDepositFragment calls and starts no real payment.
package dev.shreyaspatil.easyupipayment;

import android.app.Activity;

import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener;
import dev.shreyaspatil.easyupipayment.model.PaymentApp;
import dev.shreyaspatil.easyupipayment.model.TransactionDetails;

/**
 * One UPI payment request. startPayment() opens no UPI app: it reports the payment as not made
 * (cancelled) to the listener, unless a test has set {@link #nextResult}.
 */
public class EasyUpiPayment {

    /**
     * Set by tests only: the next startPayment() reports this result as completed, once.
     */
    public static TransactionDetails nextResult;

    private PaymentStatusListener paymentStatusListener;

    private EasyUpiPayment() {
    }

    public void setPaymentStatusListener(PaymentStatusListener paymentStatusListener) {
        this.paymentStatusListener = paymentStatusListener;
    }

    public void startPayment() {
        TransactionDetails result = nextResult;
        nextResult = null;
        if (paymentStatusListener == null) {
            return;
        }
        if (result != null) {
            paymentStatusListener.onTransactionCompleted(result);
        } else {
            paymentStatusListener.onTransactionCancelled();
        }
    }

    /**
     * Collects the payment details; build() checks that the required ones are not empty.
     */
    public static class Builder {

        private PaymentApp paymentApp = PaymentApp.ALL;
        private String payeeVpa, payeeName, transactionId, transactionRefId, payeeMerchantCode,
                description, amount;

        public Builder(Activity activity) {
        }

        public Builder with(PaymentApp paymentApp) {
            this.paymentApp = paymentApp;
            return this;
        }

        public Builder setPayeeVpa(String payeeVpa) {
            this.payeeVpa = payeeVpa;
            return this;
        }

        public Builder setPayeeName(String payeeName) {
            this.payeeName = payeeName;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setTransactionRefId(String transactionRefId) {
            this.transactionRefId = transactionRefId;
            return this;
        }

        public Builder setPayeeMerchantCode(String payeeMerchantCode) {
            this.payeeMerchantCode = payeeMerchantCode;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public EasyUpiPayment build() {
            require(payeeVpa, "payee VPA");
            require(payeeName, "payee name");
            require(transactionId, "transaction id");
            require(transactionRefId, "transaction ref id");
            require(amount, "amount");
            return new EasyUpiPayment();
        }

        private static void require(String value, String name) {
            if (value == null || value.trim().isEmpty()) {
                throw new IllegalStateException("Missing " + name);
            }
        }
    }
}
