/*
 * A single test drives the bus with two executors. Runnable::run, given to the constructor, runs
 * work at once. later only stores each Runnable in queued, so the test decides when that delivery
 * happens and can tell the per-subscriber executor from the default one.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.a.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * l holds what is published before a(), then hands each event to every subscriber of its type on
 * that subscriber's executor; later events go straight through.
 */
@RunWith(RobolectricTestRunner.class)
public class HeldEventsTest {

    @Test
    public void eventsBeforeStartAreHeldThenDeliveredToEachSubscriberOnItsExecutor() {
        List<String> seen = new ArrayList<>();
        List<Runnable> queued = new ArrayList<>();
        // Tasks are collected instead of run, so the own: delivery waits until the test runs
        // queued.get(0).
        Executor later = queued::add;
        l bus = new l(Runnable::run);
        bus.a(String.class, e -> seen.add("default:" + e.b()));
        bus.a(String.class, later, e -> seen.add("own:" + e.b()));
        bus.a(Integer.class, e -> seen.add("int:" + e.b()));

        bus.a(new a_2<>(String.class, "early"));
        // Nothing is delivered or queued before bus.a() is called.
        assertTrue(seen.isEmpty());
        assertTrue(queued.isEmpty());

        bus.a();
        assertEquals(Arrays.asList("default:early"), seen);
        assertEquals(1, queued.size());
        queued.get(0).run();
        assertEquals(Arrays.asList("default:early", "own:early"), seen);

        bus.a(new a_2<>(Integer.class, 7));
        assertEquals(Arrays.asList("default:early", "own:early", "int:7"), seen);
        // The Integer subscriber uses the default executor, so its event arrives at once and
        // nothing new is queued.
        assertEquals(1, queued.size());
    }
}
