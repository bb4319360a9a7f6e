/* Stand-in server (see StandInServer): the profile menu: tutorials row, share link, highest winners, tutorials page. */
package standin;

class ProfileCalls {
    static void register(StandInServer server) {
    }
}
