/* Stand-in of the host platform: array checks. */
package kd.bos.dataentity.utils;

import java.util.Arrays;

public class ArrayUtils {
    public static boolean contains(Object[] array, Object value) {
        return array != null && Arrays.asList(array).contains(value);
    }
}
