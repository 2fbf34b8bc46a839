// Stand-in for com.google.firebase.a.a_2 (an event): holds only the members this project calls.
package com.google.firebase.a;

public class a_2<T> {
    private final Class<T> type;
    private final T payload;

    public a_2(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    /** The event type subscribers register for. */
    public Class<T> a() {
        return type;
    }

    public T b() {
        return payload;
    }
}
