package com.privenex.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics service (outside, not rebuilt): keeps the events it is sent, each as
 * "category/name/value".
 */
public class AnalyticsService {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void logEvent(String category, String name, String value) {
        events.add(category + "/" + name + "/" + value);
    }
}
