package com.dradario.inapplibrary

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.dradario.inapplibrary.google.InAppStore
import com.dradario.inapplibrary.google.billing.IabHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidIaPurchaserTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    private val callback = object : PurchaseFlow.PurchaseCallback {
        override fun onPurchaseCanceled(product: IaProduct) { events += "canceled ${product.sku}" }
        override fun onPurchaseFailed(product: IaProduct, error: Throwable) { events += "failed ${product.sku}" }
        override fun onOwned(product: IaProduct) { events += "owned ${product.sku}" }
    }

    @Before
    fun answerUnpaid() {
        IabHelper.ownedSkus.clear()
        IabHelper.purchasesPaid = false
    }

    private fun purchaser(vararg products: IaProduct): AndroidIaPurchaser {
        val purchaser = AndroidIaPurchaser(activity, InAppStore("key"), products.toList(),
                { events += "ready" }, { events += "error $this" })
        // Setup and the inventory query are posted to the main looper, so ready is logged and
        // owned products are marked only after this idle.
        idle()
        return purchaser
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun unpaidStoreEndsPurchaseCanceledAndOwnsNothing() {
        val premium = IaProduct("premium", "subscription")
        val purchaser = purchaser(premium)

        purchaser.purchase(premium, callback)
        // The purchase answer is posted as well, so the callback runs during this idle.
        idle()

        assertEquals(listOf("ready", "canceled premium"), events)
        assertFalse(premium.isBought)
        assertFalse(purchaser.storeResolver.isPurchased("premium"))
    }

    @Test
    fun paidPurchaseReportsOwned() {
        val premium = IaProduct("premium", "subscription")
        val purchaser = purchaser(premium)
        IabHelper.purchasesPaid = true

        purchaser.purchase(premium, callback)
        idle()

        assertEquals(listOf("ready", "owned premium"), events)
        assertTrue(premium.isBought)
        assertEquals("order.premium", premium.orderId)
    }

    @Test
    fun ownedSkuIsFoundBySku() {
        IabHelper.ownedSkus.add("premium")
        val premium = IaProduct("premium", "subscription")
        val other = IaProduct("other", "subscription")

        val purchaser = purchaser(premium, other)

        // Owned SKUs found at setup are marked bought without any callback, so ready is the only
        // event.
        assertEquals(listOf("ready"), events)
        assertTrue(premium.isBought)
        assertFalse(other.isBought)
        assertTrue(purchaser.storeResolver.isPurchased("premium"))
        assertEquals("order.premium", premium.orderId)
    }

    /**
     * Runs CancelPurchaseActivity through its lifecycle with a single extra named by a string
     * resource: the SKU key with a SKU, or the all-SKU key with an empty value.
     */
    private fun requestCancel(extraKey: Int, value: String) {
        val intent = Intent(activity, CancelPurchaseActivity::class.java)
                .putExtra(activity.getString(extraKey), value)
        Robolectric.buildActivity(CancelPurchaseActivity::class.java, intent).setup()
    }

    @Test
    fun cancelPurchaseActivityConsumesSkuAtNextSetup() {
        IabHelper.ownedSkus.addAll(listOf("premium", "other"))
        requestCancel(R.string.inapp_library_sku_key, "premium")

        purchaser(IaProduct("premium", "subscription"), IaProduct("other", "subscription"))

        assertEquals(listOf("ready"), events)
        assertEquals(setOf("other"), IabHelper.ownedSkus)
        assertFalse(SharedPrefsCancelStorage(activity).needsCancel())
    }

    @Test
    fun cancelOfUnownedSkuDoesNotStallSetup() {
        requestCancel(R.string.inapp_library_sku_key, "premium")

        purchaser(IaProduct("premium", "subscription"))

        assertEquals(listOf("ready"), events)
        // Ready still arrives, and the request is cleared, even though no owned purchase matched.
        assertFalse(SharedPrefsCancelStorage(activity).needsCancel())
    }

    @Test
    fun cancelAllConsumesEverythingAtNextSetup() {
        IabHelper.ownedSkus.addAll(listOf("premium", "other"))
        requestCancel(R.string.inapp_library_all_sku_key, "")

        val purchaser = purchaser(IaProduct("premium", "subscription"), IaProduct("other", "subscription"))

        assertEquals(listOf("ready"), events)
        assertTrue(IabHelper.ownedSkus.isEmpty())
        assertFalse(purchaser.storeResolver.isPurchased("premium"))
    }
}
