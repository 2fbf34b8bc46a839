/*
 * Holds two shared static collections of seeds, a list and a map keyed by name. It also defines
 * Seed, a mutable title and content pair.
 */
package com.dallavel.gplayer.online.seeds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeedRegistry {
    public static final List<Seed> seeds = new ArrayList<Seed>();
    public static final Map<String, Seed> seedsByName = new HashMap<String, Seed>();


    /**
     * Seed keeps Object's identity equality, which the adapter's updateItem and removeItem rely
     * on. toString returns only the title. tag starts as "0" and is not set by the constructor.
     */
    public static class Seed {
        public String title;
        public String content;
        public String tag = "0";

        public Seed(String title, String content) {
            this.title = title;
            this.content = content;
        }
        @Override
        public String toString() {
            return title;
        }
    }
}
