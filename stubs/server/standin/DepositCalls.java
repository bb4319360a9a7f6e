/* Stand-in server (see StandInServer): deposits: methods, manual deposit, instant deposit and its gateways. */
package standin;

class DepositCalls {
    static void register(StandInServer server) {
    }
}
