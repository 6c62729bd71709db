/*
 * Draws a horizontal row of page dots, one per page, with the current page's dot using the
 * selected drawable. The dot count comes first from a layout attribute and later from setMax.
 * Every change of count or index rebuilds all dots from scratch through updateUi rather than
 * updating a single one.
 */
package io.belvetia.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import io.belvetia.R;

public class PagerIndicator extends LinearLayout {


    private int dotsCount;
    private int currentIndex = 0;
    private ImageView[] dots;
    private LinearLayout dotsContainer;
    private Context context;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
        try {
            // Reads the first attribute of the Options styleable; when the layout omits it, the
            // indicator starts with one dot.
            dotsCount = a.getInt(0, 1);
        } finally {
            a.recycle();
        }

        this.context = context;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated layout becomes a child of this view and v is this
        // view itself; dots_container is then searched within it.
        View v = inflater.inflate(R.layout.dots_indicator, this, true);
        dotsContainer = (LinearLayout) v.findViewById(R.id.dots_container);

        updateUi();
    }



    public void setMax(int num) {
        // A negative count would make the array allocation in updateUi throw
        // NegativeArraySizeException.
        dotsCount = num;
        invalidate();
        updateUi();
        requestLayout();
    }

    public void setCurrentIndex(int index) {
        // An index at or past the count is ignored; with 3 dots, setCurrentIndex(3) keeps the old
        // index, yet the dots are still rebuilt.
        if (index < dotsCount) {
            currentIndex = index;
        }

        invalidate();
        updateUi();
        requestLayout();
    }


    private void updateUi() {
        dotsContainer.removeAllViews();

        dots = new ImageView[dotsCount];

        if (dotsCount > 0) {
            for (int i = 0; i < dotsCount; i++) {
                dots[i] = new ImageView(context);
                dots[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pager_unselected_item, context.getTheme()));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );

                // Margins are given in pixels, not density-independent units.
                params.setMargins(6, 0, 6, 0);
                params.gravity = Gravity.CENTER_VERTICAL;

                dotsContainer.addView(dots[i], params);
            }

            // the current index may be out of range after the dot count shrank
            if (currentIndex < dotsCount) {
                // With index 4, setMax(3) shows no selected dot. currentIndex still stays 4, so a
                // later setMax(5) selects the fifth dot again.
                dots[currentIndex].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pager_selected_item, context.getTheme()));
            }
        }
    }

}
