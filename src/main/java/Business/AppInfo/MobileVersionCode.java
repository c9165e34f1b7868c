/*
 * Supplies the mobile version code as a fixed integer, currently 28.
 */
package Business.AppInfo;

public class MobileVersionCode {
    public static int getMobileVersionCode() {
        return 28;
    }
}
