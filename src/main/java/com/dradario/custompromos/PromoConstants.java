/*
 * Defines promo event names and the enums that read promo settings from strings: rotation modes
 * that pick the next handler index, comparators for event counts, And/Or combination of handler
 * results, promo types and built-in events. The parseable enums resolve names through one shared
 * Parser, which matches case-insensitively against getName() and falls back to a per-call default.
 */
package com.dradario.custompromos;

import com.dradario.custompromos.utils.Functional;
import com.dradario.custompromos.utils.Functional.Named;

import io.reactivex.functions.Function3;

import java.util.Random;

public final class PromoConstants {

    public final static String PROMO_CLICKED = "promo_click";
    public final static String PROMO_IMPRESSION = "promo_impression";
    public final static String PROMO_CLOSED = "promo_closed";
    public final static String PROMO_REMOVE_ADS = "promo_remove_ads";

    static final class Parser<T extends Named> {
        private Parser() {}

        /**
         * The first variant in array order whose getName() matches wins; a null name throws
         * instead of falling back to the default.
         */
        public final T parse(T[] variants, T def, String name) {
            if (name == null) {
                throw new IllegalArgumentException("Name can't be null");
            }
            for (T variant : variants) {
                if (name.equalsIgnoreCase(variant.getName())) {
                    return variant;
                }
            }
            return def;
        }

        /**
         * Uses null as the default, so an unknown name returns null.
         */
        public final T parse(T[] variants, String name) {
            return parse(variants, null, name);
        }
    }

    public enum RotatorMode implements Named {
        Serial(new Function3<Integer, Integer, Integer, Integer>() {
            @Override
            public Integer apply(Integer isFirst, Integer currentIndex, Integer handlersCount) {
                // A zero isFirst starts at index 0; otherwise the index advances and wraps, e.g.
                // current 2 with 3 handlers gives (2 + 1) % 3 = 0. A handler count of 0 raises
                // ArithmeticException, which next() rethrows wrapped.
                if (isFirst == 0) {
                    return 0;
                } else {
                    return (currentIndex + 1) % handlersCount;
                }
            }
        }),
        Random(new Function3<Integer, Integer, Integer, Integer>() {
            @Override
            public Integer apply(Integer isFirst, Integer currentIndex, Integer handlersCount) {
                // A positive isFirst makes Random step exactly like Serial; only a zero or
                // negative value picks a random index in [0, handlersCount).
                if (isFirst > 0) {
                    return Serial.next(isFirst, currentIndex, handlersCount);
                }
                // A single handler returns 0 without touching the shared Random; a count of 0
                // reaches nextInt, which throws IllegalArgumentException.
                if (handlersCount == 1) {
                    return 0;
                }
                return getRandom().nextInt((handlersCount));
            }
        });

        private static Random sRandom;
        private static Parser<RotatorMode> sParser = new Parser<>();

        private static Random getRandom() {
            // Created lazily on the first random pick and reused for every later one.
            if (sRandom == null) {
                sRandom = new Random();
            }
            return sRandom;
        }

        private Function3<Integer, Integer, Integer, Integer> mmFunc;

        RotatorMode(Function3<Integer, Integer, Integer, Integer> func) {
            this.mmFunc = func;
        }

        public final String getName() {
            return name();
        }

