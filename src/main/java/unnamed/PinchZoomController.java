/*
 * Lets a page image be pinched out to fill its container and then returned to its place in the
 * page. enterPinchMode records the image's scale and position and its parent's margins and size,
 * then stretches the parent and the image to fill the container. It also shifts the image by the
 * old margins so it stays in the same spot on screen, and hides the zoom icon. The gesture
 * listener drives the rest from shared fields. Down and move decide when a drag has passed the
 * touch slop. onScale fades the background as the image shrinks and flags an exit when it falls
 * below 80% of its start scale while a finger is down. onEventUp then calls restoreOriginalSize,
 * and exitPinchMode, run from onExitPinchMode, puts the layout back. zoomedImage is non-null while
 * an image is zoomed.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.widget.PinchGestureManager;
import com.taobao.reader.widget.PinchImageView;

public class PinchZoomController {
    private Activity              activity;
    /**
     * First holds the parent's params. enterPinchMode then replaces it with the image's own
     * original params, and those are the width and height that exitPinchMode and
     * restoreOriginalSize read back.
     */
    private RelativeLayout.LayoutParams pageLayoutParams;
    /**
     * The parent's margins and size before it was stretched, restored by exitPinchMode.
     */
    private int                   originalLeftMargin            = 0;
    private int                   originalTopMargin             = 0;
    private int                   originalWidth                 = 0;
    private int                   originalHeight                = 0;
    /**
     * Set after the layout is stretched and consumed by onSizeChanged, which makes the image
     * movable once the new size has arrived.
     */
    private boolean               needRestoreMoveable           = false;
    /**
     * Set only by enterZoom, so that onSizeChanged resets the display and ends the touch after the
     * relayout.
     */
    private boolean               needRecalScale                = false;
    /**
     * True when the image was already movable; enterPinchMode then keeps the existing layout, and
     * resetDisplay skips the canvas reset.
     */
    private boolean               wasMoveable                   = false;
    private PinchImageView        zoomedImage;
    /**
     * True between down and up; onScale only flags an exit while this is set.
     */
    private boolean               pressed                       = false;
    private boolean               needExitPinch                 = false;

    /**
     * Stays -1 until enterPinchMode reads the image's scale; restoreOriginalSize returns the image
     * to this value.
     */
    private float            initalScale                   = -1;
    private float            currentScale                  = 1;
    /**
     * Image position in full-container coordinates, that is, the page position plus the parent's
     * old margins.
     */
    private float                 imageX                        = 0;
    private float                 imageY                        = 0;

    /**
     * Squared so that onEventMove can compare dx*dx+dy*dy without a square root; a slop of 8 px
     * gives 64.
     */
    private int touchSlopSquared = 0;
    private int     downX               = 0;
    private int     downY               = 0;
    private boolean moved               = false;

    public PinchZoomController(Activity activity) {
        this.activity = activity;
        ViewConfiguration configuration = ViewConfiguration.get(this.activity);
        touchSlopSquared = configuration.getScaledTouchSlop() * configuration.getScaledTouchSlop();
    }

    /**
     * Only drops the Activity reference; the zoom state and gesture fields are left as they are.
     */
    public void release() {
        activity = null;
    }

    /**
     * The zoom icon is a sibling of the image in the same parent, looked up by id.
     */
    public void setZoomVisibility(final PinchImageView pinchImageView, int visiblity) {
        if (pinchImageView == null)
            return;
        ViewGroup viewGroup = (ViewGroup) pinchImageView.getParent();
        if (viewGroup == null)
            return;
        View viewZoom = viewGroup.findViewById(R.id.imageview_pinchimageview_pic);
        if (viewZoom == null)
            return;
        viewZoom.setVisibility(visiblity);
    }

    public boolean isZoomed() {
        return zoomedImage != null;
    }

    /**
     * Zooms in directly, without a gesture; needRecalScale makes onSizeChanged finish the work
     * after the new layout.
     */
    public void enterZoom(final PinchImageView pinchImageView) {
        enterPinchMode(pinchImageView);
        needRecalScale = true;
    }

    /**
     * With a null argument the zoomed image is used. Its initial scale is recalculated for the
     * saved original size before it returns to the saved scale and position.
     */
    public void restoreOriginalSize(PinchImageView pinchImageView) { 
        if (pinchImageView == null)
            pinchImageView = zoomedImage;
        if (pinchImageView != null) {
            pinchImageView.setNeedExitPinchMode(true);
            pinchImageView.setMoveable(false);
            if (pageLayoutParams != null) {
                pinchImageView.recalInitalScale(pageLayoutParams.width, pageLayoutParams.height);
            }
            pinchImageView.gotoOriginalSize(initalScale
                    , imageX
                    , imageY);
        }
    }

    public void enterPinchMode(PinchImageView pinchImageView) {
        if (pinchImageView == null)
            return;
        // zoomedImage is set even when the image is already movable, and then the layout is left
        // alone.
        wasMoveable = pinchImageView.isMoveable();
        zoomedImage = pinchImageView;
        if (wasMoveable)
            return;
        initalScale = pinchImageView.getInitalScale();
        currentScale = pinchImageView.getScale();
        imageX = pinchImageView.getImageX();
        imageY = pinchImageView.getImageY();
        // Bounce touch stays off on the image while it is zoomed; exitPinchMode switches it back
        // on.
        ReadPageNoteManager.enableBounceTouch(pinchImageView, false);
        View parentView = (View) pinchImageView.getParent();
        if (parentView == null)
            return;
        // Raises the parent above its siblings so the stretched image draws on top.
        parentView.bringToFront();
        pageLayoutParams = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        if (pageLayoutParams == null)
            return;
        originalLeftMargin = pageLayoutParams.leftMargin;
        originalTopMargin = pageLayoutParams.topMargin;
        originalWidth = pageLayoutParams.width;
        originalHeight = pageLayoutParams.height;
        // The parent loses its margins and fills its own parent.
        pageLayoutParams.leftMargin = 0;
        pageLayoutParams.topMargin = 0;
        pageLayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
        pageLayoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
        parentView.setLayoutParams(pageLayoutParams);
        View fatherView = (View) parentView.getParent();
        if (fatherView == null)
            return;
        // The container's current size is the area the image will fill, and it sets the centre
        // point below.
        int newWidth = fatherView.getWidth();
        int newHeight = fatherView.getHeight();
        pageLayoutParams = (RelativeLayout.LayoutParams) pinchImageView.getLayoutParams();
        // A new params object is built, so the object kept in pageLayoutParams still holds the
        // image's original width and height.
        RelativeLayout.LayoutParams newLayout = new RelativeLayout.LayoutParams(pageLayoutParams.width
                , pageLayoutParams.height);
        newLayout.width = ViewGroup.LayoutParams.FILL_PARENT;
        newLayout.height = ViewGroup.LayoutParams.FILL_PARENT;
        pinchImageView.setLayoutParams(newLayout);
        needRestoreMoveable = true;
        // Shifts by the old margins so the image keeps its screen spot. For example, a left margin
        // of 40 and an image x of 10 gives 50 in the full container.
        imageX += originalLeftMargin;
        imageY += originalTopMargin;
        float x = pinchImageView.getImageX() + originalLeftMargin;
        float y = pinchImageView.getImageY() + originalTopMargin;
        pinchImageView.setPosition(x, y);
        pinchImageView.setNextPoint(x, y);
        // Centres on the container; a 1080x1920 container gives 540, 960.
        pinchImageView.setCenterPoint(newWidth / 2, newHeight / 2);
        PageStyler readerSkinStyleManager = ReaderPlugApplication.getReaderSkinStyleManager();
        if (readerSkinStyleManager != null) {
            Drawable bgDrawable = readerSkinStyleManager.getBackground();
            if (bgDrawable != null)
                pinchImageView.setBackgroundDrawable(bgDrawable);
        }
        pinchImageView.recalInitalScale(newWidth, newHeight);
        // Bound adjustment stays off while zoomed and is switched back on by resetDisplay at touch
        // up.
        pinchImageView.enableBoundAdjust(false);
        setZoomVisibility(pinchImageView, View.INVISIBLE);
    }

    /**
     * Runs at touch up and after enterZoom; the canvas is reset only when the image was not
     * already movable at the last down or entry.
     */
    public void resetDisplay(PinchImageView pinchImageView) {
        if (pinchImageView == null) 
            return;
        pinchImageView.enableBoundAdjust(true);
        if (!wasMoveable) {
            pinchImageView.resetDisplayCanvas();
        }
    }

    /**
     * Reverses enterPinchMode. It needs pageLayoutParams, so it does nothing unless an earlier
     * entry got as far as reading the parent's params.
     */
    private void exitPinchMode(PinchImageView pinchImageView) {
        if (pinchImageView == null)
            pinchImageView = zoomedImage;
        if (pinchImageView == null || pageLayoutParams == null)
            return;
        ReadPageNoteManager.enableBounceTouch(pinchImageView, true);
        // Cleared before the layout checks, so isZoomed becomes false even if the parent is gone.
        zoomedImage = null;
        View parentView = (View) pinchImageView.getParent();
        if (parentView == null)
            return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        if (lp == null)
            return;
        lp.leftMargin = originalLeftMargin;
        lp.topMargin = originalTopMargin;
        lp.width = originalWidth;
        lp.height = originalHeight;
        parentView.setLayoutParams(lp);
        RelativeLayout.LayoutParams pageLayoutParams = (RelativeLayout.LayoutParams) pinchImageView.getLayoutParams();
        // Puts back the image's width and height as saved when zoom began.
        pageLayoutParams.width = this.pageLayoutParams.width;
        pageLayoutParams.height = this.pageLayoutParams.height;
        pinchImageView.setLayoutParams(pageLayoutParams);
        // Subtracts the margins added on entry. For example, x 50 with a left margin of 40 goes
        // back to 10.
        float x = pinchImageView.getImageX() - originalLeftMargin;
        float y = pinchImageView.getImageY() - originalTopMargin;
        pinchImageView.setPosition(x, y);
        pinchImageView.setNextPoint(x, y);
        pinchImageView.setCenterPoint(this.pageLayoutParams.width / 2, this.pageLayoutParams.height / 2);
        PageStyler readerSkinStyleManager = ReaderPlugApplication.getReaderSkinStyleManager();
        if (readerSkinStyleManager != null) {
            Drawable bgDrawable = readerSkinStyleManager.getBackground();
            if (bgDrawable != null)
                pinchImageView.setBackgroundDrawable(bgDrawable);
        }
        pinchImageView.setMoveable(false);
        pinchImageView.resetGestureListener();
        setZoomVisibility(pinchImageView, View.VISIBLE);
        // Restores the background to full opacity after the fade in onScale, then removes it, so
        // no backdrop stays behind the image.
        Drawable bgDrawable = pinchImageView.getBackground();
        if (bgDrawable != null) {
            bgDrawable.setAlpha(255);
            pinchImageView.setBackgroundDrawable(null);
        }
    }

    PinchGestureManager.OnBitmapPinchGestureListener gestureListener = new PinchGestureManager.OnBitmapPinchGestureListener() {

        @Override
        public void onMultiPointStart(PinchImageView pinchImageView) {
            enterPinchMode(pinchImageView);
        }

        @Override
        public void onMultiPointEnd(PinchImageView view) {
        }

        // Starts a new touch: it clears the drag state, records the down point and turns bounce
        // touch off until a drag is detected.
        @Override
        public void onEventDown(PinchImageView pinchImageView, MotionEvent event) {
            if (pinchImageView  == null  || event == null) {
                return;
            }
            moved = false;
            pressed = true;
            wasMoveable = pinchImageView.isMoveable();
            needRestoreMoveable = false;
            downX = (int) event.getX();
            downY = (int) event.getY();
            ReadPageNoteManager.enableBounceTouch(pinchImageView, false);
        }

        @Override
        public boolean onEventMove(PinchImageView pinchImageView, MotionEvent event) {
            if (pinchImageView == null || event == null) {
                return false;
            }
            if (!moved && !pinchImageView.isMoveable()) {
                // A down point of 0,0 is read as unset, since onEventUp resets it to 0; the
                // current point is taken instead.
                if (downX == 0 && downY == 0) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                }
                int dx = (int) (event.getX() - downX);
                int dy = (int) (event.getY() - downY);
                int distance = dx * dx + dy * dy;
                if (distance > touchSlopSquared) {
                    moved = true;
                    ReadPageNoteManager.enableBounceTouch(pinchImageView, true);
                }
            }
            return false;
        }

        @Override
        public boolean onEventUp(PinchImageView pinchImageView) {
            moved = false;
            downX = 0;
            downY = 0;
            resetDisplay(pinchImageView);
            pressed = false;
            if (needExitPinch) {
                needExitPinch = false;
                if (zoomedImage != null) {
                    restoreOriginalSize(zoomedImage);
                    return true;
                }
            }
            return false;
        }

         @Override
         public void onScale(final PinchImageView pinchImageView, float initialScale
                 , float scale, float minScale) {
             if (pinchImageView == null) {
                 return;
             }
             // Returning here leaves needExitPinch as the last shrink set it.
             if (scale > initialScale) {
                 return;
             }
             // Fade the background as the image shrinks towards its minimum scale
             float stepAlpha = initialScale - minScale;
             float step = initialScale - scale;
             int alphaTemp = 255 - (int) (255.0f * step / stepAlpha);
             // Clamps alpha when scale goes below minScale.
             if (alphaTemp < 0) {
                 alphaTemp = 0;
             } else if (alphaTemp > 255) {
                 alphaTemp = 255;
             }
             final int alpha = alphaTemp;
             final Drawable d = pinchImageView.getBackground();
             if (d != null && alpha >= 0) {
                 // The drawable is changed directly on the main thread; from any other thread the
                 // change is posted to the view.
                 if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                     d.setAlpha(alpha);
                 } else {
                     pinchImageView.post(new Runnable() {
                         @Override
                         public void run() {
                             if (pinchImageView != null) {
                                 Drawable d = pinchImageView.getBackground();
                                 if (d != null)
                                     d.setAlpha(alpha);
                             }
                         }
                     });
                 }
                 // postInvalidate is used because it can be called from any thread.
                 pinchImageView.postInvalidate();
             }
             needExitPinch = false;
             if (pressed && initialScale > scale && scale < initialScale * 0.8f) {
                 needExitPinch = true;
             }
         }

        @Override
        public void onSizeChanged(PinchImageView pinchImageView, int w, int h, int oldw, int oldh) {
            if (pinchImageView == null) {
                return;
            }
            if (needRestoreMoveable) {
                needRestoreMoveable = false;
                pinchImageView.setMoveable(true);
            }
            if (needRecalScale) {
                needRecalScale = false;
                resetDisplay(pinchImageView);
                pinchImageView.handleUp();
            }
        }

        @Override
        public void onExitPinchMode(PinchImageView pinchImageView) {
            exitPinchMode(pinchImageView);
        }
    };
}
