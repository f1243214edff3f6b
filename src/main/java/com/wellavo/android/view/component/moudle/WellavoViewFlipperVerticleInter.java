/*
 * Shows a vertical stack of images, one bitmap per source ID, and slides between them on vertical
 * swipes or on taps on an optional column of navigation circles at the right edge. load() builds
 * the list of VRect entries. Touch handling adds up drag distances across events, and on release
 * it either fires the item-click behavior or starts a move by setting moveState and
 * mCurrentShowRect. Each onDraw frame shifts every rect by a fraction of its height, and after
 * count frames fires the change-complete behavior and resets. onDraw always reschedules itself
 * after sleepTime, so the animation runs on constant redraws.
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
public class WellavoViewFlipperVerticleInter extends View implements Component, ComponentPost {
	// moveState holds one of these three values; swipes, taps and circle clicks are only accepted
	// while it is NO_MOVE.
	public static final int MOVE_TO_DOWN = 1000123;
	public static final int MOVE_TO_UP = 1000124;
	public static final int NO_MOVE = 1000125;
	private float mImageWidth;
	private float mImageHeight;
	private Paint paint;
	private ArrayList<VRect> rects;
	private Context mContext;
	private MotionEvent oldEvent = null;

	private float dx = 0, dy = 0;
	private float totalAbsDx = 0, totalAbsDy = 0;
	private float totalDy = 0;
	// Frames per slide, shared by all instances. Each frame moves a rect by
	// height*moveCount/count, so a height of 400 with moveCount 1 gives 12.5 px per frame and 400
	// px after 32 frames.
	public static int count = 32;
	public static int sleepTime = 5;
	private VRect mCurrentShowRect = null;// 当前显示的图片
	// Rect that was shown when the current move began; during animation the navigation label and
	// the filled circle follow it instead of the target.
	private VRect fromShowRect = null;
	private int currentCount = 0;
	// Number of pages one animation covers; a circle click sets it to the index distance, and it
	// is reset to 1 when the animation ends.
	private float moveCount = 1;// 翻几页
	private float mImageSpace;
	public int moveState;
	private VRect showRect = null;
	private ComponentEntity mEntity;

	public float getImageWidth() {
		return mImageWidth;
	}

	public void setImageWith(float mImageWith) {
		this.mImageWidth = mImageWith;
	}

	public float getImageHeight() {
		return mImageHeight;
	}

	public void setImageHeight(float mImageHeight) {
		this.mImageHeight = mImageHeight;
	}

	@Override
	public ComponentEntity getEntity() {
		return mEntity;
	}

	@Override
	public void setEntity(ComponentEntity entity) {
		mEntity = entity;

	}

	// Needs layout params and a MoudleComponentEntity; if there are no source IDs the list is
	// empty and rects.get(0) throws.
	@Override
	public void load() {
		ViewGroup.LayoutParams layout = this.getLayoutParams();
		ArrayList<String> sourceIDS = ((MoudleComponentEntity) mEntity)
				.getSourceIDList();
		rects = getDataSource(sourceIDS, layout);
		// rects轮播元素集合
		mCurrentShowRect = rects.get(0);
		fromShowRect = mCurrentShowRect;
		showRect = mCurrentShowRect;
	}

	@Override
	public void load(InputStream is) {
		// no use here
	}

	@Override
	public void play() {
		// no use here
	}

	@Override
	public void stop() {
		// no use here
	}

	@Override
	public void pause() {
		// no use here
	}

	@Override
	public void recyle() {
	}

	@Override
	public void setRotation(float angle) {
	}

	@Override
	public void hide() {

		this.setVisibility(View.INVISIBLE);
		BookController.getInstance().runBehavior(mEntity, "BEHAVIOR_ON_HIDE");
	}

	@Override
	public void show() {

		this.setVisibility(View.VISIBLE);
		BookController.getInstance().runBehavior(mEntity, "BEHAVIOR_ON_SHOW");
	}

	@Override
	public void resume() {
		// no use here
	}

	// 设置图片之间的间隔
	public void setImageSpace(float mImageSpace) {
		this.mImageSpace = mImageSpace;
	}

	public float getImageSpace() {
		return this.mImageSpace;
	}

	// Lays image i at y = i*height, so with a height of 300 the rects start at 0, 300 and 600 and
	// only index 0 is visible at first. When navigation is shown, 60 px on the right are kept free
	// for it.
	private ArrayList<VRect> getDataSource(ArrayList<String> sourceIDS,
			ViewGroup.LayoutParams layout) {
		setImageWith(layout.width);
		setImageHeight(layout.height);
		setImageSpace(0);
		float width = mImageWidth;
		if (((MoudleComponentEntity) mEntity).isShowNavi) {
			width = mImageWidth - 60;
		}
		ArrayList<VRect> rects = new ArrayList<VRect>();

		if (sourceIDS != null && sourceIDS.size() > 0) {
			for (int i = 0; i < sourceIDS.size(); i++) {
				bitmap = BitmapUtils.getBitMap(sourceIDS.get(i),
						this.mContext);
				VRect rect = new VRect(0, i * mImageHeight, width, mImageHeight,
						bitmap, i);
				rects.add(rect);
			}
		}

		return rects;
	}

	private Bitmap bitmap;

	// While idle, touches in the right 60 px go to the circle hit test on ACTION_UP. Each circle's
	// hit box is 20x20 around its center: for 3 images and a height of 300 the centers are at y
	// 120, 150 and 180.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (((MoudleComponentEntity) mEntity).isShowNavi) {
			if (event.getX() > mImageWidth - 60 && moveState == NO_MOVE) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					for (int i = 0; i < rects.size(); i++) {
						if (event.getX() > mImageWidth - 20 - 10
								&& event.getY() > mImageHeight / 2 - (rects
										.size() - 1) * 15 + i * 30 - 10
								&& event.getX() < mImageWidth - 20 + 10
								&& event.getY() < mImageHeight / 2 - (rects
										.size() - 1) * 15 + i * 30 + 10) {
							doClickCircle(i);
							break;
						}
					}
					// This path bypasses doTouchRectEvent, so the gesture totals are cleared here.
					totalAbsDx = 0;
					totalAbsDy = 0;
					totalDy = 0;
				}
			} else {
				doTouchRectEvent(event);
			}
		} else {
			doTouchRectEvent(event);
		}

		// The framework may reuse the event object, so a copy is kept for the next ACTION_MOVE
		// delta.
		oldEvent = MotionEvent.obtain(event);

		return true;
	}

	private void doTouchRectEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// Delta from the previous event of the gesture, which is the DOWN event for the first
			// move.
			dx = event.getX() - oldEvent.getX();
			dy = event.getY() - oldEvent.getY();
			totalDy += dy;
			totalAbsDx += Math.abs(dx);
			totalAbsDy += Math.abs(dy);
		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
			// Less than 2 px of total travel on both axes counts as a tap on the shown image.
			if (totalAbsDx < 2 && totalAbsDy < 2) {
				// 视为点击
				if (moveState == NO_MOVE) {
					doClickAction(mCurrentShowRect);
				}
			} else {
				// A swipe needs more than 5 px of net vertical travel and at least two images.
				// Dragging down goes to the previous image and dragging up to the next; at either
				// end nothing starts. doChangeStart runs before the index changes, so it reports
				// the image being left.
				if ((moveState == NO_MOVE) && (Math.abs(totalDy) > 5) && rects.size() != 1) {
					// 视为移动事件
					if (totalDy > 5) {
						if (mCurrentShowRect.mIndex != 0) {
							moveState = MOVE_TO_DOWN;
							doChangeStart();
							mCurrentShowRect = rects.get(mCurrentShowRect.mIndex - 1);
						}
					} else {
						if (mCurrentShowRect.mIndex != rects.size() - 1) {
							moveState = MOVE_TO_UP;
							doChangeStart();
							mCurrentShowRect = rects.get(mCurrentShowRect.mIndex + 1);
						}
					}
				}
			}
			totalAbsDx = 0;
			totalAbsDy = 0;
			totalDy = 0;
		}
		
	}

	// Jumps straight to image i and animates moveCount pages in one slide; clicking the current
	// circle does nothing.
	private void doClickCircle(int i) {
		if (i > mCurrentShowRect.mIndex) {
			// 向上翻
			moveCount = i - mCurrentShowRect.mIndex;
			fromShowRect = mCurrentShowRect;
			doChangeStart();
			mCurrentShowRect = rects.get(i);
			moveState = MOVE_TO_UP;
		} else if (i < mCurrentShowRect.mIndex) {
			moveCount = mCurrentShowRect.mIndex - i;
			fromShowRect = mCurrentShowRect;
			doChangeStart();
			mCurrentShowRect = rects.get(i);
			moveState = MOVE_TO_DOWN;
		}
	}

	// Runs every item-click behavior, passing the index of the shown image.
	private void doClickAction(VRect currentTouchRect) {
		if (currentTouchRect != null) {
			for (BehaviorEntity behaviorEntity : mEntity.behaviors) {
				if (behaviorEntity.EventName
						.equals("BEHAVIOR_ON_TEMPLATE_ITEM_CLICK")) {
					// 点击某个轮播图片
					BehaviorHelper.doBeheavorForList(behaviorEntity, currentTouchRect.mIndex, mEntity.componentId);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		// All rects move by the same amount, so their relative spacing of one height is kept.
		if (moveState == MOVE_TO_DOWN) {
			for (int i = 0; i < rects.size(); i++) {
				VRect rect = rects.get(i);
				rect.mY += rect.mHeight * moveCount / count;
			}
			currentCount++;
		} else if (moveState == MOVE_TO_UP) {
			for (int i = 0; i < rects.size(); i++) {
				VRect rect = rects.get(i);
				rect.mY -= rect.mHeight * moveCount / count;
			}
			currentCount++;
		}
		for (int i = 0; i < rects.size(); i++) {
			VRect rect = rects.get(i);
			rect.drawMe(canvas, paint, rect.mIndex);
		}
		// The description is drawn one character per line, centered on the view's middle. With 4
		// characters at text size 15, the first baseline sits at height/2 + 7 - 30.
		if (((MoudleComponentEntity) mEntity).isShowNavi) {
			if (moveState == NO_MOVE) {
				showRect = mCurrentShowRect;
			} else {
				showRect = fromShowRect;
			}

			for (int i = 0; i < showRect.mDes.length(); i++) {
				canvas.drawText(showRect.mDes.charAt(i) + "", mImageWidth - 55
						+ getPaddingLeft(), getPaddingTop() + mImageHeight
						/ 2 + 7 - showRect.mDes.length()
						* paint.getTextSize() / 2 + i * paint.getTextSize(),
						paint);
			}

			// Outline circles of radius 10 are spaced 30 px apart around the vertical middle; a
			// filled circle of radius 6 marks the shown image.
			for (int i = 0; i < rects.size(); i++) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(getPaddingLeft() + mImageWidth - 20,
						getPaddingTop() + mImageHeight / 2 - (rects.size() - 1) * 15 + i
								* 30, 10, paint);
				if (i == showRect.mIndex) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(getPaddingLeft()+mImageWidth - 20,
							getPaddingTop()+mImageHeight / 2 - (rects.size() - 1) * 15 + i
									* 30, 6, paint);
				}
			}
		}

		// After count frames the rects have moved exactly moveCount heights, so the state is reset
		// and the complete behavior reports the new index.
		if (currentCount >= count) {
			doChangeEnd();
			currentCount = 0;
			moveCount = 1;
			moveState = NO_MOVE;
			fromShowRect = mCurrentShowRect;
		}
		this.postInvalidateDelayed(sleepTime);

	}

	// Holds one image's position relative to the padding; onDraw changes mY during slides. mDes
	// comes from renderDes at the same index, so renderDes needs at least as many entries as there
	// are source IDs.
	class VRect {
		public float mX = 0;
		public float mY = 0;
		public float mWidth = 0;
		public float mHeight = 0;
		public String mDes;
		public Bitmap mImageBitmap;
		public int mIndex;

		public VRect(float x, float y, float w, float h, Bitmap bitmap,
				int index) {
			mX = x;
			mY = y;
			mWidth = w;
			mHeight = h;
			mImageBitmap = bitmap;
			mIndex = index;
			mDes = ((MoudleComponentEntity) mEntity).renderDes.get(mIndex);
		}

		/**
		 * The whole bitmap is scaled into the rect; a missing bitmap is skipped.
		 */
		public void drawMe(Canvas canvas, Paint paint, int columnIndex) {
			if (mImageBitmap != null) {
				RectF rect = new RectF(getPaddingLeft() + mX, getPaddingTop() + mY,
						getPaddingLeft() + mX + mWidth, getPaddingTop() + mY + mHeight);
				Rect srcRect = new Rect(0, 0, mImageBitmap.getWidth(), mImageBitmap.getHeight());
				canvas.drawBitmap(mImageBitmap, srcRect, rect, paint);
			}
		}
	}

	// Reports mCurrentShowRect as it is at call time, which both callers do before switching to
	// the target.
	private void doChangeStart() {
		for (BehaviorEntity behaviorEntity : mEntity.behaviors) {
			if ("BEHAVIOR_ON_TEMPLATE_ITEM_CHANGE_BEGIN"
					.equals(behaviorEntity.EventName)) {
				// 更换，第一帧
				BehaviorHelper.doBeheavorForList(behaviorEntity,
						mCurrentShowRect.mIndex, mEntity.componentId);
			}
		}
	}

	private void doChangeEnd() {
		for (BehaviorEntity behaviorEntity : mEntity.behaviors) {
			if ("BEHAVIOR_ON_TEMPLATE_ITEM_CHANGE_COMPLETE"
					.equals(behaviorEntity.EventName)) {
				// 更换完成
				BehaviorHelper.doBeheavorForList(behaviorEntity,
						mCurrentShowRect.mIndex, mEntity.componentId);
			}
		}
	}

	// The single paint is shared by bitmaps, text and circles; onDraw changes its style. moveState
	// starts at NO_MOVE so the first gesture is accepted.
	public WellavoViewFlipperVerticleInter(Context context,
			ComponentEntity mEntity) {
		super(context);
		mContext = context;
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(15);
		paint.setAntiAlias(true);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.mEntity = mEntity;
		moveState = NO_MOVE;
	}
}
