/*
 * Shows one caller-supplied view on the middle of three pager pages, with blank spacers on either
 * side, and reports a dismissal when the user settles on a spacer. setView stores the view and
 * reattaches the adapter, which rebuilds the pages and returns to the middle one. Scrolling fades
 * the whole layout toward either spacer, and onMeasure sizes the pager's height to the stored
 * view.
 */
package walking.nackon.com.superalarmmanager.customView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Displays a single view in the middle page; swiping it away to either side dismisses it.
 */
public class DismissibleViewLayout extends ViewPager {

    /**
     * Pages 0 and 2 are spacers and page 1 holds the content, so a swipe of one page in either
     * direction lands on a spacer.
     */
    private static final int PAGE_COUNT = 3;
    private static final int ITEM_PAGE = 1;
    private ScreenSlidePagerAdapter mAdapter = new ScreenSlidePagerAdapter();
    private OnDismissListener mOnDismissListener;

    public DismissibleViewLayout(Context context) {
        this(context, null);
    }

    public DismissibleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                boolean isPage0 = position == 0;
                boolean isPage1 = position == ITEM_PAGE;

                // Dragging from page 0 toward page 1 raises alpha with the offset, from 0 at page
                // 0 to 1 at page 1. Dragging from page 1 toward page 2 lowers it, so halfway gives
                // 0.5. Any other position keeps the current alpha.
                DismissibleViewLayout.this.setAlpha(
                        isPage0 ? positionOffset :
                                isPage1 ? 1 - positionOffset :
                                        DismissibleViewLayout.this.getAlpha()
                );
            }

            @Override
            public void onPageSelected(int position) {
                boolean isPage1 = position == ITEM_PAGE;
                // Selecting page 1, as invalidateAdapter does through setCurrentItem, never
                // reports a dismissal.
                if(!isPage1 && mOnDismissListener != null){
                    mOnDismissListener.onDismiss();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private View mView;

    public interface OnDismissListener{
        public void onDismiss();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = 0;
        if(mView != null) {
            // The view is measured with unlimited height so it reports its natural height. The
            // second super call then forces the pager to exactly that height, or to 0 when no view
            // is set.
            mView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            measuredHeight = mView.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    public void setView(View view){
        mView = view;
        invalidateAdapter();
    }


    private void invalidateAdapter() {
        // Setting the adapter again, even the same one, makes the pager discard its old pages and
        // build new ones, so a replaced view appears.
        setAdapter(mAdapter);
        setCurrentItem(ITEM_PAGE);
    }

    private class ScreenSlidePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The same mView instance is added each time page 1 is built, so it must not already
            // have a parent; Android throws when a view that has a parent is added.
            View view = position == ITEM_PAGE ?
                                mView :
                                new Space(getContext());
            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
            // changes.
            return POSITION_NONE;
        }
    }
}
