/*
 * A horizontal image carousel drawn on a single View. load() builds one HRect per source image,
 * laid side by side at x = i * width. Touch handling turns a tap into item-click behaviors, a
 * horizontal drag into a one-page slide, and a tap on a navigation dot into a slide of several
 * pages. onDraw then moves every rect a fraction of the slide each frame until count frames have
 * passed. moveState, currentCount, moveCount, mCurrentShowRect and fromShowRect are the state
 * shared between touch handling and drawing, and load() must run after layout params are set and
 * before the first draw or touch, since both use rects.
 */
package com.wellavo.android.view.component.moudle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellavo.android.book.entity.BehaviorEntity;
import com.wellavo.android.book.entity.ComponentEntity;
import com.wellavo.android.book.entity.moudle.MoudleComponentEntity;
import com.wellavo.android.controller.BookController;
import com.wellavo.android.core.helper.BehaviorHelper;
import com.wellavo.android.core.utils.BitmapUtils;
import com.wellavo.android.view.component.inter.Component;
import com.wellavo.android.view.component.inter.ComponentPost;

import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint({ "ViewConstructor", "DrawAllocation" })
public class WellavoViewFlipperInter extends View implements Component,
		ComponentPost {
	private float mImageWidth, mImageHeight, mImageSpace;
	private Context mContext;
	private Paint paint;
	private MotionEvent oldEvent = null;
	private float dx = 0, dy = 0;
	private float totalAbsDx = 0, totalAbsDy = 0, totalDx = 0;
	private ArrayList<HRect> rects;
	private HRect mCurrentShowRect = null, fromShowRect = null, showRect = null;
	private Bitmap bitmap;
	// Number of frames in one slide. With moveCount 1, each frame moves every page by width/32, so
	// 32 frames move it one full width.
	public static int count = 32;
	// Delay in milliseconds passed to postInvalidateDelayed between animation frames.
	public static int sleepTime = 5;
	private int currentCount = 0;
	// Number of pages the current slide crosses. It multiplies the per-frame step, so a jump of 3
	// pages takes the same count frames as a jump of 1.
	private float moveCount = 1;
	private ComponentEntity mEntity;

	// moveState holds one of these three values. NO_MOVE means idle, and input only starts a new
	// slide while idle.
	public final static int MOVE_TO_LEFT = 1000124;
	public final static int MOVE_TO_RIGHT = 1000123;
	public final static int NO_MOVE = 1000125;
	public int moveState;

	public WellavoViewFlipperInter(Context context, ComponentEntity entity) {
		super(context);
		mContext = context;
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(15);
		paint.setAntiAlias(true);
		this.setBackgroundColor(Color.TRANSPARENT);
		mEntity = entity;
		moveState = NO_MOVE;
	}

	@Override
	public ComponentEntity getEntity() {
		return mEntity;
	}

	@Override
	public void setEntity(ComponentEntity entity) {
		mEntity = entity;
	}

	@Override
	public void load() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		ArrayList<String> sourceIDS = ((MoudleComponentEntity) mEntity)
				.getSourceIDList();
		// rects.get(0) below needs at least one source id, so an empty list would throw here.
		rects = getDataSource(sourceIDS, lp);
		mCurrentShowRect = rects.get(0);
		fromShowRect = mCurrentShowRect;
		showRect = mCurrentShowRect;
	}

	@Override
	public void load(InputStream is) {
	}

	public float getImageWidth() {
		return mImageWidth;
	}

	public void setImageWith(float image_width) {
		this.mImageWidth = image_width;
	}

	public float getImageHeight() {
		return mImageHeight;
	}

	public void setImageHeight(float image_height) {
		this.mImageHeight = image_height;
	}

	public void setImageSpace(float space) {
		this.mImageSpace = space;
	}

	public float getImageSpace() {
		return mImageSpace;
	}

	private ArrayList<HRect> getDataSource(ArrayList<String> sourceIDS,
			ViewGroup.LayoutParams lp) {
		setImageWith(lp.width);
		setImageHeight(lp.height);
		setImageSpace(0);
		ArrayList<HRect> source = new ArrayList<HRect>();
		float rectHeight = mImageHeight;
		// leave room at the bottom for the caption and the page dots
		if (((MoudleComponentEntity) mEntity).isShowNavi) {
			// Reserves 60 px at the bottom: the caption baseline sits at height - 40 and the dots
			// are centred at height - 20.
			rectHeight = rectHeight - 60;
		}
		if (sourceIDS != null && sourceIDS.size() > 0) {
			for (int i = 0; i < sourceIDS.size(); i++) {
				bitmap = BitmapUtils.getBitMap(sourceIDS.get(i), mContext);
				HRect rect = new HRect(i * mImageWidth, 0, mImageWidth,
						rectHeight, bitmap, i);
				source.add(rect);
			}
		}
		return source;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (((MoudleComponentEntity) mEntity).isShowNavi) {
			// While idle, touches in the bottom 60 px band are treated only as dot taps;
			// everywhere else, and during a slide, they go to drag handling.
			if (event.getY() > mImageHeight - 60 && moveState == NO_MOVE) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					for (int i = 0; i < rects.size(); i++) {
						// Each dot has a 20x20 hit box around its centre, x = width/2 - (n-1)*15 +
						// i*30, y = height - 20. With width 400 and 3 images the centres are at x
						// = 170, 200 and 230.
						if (event.getY() > mImageHeight - 20 - 10
								&& event.getX() > mImageWidth / 2
										- (rects.size() - 1) * 15 + i * 30 - 10
								&& event.getY() < mImageHeight - 20 + 10
								&& event.getX() < mImageWidth / 2
										- (rects.size() - 1) * 15 + i * 30 + 10) {
							doClickCircle(i);
							break;
						}
					}
					totalAbsDx = 0;
					totalAbsDy = 0;
					totalDx = 0;
				}
			} else {
				doTouchRectEvent(event);
			}
		} else {
			doTouchRectEvent(event);
		}
		// Keeps a copy of this event so the next ACTION_MOVE can compute its delta against it.
		oldEvent = MotionEvent.obtain(event);
		return true;
	}

	private void doTouchRectEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			dx = event.getX() - oldEvent.getX();
			dy = event.getY() - oldEvent.getY();
			totalDx += dx;
			totalAbsDx += Math.abs(dx);
			totalAbsDy += Math.abs(dy);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Less than 2 px of total movement on both axes counts as a tap on the current page.
			if (totalAbsDx < 2 && totalAbsDy < 2) {
				if (moveState == NO_MOVE) {
					doClickAction(mCurrentShowRect);
				}
			} else if (moveState == NO_MOVE && Math.abs(totalDx) > 5
					&& rects.size() != 1) {
				if (totalDx > 5) {
					if (mCurrentShowRect.mIndex != 0) {
						moveState = MOVE_TO_RIGHT;
						// Called before mCurrentShowRect changes, so the begin behavior receives
						// the index of the page being left.
						doChangeStart();
						mCurrentShowRect = rects.get(mCurrentShowRect.mIndex - 1);
					}
				} else {
					if (mCurrentShowRect.mIndex != rects.size() - 1) {
						moveState = MOVE_TO_LEFT;
						doChangeStart();
						mCurrentShowRect = rects.get(mCurrentShowRect.mIndex + 1);
					}
				}
			}
			// Clears the gesture totals so the next gesture starts from zero.
			totalAbsDx = 0;
			totalAbsDy = 0;
			totalDx = 0;
		}
	}

	private void doClickCircle(int i) {
		// The slide distance is the gap in pages; going from page 0 to dot 3 sets moveCount to 3.
		// Tapping the current dot does nothing.
		if (i > mCurrentShowRect.mIndex) {
			moveCount = i - mCurrentShowRect.mIndex;
			fromShowRect = mCurrentShowRect;
			doChangeStart();
			mCurrentShowRect = rects.get(i);
			moveState = MOVE_TO_LEFT;
		} else if (i < mCurrentShowRect.mIndex) {
			moveCount = mCurrentShowRect.mIndex - i;
			fromShowRect = mCurrentShowRect;
			doChangeStart();
			mCurrentShowRect = rects.get(i);
			moveState = MOVE_TO_RIGHT;
		}
	}

	private void doClickAction(HRect currentTouchRect) {
		if (currentTouchRect != null) {
			// Runs every item-click behavior with the tapped page index.
			for (BehaviorEntity behavior : mEntity.behaviors) {
				if (behavior.EventName.equals("BEHAVIOR_ON_TEMPLATE_ITEM_CLICK")) {
					BehaviorHelper.doBeheavorForList(behavior,
							currentTouchRect.mIndex, mEntity.componentId);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		int i;
		if (moveState == MOVE_TO_RIGHT) {
			for (i = 0; i < rects.size(); i++) {
				HRect currentRect = rects.get(i);
				// Adding to x shifts all pages right, which brings in the page to the left.
				// currentCount counts the frames of this slide.
				currentRect.mX = currentRect.mX + currentRect.mWidth
						* moveCount / count;

			}
			currentCount++;
		} else if (moveState == MOVE_TO_LEFT) {
			for (i = 0; i < rects.size(); i++) {
				HRect currentRect = rects.get(i);
				currentRect.mX = currentRect.mX - currentRect.mWidth
						* moveCount / count;
			}
			currentCount++;
		}
		for (i = 0; i < rects.size(); i++) {
			HRect currentRect = rects.get(i);
			currentRect.drawMe(canvas, paint, currentRect.mIndex);
		}
		if (((MoudleComponentEntity)mEntity).isShowNavi)
		{
			// During a slide, the caption and the filled dot keep showing the page being left
			// until the slide ends.
			if (moveState == NO_MOVE)
			{
				showRect = mCurrentShowRect;
			}else
			{
				showRect = fromShowRect;
			}
			// Centres the caption by subtracting half its measured width, 40 px above the bottom
			// edge.
			canvas.drawText(showRect.mDes, getPaddingLeft() + mImageWidth
					/ 2 - paint.measureText(showRect.mDes) / 2, getPaddingTop()
					+ mImageHeight - 40, paint);
			for (i = 0; i < rects.size(); i++) {
				paint.setStyle(Paint.Style.STROKE);
				// Draws an outline ring of radius 10 for each page, 30 px apart and centred as a
				// group. A filled dot of radius 6 marks the shown page.
				canvas.drawCircle(getPaddingLeft() + mImageWidth / 2
						- (rects.size() - 1) * 15 + i * 30, getPaddingTop()
						+ mImageHeight - 20, 10, paint);
				if (i == showRect.mIndex) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(getPaddingLeft() + mImageWidth / 2
							- (rects.size() - 1) * 15 + i * 30, getPaddingTop()
							+ mImageHeight - 20, 6, paint);
				}
			}
		}
		// After count frames the slide is done: it fires the complete behaviors with the new index
		// and then resets the frame counter, the step multiplier and the state.
		if (currentCount >= count) {
			doChangeEnd();
			currentCount = 0;
			moveCount = 1;
			moveState = NO_MOVE;
			fromShowRect = mCurrentShowRect;
		}
		// Requests another draw on every frame, so the view keeps redrawing every sleepTime ms
		// even when idle.
		this.postInvalidateDelayed(sleepTime);
	}

	// One page of the carousel: its on-screen position, its bitmap, its index and the caption
	// taken from renderDes at the same index.
	class HRect {
		public float mX = 0, mY = 0, mWidth = 0, mHeight = 0;
		public Bitmap mImageBitmap;
		public int mIndex;
		public String mDes;

		public HRect(float x, float y, float width, float height,
				Bitmap imagebitmap, int index) {
			mX = x;
			mY = y;
			mWidth = width;
			mHeight = height;
			mImageBitmap = imagebitmap;
			mIndex = index;
			mDes = ((MoudleComponentEntity)mEntity).renderDes.get(mIndex);
		}

		public void drawMe(Canvas canvas, Paint mPaint, int columnIndex) {
			// Scales the whole bitmap into the page rectangle, offset by the view padding. A page
			// with a null bitmap is skipped.
			if (mImageBitmap != null) {
				RectF dstRect = new RectF(getPaddingLeft() + mX, getPaddingTop() + mY,
						getPaddingLeft() + mX + mWidth, getPaddingTop() + mY + mHeight);
				Rect srcRect = new Rect(0, 0, mImageBitmap.getWidth(),
						mImageBitmap.getHeight());
				canvas.drawBitmap(mImageBitmap, srcRect, dstRect, mPaint);
			}
		}
	}

	@Override
	public void recyle() {

	}

	@Override
	public void setRotation(float rotation) {

	}

	@Override
	public void play() {

	}

	@Override
	public void stop() {

	}

	@Override
	public void hide() {
		// Hides the view and then runs the entity's on-hide behavior through BookController.
		setVisibility(View.INVISIBLE);
		BookController.getInstance().runBehavior(mEntity,
				"BEHAVIOR_ON_HIDE");
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
		BookController.getInstance().runBehavior(mEntity,
				"BEHAVIOR_ON_SHOW");
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void pause() {
		
	}
	
	// Runs every change-begin behavior with the index of the current page.
	private void doChangeStart() {
		for (BehaviorEntity behavior : mEntity.behaviors) {
			if ("BEHAVIOR_ON_TEMPLATE_ITEM_CHANGE_BEGIN".equals(behavior.EventName)) {
				BehaviorHelper.doBeheavorForList(behavior, mCurrentShowRect.mIndex, mEntity.componentId);
			}
		}
	}
	
	// Called from onDraw after mCurrentShowRect has been updated, so the complete behaviors
	// receive the index of the page that has just arrived.
	private void doChangeEnd() {
		for (BehaviorEntity behavior : mEntity.behaviors) {
			if ("BEHAVIOR_ON_TEMPLATE_ITEM_CHANGE_COMPLETE".equals(behavior.EventName)) {
				BehaviorHelper.doBeheavorForList(behavior, mCurrentShowRect.mIndex, mEntity.componentId);
			}
		}
	}
}
