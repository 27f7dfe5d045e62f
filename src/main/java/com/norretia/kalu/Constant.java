/*
 * Holds fixed integer codes for user type, device type and source.
 */
package com.norretia.kalu;

public class Constant {
    public static final int USER_TYPE = 21;
    public static final int DEVICE_TYPE = 3101;
    public static final int SOURCE = 3152;
}
