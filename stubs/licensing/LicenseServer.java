// Stand-in for the licence server, which cannot be had here: it always refuses.
package licensing;

public class LicenseServer {

    public static boolean check(String packageName) {
        return false;
    }
}
