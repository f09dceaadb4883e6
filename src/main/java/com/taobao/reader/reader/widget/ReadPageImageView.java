/*
 * Draws note underlines, note markers and trim handles over a page image, and turns touches on the
 * view into callbacks to two listeners. On each press, onTouchEvent keeps a copy of the down event
 * in mLastMotionEvent, notes which note marker is pressed, and in trim mode checks whether a trim
 * handle was hit. The click listener then tests the saved point in a fixed order: note marker, the
 * span of a note's lines, a clickable object supplied by the listener, and finally the centre,
 * left or right strip of the page. draw paints the image first, then each note's underlines, its
 * marker or trim handles, and last an optional overlay clipped to mOverlapBgRect. The note list,
 * trim state and pressed marker are shared between touch handling and drawing, and each change
 * calls invalidate to repaint.
 */
package com.taobao.reader.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.athena.DataObject.AthLine;
import com.taobao.reader.athena.DataObject.AthLineInfo;
import com.taobao.reader.athena.DataObject.AthObject;
import com.taobao.reader.widget.BaseImageView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *<br>功能简述:可以绘图、线的图片控件。用draw的方式添加线条。
 */
public class ReadPageImageView extends BaseImageView
{
	/**
	 * Receives touch and drawing callbacks about notes, objects and trim handles; all calls come
	 * from this view on the thread that delivers its touch and draw events.
	 */
	public static interface OnReadPageImageViewListener {

		/**
		 * lineInfo is null when the press was not on any note; x and y are 0 if no down event was
		 * kept.
		 */
		public void onLongClick(ReadPageImageView view, AthLineInfo lineInfo, float x, float y);

		/**
		 * rect is the object's area when it has one, otherwise the rectangle built from the click
		 * point.
		 */
		public void onClickObject(ReadPageImageView view, AthObject obj, Rect rect);

		public void onClickLine(ReadPageImageView view, AthLineInfo lineInfo, Rect rect);
		
		public void onEventDown(ReadPageImageView view, MotionEvent event);

		/**
		 * The two flags report whether a long click fired during this gesture and whether it
		 * landed on a note.
		 */
		public void onEventUp(ReadPageImageView view, MotionEvent event,boolean isLongClickMode ,boolean isLongClickOnLine);

		/**
		 * firstEvent is the kept copy of the down event, so the listener can measure how far the
		 * finger moved since the press.
		 */
		public void onEventMove(ReadPageImageView view, MotionEvent firstEvent, MotionEvent event , boolean isLongClickMode , boolean isLongClickOnLine);
		
		public void onOverlapBackGround(ReadPageImageView view, Canvas canvas);
		
		/**
		 * clickRect holds the click point in its left and top fields, with right and bottom set to
		 * 0.
		 */
		public AthObject getClickPositionObject(int chapterIndex ,int chapterPageIndex ,Rect clickRect);

		public void onClickBookNotePop(ReadPageImageView view, AthLineInfo lineInfo, Rect rect);
		
		/**
		 * trimMode is TRIM_LEFT or TRIM_RIGHT, and noteId is the id of the note being trimmed.
		 */
		public void onTrimStart(ReadPageImageView view, int trimMode ,float x, float y ,long noteId);
		public void onTrimChanged(ReadPageImageView view, int trimMode, float x, float y ,long noteId);
		public void onTrimEnd(ReadPageImageView view, int trimMode);
	}
	
	/**
	 * Gets down and up events, plus a page tap split into centre, left and right strips; these
	 * taps are reported only when no note or clickable object was hit.
	 */
	public static interface OnReadPageImageClickListener
	{
		public void onEventDown(ReadPageImageView view, MotionEvent event);
		public void onEventUp(ReadPageImageView view, MotionEvent event, boolean isLongClickMode);
		public void onPageClick(ReadPageImageView view, MotionEvent event);
		public void onPageLeftClick(ReadPageImageView view, MotionEvent event);
		public void onPageRightClick(ReadPageImageView view, MotionEvent event);
		
	}

	/**
	 * Which trim handle, if any, the current gesture is dragging; kept in mTrimMode.
	 */
	public static final int TRIM_NONE = 0;
	public static final int TRIM_LEFT = 1;
	public static final int TRIM_RIGHT = 2;
	
	/**
	 * Smallest width and height in pixels of the touch area around markers and trim handles;
	 * xLargeRect grows smaller areas up to these sizes.
	 */
	private int mMinRectWidth = 80;
	private int mMinRectHeight = 80;
	
