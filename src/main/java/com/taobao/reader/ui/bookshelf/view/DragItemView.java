/*
 * Shelf card view that inflates a given layout into itself and draws a backing fence drawable
 * behind its cover view, animating that fence larger when the item becomes a merge target and
 * smaller when it stops. gotoActive and deActive switch the DragItem status and start a pair of
 * translation animations. onDraw reads their current X offsets as the fence width and height, and
 * keeps calling invalidate to step them. The merge and drag flags are plain state that the
 * dragging code reads through the DragItem interface, and getDragViewBitmap snapshots the card for
 * the floating drag image.
 */
package com.taobao.reader.ui.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.taobao.reader.R;

import unnamed.AndroidUtil;
import unnamed.DragItem;

/**
 * 基本卡片Item类。在书架首页显示的视图是以该类为基类的。该类封装了卡片的基本显示需求</br> 比如展开动画</br> 收缩动画</br> 是否接受Move动画
 */
public class DragItemView extends RelativeLayout implements DragItem {
	/**
	 * Null until setItemStatus is called; gotoActive treats null like NORMAL and deActive ignores
	 * it.
	 */
	private DragItem.ItemStatus mStatus;
	/**
	 * 用于获取层叠动画的变换矩阵
	 */
	private final Transformation mDrawingTransform = new Transformation();
	/**
	 * 页面层叠控制动画，用于展现View的动画效果
	 */
	private TranslateAnimation mFenceWidthAnim = null;
	private TranslateAnimation mFenceHeightAnim = null;
	/**
	 * 保存层叠控制动画的绘制数据
	 */
	private int mFenceHight = 0;
	private int mFenceWidth = 0;
	/**
	 * 层叠框的绘制矩形
	 */
	private final Rect mDrawingRect = new Rect(0, 0, 0, 0);

	/**
	 * 表示这个DragItem是否可以接受用户拖动的DragItem合并进当前item
	 */
	private boolean mAcceptMerge = true;

	/**
	 * 控制自己身上是否能接受拖身上，表现为自己不能被拖动
	 */
	private boolean mAllowMerage = true;

	/**
	 * 定义自己是否可以拖动合并到其他item身上
	 */
	private boolean mAllowDrag = true;

	/**
	 * 是否展示中央视图的层叠图片
	 */
	private boolean mShowCenterViewFence;

	/**
	 * 层叠的图片
	 */
	private Drawable mFenceDrawable;

	/**
	 * 需要被层叠的view
	 */
	private View mCenterView;
	/**
	 * Extra margin per side from R.dimen.drag_item_padding; the active fence is the cover size
	 * plus twice this, and the fence is also drawn this far below its centred position.
	 */
	private int mPadding;

	public DragItemView(Context context) {
		super(context);
	}

	/**
	 * Inflates viewId into this layout and finds the cover view that the fence and hit rect depend
	 * on; the one-argument constructor sets neither, so onDraw paints no fence for it.
	 */
	public DragItemView(Context context, int viewId, ViewGroup parent) {
		super(context);

		mFenceDrawable = getResources().getDrawable(
				R.drawable.bookshelf_category_cover_bg);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(viewId, this, true);

		mCenterView = findViewById(R.id.imageview_book_cover);

		// A RelativeLayout skips onDraw by default; clearing this flag is what lets the fence be
		// painted.
		setWillNotDraw(false);

		mPadding = (int) (getContext().getResources()
				.getDimension(R.dimen.drag_item_padding));
	}

	private View getCenterView() {
		return mCenterView;
	}

	/**
	 * 层叠的动画变化
	 * 
	 * @param fromW
	 * @param toW
	 * @param fromH
	 * @param toH
	 * @param l
	 */
	private void animateFence(int fromW, int toW, int fromH, int toH,
			Animation.AnimationListener l) {
		// This constructor takes absolute pixels, so X runs from fromW to toW and onDraw reads it
		// back as the width; Y stays 0 and the initialize sizes don't change the values.
		mFenceWidthAnim = new TranslateAnimation(fromW, toW, 0, 0);
		mFenceWidthAnim.initialize(getCenterView().getWidth(), getCenterView()
				.getHeight(), getWidth(), getHeight());
		mFenceWidthAnim.setDuration(600);
		mFenceWidthAnim.setFillAfter(true);
		mFenceWidthAnim.setFillEnabled(true);
		mFenceWidthAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		// Height is animated on the X axis too, since onDraw reads pts[0] for both.
		mFenceHeightAnim = new TranslateAnimation(fromH, toH, 0, 0);
		mFenceHeightAnim.initialize(getCenterView().getWidth(), getCenterView()
				.getHeight(), getWidth(), getHeight());
		mFenceHeightAnim.setDuration(600);
		mFenceHeightAnim.setFillAfter(true);
		mFenceHeightAnim.setFillEnabled(true);
		mFenceHeightAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		// Only the height animation carries the listener, so the caller's end callback fires when
		// that one ends.
		mFenceHeightAnim.setAnimationListener(l);

		// Both animations get their start time lazily in onDraw, so this invalidate is what sets
		// them running.
		setVisibility(View.VISIBLE);
		invalidate();
	}

