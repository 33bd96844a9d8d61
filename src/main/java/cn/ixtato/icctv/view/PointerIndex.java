/*
 * A horizontal row of dot images marking the current position among sum pages: initView rebuilds
 * the dots and selects the first, and indexTo moves the highlight from the previous dot to the
 * given one.
 */
package cn.ixtato.icctv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixtato.icctv.R;

@SuppressLint("NewApi")
public class PointerIndex extends LinearLayout{
    /**
     * Pixel values: margin pads the row and spaces the dots, and padding shrinks unselected dots
     * inside their box.
     */
    private int margin=10;
    private int padding=4;
    private Context context;
    private int circle_selected=R.drawable.circle_white_selected;
    private int circle_unselected=R.drawable.circle_white_unselected;
    /**
     * mSum is the dot count from the last initView and cur the selected dot.
     */
    private int mSum, cur;

    public PointerIndex(Context context) {
        super(context);
        init(context);
    }

    public PointerIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PointerIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    public void initView(int sum) {
        this.mSum = sum;
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(margin, margin, margin, margin);
        removeAllViews();
        for (int i = 0; i < sum; i++) {
            ImageView v = new ImageView(context);
            if (i == 0) {
                v.setImageResource(circle_selected);
                cur = 0;
            } else {
                v.setImageResource(circle_unselected);
                v.setPadding(padding, padding, padding, padding);
            }
            // Each dot is 30 by 30 px; the selected one has no padding, so it draws larger than
            // the others.
            LinearLayout.LayoutParams lp = new LayoutParams(30, 30);
            lp.setMargins(margin, margin, margin, margin);
            addView(v, lp);
        }
        // With sum 0 no dots are built and indexTo(0) changes nothing, because the range check
        // fails.
        indexTo(0);
    }
    /**
     * The drawables are replaced before the dots are built, so the new dots use them.
     */
    public void initView(int sum,int selectedRes,int unselectedRes) {
        setPointBg(selectedRes,unselectedRes);
        initView(sum);
    }
    private void setPointBg(int selectedRes,int unselectedRes){
        this.circle_selected=selectedRes;
        this.circle_unselected=unselectedRes;
    }
    public void indexTo(int index) {
        select(index);
    }

    /**
     * Each step checks its index against mSum, so an out-of-range index clears the old dot, lights
     * none and is still stored: with 3 dots, indexTo(5) leaves none lit, and a later indexTo(1)
     * skips the unselect because 5 is out of range.
     */
    private void select(int index) {
        if (cur >= 0 && cur < mSum) {
            ((ImageView) getChildAt(cur)).setImageResource(circle_unselected);
            ((ImageView) getChildAt(cur)).setPadding(padding, padding, padding, padding);
        }
        if (index >= 0 && index < mSum) {
            ((ImageView) getChildAt(index)).setImageResource(circle_selected);
            ((ImageView) getChildAt(index)).setPadding(0,0,0,0);
        }
        invalidate();
        cur = index;
    }
    /**
     * Counts child views rather than reading mSum; the two match after initView.
     */
    public int getSum(){
        return getChildCount();
    }
}