	/**
	 * Palette indexed by AthLineInfo.color; draw clamps the index into this array's range.
	 */
	private int[] mLineColor;
	private OnReadPageImageViewListener mOnReadPageImageViewListener;
	private OnReadPageImageClickListener mOnReadPageImageClickListener;
	
	private Drawable mDrawableBookNoteMark;
	private Drawable mDrawableBookNoteMarkPush;
	private Drawable mDrawableTrimLeft;
	private Drawable mDrawableTrimRight;
	/**
	 * The last line of the note whose marker is held down; while set and a touch is active, draw
	 * uses the pressed marker drawable for it.
	 */
	private AthLine mAthLinePushedPop;
	
	private int mCurrentPage = 0;
	private int mChapterIndex = 0;
	private int mChapterPageIndex = 0;
	/**
	 * A copy of the most recent down event; the click, long-click and hit-test code read its
	 * coordinates, and it is recycled when replaced or on detach.
	 */
	private MotionEvent mLastMotionEvent;
	private ArrayList<AthObject> mObjList;
	private ArrayList<AthLineInfo> mAthLineInfoList = null;

	private boolean mIsLongTouchMode = false;
	private boolean mIsTouchMode = false;

	/**
	 * When true, draw lets the listener paint over mOverlapBgRect after everything else.
	 */
	private boolean mIsOverlapBg = false;
	private Rect mOverlapBgRect;

	/**
	 * In trim mode the note whose id matches mTrimNoteId shows trim handles instead of its marker,
	 * and long clicks are switched off.
	 */
	private boolean mIsTrimMode = false;
	private long mTrimNoteId = 0;
	private int mTrimMode = 0;

	/**
	 * Intrinsic width of the note marker, read in init and used to work out where the marker's
	 * right edge falls.
	 */
	private int mBookNoteMarkWidth = 0;
	private boolean mIsLongClickOnLine = false;

	/**
	 * Pixels kept between a marker pushed back from the right edge and the view edge.
	 */
	private final int mLineNotePopOffsetRight = 2;
	
	/**
	 * Stroke width of the underline and how far below each line's endY it is drawn.
	 */
	private float mDrawLineHeight = 2;
	private float mDrawLineOffset = 2;
	
	/**
	 * Five pixels on and five off for style 1; for style 2 one pixel on, then six off, six on and
	 * six off, giving a dot and dash.
	 */
	private final PathEffect mDashEffect = new DashPathEffect(new float[]{5,5,5,5},1);
	private final PathEffect mDotDashEffect = new DashPathEffect(new float[]{1,6,6,6},1);

