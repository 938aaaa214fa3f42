/* Stand-in of the host platform: string checks (the same as kd.bos.dataentity.utils.StringUtils, and more). */
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
