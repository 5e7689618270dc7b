/*
 * Builds a new LayoutParams object for a view and sets it on that view, using one of four
 * width/height pairs. The caller picks the LayoutParams class that fits the view's parent: linear,
 * table, table row or plain view group. Callers work through the nested Layout enum. Each
 * constant's apply method passes the constant to a private static switch, which turns the constant
 * into a FILL_PARENT or WRAP_CONTENT value for width and for height. Each call replaces the view's
 * params with a new object, so margins or other fields set earlier are not carried over.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

public class AndroidLayoutUtils {

	/**
	 * Makes LinearLayout params with no weight. For example, WidthWrap_HeightFill gives width
	 * WRAP_CONTENT and height FILL_PARENT. There is no default branch, but each of the four
	 * constants has a case, so some params are always set.
	 */
	private static void applyLinearLayoutParamsTo(Layout layout, View view) {
		switch (layout) {
		case WidthWrap_HeightFill:
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			break;
		case WidthFill_HeightFill:
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			break;
		case WidthWrap_HeightWrap:
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			break;
		case WidthFill_HeightWrap:
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		}
	}

	/**
	 * Uses the same mapping as the two-argument version, and also passes weight so a LinearLayout
	 * parent can share its leftover space. For example, two children with weight 1 each split the
	 * extra space evenly.
	 */
	private static void applyLinearLayoutParamsTo(Layout layout, View view,
			float weight) {
		switch (layout) {
		case WidthWrap_HeightFill:
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, weight));
			break;
		case WidthFill_HeightFill:
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, weight));
			break;
		case WidthWrap_HeightWrap:
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					weight));
			break;
		case WidthFill_HeightWrap:
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
					weight));
			break;
		}
	}

	/**
	 * Makes TableLayout.LayoutParams, for views placed directly inside a TableLayout.
	 */
	private static void applyTableLayoutParamsTo(Layout layout, View view) {
		switch (layout) {
		case WidthWrap_HeightFill:
			view.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			break;
		case WidthFill_HeightFill:
			view.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			break;
		case WidthWrap_HeightWrap:
			view.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			break;
		case WidthFill_HeightWrap:
			view.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		}
	}

	/**
	 * Makes TableRow.LayoutParams, for cells placed inside a TableRow.
	 */
	private static void applyTableRowLayoutParamsTo(Layout layout, View view) {
		switch (layout) {
		case WidthWrap_HeightFill:
			view.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			break;
		case WidthFill_HeightFill:
			view.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			break;
		case WidthWrap_HeightWrap:
			view.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			break;
		case WidthFill_HeightWrap:
			view.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		}
	}

	/**
	 * Makes base ViewGroup.LayoutParams, which carry only width and height, for parents that need
	 * no subclass-specific fields.
	 */
	private static void applyViewGroupLayoutParamsTo(Layout layout, View view) {
		switch (layout) {
		case WidthWrap_HeightFill:
			view.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			break;
		case WidthFill_HeightFill:
			view.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			break;
		case WidthWrap_HeightWrap:
			view.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			break;
		case WidthFill_HeightWrap:
			view.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			break;
		}
	}

	/**
	 * Each constant name gives width first and height second, and Fill maps to FILL_PARENT while
	 * Wrap maps to WRAP_CONTENT. Choose the apply method that matches the container holding the
	 * view, because a parent reads its own LayoutParams subclass.
	 */
	public enum Layout {
		WidthFill_HeightFill, WidthWrap_HeightWrap, WidthWrap_HeightFill, WidthFill_HeightWrap;

		public void applyLinearLayoutParams(View view) {
			AndroidLayoutUtils.applyLinearLayoutParamsTo(this, view);
		}

		/**
		 * The weight affects layout only when the view's parent is a LinearLayout.
		 */
		public void applyLinearLayoutParams(View view, float weight) {
			AndroidLayoutUtils.applyLinearLayoutParamsTo(this, view, weight);
		}

		public void applyTableLayoutParams(View view) {
			AndroidLayoutUtils.applyTableLayoutParamsTo(this, view);
		}

		public void applyTableRowParams(View view) {
			AndroidLayoutUtils.applyTableRowLayoutParamsTo(this, view);
		}

		public void applyViewGroupParams(View view) {
			AndroidLayoutUtils.applyViewGroupLayoutParamsTo(this, view);
		}
	}

}
