/*
 * Null-or-empty check; a string of spaces counts as non-empty.
 */
package tech.quamemex.euser.live.tokenvalidator.tool;

public class Validator {

    /**
     * 字符串是否为null或""
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
