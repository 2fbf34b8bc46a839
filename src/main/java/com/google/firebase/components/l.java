package com.google.firebase.components;

import com.google.android.gms.common.internal.r;
import com.google.firebase.a.a_2;
import com.google.firebase.a.b_2;
import com.google.firebase.a.c_2;
import com.google.firebase.a.d;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Events published before a() runs are held in pendingEvents. After that, each event goes to every subscriber
 * registered for event.a(), each on its own executor.
 */
class l implements c_2, d {
  private final Map<Class<?>, ConcurrentHashMap<b_2<Object>, Executor>> subscribersByType;
  private final Executor defaultExecutor;
  // Events published before a() is called are queued here; null once they have been delivered.
  private Queue<a_2<?>> pendingEvents;

  l(Executor defaultExecutor) {
    this.subscribersByType = new HashMap<>();
    this.pendingEvents = new ArrayDeque<>();
    this.defaultExecutor = defaultExecutor;
  }

  public void a(a_2<?> event) {
    r.a(event);
    synchronized (this) {
      if (this.pendingEvents != null) {
        this.pendingEvents.add(event);
        return;
      }
    }

    // Dispatch happens outside the lock, so an executor that runs the task inline does not hold
    // this object's monitor while the subscriber runs.
    for (final Map.Entry<b_2<Object>, Executor> entry : getSubscribers(event)) {
      entry.getValue().execute(() -> entry.getKey().a(event));
    }
  }

  private synchronized Set<Map.Entry<b_2<Object>, Executor>> getSubscribers(a_2<?> event) {
    ConcurrentHashMap<b_2<Object>, Executor> subscribers = subscribersByType.get(event.a());
    if (subscribers == null) {
      return Collections.emptySet();
    }
    // This is a live view of a ConcurrentHashMap, so it can be iterated while other threads
    // register subscribers.
    return subscribers.entrySet();
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> void a(
      Class<T> type, Executor executor, b_2<? super T> subscriber) {
    r.a(type);
    r.a(subscriber);
    r.a(executor);

    if (!subscribersByType.containsKey(type)) {
      subscribersByType.put(type, new ConcurrentHashMap<>());
    }

    ConcurrentHashMap<b_2<Object>, Executor> handlers = subscribersByType.get(type);

    // Registering the same subscriber again replaces its executor rather than adding a second
    // entry.
    handlers.put((b_2<Object>) subscriber, executor);
  }

  @Override
  public <T> void a(Class<T> type, b_2<? super T> handler) {
    a(type, defaultExecutor, handler);
  }

  /**
   * pendingEvents is set to null before the drained events are re-published, so they reach subscribers instead
   * of being queued again.
   */
  final void a() {
    Queue<a_2<?>> events = null;
    synchronized (this) {
      if (pendingEvents != null) {
        events = pendingEvents;
        pendingEvents = null;
      }
    }
    if (events != null) {
      for (a_2<?> event : events) {
        a(event);
      }
    }
  }
}
