/*
 * Tests membership of a string in an array with equals, so a null value matches a null element.
 */
package kd.qmc.qcbd.common.util;

import java.util.Arrays;

/**
 * @Description 字符串工具
 */
public class StringQMCUtil {
    /**
     * 值是否在给定的值中
     */
    public static boolean inside(String value, String[] values) {
        return Arrays.asList(values).contains(value);
    }
}