	@Override
	public void deActive() {
		// Only an ACTIVED item shrinks back; e.g. a 100x140 cover with mPadding 10 animates the
		// fence from 120x160 to 100x140 over 600 ms.
		if (mStatus == DragItem.ItemStatus.ACTIVED) {
			setItemStatus(DragItem.ItemStatus.NORMAL);
			animateFence(getCenterView().getWidth() + mPadding * 2,
					getCenterView().getWidth(), getCenterView().getHeight()
							 + mPadding * 2, getCenterView().getHeight(),
							mDeActiveAnimListner);
		}
	}

	/**
	 * Resets the stored fence size when the deactivate height animation ends.
	 */
	Animation.AnimationListener mDeActiveAnimListner = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mFenceWidth = 0;
			mFenceHight = 0;
		}
	};

	@Override
	public void gotoActive() {
		// Items already active or being dragged keep their fence, and an item that refuses merges
		// never activates.
		if (mStatus != DragItem.ItemStatus.ACTIVED
				&& mStatus != DragItem.ItemStatus.DRAGED) {

			if (!acceptMerge()) {
				return;
			}

			setItemStatus(DragItem.ItemStatus.ACTIVED);
			animateFence(getCenterView().getWidth(), getCenterView().getWidth()
					+ mPadding * 2, getCenterView().getHeight(), getCenterView()
					.getHeight() + mPadding * 2, null);
		}
	}

	public void setItemStatus(DragItem.ItemStatus status) {
		mStatus = status;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFenceDrawable != null) {
			// One timestamp for both animations keeps width and height in step within a frame.
			final long currentTime = AnimationUtils.currentAnimationTimeMillis();
			// 绘制动画

			if (mFenceWidthAnim != null && !mFenceWidthAnim.hasEnded()) {
				// Timing counts from the first frame drawn after the animation was created.
				if (!mFenceWidthAnim.hasStarted()) {
					mFenceWidthAnim.setStartTime(currentTime);
				}

				// Mapping the origin through the translation matrix yields the current X offset,
				// i.e. the interpolated size.
				float pts[] = { 0, 0 };

				mFenceWidthAnim.getTransformation(currentTime, mDrawingTransform);
				mDrawingTransform.getMatrix().mapPoints(pts);
				mFenceWidth = Math.round(pts[0]);
				// Requesting another frame while running keeps the animation stepping; redraws
				// stop once hasEnded is true.
				invalidate();
			}

			if (mFenceHeightAnim != null && !mFenceHeightAnim.hasEnded()) {
				if (!mFenceHeightAnim.hasStarted()) {
					mFenceHeightAnim.setStartTime(currentTime);
				}
				float pts[] = { 0, 0 };
				mFenceHeightAnim.getTransformation(currentTime, mDrawingTransform);
				mDrawingTransform.getMatrix().mapPoints(pts);
				mFenceHight = Math.round(pts[0]);
				invalidate();
			}

			// With no animation running and the item not active, a shown center fence matches the
			// cover size exactly.
			if (mShowCenterViewFence
					&& (mFenceWidthAnim == null || mFenceWidthAnim.hasEnded())
					&& (mFenceHeightAnim == null || mFenceHeightAnim.hasEnded())
					&& mStatus != DragItem.ItemStatus.ACTIVED) {
				mFenceWidth = getCenterView().getWidth();
				mFenceHight = getCenterView().getHeight();
			}

			canvas.save();
			// Centred horizontally in the card and vertically on the cover's middle below the top
			// padding, then shifted down by mPadding; e.g. card width 140 and fence width 120 give
			// x = 10.
			int x = (getWidth() - mFenceWidth) / 2;
			int y = getCenterView().getHeight() / 2 + getPaddingTop()
					- mFenceHight / 2;

			mDrawingRect.set(x, y + mPadding, x + mFenceWidth, y + mFenceHight
					+ mPadding);
			mFenceDrawable.setBounds(mDrawingRect);
			mFenceDrawable.draw(canvas);

			canvas.restore();
		}
	}

	/**
	 * 此接口仅用于视觉变化
	 * 
	 * @param show
	 */
	public void setShowCenterViewFence(boolean show) {
		// Zeroes the size so the next onDraw recomputes it.
		mShowCenterViewFence = show;
		mFenceWidth = 0;
		mFenceHight = 0;
	}

	public void setAcceptMerge(boolean flag) {
		mAcceptMerge = flag;
	}

	public boolean acceptMerge() {
		return mAcceptMerge;
	}

	public boolean allowDrag() {
		return mAllowDrag;
	}

	public void setAllowDrag(boolean flag) {
		mAllowDrag = flag;
	}

	@Override
	public boolean allowMerge() {
		return mAllowMerage;
	}

	public void setAllowMerge(boolean flag) {
		mAllowMerage = flag;
	}

	@Override
	public Bitmap getDragViewBitmap() {
		// Renders the whole card, fence included, at its current size; createBitmap rejects a zero
		// width or height, so the view must be laid out first.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		draw(canvas);

		return bitmap;
	}

	@Override
	public Rect getHitRect() {
		// Hits are tested against the cover view's rectangle only, not the padded card.
		return AndroidUtil.getViewRect(getCenterView());
	}

	@Override
	public ItemStatus getItemStatus() {
		return mStatus;
	}

}
