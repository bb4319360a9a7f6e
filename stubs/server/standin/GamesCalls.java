/* Stand-in server (see StandInServer): sports book selection, lottery page and game launch URLs. */
package standin;

class GamesCalls {
    static void register(StandInServer server) {
    }
}
