/*
 * Turns raw touches on a RecyclerView into row taps and long presses. A GestureDetector reads
 * every touch the list sees. A completed single tap is reported from onInterceptTouchEvent, and a
 * long press is reported from the detector's callback. Each report carries the row under the
 * finger and its adapter position. The listener never consumes a touch, so scrolling and the rows'
 * own views work as before.
 */
package core.app.main.ui.common.chat.window;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells taps and long presses on a list's rows, with the row's position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        // The detector is fed every touch by onInterceptTouchEvent; its callbacks decide which of
        // those touches count as a tap or a long press.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the finger-up
                // of a single tap, which is what onInterceptTouchEvent checks before reporting a
                // click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is found again from the press point, because the long press fires from
                // the detector's timer and not from a touch passed to onInterceptTouchEvent.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // getChildAdapterPosition gives RecyclerView.NO_POSITION for a row that is not
                    // bound to an adapter item, so the listener must handle -1.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // A touch outside any row is not passed to the detector at all. Within a row, only the
        // event that completes a tap makes the detector return true.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves every touch to the list and its rows, so a tap is reported here
        // and still reaches the row's own views.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
