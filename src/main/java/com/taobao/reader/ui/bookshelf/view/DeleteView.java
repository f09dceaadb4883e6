/*
 * An image view that acts as a drop target. It slides in and out from the side nearer its parent's
 * edge and enlarges while a dragged point is over it. A drag is expected to call pointHit as the
 * point moves and notifyToolViewHit when it drops. notifyToolViewHit passes the dropped data to
 * the listener only if the last pointHit was inside, then clears the hit state. show and hide run
 * the slide animations.
 */
package com.taobao.reader.ui.bookshelf.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import unnamed.AndroidUtil;
import unnamed.AnimationUtil;

public class DeleteView extends ImageView {

    /**
     * True while the most recent pointHit landed inside the enlarged rectangle. It is cleared by
     * hide and notifyToolViewHit.
     */
    private boolean     mHit  = false;

    private DeleteViewHitListener mListener;


    public DeleteView(Context context) {
        super(context);
        setFocusable(false);
        setScaleType(ScaleType.CENTER_INSIDE);

    }

    private void animateView(boolean show) {
        View parentView = (View) getParent();
        // Direction example: a parent spanning 0 to 400 has centre 200, and a view at 20 to 80 has
        // centre 50, so direction is -1. show then slides it in from 60 px to the left over 300
        // ms.
        int parentViewCenterX = (parentView.getRight() + parentView.getLeft()) / 2;
        int curViewCenterX = (this.getRight() + this.getLeft()) / 2;
        int direction = (curViewCenterX < parentViewCenterX) ? -1 : 1;

        if (show) {
            AnimationUtil.translate(this, this.getWidth() * direction, 0, 0, 0, 300, false, null);
        } else {
            AnimationUtil.translate(this, 0, this.getWidth() * direction, 0, 0, 300, false, null);
        }
    }



    private void setHit(boolean hit) {
        // Acting only on a change keeps repeated pointHit calls during a drag from restarting the
        // 100 ms scale between 1.0 and 1.5.
        if (hit != mHit) {
            mHit = hit;
            if (mHit) {
                setSelected(true);
                AnimationUtil.scale(this, 1.0f, 1.5f, 1.0f, 1.5f, 100, true, null);
            } else {
                setSelected(false);
                AnimationUtil.scale(this, 1.5f, 1.0f, 1.5f, 1.0f, 100, true, null);
            }
        }
    }

    public void hide() {
        this.setVisibility(View.INVISIBLE);
        animateView(false);
        mHit = false;
    }

    /**
     * The listener fires only if the last pointHit reported a hit. The hit state is cleared either
     * way.
     */
    public void notifyToolViewHit(Object data) {
        if (mListener != null && mHit) {
            mListener.onDeleteViewHit(data);
        }

        mHit = false;
    }

    public boolean pointHit(Point point) {
        Rect hitRect = AndroidUtil.getViewRect(this);
        // The view's rectangle is grown by 20 px on each side: for example, (100,100,160,160)
        // becomes (80,80,180,180), so a point at (175,90) still counts as a hit.
        hitRect.set(hitRect.left - 20, hitRect.top - 20, hitRect.right + 20, hitRect.bottom + 20);

        if (hitRect.contains(point.x, point.y)) {
            setHit(true);
            return true;
        }
        setHit(false);
        return false;
    }

    public void setHitListener(DeleteViewHitListener listener) {
        mListener = listener;
    }

    public void show() {
        // The selected state is cleared so the view always appears unhighlighted as it slides in.
        setSelected(false);
        this.setVisibility(View.VISIBLE);
        animateView(true);
    }



    public interface DeleteViewHitListener {
        void onDeleteViewHit(Object data);
    }

}
