/*
 * Animates one preview cover along a single axis until the gap left between two such covers is
 * square. The constructor fixes the start and end sizes once from the view's and parent's current
 * sizes. applyTransformation then sets the cover's height or width to a value between them for
 * each frame.
 */
package com.renlara.camera_capture;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes a preview cover so the free space between the two covers becomes a square: its height
 * in portrait, its width in landscape, from its current size to half the parent's excess length.
 */
public class ResizeAnimation extends Animation {

    private final View mView;
    private final boolean mIsPortrait;
    private final int mStartSize;
    private final int mEndSize;

    public ResizeAnimation(View view, ImageParameters imageParameters) {
        mView = view;
        mIsPortrait = imageParameters.mIsPortrait;
        mStartSize = mIsPortrait ? view.getHeight() : view.getWidth();
        View parent = (View) view.getParent();
        // For example, a portrait parent 1080 wide and 1920 tall has an excess of 840, so each
        // cover ends at 420 and leaves a 1080 by 1080 gap. When there is no parent the end size is
        // 0.
        int excess = parent == null ? 0 : (mIsPortrait ? parent.getHeight() - parent.getWidth() : parent.getWidth() - parent.getHeight());
        // If the parent is longer in the other direction, the excess is negative and is clamped to
        // 0, which collapses the cover.
        mEndSize = Math.max(0, excess / 2);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        // This is linear between start and end: going from 0 to 420, the size is 210 at
        // interpolatedTime 0.5.
        int size = (int) (mStartSize + (mEndSize - mStartSize) * interpolatedTime);
        if (mIsPortrait) {
            params.height = size;
        } else {
            params.width = size;
        }
        // Changing the LayoutParams has no visible effect until a layout pass runs, which
        // requestLayout schedules.
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
