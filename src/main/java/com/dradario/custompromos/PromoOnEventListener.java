/*
 * Callback for promo events, plus a separate call carrying a day index.
 */
package com.dradario.custompromos;

public interface PromoOnEventListener {
	void onEvent(PromoEvent promoEvent);

	void onDayEvent(int dayIndex);
}
