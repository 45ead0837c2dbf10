package com.apptimize;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

/**
 * Where views lie: the offset of a view's parent in its window, and rectangles as [left, top, right, bottom].
 */
final class ViewGeometry {
    private ViewGeometry() {
    }

    static Point getOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The window location minus the position in the parent gives the parent's origin in the
        // window. A view at window x 150 with left 30 gives x 120.
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    /**
     * @return the part of the view that is visible on the screen, or null when none is.
     */
    static JSONArray getVisibleRect(View view) {
        Rect visible = new Rect();
        // In screen coordinates, not the parent's. Null when no part of the view is visible.
        return view.getGlobalVisibleRect(visible) ? rect(visible.left, visible.top, visible.right, visible.bottom) : null;
    }

    /**
     * @return the rectangle of each child in its parent.
     */
    static JSONArray describeChildren(ViewGroup group) {
        JSONArray children = new JSONArray();
        // Every child, including invisible and gone ones, in child-index order.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            children.put(rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
        }
        return children;
    }

    private static JSONArray rect(int left, int top, int right, int bottom) {
        return new JSONArray().put(left).put(top).put(right).put(bottom);
    }
}
