/*
 * Final class whose methods each forward to one je2 made from the given context, passing arguments
 * and results straight through; a(d) forwards the value from request.a() rather than the request
 * itself.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.ads.je2;
import com.google.android.gms.internal.ads.za2;

public final class i {
    private final je2 a;

    public i(Context context) {
        this.a = new je2(context);
        com.google.android.gms.common.internal.j.a(context, "Context cannot be null");
    }

    public final Bundle a() {
        return this.a.a();
    }

    /**
     * The listener always goes to je2; it is passed a second time as za2 only when it is one, and
     * a null listener is passed as a null za2.
     */
    public final void a(b_2 listener) {
        this.a.a(listener);
        if (listener != null && (listener instanceof za2)) {
            this.a.a((za2) listener);
        } else if (listener == null) {
            this.a.a((za2) null);
        }
    }

    public final void a(d request) {
        this.a.a(request.a());
    }

    public final void a(com.google.android.gms.ads.t.a_2 callback) {
        this.a.a(callback);
    }

    public final void a(com.google.android.gms.ads.t.c handler) {
        this.a.a(handler);
    }

    public final void a(String id) {
        this.a.a(id);
    }

    public final void a(boolean value) {
        this.a.a(value);
    }

    public final void b(boolean value) {
        this.a.b(value);
    }

    public final boolean b() {
        return this.a.b();
    }

    public final void c() {
        this.a.c();
    }
}
