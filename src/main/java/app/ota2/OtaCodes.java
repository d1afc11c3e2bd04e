/*
 * Holds three public, non-final int codes that any code may read or reassign.
 */
package app.ota2;

public class OtaCodes {

    public static int firstCode = 1128551239;

    public static int secondCode = 1128551251;

    public static int thirdCode = 1128551494;
}
