/*
 * Declares eight void methods; two overloads of a take an int or a b_2.
 */
package com.google.android.gms.ads.t;

public interface c {

    void X();

    void Z();

    void a(int errorCode);

    void a(b_2 event);

    void a0();

    void e0();

    void j();

    void k();

}
