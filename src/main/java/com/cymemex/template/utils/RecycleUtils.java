/*
 * Strips animations, backgrounds, image drawables and child views from a view tree, depth first,
 * so the views stop holding their drawables.
 */
package com.cymemex.template.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecycleUtils {
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		if (root.getAnimation() != null)
			root.clearAnimation();

		root.setBackgroundDrawable(null);

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Children are handled before removeAllViews; removing them first would make
			// getChildCount 0 and skip them.
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));

			// AdapterView does not support removeAllViews and throws if it is called.
			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}

		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
	}

	/**
	 * A reference whose view has been collected yields null, which the single-view overload
	 * ignores.
	 */
	public static void recursiveRecycle(ArrayList<WeakReference<View>> recycleList) {
		for (WeakReference<View> reference : recycleList) {
			recursiveRecycle(reference.get());
		}
	}
}
