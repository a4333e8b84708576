/* Backend stand-in (see Backend): the pages of one area of the app. */
package backend;

class ReportPages {
    static void register(Backend b) {
    }
}
