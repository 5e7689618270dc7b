/*
 * Checks that each AndroidLayoutUtils.Layout constant sets LayoutParams of the exact class for
 * each kind of parent, with the constant's width and height. All the calls work on one view in
 * turn, so each apply must replace the params that the previous one set. The layouts and sizes
 * arrays are read by the same index.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android.utils.AndroidLayoutUtils.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidLayoutUtilsTest {

	private static final int FILL = LayoutParams.FILL_PARENT;
	private static final int WRAP = LayoutParams.WRAP_CONTENT;

	private final Layout[] layouts = { Layout.WidthFill_HeightFill, Layout.WidthWrap_HeightWrap,
			Layout.WidthWrap_HeightFill, Layout.WidthFill_HeightWrap };
	/**
	 * Row i holds the width and height expected for layouts[i]; FILL_PARENT is -1 and WRAP_CONTENT
	 * is -2.
	 */
	private final int[][] sizes = { { FILL, FILL }, { WRAP, WRAP }, { WRAP, FILL }, { FILL, WRAP } };

	private void assertParams(Class type, int index, View view) {
		LayoutParams params = view.getLayoutParams();
		// assertSame on the class fails for a subclass, so each apply must create params of
		// exactly that type.
		assertSame(layouts[index].name(), type, params.getClass());
		// Android's TableLayout.LayoutParams always fill the width
		assertEquals(layouts[index].name(), type == TableLayout.LayoutParams.class ? FILL
				: sizes[index][0], params.width);
		assertEquals(layouts[index].name(), sizes[index][1], params.height);
	}

	@Test
	public void eachLayoutAppliesTheParamsOfItsParentWithItsWidthAndHeight() {
		for (int i = 0; i < layouts.length; i++) {
			View view = new View(RuntimeEnvironment.getApplication());
			layouts[i].applyLinearLayoutParams(view);
			assertParams(LinearLayout.LayoutParams.class, i, view);
			layouts[i].applyLinearLayoutParams(view, 2f);
			assertParams(LinearLayout.LayoutParams.class, i, view);
			// A delta of 0 demands that the weight be exactly 2f.
			assertEquals(2f, ((LinearLayout.LayoutParams) view.getLayoutParams()).weight, 0f);
			layouts[i].applyTableLayoutParams(view);
			assertParams(TableLayout.LayoutParams.class, i, view);
			layouts[i].applyTableRowParams(view);
			assertParams(TableRow.LayoutParams.class, i, view);
			layouts[i].applyViewGroupParams(view);
			assertParams(ViewGroup.LayoutParams.class, i, view);
		}
	}
}
