/*
 * A full-screen guide overlay that walks through three images, one per tap, and then removes
 * itself. showGide adds the view to the window manager, and remove takes it off again. Each tap
 * fades the current image out and the next one in using two shared 200 ms alpha animations. When
 * the fade-out ends, the click listener is swapped for the next step's listener. The view is
 * disabled while a fade-out runs, so taps during a transition are ignored. The final tap removes
 * the overlay and notifies the optional OnRemovedListener.
 */
package com.taobao.reader.ui.bookshelf.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.taobao.reader.R;

public class BookshelfGideView extends FrameLayout {

	/**
	 * Both fade animations are shared by every step. Their listeners are set and cleared step by
	 * step rather than once.
	 */
	private Animation mFadeInAnimation;

	private Animation mFadeOutAnimation;

	private WindowManager mWindowManager;

	private WindowManager.LayoutParams mLayoutParams;

	private OnRemovedListener mOnRemovedListener;

	public BookshelfGideView(Context context) {
		this(context, null);
	}

	public BookshelfGideView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookshelfGideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The guide layout is inflated into this frame before init, because init looks up the mask
		// and the three images by id.
		LayoutInflater.from(context).inflate(R.layout.bookshelf_guide, this);
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		init();
	}

	public void showGide() {
		// A translucent sub-panel window that matches the parent in both directions and is
		// anchored top-left. The two layout flags let it extend across the whole screen.
		mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.setTitle("gideView");
		mWindowManager.addView(this, mLayoutParams);
	}

	/**
	 * Removes the view from the window manager it was added to by showGide, so showGide must have
	 * been called first.
	 */
	public void remove() {
		mWindowManager.removeView(this);
	}

	private void init() {
		final View mask = findViewById(R.id.mask);

		mFadeInAnimation = new AlphaAnimation(0, 1);
		mFadeOutAnimation = new AlphaAnimation(1, 0);
		mFadeInAnimation.setDuration(200);
		mFadeOutAnimation.setDuration(200);
		// The mask fades in over 200 ms as soon as the view is constructed.
		mask.startAnimation(mFadeInAnimation);

		final View imgView1 = findViewById(R.id.image1);
		final View imgView2 = findViewById(R.id.image2);
		final View imgView3 = findViewById(R.id.image3);
		// Only the first image starts visible. The other two are revealed one per tap.
		imgView2.setVisibility(View.GONE);
		imgView3.setVisibility(View.GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgView1.startAnimation(mFadeOutAnimation);
				imgView2.setVisibility(View.VISIBLE);
				imgView2.startAnimation(mFadeInAnimation);
				// The listener is attached right after the animation starts. Its start and end
				// handlers disable and then re-enable the view, blocking taps until the fade
				// finishes.
				mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						BookshelfGideView.this.setEnabled(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						BookshelfGideView.this.setEnabled(true);
						imgView1.setVisibility(View.GONE);
						// The listener must be cleared before the next step attaches its own.
						// Otherwise this end handler would run again when the next fade-out ends.
						mFadeOutAnimation.setAnimationListener(null);
						BookshelfGideView.this
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										imgView2.startAnimation(mFadeOutAnimation);
										imgView3.setVisibility(View.VISIBLE);
										imgView3.startAnimation(mFadeInAnimation);
										mFadeOutAnimation
												.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(
															Animation animation) {
														BookshelfGideView.this
																.setEnabled(false);
													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationEnd(
															Animation animation) {
														BookshelfGideView.this
																.setEnabled(true);
														imgView2.setVisibility(View.GONE);
														mFadeOutAnimation
																.setAnimationListener(null);
														// The third step's click listener removes the
														// overlay from the window and then reports it
														// through mOnRemovedListener, if one is set.
														BookshelfGideView.this
																.setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		BookshelfGideView.this
																				.remove();
																		if (mOnRemovedListener != null) {
																			mOnRemovedListener
																					.onRemoved(BookshelfGideView.this);
																		}
																	}
																});
													}
												});
									}
								});
					}
				});
			}
		});
	}

	public void setOnRemovedListener(OnRemovedListener onRemovedListener) {
		mOnRemovedListener = onRemovedListener;
	}

	public interface OnRemovedListener {
		void onRemoved(BookshelfGideView view);
	}
}
