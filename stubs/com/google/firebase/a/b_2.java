// Stand-in for com.google.firebase.a.b_2 (an event handler): holds only the members this project calls.
package com.google.firebase.a;

public interface b_2<T> {
    void a(a_2<? extends T> event);
}
