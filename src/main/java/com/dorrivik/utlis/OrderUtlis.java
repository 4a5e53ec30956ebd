/*
 * Builds order ids as "sns" followed by the current epoch time in milliseconds.
 */
package com.dorrivik.utlis;

public class OrderUtlis {
    public static String buildOrderid()
    {
        return "sns" + String.valueOf(System.currentTimeMillis());
    }
}
