/* Backend stand-in (see Backend): sign-in, account and app pages. */
package backend;

class HubPages {
    static void register(Backend b) {
        b.page("fpwd.aspx", HubPages::forgotPassword);
        b.page("getappsettings.aspx", r -> {
            r.user();
            Row s = r.store.table("setting").get(0);
            return Xml.ok("", "CC", s.get("CC"), "Hrs", s.get("Hrs"), "Emails", s.get("Emails"), "Address", s.get("Address"));
        });
    }

    /** fpwd.aspx: Mobile is a user name or a registered mobile number; the password goes to that mobile. */
    static String forgotPassword(Request r) {
        String key = r.need("Mobile", "user name or mobile number");
        for (User u : r.store.users.values()) {
            if (u.name().equalsIgnoreCase(key) || u.get("mobile").equals(key)) {
                String mobile = u.get("mobile");
                return Xml.ok("Your password has been sent to your registered mobile number XXXXXX" + mobile.substring(mobile.length() - 4));
            }
        }
        return Xml.fail("User name or mobile number is not registered");
    }
}
