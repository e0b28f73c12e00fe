/*
 * Robolectric tests for ConfigHelper as the app assembles it: the helper comes from
 * ConfigHelper.instance over a ConfigManager builder, and the load starts when the first activity
 * is created. Some tests run a JDK HttpServer on a free local port that serves one fixed body,
 * always with an ETag and sometimes with a Country-Code header. The server records each request's
 * If-None-Match header. first() subscribes to the initialize stream or a feature stream and pumps
 * the main looper until a value or error arrives. The helper singleton is cleared around every
 * test, so each test configures its own source: the bundled asset, the server, an error strategy,
 * or a body that does not parse.
 */
package com.dradario.custompromos.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp;
import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.ConfigResponse;
import com.dradario.custompromos.annotations.FeatureField;
import com.dradario.custompromos.compat.modules.features.ActivePromos;
import com.dradario.custompromos.compat.modules.features.InAppsDictionary;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The config job as the app runs it: ConfigHelper built from ConfigManager.create(app), the load
 * started by the first activity, features read through onFeature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigHelperTest {

    /** A feature of the served config, with a value that depends on the region segment. */
    static class Greeting {
        /**
         * The feature's "text" entry can be a list of candidates. As the tests show, they are
         * tried in order: one that lists segments applies only when those segments match, and the
         * one without segments is the fallback.
         */
        @FeatureField("text")
        String text;
    }

    /** A feature with a list of plain items. */
    static class Words {
        @FeatureField("words")
        List<String> words;
    }

    /**
     * The "german" segment matches region DE. The greeting text has a German-only candidate
     * "Hallo" and an unconditional "Hello", and the wordlist is a plain list. The templates are
     * empty because no promo depends on this body.
     */
    private static final String SERVED_CONFIG = "{"
            + "\"segments\":{\"german\":{\"region\":\"DE\"}},"
            + "\"features\":{\"greeting\":{\"text\":[{\"segments\":[\"german\"],\"value\":\"Hallo\"},{\"value\":\"Hello\"}]},"
            + "\"wordlist\":{\"words\":[\"one\",\"two\"]}},"
            + "\"promo_templates\":{}}";

    private HttpServer server;
    /**
     * One entry is added per request, in arrival order, and it is null when the request had no
     * If-None-Match header.
     */
    private final List<String> ifNoneMatch = new ArrayList<>();

    @Before
    @After
    public void resetSingleton() {
        ScreensTestApp.forgetConfigHelper();
    }

    @After
    public void stopServer() {
        // server stays null in tests that never call serve(); stop(0) returns without waiting for
        // open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void assetConfigWhenServerUnreachable() {
        // Nothing answers at this URL, and no config name is given, so the builder's default
        // bundled config is what gets loaded.
        ConfigHelper helper = start("http://127.0.0.1:1/config", null);

        // Initialization still reports TRUE after the server fails, because the bundled config
        // loaded.
        assertEquals(Boolean.TRUE, first(helper.getInitializeObservable()));
        ActivePromos promos = (ActivePromos) first(helper.onFeature("promotions", ActivePromos.class));
        // The promotion name and the in-app mapping below come from the bundled asset, not from
        // any server.
        assertTrue(java.util.Arrays.asList(promos.getPromotions()).contains("alert_promo"));
        InAppsDictionary inApps = (InAppsDictionary) first(helper.onFeature("inapps", InAppsDictionary.class));
        assertEquals("premiumpack", inApps.toMap().get("premium_subscription_monthly"));
    }

    @Test
    public void serverConfigWithEtagAndCountryCode() throws Exception {
        serve(200, SERVED_CONFIG, "DE");
        ConfigHelper helper = start(url(), null);

        assertEquals(Boolean.TRUE, first(helper.getInitializeObservable()));
        // The device region is US; the Country-Code header puts the user in the "german" segment.
        assertEquals("Hallo", ((Greeting) first(helper.onFeature("greeting", Greeting.class))).text);
        // The first request of a fresh install carries no If-None-Match header.
        assertNull(ifNoneMatch.get(0));

        // The next start sends the stored ETag back.
        resetSingleton();
        // Clearing the singleton makes start() build a new helper and load again. The stored ETag
        // survives because the helper keeps it outside the singleton.
        helper = start(url(), null);
        assertEquals(Boolean.TRUE, first(helper.getInitializeObservable()));
        // Two requests in order: the first had no header, and the second sent back the "v1" ETag
        // the server returned the first time.
        assertArrayEquals(new String[]{null, "\"v1\""}, ifNoneMatch.toArray());
    }

    @Test
    public void segmentedValueFallsBackWithoutItsSegment() throws Exception {
        // Without a Country-Code header the user is not placed in the "german" segment, so the
        // unconditional candidate applies.
        serve(200, SERVED_CONFIG, null);
        ConfigHelper helper = start(url(), null);

        assertEquals("Hello", ((Greeting) first(helper.onFeature("greeting", Greeting.class))).text);
    }

    @Test
    public void listFieldHoldsTheServedItems() throws Exception {
        serve(200, SERVED_CONFIG, null);
        ConfigHelper helper = start(url(), null);

        // The served JSON array is bound to the List field with its order kept.
        assertEquals(java.util.Arrays.asList("one", "two"), ((Words) first(helper.onFeature("wordlist", Words.class))).words);
    }

    @Test
    public void percentOfANestedGroupUsesItsSegmentsGroupAndAPercentThatIsNoWholeNumberFails() throws Exception {
        // The "g" group's user number is 30; the number without a group is 80.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dradario.custompromos.PREFERENCE_FILE_KEY", 0)
                .edit().putInt("USER_NUMBER_g", 30).putInt("USER_NUMBER_", 80).commit();
        // Trace: "decimal" has the percent "50.5", which is not a whole number, so that segment
        // fails and "Decimal" is skipped. "half" names group g, so its inner percent_to 50 is
        // compared with the group's number 30 and not with the ungrouped 80. It matches, so
        // "Hallo" is chosen before the "Hello" fallback.
        serve(200, "{\"segments\":{"
                + "\"decimal\":{\"percent_to\":\"50.5\"},"
                + "\"half\":{\"group_name\":\"g\",\"inner\":{\"percent_to\":50}}},"
                + "\"features\":{\"greeting\":{\"text\":[{\"segments\":[\"decimal\"],\"value\":\"Decimal\"},"
                + "{\"segments\":[\"half\"],\"value\":\"Hallo\"},{\"value\":\"Hello\"}]}},"
                + "\"promo_templates\":{}}", null);
        ConfigHelper helper = start(url(), null);

        assertEquals(Boolean.TRUE, first(helper.getInitializeObservable()));
        assertEquals("Hallo", ((Greeting) first(helper.onFeature("greeting", Greeting.class))).text);
    }

    @Test
    public void failedLoadGoesOnWithTheConfigOfTheErrorStrategy() {
        // Neither the server nor a bundled config answers; the error strategy hands a config back.
        ConfigHelper helper = start(builder("http://127.0.0.1:1/config", "absent.json")
                .errorStrategy((loader, attempt) -> ConfigResponse.takeDefault(SERVED_CONFIG)));

        // The URL does not answer and "absent.json" is not bundled, yet initialization reports
        // TRUE. The config the error strategy returns is used instead, and with no country header
        // its greeting resolves to "Hello".
        assertEquals(Boolean.TRUE, first(helper.getInitializeObservable()));
        assertEquals("Hello", ((Greeting) first(helper.onFeature("greeting", Greeting.class))).text);
    }

    @Test
    public void malformedConfigIsReported() throws Exception {
        // A 200 response whose body is not JSON, with "absent.json" leaving nothing to fall back
        // on.
        serve(200, "this is not a config", null);
        // No cached or bundled config to fall back on.
        ConfigHelper helper = start(url(), "absent.json");

        // FALSE, not an error, is how the initialize stream reports that no config could be
        // loaded.
        assertEquals(Boolean.FALSE, first(helper.getInitializeObservable()));
        Object feature = first(helper.onFeature("promotions", ActivePromos.class));
        // The feature stream fails with IllegalStateException, and first() hands that back as its
        // value. The message prints what actually arrived if the check fails.
        assertTrue(String.valueOf(feature), feature instanceof IllegalStateException);
    }

    /**
     * A null configName keeps the builder's default bundled config name.
     */
    private ConfigHelper start(String url, String configName) {
        return start(builder(url, configName));
    }

    private static ConfigManager.Builder builder(String url, String configName) {
        Application app = RuntimeEnvironment.getApplication();
        // The short timeout keeps the tests that target an unreachable server from waiting long on
        // the connection.
        ConfigManager.Builder builder = ConfigManager.create(app).customUrl(url).timeout(2);
        if (configName != null) builder.configName(configName);
        return builder;
    }

    private ConfigHelper start(ConfigManager.Builder builder) {
        // The helper must exist before the activity is built, since the activity's creation is
        // what starts the load.
        ConfigHelper helper = ConfigHelper.instance(builder);
        // The first activity created starts the load, as at app start.
        Robolectric.buildActivity(Activity.class).setup();
        return helper;
    }

    private void serve(final int code, final String body, final String countryCode) throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The header is recorded before the response is built, so a request is counted even if
            // writing the body fails.
            ifNoneMatch.add(exchange.getRequestHeaders().getFirst("If-None-Match"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Every response carries the same ETag and status whatever If-None-Match says, so a
            // repeat request still gets the full body.
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            if (countryCode != null) exchange.getResponseHeaders().add("Country-Code", countryCode);
            // The length is the UTF-8 byte count, not the character count, so the declared length
            // matches the bytes written.
            exchange.sendResponseHeaders(code, bytes.length);
            // Closing the response body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    /** The first value or error of the stream, running the main looper while waiting. */
    static Object first(Observable<?> observable) {
        final AtomicReference<Object> result = new AtomicReference<>();
        // Values and errors go into the same slot, so a failed stream returns its Throwable
        // instead of throwing. RxJava 2 never emits null, so a non-null slot always means
        // something arrived.
        Disposable d = observable.subscribe(result::set, result::set);
        // There are at most 3000 passes of about 10 ms each. If nothing arrives, the loop ends and
        // null is returned for the caller's assertion to reject.
        for (int i = 0; i < 3000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Disposing stops later emissions from overwriting the slot after it has been read.
        d.dispose();
        return result.get();
    }
}
