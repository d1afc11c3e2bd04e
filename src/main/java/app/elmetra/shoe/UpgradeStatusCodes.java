/*
 * Integer codes added to ShoeCommandCodes. 240, 241, 243 and 244 are the response codes
 * UpgradeManager.processBytes dispatches on as literals.
 */
package app.elmetra.shoe;

public class UpgradeStatusCodes extends ShoeCommandCodes {
    public static final int STATUS_240 = 240;
    public static final int STATUS_241 = 241;
    public static final int STATUS_243 = 243;
    public static final int STATUS_244 = 244;
    public static final int STATUS_112 = 112;
    public static final int STATUS_113 = 113;
    public static final int STATUS_115 = 115;
    public static final int STATUS_116 = 116;
}
