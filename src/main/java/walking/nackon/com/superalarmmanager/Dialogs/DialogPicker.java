/*
 * Builds its own content view in code, with no layout file: a four-column grid holding one square
 * swatch per entry of the picker_colors array, each swatch tagged with its colour. A tap reads the
 * tag back in onClick, passes it to the listener, then dismisses. The static shared instance
 * carries that listener, so getInstance must run before the dialog is shown.
 */
package walking.nackon.com.superalarmmanager.Dialogs;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;

import walking.nackon.com.superalarmmanager.R;

/**
 * Shows the clock colours as swatches and reports the tapped one to the listener, then closes
 * itself.
 */
public class DialogPicker extends DialogFragment implements View.OnClickListener {
    private static DialogPicker instance;
    /**
     * Set only through getInstance; onClick calls it without a null check, so a listener must be
     * present when a swatch is tapped.
     */
    private OnColorSelectedListener mOnColorSelectedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Replaces the default dialog background with the rounded drawable.
        window.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.b_t_rounded));
        // Must run before the dialog gets its content view.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Converts 48 dp to pixels: at density 2.0 a swatch is 96 px, with a 16 px margin.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        int margin = size / 6;
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(4);
        grid.setPadding(margin, margin, margin, margin);
        TypedArray colors = getResources().obtainTypedArray(R.array.picker_colors);
        for (int i = 0; i < colors.length(); i++) {
            // A non-colour entry falls back to 0.
            int color = colors.getColor(i, 0);
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(color);
            // The colour is boxed into the tag, so onClick needs no lookup back into the array.
            swatch.setTag(color);
            swatch.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        // Recycled only after the loop, once every colour has been read.
        colors.recycle();
        return grid;
    }

    /**
     * One shared instance serves every caller. Each call replaces the listener, so only the latest
     * caller receives the selection.
     */
    public static DialogPicker getInstance(OnColorSelectedListener onColorSelectedListener) {
        if (instance == null) {
            instance = new DialogPicker();
        }
        instance.mOnColorSelectedListener = onColorSelectedListener;
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer stored as the tag when the swatch was built.
        mOnColorSelectedListener.onColorSelected((Integer) v.getTag());
        dismiss();
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
