/*
 * A ViewPager that changes the two pages on each side of the scroll point while a swipe is in
 * progress, using translation, rotation, scale, alpha or visibility as the TransitionEffect
 * requires. Each onPageScrolled first undoes the changes from the previous call. It then finds the
 * views at position and position+1 through the objects registered with setObjectForPosition and
 * the adapter's isViewFromObject, and transforms them. For SHIFT and STACK the left page is drawn
 * last. SHIFT can also paint a shadow along that page's right edge.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.reader.R;

import java.util.HashMap;

/**
 * 带翻页效果的 ViewPager。翻页时按 {@link TransitionEffect} 变换相邻的两页（平移、旋转、缩放、透明度），
 * 效果由阅读设置中的翻页效果选出。页面对象要用 {@link #setObjectForPosition(Object, int)} 登记，
 * 才能找到每个位置上的页面。
 */
public class JazzyViewPager extends ViewPager {

	/** 翻页效果，顺序与设置页中的选项一致，存的是序号 */
	public enum TransitionEffect {
		/**
		 * Ordinals are stored, so reordering or inserting values changes which effect a stored
		 * number selects.
		 */
		STANDARD, SHIFT, ALPHA, TABLET, CUBEOUT, FLIPHORIZONTAL, STACK, ZOOMIN, ACCORDION, CUBEIN, NONE;

		/** 序号对应的效果，超出范围时为 SHIFT */
		public static TransitionEffect getTransitionEffect(int ordinal) {
			TransitionEffect[] effects = values();
			// Ordinal 3 gives TABLET; -1 or 11 gives SHIFT.
			return ordinal >= 0 && ordinal < effects.length ? effects[ordinal] : SHIFT;
		}
	}

	private static final float SCALE_MIN = 0.5f;
	private static final float ROTATION_TABLET = 30.0f;
	private static final float ROTATION_CUBE = 90.0f;

	private TransitionEffect mEffect = TransitionEffect.STANDARD;
	private boolean mFadeEnabled = false;
	/**
	 * Maps positions to adapter objects. A position with no entry has no view found, so that page
	 * is not transformed.
	 */
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	private Drawable mShadowDrawable;
	/**
	 * These are the pages transformed by the last scroll, kept so resetPages can undo them and
	 * getChildDrawingOrder can raise mLeft.
	 */
	private View mLeft;
	private View mRight;

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, getChildDrawingOrder is never called.
		setChildrenDrawingOrderEnabled(true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		mEffect = TransitionEffect.getTransitionEffect(a.getInt(R.styleable.JazzyViewPager_style, 0));
		mFadeEnabled = a.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		a.recycle();
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect == null ? TransitionEffect.STANDARD : effect;
		// The reset stops pages from keeping the transform of the old effect.
		resetPages();
		invalidate();
	}

