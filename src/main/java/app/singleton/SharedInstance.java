package app.singleton;

import f.e.d_2;

public final class SharedInstance implements d_2.b<Object> {
    /**
     * The single shared instance; the class has no fields, so callers reuse this one.
     */
    public static final SharedInstance INSTANCE = new SharedInstance();
}
