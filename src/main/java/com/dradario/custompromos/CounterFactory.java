package com.dradario.custompromos;

/**
 * Factory of counters
 */
public abstract class CounterFactory {

    /**
     * For identity "abc", the keys are index_counter_abc, clicksabc, impressionsabc and
     * abc_version. The days counter always uses install_date_1.
     */
    private static final String INDEX_COUNTER = "index_counter_";
    private static final String INSTALL_DATE = "install_date_1";
    private static final String CLICKS = "clicks";
    private static final String IMPRESSIONS = "impressions";
    private static final String VERSION = "_version";

    /**
     * Getting counter for current event
     */
    public Counter getForEvent(PromoEvent event) {
        return create(event.getName());
    }

    /**
     * Getting counter for current event
     */
    public Counter getForEvent(PromoConstants.DefaultEvents event) {
        // Default events resolve to an event object, which picks the counter itself.
        return event.obtain().getCounter(this);
    }

    /**
     * Getting counter by index
     */
    public Counter getIndexCounter(String identity) {
        return create(INDEX_COUNTER + identity);
    }

    /**
     * Getting counter by clicks
     */
    public Counter getClicksCounter(String identity) {
        return create(CLICKS + identity);
    }

    /**
     * Getting counter by displays
     */
    public Counter getImpressionsCounter(String identity) {
        return create(IMPRESSIONS + identity);
    }

    /**
     * Getting counter by version
     */
    public Counter getVersionCounter(String identity) {
        return create(identity + VERSION);
    }

    /**
     * Getting counter by Days
     */
    public Counter getDaysCounter() {
        return create(INSTALL_DATE);
    }

    /**
     * Subclasses map each key string to a stored counter.
     */
    protected abstract Counter create(String identity);
}