	/** 覆盖翻页时，翻走的那页右边缘画的阴影 */
	public void setDrawableShadowId(int resId) {
		mShadowDrawable = resId == 0 ? null : getResources().getDrawable(resId);
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	public void removeObjectForPosition(int position) {
		mObjs.remove(Integer.valueOf(position));
	}

	private View findViewFromObject(int position) {
		Object obj = mObjs.get(Integer.valueOf(position));
		if (obj == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		resetPages();
		// Near zero offset the pager is at rest, so the pages are only reset.
		if (positionOffset > 0.0001f) {
			mLeft = findViewFromObject(position);
			mRight = findViewFromObject(position + 1);
			transformPages(positionOffset, positionOffsetPixels);
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	private void transformPages(float offset, int offsetPixels) {
		int width = getWidth();
		// 让页面停在原位所需的平移量
		float holdLeft = offsetPixels;
		// The left page has scrolled left by offsetPixels, and the right page sits one width plus
		// margin further right. These translations pin both pages at the left edge of the screen.
		// With width 720, margin 0 and offset 180, left gets +180 and right gets -540.
		float holdRight = offsetPixels - width - getPageMargin();
		switch (mEffect) {
		case SHIFT:
			if (mRight != null) {
				// The right page stays fixed underneath while the left page slides off above it.
				mRight.setTranslationX(holdRight);
			}
			break;
		case ALPHA:
			if (mLeft != null) {
				mLeft.setTranslationX(holdLeft);
				mLeft.setAlpha(1 - offset);
			}
			if (mRight != null) {
				mRight.setTranslationX(holdRight);
				mRight.setAlpha(offset);
			}
			break;
		case NONE:
			if (mLeft != null) {
				mLeft.setTranslationX(holdLeft);
				// Both pages stay fixed, and the visible page switches at the halfway point.
				mLeft.setVisibility(offset < 0.5f ? View.VISIBLE : View.INVISIBLE);
			}
			if (mRight != null) {
				mRight.setTranslationX(holdRight);
				mRight.setVisibility(offset < 0.5f ? View.INVISIBLE : View.VISIBLE);
			}
			break;
		case TABLET:
			// The left page turns from 0 to 30 degrees while the right goes from -30 to 0, both
			// about the page centre.
			rotateY(mLeft, ROTATION_TABLET * offset, width * 0.5f);
			rotateY(mRight, -ROTATION_TABLET * (1 - offset), width * 0.5f);
			break;
		case CUBEOUT:
			// The pivots sit on the shared edge, the left page's right edge and the right page's
			// left edge, so the pages turn 0→90 and -90→0 like two faces of a cube.
			rotateY(mLeft, ROTATION_CUBE * offset, width);
			rotateY(mRight, -ROTATION_CUBE * (1 - offset), 0);
			break;
		case CUBEIN:
			rotateY(mLeft, -ROTATION_CUBE * offset, width);
			rotateY(mRight, ROTATION_CUBE * (1 - offset), 0);
			break;
		case FLIPHORIZONTAL:
			if (mLeft != null) {
				mLeft.setTranslationX(holdLeft);
				mLeft.setRotationY(180 * offset);
				mLeft.setVisibility(offset < 0.5f ? View.VISIBLE : View.INVISIBLE);
			}
			if (mRight != null) {
				mRight.setTranslationX(holdRight);
				mRight.setRotationY(-180 * (1 - offset));
				mRight.setVisibility(offset < 0.5f ? View.INVISIBLE : View.VISIBLE);
			}
			break;
		case STACK:
			if (mRight != null) {
				// Offset 0 gives 0.5, offset 0.5 gives 0.75 and offset 1 gives full size.
				float scale = SCALE_MIN + (1 - SCALE_MIN) * offset;
				mRight.setTranslationX(holdRight);
				mRight.setScaleX(scale);
				mRight.setScaleY(scale);
			}
			break;
		case ZOOMIN:
			// The left page shrinks from 1 to 0.5 while the right grows from 0.5 to 1.
			scale(mLeft, 1 - offset * (1 - SCALE_MIN), width * 0.5f);
			scale(mRight, SCALE_MIN + offset * (1 - SCALE_MIN), width * 0.5f);
			break;
		case ACCORDION:
			if (mLeft != null) {
				mLeft.setPivotX(width);
				mLeft.setScaleX(1 - offset);
			}
			if (mRight != null) {
				mRight.setPivotX(0);
				mRight.setScaleX(offset);
			}
			break;
		default:
			break;
		}
		// Fading adds to any other effect; ALPHA is skipped because it already sets the alpha.
		if (mFadeEnabled && mEffect != TransitionEffect.ALPHA) {
			if (mLeft != null) {
				mLeft.setAlpha(1 - offset);
			}
			if (mRight != null) {
				mRight.setAlpha(offset);
			}
		}
	}

	private static void rotateY(View view, float rotation, float pivotX) {
		if (view != null) {
			view.setPivotX(pivotX);
			view.setPivotY(view.getHeight() * 0.5f);
			view.setRotationY(rotation);
		}
	}

	private static void scale(View view, float scale, float pivotX) {
		if (view != null) {
			view.setPivotX(pivotX);
			view.setPivotY(view.getHeight() * 0.5f);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}

	/** 上一次变换过的两页回到不变换的样子 */
	private void resetPages() {
		resetPage(mLeft);
		resetPage(mRight);
		mLeft = null;
		mRight = null;
	}

	private static void resetPage(View page) {
		if (page != null) {
			page.setTranslationX(0);
			page.setRotationY(0);
			page.setScaleX(1);
			page.setScaleY(1);
			page.setAlpha(1);
			// Only INVISIBLE is restored, since the NONE and FLIPHORIZONTAL effects set that
			// value; GONE pages are left as they are.
			if (page.getVisibility() == View.INVISIBLE) {
				page.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 覆盖与层叠效果中，翻走的那页画在上面 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// mLeft is moved to the end so it draws on top, and the others keep their order. With 3
		// children and mLeft at 0, i=0,1,2 gives 1,2,0.
		if (mLeft == null || (mEffect != TransitionEffect.SHIFT && mEffect != TransitionEffect.STACK)) {
			return i;
		}
		int leftIndex = indexOfChild(mLeft);
		if (leftIndex < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return leftIndex;
		}
		return i >= leftIndex ? i + 1 : i;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mEffect == TransitionEffect.SHIFT && mShadowDrawable != null && mLeft != null) {
			// The shadow begins where the left page's right edge now appears, translation
			// included.
			int shadowLeft = (int) (mLeft.getRight() + mLeft.getTranslationX());
			mShadowDrawable.setBounds(shadowLeft, mLeft.getTop(), shadowLeft + mShadowDrawable.getIntrinsicWidth(),
					mLeft.getBottom());
			mShadowDrawable.draw(canvas);
		}
	}
}
