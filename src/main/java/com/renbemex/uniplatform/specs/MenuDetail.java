/*
 * Pairs a label with an op for a menu item or button; the op stays mutable, while the label is
 * fixed at construction.
 */
package com.renbemex.uniplatform.specs;

/**
 * A menu item or button of a form: its label and the operation it runs.
 */
public class MenuDetail {

	private String label;
	private String op;

	public MenuDetail(String label, String op) {
		this.label = label;
		this.op = op;
	}

	public String getOp() {
		return op;
	}

	/**
	 * The only mutable field; callers can replace the op after construction.
	 */
	public void setOp(String op) {
		this.op = op;
	}
}