	private final OnClickListener mOnClickListener = new OnClickListener()
	{
		// Runs after a tap that was not taken as a long click, and uses the point saved on the
		// down event, not the up event.
		public void onClick(View v)
		{	
			// Exit early with no listener, after a long click, or in trim mode.
			if(mOnReadPageImageViewListener==null||mIsLongTouchMode||mIsTrimMode)
			{
				// In trim mode, a tap that grabbed no handle leaves trim mode and clears the note
				// id.
				if(mIsTrimMode&&mTrimMode==TRIM_NONE)
				{
					setTrimMode(false);
					setTrimNoteId(0);
				}
				return;
			}
			if (mLastMotionEvent != null)
			{
				int[] location = new int[2];
				getLocationOnScreen(location);
				int x = (int) mLastMotionEvent.getX();
				int y = (int) mLastMotionEvent.getY();
				AthLineInfo lineinfo = getCurrentLineList();
				if (lineinfo != null)
				{

					ArrayList<AthLine> lineList = lineinfo.athLineList;
					if (lineList != null && lineList.size() > 0)
					{
						Rect rect = new Rect();
						// Grows rect to cover every line of the note while checking the last
						// line's marker first, so a marker tap wins over a tap on the note's text.
						for (int i = 0; i < lineList.size(); i++)
						{
							AthLine line = lineList.get(i);	
							Rect rect1 = new Rect(line.startX, line.startY, line.endX, line.endY);
							rect.union(rect1);
							
							if (line.isLast && mDrawableBookNoteMark != null && !TextUtils.isEmpty(lineinfo.description))
							{
								Rect rectnote = getBookNotePopRect(line);
								if (rectnote.contains(x, y))
								{
									// Keeps the marker inside the view: with width 1080, endX 1050
									// and marker width 60, right is 1110 and is pulled in to 1080
									// - 2 = 1078.
									int right = line.endX + mBookNoteMarkWidth;
									if (right>getWidth())
									{
										right = right - (right-getWidth()) - mLineNotePopOffsetRight;
									}
									
									Rect rectnote1 = new Rect(line.endX,line.endY-mDrawableBookNoteMark.getIntrinsicHeight(),
											right,line.endY);
									
									mOnReadPageImageViewListener.onClickBookNotePop(ReadPageImageView.this,lineinfo,rectnote1);
									return;
								}
							}
						}

						// The span covers every line checked so far; a marker hit on the last line
						// returns before this point.
						if (rect.contains(x, y))
						{
							mOnReadPageImageViewListener.onClickLine(ReadPageImageView.this, lineinfo, rect);
							return;
						}
					}
				}

				// Only left and top carry the click point here.
				Rect rect = new Rect(x, y, 0, 0);

				AthObject objectinfo = mOnReadPageImageViewListener.getClickPositionObject(mChapterIndex, mChapterPageIndex, rect);

				if (objectinfo != null && objectinfo.isClickable())
				{
					if (objectinfo.areaRect != null)
					{
						rect = new Rect(objectinfo.areaRect.startX, objectinfo.areaRect.startY, objectinfo.areaRect.endX, objectinfo.areaRect.endY);
					}

					mOnReadPageImageViewListener.onClickObject(ReadPageImageView.this, objectinfo, rect);

				}else if(mOnReadPageImageClickListener!=null)
				{
					// Despite its name, third is a quarter of the width: with width 1080 the
					// centre strip runs from 270 to 810, the left strip from 0 to 270 and the
					// right strip from 810 to 1080.
					int third = getWidth()/4;
					Rect rectCenter = new Rect(third,0,third*3,getHeight());
					if(rectCenter.contains(x, y))
					{
						mOnReadPageImageClickListener.onPageClick(ReadPageImageView.this, mLastMotionEvent);
					}else
					{
						Rect rectLeft = new Rect(0,0,third,getHeight());
						if(rectLeft.contains(x, y))
						{
							mOnReadPageImageClickListener.onPageLeftClick(ReadPageImageView.this, mLastMotionEvent);
						}else
						{
							Rect rectRight = new Rect(third*3,0,getWidth(),getHeight());
							if(rectRight.contains(x, y))
							{
								mOnReadPageImageClickListener.onPageRightClick(ReadPageImageView.this, mLastMotionEvent);
							}
						}
					}
				}
			}	
			
		}
	};

	private final OnLongClickListener mOnLongClickListener = new OnLongClickListener()
	{
		// Sets long mode so the following click is ignored and onEventUp and onEventMove get the
		// flag; returning true marks the long click as handled.
		public boolean onLongClick(View v)
		{
			mIsLongTouchMode = true;
			AthLineInfo lineinfo = getCurrentLineList();
			if (lineinfo != null)
			{
				mIsLongClickOnLine = true;
			}
			if (mOnReadPageImageViewListener != null)
			{				
				float x = mLastMotionEvent == null ? 0 : mLastMotionEvent.getX();
				float y = mLastMotionEvent == null ? 0 : mLastMotionEvent.getY();
				mOnReadPageImageViewListener.onLongClick(ReadPageImageView.this, lineinfo, x, y);
			}
			// Stops the parent from taking the rest of this gesture, for example to scroll, while
			// the long press is handled.
			requestDisallowInterceptTouchEvent(true);
			return true;
		}

	};

	public ReadPageImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ReadPageImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public ReadPageImageView(Context context)
	{
		super(context);
		init(context, null);
	}

	/**
	 * Reads drawables and sizes from XML attributes; without attributes the defaults of 2 px lines
	 * and an 80 px touch area stay, and no drawables are set.
	 */
	private void init(Context context, AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReadPageImageView);
			mDrawableBookNoteMark = a.getDrawable(R.styleable.ReadPageImageView_noteMark);
			mDrawableBookNoteMarkPush = a.getDrawable(R.styleable.ReadPageImageView_noteMarkPush);
			mDrawableTrimLeft = a.getDrawable(R.styleable.ReadPageImageView_trimStart);
			mDrawableTrimRight = a.getDrawable(R.styleable.ReadPageImageView_trimEnd);
			
			mDrawLineHeight = a.getDimension(R.styleable.ReadPageImageView_noteLineHeight, 2);
			mDrawLineOffset = a.getDimension(R.styleable.ReadPageImageView_noteLineOffset, 2);
			