        /**
         * Any exception from the mode's function, checked or not, comes back wrapped in
         * RuntimeException.
         */
        public final int next(int isFirst, int currentIndex, int handlersCount) {
            try {
                return mmFunc.apply(isFirst, currentIndex, handlersCount);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Unknown names fall back to Random; a null name still throws from the parser.
         */
        public static RotatorMode fromString(String name) {
            return sParser.parse(values(), RotatorMode.Random, name);
        }
    }

    public enum PromoComparator implements Functional.Comparator, Named {
        Mod(new Functional.Comparator() {
            @Override
            public boolean invoke(int value, int comparable) {
                // Zero never matches, even though 0 % n is 0; otherwise value 6 with comparable 3
                // matches and 7 does not. A comparable of 0 throws ArithmeticException.
                if (value == 0) {
                    return false;
                }
                return value % comparable == 0;
            }
        }),
        MoreThan(new Functional.Comparator() {
            @Override
            public boolean invoke(int value, int comparable) {
                // Inclusive: value 3 with comparable 3 matches.
                return value >= comparable;
            }
        }),
        Equal(new Functional.Comparator() {
            @Override
            public boolean invoke(int value, int comparable) {
                return value == comparable;
            }
        });

        private Functional.Comparator mmComparator;
        private static Parser<PromoComparator> sParser = new Parser<>();

        PromoComparator(Functional.Comparator comparator) {
            mmComparator = comparator;
        }

        public final boolean invoke(int value, int comparable) {
            return mmComparator.invoke(value, comparable);
        }

        @Override
        public final String getName() {
            return name();
        }

        /**
         * No default is passed, so an unknown name returns null.
         */
        public static PromoComparator fromString(String name) {
            return sParser.parse(values(), name);
        }
    }

    public enum PromoHandlersMode implements Named, Functional.Predicate<Boolean> {
        Or(new Functional.Predicate<Boolean>() {
            @Override
            public boolean invoke(Boolean... value) {
                // Returns true on the first true value and false when there are no values; a null
                // element throws NullPointerException on unboxing.
                for (Boolean val : value) {
                    if (val) {
                        return true;
                    }
                }
                return false;
            }
        }),
        And(new Functional.Predicate<Boolean>() {
            @Override
            public boolean invoke(Boolean... value) {
                // Returns false on the first false value and true when there are no values.
                for (Boolean val : value) {
                    if (!val) {
                        return false;
                    }
                }
                return true;
            }
        });

        private Functional.Predicate<Boolean> mmPredicate;
        private static Parser<PromoHandlersMode> sParser = new Parser<>();

        PromoHandlersMode(Functional.Predicate<Boolean> predicate) {
            mmPredicate = predicate;
        }

        public final String getName() {
            return name();
        }

        public final boolean invoke(Boolean... value) {
            return mmPredicate.invoke(value);
        }

        public static PromoHandlersMode fromString(String name) {
            // Same as the two-argument form with a null default.
            return fromString(name, null);
        }

        public static PromoHandlersMode fromString(String name, PromoHandlersMode def) {
            return sParser.parse(values(), def, name);
        }
    }

    public enum PromoType implements Named {
        SimpleAlert("Simple_Alert"),
        @Deprecated
        Interstitial("Interstitial"),
        INTERSTITIAL_STATIC("interstitial_static"),
        INTERSTITIAL_VIDEO("interstitial_video"),
        SimpleCrossPromo("Simple_Cross_Promo"),
        GraphicsPromo("graphics_promo"),
        WebGraphicsPromo("web_graphics_promo"),
        CustomAction("custom_action"),
        InAppPromo("in_app_promo"),
        HtmlInAppPromo("html_in_app_promo"),
        RateUsPromo("rate_promo");

        private String mmName;

        private static Parser<PromoType> sParser = new Parser<>();

        PromoType(String name) {
            mmName = name;
        }

        /**
         * Matches the configured string rather than the constant name, e.g. "simple_alert" gives
         * SimpleAlert; unknown names return null.
         */
        public static PromoType fromString(String name) {
            return sParser.parse(values(), null, name);
        }

        @Override
        public final String getName() {
            return mmName;
        }

        /**
         * Counts the deprecated Interstitial along with both newer interstitial types.
         */
        public final boolean isInterstitial() {
            return (this == PromoType.Interstitial
                    || this == PromoType.INTERSTITIAL_STATIC
                    || this == PromoType.INTERSTITIAL_VIDEO);
        }
    }

    public enum LaunchMode {
        VERBOSE,
        TEST,
        SILENT
    }

    public enum DefaultEvents implements Named {
        OnPushScreen("onPushScreen"),
        OnPopScreen("onPopScreen"),
        OnMainScreen("onMainScreen"),
        OnSettingsScreen("onSettingsScreen"),
        OnLaunch("onLaunch"),
        OnEnterForeground("onEnterForeground"),
        OnEnterBackground("onEnterBackground"),
        OnMoreScreen("onMoreScreen"),
        OnRecordSaved("onRecordSaved"),
        OnDay("onDay"),
        OnSession("onSession"),
        OnScreenTransition("onScreenTransition");

        private String mmName;

        DefaultEvents(String name) {
            mmName = name;
        }

        @Override
        public final String getName() {
            return mmName;
        }

        /**
         * The event's counter name becomes "event_counter_" plus this name, e.g. OnLaunch gives
         * "event_counter_onLaunch".
         */
        public final PromoEvent obtain() {
            return new PromoEvent(mmName);
        }
    }
}
