package com.dradario.custompromos;

/**
 * User-defined event description class
 */
public class PromoEvent {

    private static final String COUNTER_PREFIX = "event_counter_";
    private String mEventName;
    private String mCounterName;

    public static PromoEvent createEvent(PromoConstants.DefaultEvents event) {
        return new PromoEvent(event.getName());
    }

    /**
     * This method allows you to create your own events with required name.
     */
    public static PromoEvent fromString(String eventName) {
        return new PromoEvent(eventName);
    }

    /**
     * Derives the counter name from the event name, e.g. "onLaunch" gets counter
     * "event_counter_onLaunch". Events with the same name therefore share a counter.
     */
    protected PromoEvent(String name) {
        this(name, COUNTER_PREFIX + name);
    }

    /**
     * This constructor allows you to create your own events with required name and
     * specific counter name.
     */
    public PromoEvent(String eventName, String counterName) {
        mEventName = eventName;
        mCounterName = counterName;
    }

    public String getName() {
        return mEventName;
    }

    /**
     * Each call asks the factory by name. Whether the same counter comes back each time is up to
     * the factory.
     */
    public Counter getCounter(CounterFactory counterFactory) {
        return counterFactory.create(mCounterName);
    }
}
