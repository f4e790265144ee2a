/*
 * Reserves a gap after every item in getItemOffsets and fills that gap with a colored rectangle in
 * onDraw. Orientation 0 lays the gaps out vertically and anything else lays them out horizontally.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of sizePx between the rows of a list: under each row for orientation 0 (a vertical
 * list), right of each column otherwise. The insets shorten the line at its start and end.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();
    private int startInset, endInset;

    public DividerDecoration(Context context, int orientation, int sizePx, int color) {
        this.orientation = orientation;
        this.size = sizePx;
        paint.setColor(color);
    }

    public void setStartInset(int inset) {
        startInset = inset;
    }

    public void setEndInset(int inset) {
        endInset = inset;
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            // Every item, the last one included, gets the gap, though onDraw paints nothing after
            // the last visible child.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops one short of the visible child count, so 4 children on screen give 3 lines.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                // Adding the translation keeps the line attached to its row while an item
                // animation moves the row.
                int top = child.getBottom() + (int) child.getTranslationY();
                // For example, with width 1080, no padding and insets 16 and 0, the line spans x
                // 16 to 1080, from the row's bottom down by size pixels.
                c.drawRect(parent.getPaddingLeft() + startInset, top, parent.getWidth() - parent.getPaddingRight() - endInset, top + size, paint);
            } else {
                int left = child.getRight() + (int) child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop() + startInset, left + size, parent.getHeight() - parent.getPaddingBottom() - endInset, paint);
            }
        }
    }
}
