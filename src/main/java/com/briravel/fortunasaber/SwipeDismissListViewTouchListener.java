/*
 * Lets a ListView row be dragged sideways and removed. ACTION_DOWN records the row under the
 * finger and the starting raw X. ACTION_MOVE starts a swipe once the sideways distance passes the
 * touch slop, then moves the row with the finger. ACTION_UP or ACTION_CANCEL puts the row back and
 * resets all gesture state; on an UP that went past half the list width, it asks DismissCallbacks
 * whether that position may be removed. mPaused, set by the scroll listener, makes DOWN and MOVE
 * ignore touches.
 */
package com.briravel.fortunasaber;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Borra un renglon de la lista cuando se desliza horizontalmente mas alla de la mitad de su
 * ancho. Mientras la lista se desplaza no se atienden deslizamientos.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * This listener always passes a one-element array holding the adapter position recorded at
         * ACTION_DOWN.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private ListView mListView;
    private DismissCallbacks mCallbacks;
    private int mSlop;
    private boolean mPaused;
    private boolean mSwiping;
    private float mDownX;
    private int mDownPosition = ListView.INVALID_POSITION;
    private View mDownView;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a finger-driven scroll pauses swipes; a fling or the idle state clears the
                // pause.
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mPaused) {
                    return false;
                }
                mDownPosition = mListView.pointToPosition((int) event.getX(), (int) event.getY());
                // pointToPosition gives an adapter position, but getChildAt needs an index among
                // the visible children, so the first visible position is subtracted; for example,
                // position 12 with first visible 10 is child 2.
                mDownView = mDownPosition == ListView.INVALID_POSITION ? null
                        : mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
                mDownX = event.getRawX();
                mSwiping = false;
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mDownView == null || mPaused) {
                    return false;
                }
                float deltaX = event.getRawX() - mDownX;
                if (Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDownView == null) {
                    return false;
                }
                boolean dismiss = mSwiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - mDownX) > mListView.getWidth() / 2;
                mDownView.setTranslationX(0);
                int position = mDownPosition;
                boolean swiped = mSwiping;
                mDownView = null;
                mDownPosition = ListView.INVALID_POSITION;
                mSwiping = false;
                if (dismiss && mCallbacks.canDismiss(position)) {
                    mCallbacks.onDismiss(mListView, new int[]{position});
                }
                return swiped;
        }
        return false;
    }
}
