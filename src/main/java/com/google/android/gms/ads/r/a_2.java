/*
 * Holds seven int constants with consecutive values; as compile-time constants, they are copied
 * into any class that reads them.
 */
package com.google.android.gms.ads.r;

public final class a_2 {

    public static final int s1 = 2131492922;
    public static final int s2 = 2131492923;
    public static final int s3 = 2131492924;
    public static final int s4 = 2131492925;
    public static final int s5 = 2131492926;
    public static final int s6 = 2131492927;
    public static final int s7 = 2131492928;

}
