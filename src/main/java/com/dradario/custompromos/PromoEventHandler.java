package com.dradario.custompromos;

public class PromoEventHandler {

	public final String mEventName;
	public final PromoConstants.PromoComparator mEventComparator;
	public final int mImpressionStartIndex;
	public final int mImpressionIndex;

	public PromoEventHandler(String eventName,
							 int impressionStartIndex,
							 int impressionIndex,
							 PromoConstants.PromoComparator comparator) {
		mEventComparator = comparator;
		mEventName = eventName;
		mImpressionStartIndex = impressionStartIndex;
		mImpressionIndex = impressionIndex;
	}

	public String getEventName() {
		return mEventName;
	}

	/**
	 * Only events with the same name (ignoring case) can match. A start index of -1 compares the raw count.
	 * Otherwise counts below the start never match. For Mod, counting restarts at the start, e.g.
	 * start 3 with index 2 matches 3, 5, 7. Other comparators use the start only as a lower bound.
	 */
	public boolean check(String eventName, Counter eventsCounter) {

		if (eventName == null) {
			throw new IllegalArgumentException();
		}

		if (mEventName == null) {
			throw new IllegalStateException();
		}

		if (!mEventName.equalsIgnoreCase(eventName)) {
			return false;
		}

		// The counter is read only after the names match.
		int count = eventsCounter.get();

		if (mImpressionStartIndex == -1) {
			return mEventComparator.invoke(count, mImpressionIndex);
		} else {
			if (mImpressionStartIndex > count) {
				return false;
			}

			if (mEventComparator == PromoConstants.PromoComparator.Mod) {
				if (count == mImpressionStartIndex) {
					return true;
				} else {
					return mEventComparator.invoke(count - mImpressionStartIndex, mImpressionIndex);
				}
			} else {
				return mEventComparator.invoke(count, mImpressionIndex);
			}
		}
	}

	@Override
	public String toString() {
		return "PromoEventHandler{" +
				"mEventComparator=" + mEventComparator +
				", mEvent=" + mEventName +
				", mImpressionIndex=" + mImpressionIndex +
				'}';
	}
}
