/*
 * A Button that keeps its own checked flag and exposes it as the state_checked drawable state, so
 * a selector background can draw checked and unchecked looks.
 */
package android.securenet.com.snvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * A button with a checked state. A click toggles the state before the click listener runs, so the
 * listener reads the new state.
 */
public class CheckableButton extends Button implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public CheckableButton(Context context) {
        super(context);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick() means that isChecked() and the drawable state
        // already hold the new value when the OnClickListener runs.
        toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The guard skips refreshDrawableState when the value does not change, so repeated
        // setChecked(true) calls do no work.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot leaves room for state_checked; without it mergeDrawableStates would have
        // no free slot to write into.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked)
            mergeDrawableStates(state, CHECKED_STATE_SET);
        return state;
    }
}
