/*
 * Reserves a gap after each list item and paints a divider drawable into it. getItemOffsets adds
 * the drawable's intrinsic height below each item in a vertical list, or its intrinsic width to
 * the right otherwise. onDraw then fills the gap after each child with the drawable, stretched
 * across the list's padded width or height.
 */
package android.securenet.com.snvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the rows (or, for a horizontal list, the columns) of a RecyclerView.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;

    /**
     * orientation is compared only with LinearLayoutManager.VERTICAL, so any other value takes the
     * horizontal path; the drawable is loaded once here and reused for every offset and draw.
     */
    public SimpleDividerItemDecoration(Context context, int orientation, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the gap, the last one included, so the list ends with one divider's
        // worth of empty space that onDraw leaves unpainted.
        if (mOrientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        else
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Each child but the last gets the divider right after it.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The divider starts just past the child's bottom margin, where the offset's gap
                // begins; for example, bottom 200, margin 8 and intrinsic height 2 give bounds
                // from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop(),
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(canvas);
        }
    }
}
