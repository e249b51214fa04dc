/*
 * Holds five named int constants, numbered 0 to 4 in declaration order.
 */
package com.quanezo.eserler;

public class BR {
    public static final int _all = 0;
    public static final int gitem = 1;
    public static final int image = 2;
    public static final int title = 3;
    public static final int viewType = 4;
}
