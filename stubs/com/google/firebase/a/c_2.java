// Stand-in for com.google.firebase.a.c_2 (an event publisher): holds only the members this project calls.
package com.google.firebase.a;

public interface c_2 {
    void a(a_2<?> event);
}
