package android.securenet.com.snvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * A RadioGroup that stretches zero-width children of a horizontal group evenly.
 */
@SuppressWarnings("unused")
public class SegmentedGroup extends RadioGroup {

    /**
     * Constructor. It creates a new SegmentedGroup with the given context.
     *
     * @param context    application context.
     */
    public SegmentedGroup(Context context) {
        super(context);
    }

    /**
     * Constructor. It creates a new SegmentedGroup with the given context and attributes.
     *
     * @param context    application context.
     * @param attrs      array of attributes.
     */
    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children and default children both get the same adjustment.
        return adjustLayoutParams(super.generateLayoutParams(attrs));
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return adjustLayoutParams((LayoutParams) super.generateDefaultLayoutParams());
    }

    // Zero-width children of a horizontal group get equal weight plus a base width.
    private LayoutParams adjustLayoutParams(LayoutParams params) {
        if (getOrientation() == HORIZONTAL && params.width == 0) {
            // Only a width of exactly 0 is changed. Match or wrap widths are left alone. Width 175
            // is pixels. With three children in 900 px, 525 px is base width and the other 375 px
            // splits equally, so each child is 300 px wide.
            params.width = 0;
            params.weight = 1.0f;
            params.width += 175;
        }
        return params;
    }

}
