// Stand-in for the UPI payment library (EasyUpiPayment), which the package registry does not serve.
// It holds only the members that InstantDepositFragment calls and starts no real payment.
package dev.shreyaspatil.easyupipayment.model;

/**
 * The UPI app to pay with; ALL lets the user choose.
 */
public enum PaymentApp {
    ALL,
    AMAZON_PAY,
    BHIM_UPI,
    GOOGLE_PAY,
    PAYTM,
    PHONE_PE
}
