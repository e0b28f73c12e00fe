/*
 * Ad lifecycle events, each paired with a lowercase snake_case string stored in the public name
 * field.
 */
package com.dradario.ads.event;

public enum AdEvent {

	LOADED("loaded"),
	SHOWED("showed"),
	OPENED("opened"),
	CLOSED("closed"),
	CLICKED("clicked"),
	FAILED_TO_SHOW("failed_to_show"),
	FAILED_TO_LOAD("failed_to_load");

	public final String name;

	AdEvent(String name) {
		this.name = name;
	}
}
