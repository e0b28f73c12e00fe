/*
 * Fills the base HTML promo screen's two hooks: a product price, and a start-trial action that
 * ends the screen with ACTION_CLICK.
 */
package com.dradario.custompromos.promos.activities

/**
 * Shows the cached HTML banner of an html_in_app_promo; "buy" on the page closes it as a click.
 */
class HtmlInAppPromoActivity : BaseHtmlInAppPromoActivity() {

    override var productPrice: String = ""

    override fun onStartTrialClick() {
        finishWithResult(GraphicsActivity.ACTION_CLICK)
    }
}
