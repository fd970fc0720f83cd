/*
 * Converts any object to a string, turning null into an empty string.
 */
package com.elvano.bcore.utils;

public class StringUtil {

    /**
     * null为""，其它为String.valueOf的结果
     */
    public static String toString(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }
}
