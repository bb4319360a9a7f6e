/* Stand-in server (see StandInServer): the withdrawal tab: KYC, PAN, UPI, Aadhaar, bank details and the withdraw chain. */
package standin;

class WithdrawalCalls {
    static void register(StandInServer server) {
    }
}
