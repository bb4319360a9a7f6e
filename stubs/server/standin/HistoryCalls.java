/* Stand-in server (see StandInServer): the bid histories: exchange, instant warli and lottery. */
package standin;

class HistoryCalls {
    static void register(StandInServer server) {
    }
}
