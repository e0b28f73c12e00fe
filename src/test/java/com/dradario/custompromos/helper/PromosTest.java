/*
 * Robolectric tests of promos and their trigger rules. start() builds the singleton helper with
 * the bundled config, because the server URL does not answer, and with an analytics sink. It opens
 * an activity to begin the load, then waits for initialization and for the launch counter to be
 * counted. Each promo test then moves an event counter in shared preferences through
 * PreferencesCounterFactory and fires one event. It polls the main looper with waitFor, settle and
 * step, then checks the dialog or started intent along with the impression and click counters. The
 * last two tests build handlers and promos directly, without the helper, to pin comparators, start
 * index, And/Or mode and the click limit.
 */
package com.dradario.custompromos.helper;

import static com.dradario.custompromos.helper.ConfigHelperTest.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dradario.beat.maker.star.dancing.rhythm.game.ScreensTestApp;
import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.Counter;
import com.dradario.custompromos.PromoConstants;
import com.dradario.custompromos.PromoEvent;
import com.dradario.custompromos.PromoEventHandler;
import com.dradario.custompromos.promos.activities.BaseHtmlInAppPromoActivity;
import com.dradario.custompromos.promos.activities.GraphicsActivity;
import com.dradario.custompromos.promos.activities.HtmlInAppPromoActivity;
import com.dradario.custompromos.promos.activities.InAppPromoActivity;
import com.dradario.custompromos.promos.activities.WebGraphicsActivity;
import com.dradario.custompromos.promos.config.SimpleAlertPromoConfig;
import com.dradario.custompromos.promos.counter.PreferencesCounterFactory;
import com.dradario.custompromos.promos.promo.SimpleAlertPromo;
import com.dradario.promo.interceptors.CompositeInterceptor;
import com.dradario.promo.interceptors.DirectLinkInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Promos of the bundled config shown by their events through ConfigHelper, and the handler rules
 * that decide when.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromosTest {

    /**
     * Only the latest parameters per tag are kept, and a send without parameters stores null for
     * its tag.
     */
    private final Map<String, Map<String, String>> analytics = new HashMap<>();
    /**
     * The tests rely on counters from this factory reading and writing the same stored values the
     * helper counts with.
     */
    private PreferencesCounterFactory counters;
    private ConfigHelper helper;
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    @Before
    @After
    public void resetSingleton() {
        ScreensTestApp.forgetConfigHelper();
    }

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        counters = new PreferencesCounterFactory(app);
        helper = ConfigHelper.instance(ConfigManager.create(app)
                .customUrl("http://127.0.0.1:1/config")
                .analytics(new com.dradario.custompromos.logger.Analytics() {
                    @Override
                    public void send(String tag, Map<String, String> parameters) {
                        analytics.put(tag, parameters);
                    }

                    @Override
                    public void send(String tag) {
                        analytics.put(tag, null);
                    }
                }));
        // Building the activity starts the load; the controller is kept so a test can recreate the
        // activity.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        assertEquals(Boolean.TRUE, first(helper.getInitializeObservable()));
        // The launch's own session and launch events are counted before a test sets its counters.
        waitFor(() -> counters.getForEvent(PromoConstants.DefaultEvents.OnLaunch).get() > 0 ? true : null);
    }

    @Test
    public void alertShownOnItsThirdEventCountsImpressionAndClick() {
        start();
        // Two events are one short of the alert's trigger. settle() gives a wrongly shown dialog
        // time to appear before the null check.
        helper.onEvent(PromoEvent.fromString("level_completed"));
        helper.onEvent(PromoEvent.fromString("level_completed"));
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // The third event meets the handler, so the alert dialog shows.
        helper.onEvent(PromoEvent.fromString("level_completed"));
        AlertDialog dialog = (AlertDialog) waitFor(() -> ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("Tell your friends about the game!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The impression is counted once, and the analytics event names the promo.
        assertEquals(1, counters.getImpressionsCounter("alert_promo").get());
        assertEquals("alert_promo", analytics.get("promo_impression").get("promoName"));

        // The positive button closes the dialog, counts one click and opens the store.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(1, counters.getClicksCounter("alert_promo").get());
        // The intent is started from the activity the dialog was built on; its data holds the
        // store's details path.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().contains("details?id="));
    }

    @Test
    public void alertGoesWithTheActivityItWasBuiltOn() {
        start();
        // Three events meet the alert's trigger, as in the test above.
        for (int i = 0; i < 3; i++) helper.onEvent(PromoEvent.fromString("level_completed"));
        AlertDialog dialog = (AlertDialog) waitFor(() -> ShadowDialog.getLatestDialog());

        // A rotation destroys the activity and resumes a new one of the same class.
        controller.recreate();
        // Recreation destroys the activity the dialog belongs to. After a settle, that dialog is
        // no longer showing even though a new activity of the same class is resumed.
        settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void crossPromoShownWhileItsAppIsMissing() {
        start();
        // Each session event adds one to the counter, so setting 3 and firing makes the fourth
        // session, which shows the cross promo.
        counters.getForEvent(PromoConstants.DefaultEvents.OnSession).set(3);
        helper.onEvent(PromoConstants.DefaultEvents.OnSession.obtain());

        AlertDialog dialog = (AlertDialog) waitFor(() -> ShadowDialog.getLatestDialog());
        // The promoted app is not installed in Robolectric's package manager, so the cross promo
        // shows with its "Install" button.
        assertEquals("Install", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(1, counters.getImpressionsCounter("cross_promo").get());
    }

    @Test
    public void graphicsPromoStartsGraphicsActivity() {
        start();
        // The first launch counted one session; the sixth shows the graphics promo.
        counters.getForEvent(PromoConstants.DefaultEvents.OnSession).set(5);
        helper.onEvent(PromoConstants.DefaultEvents.OnSession.obtain());

        Intent intent = waitForStarted();
        assertEquals(GraphicsActivity.class.getName(), intent.getComponent().getClassName());
        // The promo's image URL is passed to the activity under IMAGE_KEY.
        assertEquals("https://content.example/promo/graphics_guitar.png", intent.getStringExtra(GraphicsActivity.IMAGE_KEY));
        assertEquals(1, counters.getImpressionsCounter("graphics_promo").get());
    }

    @Test
    public void webGraphicsPromoStartsWebGraphicsActivityWithItsHtml() {
        start();
        // Setting 9 and firing makes the tenth session, which starts the web graphics promo.
        counters.getForEvent(PromoConstants.DefaultEvents.OnSession).set(9);
        helper.onEvent(PromoConstants.DefaultEvents.OnSession.obtain());

        Intent intent = waitForStarted();
        assertEquals(WebGraphicsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(WebGraphicsActivity.HTML_KEY).contains("New packs are here!"));
    }

    @Test
    public void inAppPromoStartsInAppPromoActivity() {
        start();
        // Setting 7 and firing makes the eighth session, which starts the in-app promo.
        counters.getForEvent(PromoConstants.DefaultEvents.OnSession).set(7);
        helper.onEvent(PromoConstants.DefaultEvents.OnSession.obtain());

        Intent intent = waitForStarted();
        assertEquals(InAppPromoActivity.class.getName(), intent.getComponent().getClassName());
        // The close time must be exactly 3.0, since the comparison delta is 0.
        assertEquals(3.0, intent.getDoubleExtra(InAppPromoActivity.CLOSE_TIME_KEY, 0), 0);
        // The in-app promo's page URL travels under GraphicsActivity's URL_KEY.
        assertEquals("https://content.example/promo/premium.html", intent.getStringExtra(GraphicsActivity.URL_KEY));
    }

    @Test
    public void htmlInAppPromoStartsHtmlActivityWithItsBanner() {
        start();
        // Setting 11 and firing makes the twelfth session, which starts the HTML in-app promo.
        counters.getForEvent(PromoConstants.DefaultEvents.OnSession).set(11);
        helper.onEvent(PromoConstants.DefaultEvents.OnSession.obtain());

        Intent intent = waitForStarted();
        assertEquals(HtmlInAppPromoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("premium_banner", intent.getStringExtra(BaseHtmlInAppPromoActivity.KEY_BANNER_NAME));
    }

    @Test
    public void failedBannerDownloadIsHandled() {
        List<Throwable> unhandled = new ArrayList<>();
        // Errors RxJava cannot deliver to a subscriber go to this global handler, so a failed
        // banner download that was never handled would land in the list.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            // The bundled HTML promo downloads its banner from a host that does not answer here.
            start();
            // Polling ends once either an unhandled error or an "HtmlInAppPromo" log line appears;
            // if neither appears, waitFor fails with "nothing appeared".
            waitFor(() -> unhandled.isEmpty() && ShadowLog.getLogsForTag("HtmlInAppPromo").isEmpty() ? null : true);
            // An empty list means the failure was handled and logged rather than escaping to
            // RxJava's global handler.
            assertEquals(Collections.emptyList(), unhandled);
        } finally {
            // The global handler is reset even when an assertion fails, so later tests get
            // RxJava's default handling back.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void directLinkOpensAlternativeUrlWhenAppIsMissing() {
        start();
        Application app = RuntimeEnvironment.getApplication();
        // Only the store intent for this package resolves. The promoted app itself does not, so
        // the link must take its alternative store route.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dradario.guitar.tuner"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // Custom-action promos are routed through an interceptor chain made of just the
        // direct-link interceptor.
        helper.setAdapter(PromoConstants.PromoType.CustomAction,
                new CompositeInterceptor(Collections.singletonList(new DirectLinkInterceptor(app))));
        PromoEvent selected = PromoEvent.fromString("gamepack_selected");
        // The counter is set just before the event, as with the session counts, so this one event
        // reaches the promo's trigger.
        selected.getCounter(counters).set(9);
        helper.onEvent(selected);

        // The intent is polled from the application's shadow because the interceptor starts it
        // with the application context, not from the activity.
        Intent opened = (Intent) waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(store.getData(), opened.getData());
    }

    @Test
    public void handlerComparatorsAndStartIndex() {
        Counter count = counters().create("event_counter_x");
        PromoEventHandler mod = new PromoEventHandler("x", -1, 3, PromoConstants.PromoComparator.Mod);
        PromoEventHandler modFrom2 = new PromoEventHandler("x", 2, 3, PromoConstants.PromoComparator.Mod);
        PromoEventHandler moreThan = new PromoEventHandler("x", -1, 3, PromoConstants.PromoComparator.MoreThan);
        PromoEventHandler equal = new PromoEventHandler("X", -1, 3, PromoConstants.PromoComparator.Equal);
        // Reading the table: mod (no start) fires only at 3. modFrom2 fires at 2 and 5, every
        // third count from 2. MoreThan is already true at 3. The Equal handler named "X" still
        // matches event "x" at 3, so event names compare without case.
        boolean[][] expected = {
                // mod, modFrom2, moreThan, equal for counts 1..5
                {false, false, false, false},
                {false, true, false, false},
                {true, false, true, true},
                {false, false, true, false},
                {false, true, true, false},
        };
        for (int c = 1; c <= 5; c++) {
            count.set(c);
            boolean[] got = {mod.check("x", count), modFrom2.check("x", count),
                    moreThan.check("x", count), equal.check("x", count)};
            for (int i = 0; i < got.length; i++) {
                // The message names the count and the column, so a failure points at one cell of
                // the table.
                assertEquals("count " + c + " handler " + i, expected[c - 1][i], got[i]);
            }
        }
    }

    @Test
    public void handlersModeAndClickLimit() throws Exception {
        PreferencesCounterFactory factory = counters();
        // Both handlers are Equal with impressionIndex 1, so each is met when its event's counter
        // is 1.
        String handlers = "[{\"eventName\":\"a\",\"comparator\":\"Equal\",\"impressionIndex\":1},"
                + "{\"eventName\":\"b\",\"comparator\":\"Equal\",\"impressionIndex\":1}]";
        // "And" has a click limit of 1, and "Or" gets -1 there.
        SimpleAlertPromo and = alert(factory, "p_and", handlers, "And", 1);
        SimpleAlertPromo or = alert(factory, "p_or", handlers, "Or", -1);
        PromoEvent a = PromoEvent.fromString("a");
        PromoEvent b = PromoEvent.fromString("b");
        // Only event a's counter is at 1, and b's is still unset.
        a.getCounter(factory).set(1);

        // One met handler is enough for Or, but And needs both.
        assertTrue(or.checkHandlers(factory, a, b));
        assertFalse(and.checkHandlers(factory, a, b));
        b.getCounter(factory).set(1);
        // With b also at 1, both handlers are met and And passes.
        assertTrue(and.checkHandlers(factory, a, b));
        // One click reaches the limit of one.
        factory.getClicksCounter("p_and").set(1);
        // The click counter is part of checkHandlers, so the limit blocks a promo whose handlers
        // all match.
        assertFalse(and.checkHandlers(factory, a, b));
    }

    private static SimpleAlertPromo alert(PreferencesCounterFactory factory, String name, String handlers,
                                          String mode, int clickLimit) throws Exception {
        // Name, mode, limit and handlers are spliced into the JSON unescaped, so callers must pass
        // values without quotes.
        JSONObject json = new JSONObject("{\"promoName\":\"" + name + "\",\"promoType\":\"Simple_Alert\","
                + "\"handlersMode\":\"" + mode + "\",\"totalImpressionsLimit\":-1,\"totalClicksLimit\":" + clickLimit
                + ",\"title\":\"t\",\"handlers\":" + handlers + "}");
        return new SimpleAlertPromo(new SimpleAlertPromoConfig(json, factory));
    }

    private static PreferencesCounterFactory counters() {
        // A new factory over the same application preferences sees the values that earlier
        // factories stored.
        return new PreferencesCounterFactory(RuntimeEnvironment.getApplication());
    }

    private Intent waitForStarted() {
        // This waits for the next intent started from the test activity.
        return (Intent) waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    private interface Source {
        /**
         * null means nothing yet, and waitFor keeps polling.
         */
        Object get();
    }

    private static Object waitFor(Source source) {
        // There are up to 2000 steps of about 10 ms each. The first non-null value is returned;
        // otherwise the wait fails with an AssertionError.
        for (int i = 0; i < 2000; i++) {
            Object value = source.get();
            if (value != null) return value;
            step();
        }
        throw new AssertionError("nothing appeared");
    }

    private static void settle() {
        // Thirty steps of about 10 ms give queued and background work time to land when there is
        // no value to poll for, as when a test checks that nothing appeared.
        for (int i = 0; i < 30; i++) step();
    }

    private static void step() {
        // idle() runs the tasks already queued on the main looper; the sleep then lets background
        // threads post more.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt is turned into an AssertionError so the test fails instead of going on
            // with work unfinished.
            throw new AssertionError(e);
        }
    }
}