			mMinRectWidth = a.getDimensionPixelSize(R.styleable.ReadPageImageView_minTouchWidth, 80);
			mMinRectHeight = a.getDimensionPixelSize(R.styleable.ReadPageImageView_minTouchHeight, 80);
			
			a.recycle();

			// Marker bounds start at the origin because draw moves the canvas to the marker's
			// place before drawing it.
			if(mDrawableBookNoteMark!=null)
			{
				mBookNoteMarkWidth = mDrawableBookNoteMark.getIntrinsicWidth();
			}
			if (mDrawableBookNoteMark != null)
			{
				mDrawableBookNoteMark.setBounds(0, 0,mBookNoteMarkWidth, mDrawableBookNoteMark.getIntrinsicHeight());
			}
			if (mDrawableBookNoteMarkPush != null)
			{
				mDrawableBookNoteMarkPush.setBounds(0, 0,mDrawableBookNoteMarkPush.getIntrinsicWidth(), mDrawableBookNoteMarkPush.getIntrinsicHeight());
			}
		}

		// Registered in every constructor, so clicks and long clicks always go through this view's
		// hit testing.
		this.setOnClickListener(mOnClickListener);
		this.setOnLongClickListener(mOnLongClickListener);		

	}

	public void setLineColor(int[] lineArray)
	{
		mLineColor = lineArray;
	}

	public void setTrimDrawable(Drawable left,Drawable right)
	{
		mDrawableTrimLeft = left;
		mDrawableTrimRight = right;
	}

	/**
	 * Only the overlay area is redrawn, and nothing is redrawn while mOverlapBgRect is null.
	 */
	public void setIsOverlapBg(boolean isOverlapBg)
	{
		mIsOverlapBg = isOverlapBg;
		if(mOverlapBgRect!=null)
		{
			invalidate(mOverlapBgRect);
		}
	}
	
	public boolean isTrimMode()
	{
		return mIsTrimMode;
	}

	/**
	 * Leaving trim mode clears the note id and the grabbed handle, turns long clicks back on and
	 * lets the parent intercept touches again.
	 */
	public void setTrimMode(boolean isTrimMode)
	{
		mIsTrimMode = isTrimMode;
		if(isTrimMode)
		{
			this.setLongClickable(false);
		}else
		{
			mTrimNoteId = 0;
			mTrimMode = 0;
			this.setLongClickable(true);
			requestDisallowInterceptTouchEvent(false);
		}
		invalidate();
	}

	public void setTrimNoteId(long trimNoteId)
	{
		mTrimNoteId = trimNoteId;
	}

	public void setCurrentPage(int currentPage)
	{
		mCurrentPage = currentPage;
	}

	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	public int getChapterIndex()
	{
		return mChapterIndex;
	}

	public int getChapterPageIndex()
	{
		return mChapterPageIndex;
	}

	public boolean isCurrentChapterPage(int chapterIndex, int chapterpageIndex)
	{
		return mChapterIndex == chapterIndex && mChapterPageIndex == chapterpageIndex;
	}

	public void setChapterInfo(int chapterIndex, int chapterpageIndex)
	{
		mChapterIndex = chapterIndex;
		mChapterPageIndex = chapterpageIndex;
	}

	public void setAthObjectList(ArrayList<AthObject> objList)
	{
		mObjList = objList;
	}

	/**
	 * Updates every entry with a matching id, not only the first, and redraws after each match.
	 */
	public void updateAthLineDescription(long id, String description)
	{
		if (mAthLineInfoList != null)
		{
			int size = mAthLineInfoList.size();
			for (int i = 0; i < size; i++)
			{
				AthLineInfo lineListInfo = mAthLineInfoList.get(i);
				if (lineListInfo != null && lineListInfo.id == id)
				{
					lineListInfo.description = description;
					invalidate();
				}
			}
		}
	}

	public void updateAthLineColor(long id, int color)
	{
		if (mAthLineInfoList != null)
		{
			int size = mAthLineInfoList.size();
			for (int i = 0; i < size; i++)
			{
				AthLineInfo lineListInfo = mAthLineInfoList.get(i);
				if (lineListInfo != null && lineListInfo.id == id)
				{
					lineListInfo.color = color;
					invalidate();
				}
			}
		}
	}

	public void addAthLineList(AthLineInfo list)
	{
		if (list != null)
		{
			if (mAthLineInfoList == null)
			{
				mAthLineInfoList = new ArrayList<AthLineInfo>();
			}
			mAthLineInfoList.add(list);
			invalidate();
		}
	}

	/**
	 * Copies the given items into this view's own list, so later changes to the caller's list are
	 * not seen; a null argument leaves the current notes unchanged.
	 */
	public void setAthLineList(ArrayList<AthLineInfo> list)
	{
		if (list != null)
		{
			if (mAthLineInfoList == null)
			{
				mAthLineInfoList = new ArrayList<AthLineInfo>();
			}
			mAthLineInfoList.clear();
			mAthLineInfoList.addAll(list);
			invalidate();
		}
	}

	public void removeAthLineList(AthLineInfo list)
	{
		if (list != null && mAthLineInfoList != null)
		{
			mAthLineInfoList.remove(list);
			invalidate();
		}
	}

	/**
	 * Removes only the first entry matching all three values, and redraws even if nothing matched.
	 */
	public void removeAthLineList(long id, int startPosition, int endPosition)
	{
		if (mAthLineInfoList != null)
		{
			AthLineInfo removeInfo = null;
			Iterator<AthLineInfo> iter = mAthLineInfoList.iterator();
			while (iter.hasNext())
			{
				AthLineInfo info = iter.next();
				if (info.id == id && info.startPosition == startPosition && info.endPosition == endPosition)
				{
					removeInfo = info;
					break;
				}
			}
			if (removeInfo != null)
			{
				mAthLineInfoList.remove(removeInfo);
			}
			invalidate();
		}
	}

	/**
	 * Drops every note without a redraw; they disappear on the next draw pass.
	 */
	public void removeAllLine()
	{
		mAthLineInfoList = null;
	}

	public void setOnReadPageImageViewListener(OnReadPageImageViewListener listener)
	{
		this.mOnReadPageImageViewListener = listener;
	}

	public void setOnReadPageImageClickListener(OnReadPageImageClickListener listener)
	{
		this.mOnReadPageImageClickListener = listener;
	}

	/**
	 * Called only on a down event; finds the handles of the note being trimmed and decides which
	 * one, if any, the finger grabbed.
	 */
	private void checkEventTrimMode(MotionEvent event)
	{
		if(!mIsTrimMode||event==null)
		{
			return;
		}
		
		// Stops the parent from stealing the gesture so a handle can be dragged.
		requestDisallowInterceptTouchEvent(true);
		
		// Reset on every call, so a press that misses both handles leaves TRIM_NONE, which the
		// click listener treats as a request to leave trim mode.
		mTrimMode = TRIM_NONE;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Rect trimDragRectLeft = null;
			Rect trimDragRectRight = null;

			if (mAthLineInfoList != null)
			{
				int size = mAthLineInfoList.size();
				for (int i = 0; i < size; i++)
				{
					AthLineInfo lineListInfo = mAthLineInfoList.get(i);
					if (lineListInfo == null)
					{
						continue;
					}
					ArrayList<AthLine> list = lineListInfo.athLineList;
					if (list == null)
					{
						continue;
					}
					int len = list.size();
					for (int j = 0; j < len; j++)
					{
						AthLine line = list.get(j);
						if (line == null || mTrimNoteId != lineListInfo.id)
						{
							continue;
						}
						if (mDrawableTrimLeft != null && mDrawableTrimRight != null)
						{
							if (line.isFirst)
							{
								// The touch area is centred on the first line's start, one
								// handle-width wide and as tall as the line, then grown to the
								// minimum touch size.
								int left = line.startX - mDrawableTrimLeft.getIntrinsicWidth() / 2;
								trimDragRectLeft = new Rect(left, line.startY, left + mDrawableTrimLeft.getIntrinsicWidth(), line.endY);
								xLargeRect(trimDragRectLeft);
							}
							if (line.isLast)
							{
								int left = line.endX - mDrawableTrimRight.getIntrinsicWidth() / 2;
								trimDragRectRight = new Rect(left, line.startY, left + mDrawableTrimRight.getIntrinsicWidth(), line.endY);
								xLargeRect(trimDragRectRight);
							}
						}
					}
				}
			}
			// The left handle is checked first, so where the two areas overlap the left one wins.
			if (trimDragRectLeft != null && trimDragRectLeft.contains((int) event.getX(), (int) event.getY()))
			{
				mTrimMode = TRIM_LEFT;
			}
			if (mTrimMode == TRIM_NONE && trimDragRectRight != null && trimDragRectRight.contains((int) event.getX(), (int) event.getY()))
			{
				mTrimMode = TRIM_RIGHT;
			}
			if (mTrimMode != TRIM_NONE)
			{
				if (mOnReadPageImageViewListener != null)
				{
					mOnReadPageImageViewListener.onTrimStart(ReadPageImageView.this, mTrimMode,event.getX(),event.getY(),mTrimNoteId);
				}
				invalidate();
			}
		}
	}

	public void onDetachedFromWindow()
	{
		if (mLastMotionEvent != null)
		{
			mLastMotionEvent.recycle();
			mLastMotionEvent = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Returns the base handling so the view's own click and long-click detection still runs after
	 * these callbacks.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			mIsLongTouchMode = false;
			mIsLongClickOnLine = false;
			mIsTouchMode = true;
			if(mOnReadPageImageViewListener!=null)
			{
				mOnReadPageImageViewListener.onEventDown(this, event);
			}
			if(mOnReadPageImageClickListener!=null)
			{
				mOnReadPageImageClickListener.onEventDown(this, event);
			}
			if (mLastMotionEvent != null)
			{
				mLastMotionEvent.recycle();
			}
			// The copy must be stored before getPushedPop and checkEventTrimMode, since the hit
			// tests read mLastMotionEvent; a copy is needed because the incoming event is reused
			// after dispatch.
			mLastMotionEvent = MotionEvent.obtain(event);
			getPushedPop((int) event.getX(), (int) event.getY());
			checkEventTrimMode(event);
		} else if(action == MotionEvent.ACTION_UP||action==MotionEvent.ACTION_CANCEL)
		{		
			mIsTouchMode = false;
			// Releasing the finger always clears the pressed marker look.
			if(mAthLinePushedPop!=null)
			{
				mAthLinePushedPop = null;			
				invalidate();
			}
			// In trim mode only a gesture that grabbed a handle gets onTrimEnd; up and cancel are
			// not passed to the other callbacks.
			if(mIsTrimMode)
			{
				if(mTrimMode!=TRIM_NONE)
				{
					if(mOnReadPageImageViewListener!=null)
					{
						mOnReadPageImageViewListener.onTrimEnd(ReadPageImageView.this,mTrimMode);
					}
					invalidate();
				}
			}else
			{
				if(mOnReadPageImageViewListener!=null)
				{
					mOnReadPageImageViewListener.onEventUp(ReadPageImageView.this, event,mIsLongTouchMode,mIsLongClickOnLine);
				}
				
				if(mOnReadPageImageClickListener!=null)
				{
					mOnReadPageImageClickListener.onEventUp(ReadPageImageView.this, event, mIsLongTouchMode);
				}
				requestDisallowInterceptTouchEvent(false);
			}
			
		} else if (action == MotionEvent.ACTION_MOVE)
		{
			if(mIsTrimMode)
			{
				if(mOnReadPageImageViewListener!=null&&mTrimMode!=TRIM_NONE)
				{
					mOnReadPageImageViewListener.onTrimChanged(ReadPageImageView.this, mTrimMode, event.getX(), event.getY() ,mTrimNoteId);
				}
			}else
			{
				if(mOnReadPageImageViewListener!=null)
				{
					mOnReadPageImageViewListener.onEventMove(ReadPageImageView.this, mLastMotionEvent,event ,mIsLongTouchMode,mIsLongClickOnLine);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Grows rect evenly on both sides up to the minimum touch size: a width of 20 with a minimum
	 * of 80 adds 30 per side to reach 80, while an odd gap such as 59 adds 29 per side and ends at
	 * 79.
	 */
	private void xLargeRect(Rect rect)
	{
		if(rect==null)
		{
			return;
		}
		if(rect.width()<mMinRectWidth)
		{
			int x = (mMinRectWidth-rect.width())/2;
			rect.left = rect.left - x;
			rect.right = rect.right + x;
		}
		if(rect.height()<mMinRectHeight)
		{
			int y = (mMinRectHeight-rect.height())/2;
			rect.top = rect.top - y;
			rect.bottom = rect.bottom + y;
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Forces the page drawable's bounds to its intrinsic size before the base class draws it.
		Drawable drawable = getDrawable();
		if (drawable != null)
		{
			Rect rect = drawable.getBounds();
			if (rect == null || rect.width() != drawable.getIntrinsicWidth() || rect.height() != drawable.getIntrinsicHeight())
			{
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
		}
		super.draw(canvas);
		// Takes the list reference once, so the whole pass draws the same list.
		ArrayList<AthLineInfo> athLineInfo = mAthLineInfoList;
		if (athLineInfo != null)
		{
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(mDrawLineHeight);
			int size = athLineInfo.size();

			for (int i = 0; i < size; i++)
			{
				AthLineInfo lineListInfo = athLineInfo.get(i);
				if (lineListInfo == null)
				{
					continue;
				}
				ArrayList<AthLine> lineList = lineListInfo.athLineList;
				if (lineList == null)
				{
					continue;
				}
				if (mLineColor != null)
				{
					
					// Clamps the palette index: with 3 colours, color 5 uses index 2 and color -1
					// uses index 0.
					int colorIndex = (lineListInfo.color < 0) ? 0 : lineListInfo.color;
					colorIndex = (colorIndex >= mLineColor.length )?mLineColor.length-1:colorIndex;
					paint.setColor(mLineColor[colorIndex]);
				}
				paint.setStyle(Paint.Style.STROKE);	
				// The Paint is reused for every note, so the dash effect of one note must be
				// cleared before the next.
				paint.setPathEffect(null);
				if(lineListInfo.lineStyle==1)
				{
					paint.setPathEffect(mDashEffect);
					
				}else if(lineListInfo.lineStyle==2)
				{
					paint.setPathEffect(mDotDashEffect);				
				}
				int len = lineList.size();

				for (int j = 0; j < len; j++)
				{
					AthLine line = lineList.get(j);
					if (line == null)
					{
						continue;
					}
					// Each underline is horizontal, drawn mDrawLineOffset below the line's bottom
					// edge.
					canvas.drawLine(line.startX, line.endY + mDrawLineOffset, line.endX, line.endY + mDrawLineOffset, paint);
					
					Drawable drawablePop = mDrawableBookNoteMark;
					
					if(mIsTouchMode&&mAthLinePushedPop==line&&mDrawableBookNoteMarkPush!=null)
					{
						drawablePop = mDrawableBookNoteMarkPush;
					}
					
					// Only the last line of a note with a description shows a marker, and markers
					// are hidden in trim mode.
					if (!mIsTrimMode && drawablePop != null && line.isLast && !TextUtils.isEmpty(lineListInfo.description))
					{					
						
						canvas.save();
						int right = line.endX + mBookNoteMarkWidth;
						int reduceX = 0;
						if (right>getWidth())
						{
							// Pushes the marker left so its right edge sits 2 px inside the view:
							// endX 1050, marker width 60 and view width 1080 give reduceX 32 and
							// tx 1018.
							reduceX = right-getWidth()+mLineNotePopOffsetRight;
						}
						int tx = line.endX - reduceX;
						// Centres the marker vertically on the underline.
						int ty = line.endY + (int)mDrawLineOffset - drawablePop.getIntrinsicHeight() / 2;
						canvas.translate(tx, ty);
						drawablePop.draw(canvas);
						canvas.restore();
					}
					
					if (mIsTrimMode && mTrimNoteId == lineListInfo.id && mDrawableTrimLeft != null && mDrawableTrimRight != null)
					{
						if (line.isFirst)
						{
							canvas.save();
							int trimTopHeight = mDrawableTrimLeft.getIntrinsicHeight() / 2;
							// The left handle starts half its intrinsic height above the line and
							// reaches down past the underline; its height is set on each draw
							// because it depends on the line height.
							int height = (int) (line.endY - line.startY+mDrawLineHeight+mDrawLineOffset-1) + trimTopHeight;
							int tx = line.startX - mDrawableTrimLeft.getIntrinsicWidth() / 2;
							int ty = line.startY - trimTopHeight;
		
							canvas.translate(tx, ty);
							Rect rectDrawable = new Rect(0, 0, mDrawableTrimLeft.getIntrinsicWidth(), height);
							if (!rectDrawable.equals(mDrawableTrimLeft.getBounds()))
							{
								mDrawableTrimLeft.setBounds(rectDrawable);
							}
							mDrawableTrimLeft.draw(canvas);
							canvas.restore();
						}
		
						if (line.isLast)
						{
							canvas.save();
							int trimTopHeight = mDrawableTrimRight.getIntrinsicHeight() / 2;
							// The right handle starts at the line top and, through the extra
							// trimTopHeight, hangs about half its intrinsic height below the
							// underline.
							int height = (int) (line.endY - line.startY+mDrawLineHeight/2+mDrawLineOffset-1) + trimTopHeight;
							int tx = line.endX - mDrawableTrimRight.getIntrinsicWidth() / 2;
							int ty = line.startY;
		
							canvas.translate(tx, ty);
							Rect rectDrawable = new Rect(0, 0, mDrawableTrimRight.getIntrinsicWidth(), height);
							if (!rectDrawable.equals(mDrawableTrimRight.getBounds()))
							{
								mDrawableTrimRight.setBounds(rectDrawable);
							}
							mDrawableTrimRight.draw(canvas);
							canvas.restore();
						}
					}
				}
			}

		}

		// The overlay is drawn last, clipped to mOverlapBgRect, so it covers lines and markers in
		// that area.
		if (mIsOverlapBg)
		{
			if (mOnReadPageImageViewListener != null&&mOverlapBgRect!=null)
			{
				canvas.save();
				canvas.clipRect(mOverlapBgRect);
				mOnReadPageImageViewListener.onOverlapBackGround(ReadPageImageView.this, canvas);
				canvas.restore();
			}
		}

	}

	/**
	 * Returns the first note whose lines, together with the enlarged marker area of its last line,
	 * contain the saved down point, or null if none do or no point was saved.
	 */
	private AthLineInfo getCurrentLineList()
	{
		if (mAthLineInfoList != null && mLastMotionEvent != null)
		{
			int x = (int) mLastMotionEvent.getX();
			int y = (int) mLastMotionEvent.getY();
			int size = mAthLineInfoList.size();

			for (int i = 0; i < size; i++)
			{
				AthLineInfo info = mAthLineInfoList.get(i);
				if (info != null)
				{
					Rect rect = new Rect();
					ArrayList<AthLine> lineList = info.athLineList;
					for (int j = 0; lineList != null && j < lineList.size(); j++)
					{
						AthLine line = lineList.get(j);

						if (line != null)
						{

							Rect rect1 = new Rect(line.startX, line.startY, line.endX, line.endY);
							rect.union(rect1);
							
							if (line.isLast && mDrawableBookNoteMark != null && !TextUtils.isEmpty(info.description))
							{
								Rect rectnote = getBookNotePopRect(line);

								if (rectnote != null)
								{
									rect.union(rectnote);
								}
							}
						}
					}

					if (rect.contains(x, y))
					{
						return info;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The marker's touch area: its drawn box pulled inside the right edge as in the click
	 * listener, then grown by xLargeRect; only called when the marker drawable is set.
	 */
	private Rect getBookNotePopRect(AthLine line)
	{
		Rect rectnote = null;
		if (line == null)
		{
			rectnote = null;
		} else
		{
			int right = line.endX + mBookNoteMarkWidth;
			if (right>getWidth())
			{
				right = right - (right-getWidth()) - mLineNotePopOffsetRight;
			}
			rectnote = new Rect(line.endX, line.endY - mDrawableBookNoteMark.getIntrinsicHeight(), 
					right, line.endY);
			
			
			xLargeRect(rectnote);
		}
		return rectnote;
	}
	
	/**
	 * Guards against a view with no parent, such as one not yet attached.
	 */
	private void requestDisallowInterceptTouchEvent(boolean d)
	{
		if (getParent() != null)
		{
			getParent().requestDisallowInterceptTouchEvent(d);
		}
	}
	
	/**
	 * Marks the last line of the touched note as pressed when the down point falls inside its
	 * marker's touch area, and redraws so the pressed drawable shows.
	 */
	private void getPushedPop(int x,int y)
	{
		AthLineInfo lineinfo = getCurrentLineList();
		if (lineinfo != null)
		{
			ArrayList<AthLine> lineList = lineinfo.athLineList;
			if (lineList != null && lineList.size() > 0)
			{
				Rect rect = new Rect();
				for (int i = 0; i < lineList.size(); i++)
				{
					AthLine line = lineList.get(i);	
					Rect rect1 = new Rect(line.startX, line.startY, line.endX, line.endY);
					rect.union(rect1);
					
					if (line.isLast && mDrawableBookNoteMark != null && !TextUtils.isEmpty(lineinfo.description))
					{
						Rect rectnote = getBookNotePopRect(line);
						if (rectnote.contains(x, y))
						{
							mAthLinePushedPop = line;
							invalidate();
							return;
						}
					}
				}
			}
		}
	}
}
