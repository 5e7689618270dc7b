/*
 * Holds one flag per page and answers a form's switch tests against it.
 */
package com.renbemex.uniplatform.navigation;

/**
 * The state of one page of the application: whether it was viewed since it last changed.
 */
public class PageVariable {

	/**
	 * The action that a case of a form's switch tests.
	 */
	public static final String ACTION_VIEWED = "viewed";

	private boolean viewed;

	/**
	 * @return true when the action is "viewed" and the value, "true" or "false", is the page's
	 *         state. Any other action gives false.
	 */
	public boolean evaluate(String action, String value, String trackingSuffix) {
		// Both parts ignore case, e.g. ("Viewed", "TRUE") is true for a viewed page, while
		// ("viewed", "yes") is always false.
		return ACTION_VIEWED.equalsIgnoreCase(action)
				&& String.valueOf(viewed).equalsIgnoreCase(value);
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}
}
