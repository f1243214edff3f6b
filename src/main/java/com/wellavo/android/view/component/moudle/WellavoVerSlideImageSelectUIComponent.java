/*
 * Shows a vertical strip of images stacked one below another, each scaled to the view's layout
 * width. Tapping an item, or long-pressing it and releasing on it, selects it: the item switches
 * to its selected bitmap, animates to the top edge, and fires the item-click behaviors. load
 * builds the items and installs a touch listener backed by a GestureDetector. That listener
 * changes shared state (item offsets, animation flags, selected and pending indices), and onDraw
 * draws every item and then calls logic to advance one animation step per frame. load must run
 * before the first draw, because rects is only created there.
 */
package com.wellavo.android.view.component.moudle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wellavo.android.book.entity.BehaviorEntity;
import com.wellavo.android.book.entity.ComponentEntity;
import com.wellavo.android.book.entity.moudle.MoudleComponentEntity;
import com.wellavo.android.controller.BookController;
import com.wellavo.android.core.helper.BehaviorHelper;
import com.wellavo.android.core.utils.BitmapUtils;
import com.wellavo.android.view.component.inter.Component;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * DrawAllocation is suppressed because onDraw creates a draw filter and source and destination
 * rectangles on every frame.
 */
@SuppressLint({"ViewConstructor", "DrawAllocation"})
public class WellavoVerSlideImageSelectUIComponent extends View implements Component {
    private Context mContext;
    private ComponentEntity mEntity;
    private Paint mPaint;

    // Items in top-to-bottom order; an item's list position equals its mIndex, which is what the
    // selection indices refer to.
    private ArrayList<MyRect> rects;
    // Per-frame step of the snap animations: it starts at 1, grows by 3 each frame while an
    // animation runs, and goes back to 1 when the animation ends.
    private float dy = 1;

    // Item hit by the last long press; kept until ACTION_UP so that moving back onto it can re-arm
    // the pending selection after the finger has strayed off it.
    protected MyRect waitToSelectRect;
    protected boolean hasOnLongPress;
    // True while fling inertia is moving the strip.
    private boolean mIsMoveAuto;
    // Set when the first item has been dragged below the top edge (positive offset), so the strip
    // must slide back up.
    private boolean shouldGobackT;
    // Set when the last item's top has gone above the top edge (negative offset), so the strip
    // must slide back down.
    private boolean shouldGobackB;
    // Fling speed in pixels per frame, taken as 1% of the fling velocity and decayed by 0.97 each
    // frame.
    private float curFlingSpeed;
    private boolean shouldGoToTop;
    // True when the target item starts below the top edge, so the strip must move up to reach it.
    protected boolean shouldGoToTopFX;
    private MyRect shouldGoToTopRect;
    // Starts at 0, so the first item is drawn selected before any touch.
    private int curSelectIndex = 0;
    // Index of the long-pressed item waiting to be confirmed on release; -1 means none is pending.
    private int curWaitToSelectIndex = -1;

    // Only stores its arguments; no items exist until load is called.
    public WellavoVerSlideImageSelectUIComponent(Context context, ComponentEntity entity) {
        super(context);
        mContext = context;
        mEntity = entity;
        mPaint = new Paint();
    }

    // Creates one item per source ID, pairing the normal bitmap with the selected bitmap at the
    // same index, so the select list must be at least as long as the source list. If either list
    // is null, rects stays empty.
    private void loadRects() {
        rects = new ArrayList<MyRect>();
        ArrayList<String> mSourceIDList = ((MoudleComponentEntity) mEntity).getSourceIDList();
        ArrayList<String> mSelectSourceIDList = ((MoudleComponentEntity) mEntity).getSelectSourceIDList();

        if (mSourceIDList == null || mSelectSourceIDList == null) {
            return;
        }

        for (int i = 0; i < mSourceIDList.size(); i++) {
            Bitmap bitmap4draw = BitmapUtils.getBitMap(mSourceIDList.get(i), mContext);
            Bitmap bitmap4select = BitmapUtils.getBitMap(mSelectSourceIDList.get(i), mContext);
            float mPositionY = 0;
            if (i > 0) {
                // Each item starts where the previous one's scaled height ends. Example: item 0 at
                // 0 with a 200 px bitmap scaled by 1.5 puts item 1 at 300.
                mPositionY = rects.get(i - 1).mPositionY + rects.get(i - 1).mDrawBitmap.getHeight() * rects.get(i - 1).mScalingY;
            }
            MyRect rect = new MyRect(bitmap4draw, bitmap4select, i, mPositionY);
            rects.add(rect);
        }
    }

    // Because of the postInvalidate at the end, the view redraws continuously, so logic runs once
    // per frame and all animation speeds are per frame.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering so the scaled images look smoother.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        for (int i = 0; i < rects.size(); i++) {
            rects.get(i).drawMe(canvas);
        }
        logic();
        postInvalidate();
    }

    // mPositionY is the item's top relative to the top padding; scrolling moves all items by the
    // same amount.
    class MyRect {
        private float mPositionY = 0;
        private float mScalingY = 1f;
        private Bitmap mDrawBitmap;
        private Bitmap mSelectBitmap;
        private int mIndex;
        private Rect srcRect;
        private RectF dstRect;

        public MyRect(Bitmap mDrawBitmap, Bitmap mSelectedBitmap, int mIndex, float mPositionY) {
            super();
            this.mDrawBitmap = mDrawBitmap;
            this.mIndex = mIndex;
            this.mPositionY = mPositionY;
            this.mSelectBitmap = mSelectedBitmap;
            // Reads the outer view's layout params, so the view needs them before load runs.
            // Example: width 720 and a 360 px bitmap give a scale of 2.0.
            mScalingY = getLayoutParams().width * 1.0f / mDrawBitmap.getWidth();
        }

        private void drawMe(Canvas canvas) {
            Bitmap curBitmap;
            // Both the committed selection and the pending long-press item show the selected
            // bitmap.
            if (mIndex == curSelectIndex || mIndex == curWaitToSelectIndex) {
                curBitmap = mSelectBitmap;
            } else {
                curBitmap = mDrawBitmap;
            }
            if (curBitmap != null) {
                srcRect = new Rect(0, 0, curBitmap.getWidth(), curBitmap.getHeight());
                // The slot height comes from mDrawBitmap even when the selected bitmap is drawn,
                // so the selected image is stretched into the same slot and the layout never
                // shifts.
                dstRect = new RectF(getPaddingLeft(), getPaddingTop() + mPositionY,
                        getPaddingLeft() + getLayoutParams().width,
                        getPaddingTop() + mPositionY + mDrawBitmap.getHeight() * mScalingY);
                canvas.drawBitmap(curBitmap, srcRect, dstRect, mPaint);
            }

        }
    }

    // Bounds are strict, so a touch exactly on an edge counts as outside.
    private boolean touchInTheRect(MotionEvent e, float mPositionX, float mPositionY, float width, float height) {
        return e.getX() > mPositionX && e.getX() < mPositionX + width && e.getY() > mPositionY && e.getY() < mPositionY + height;
    }

    // Runs at most one of three snap animations (back to top, back to bottom, go to the selected
    // item), in that priority order, and then applies fling inertia.
    private void logic() {

        if (shouldGobackT) {
            float dty = 0;
            // The move ends once the offset is at or below 0, or is less than half of dy; the last
            // step sets it exactly to 0. Example: 10 → 9 → 5 → -2, and then the ≤0 test corrects
            // it to 0.
            if (rects.get(0).mPositionY <= 0 || rects.get(0).mPositionY < dy - rects.get(0).mPositionY) {
                shouldGobackT = false;
                dty = -rects.get(0).mPositionY;
            }
            for (int i = 0; i < rects.size(); i++) {
                if (!shouldGobackT)
                    rects.get(i).mPositionY += dty;
                else
                    rects.get(i).mPositionY -= dy;
            }
            if (!shouldGobackT)
                dy = 1;
            else
                dy += 3;
        } else if (shouldGobackB) {
            float dtyb = 0;
            // Mirrors the top case and pins the last item's top to 0. Example: -10 → -9 → -5 → 2,
            // and then the ≥0 branch subtracts 2 to reach 0.
            if (!(rects.get(rects.size() - 1).mPositionY >= 0)) {
                if (-rects.get(rects.size() - 1).mPositionY < (dy + rects.get(rects.size() - 1).mPositionY)) {
                    shouldGobackB = false;
                    dtyb = (rects.get(rects.size() - 1).mPositionY);
                }
            } else {
                shouldGobackB = false;
                dtyb = (rects.get(rects.size() - 1).mPositionY);
            }
            for (int i = 0; i < rects.size(); i++) {
                if (!shouldGobackB)
                    rects.get(i).mPositionY -= dtyb;
                else
                    rects.get(i).mPositionY += dy;
            }
            if (!shouldGobackB)
                dy = 1;
            else
                dy += 3;
        } else if (shouldGoToTop) {
            // Uses the same accelerating steps, but drives the tapped item's offset to 0, moving
            // up when shouldGoToTopFX is set and down otherwise.
            float dty = 0;
            if (shouldGoToTopFX) {
                if (shouldGoToTopRect.mPositionY <= 0 || shouldGoToTopRect.mPositionY < dy - shouldGoToTopRect.mPositionY) {
                    shouldGoToTop = false;
                    dty = -shouldGoToTopRect.mPositionY;
                }
                for (int i = 0; i < rects.size(); i++) {
                    if (!shouldGoToTop)
                        rects.get(i).mPositionY += dty;
                    else
                        rects.get(i).mPositionY -= dy;
                }
            } else {
                if (shouldGoToTopRect.mPositionY >= 0 || -shouldGoToTopRect.mPositionY < dy + shouldGoToTopRect.mPositionY) {
                    shouldGoToTop = false;
                    dty = shouldGoToTopRect.mPositionY;
                }
                for (int i = 0; i < rects.size(); i++) {
                    if (!shouldGoToTop)
                        rects.get(i).mPositionY -= dty;
                    else
                        rects.get(i).mPositionY += dy;
                }
            }

            if (!shouldGoToTop)
                dy = 1;
            else
                dy += 3;
        }

        if (mIsMoveAuto) {
            // Running past either end hands control from the fling to the matching snap-back.
            if (rects.get(0).mPositionY > 0) {
                shouldGobackT = true;
                mIsMoveAuto = false;
            } else if (rects.get(rects.size() - 1).mPositionY < 0) {
                shouldGobackB = true;
                mIsMoveAuto = false;
            } else {
                if (curFlingSpeed > 0) {
                    // This local dy hides the field dy. The speed is truncated to int, and inertia
                    // stops once a step is 1 px or less. Example: a velocity of 3000 gives 30 px,
                    // and the steps fall below 2 px after roughly 89 frames.
                    int dy = (int) curFlingSpeed;
                    for (int i = 0; i < rects.size(); i++) {
                        rects.get(i).mPositionY += dy;
                    }
                    curFlingSpeed *= 0.97f;
                    if (dy <= 1)
                        mIsMoveAuto = false;
                } else if (curFlingSpeed < 0) {
                    int dy = (int) curFlingSpeed;
                    for (int i = 0; i < rects.size(); i++) {
                        rects.get(i).mPositionY += dy;
                    }
                    curFlingSpeed *= 0.97f;
                    if (dy >= -1)
                        mIsMoveAuto = false;
                }
            }

        }
    }

    @Override
    public ComponentEntity getEntity() {
        return mEntity;
    }

    @Override
    public void setEntity(ComponentEntity entity) {
        mEntity = entity;
    }

    // Builds the items first, because every gesture handler below indexes rects.
    @Override
    public void load() {
        loadRects();
        // The touch listener always returns false, so the view's own touch handling receives the
        // events; being clickable makes it keep the gesture after ACTION_DOWN, so later moves and
        // the release still arrive.
        setClickable(true);
        GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps are ignored while a snap-back is running.
                if (shouldGobackB || shouldGobackT)
                    return false;
                for (int i = 0; i < rects.size(); i++) {
                    if (touchInTheRect(e, 0, rects.get(i).mPositionY, getLayoutParams().width, rects.get(i).mDrawBitmap.getHeight() * rects.get(i).mScalingY)) {
                        curSelectIndex = i;
                        shouldGoToTop = true;
                        shouldGoToTopRect = rects.get(i);
                        // Records the direction the go-to-top animation must move, from where the
                        // tapped item is now.
                        shouldGoToTopFX = shouldGoToTopRect.mPositionY > 0;
                        doClickItemEvent(i);
                        break;
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolling is frozen while a long-press selection is pending. distanceY is
                // positive when the finger moves up, so subtracting it moves the items with the
                // finger.
                if (curWaitToSelectIndex == -1) {
                    for (int i = 0; i < rects.size(); i++) {
                        rects.get(i).mPositionY -= distanceY;
                    }
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mIsMoveAuto = true;
                curFlingSpeed = 0.01f * velocityY;
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                // Only marks the item as pending; the selection is committed in the touch listener
                // on release.
                super.onLongPress(e);
                if (shouldGobackB || shouldGobackT)
                    return;
                for (int i = 0; i < rects.size(); i++) {
                    if (touchInTheRect(e, 0, rects.get(i).mPositionY, getLayoutParams().width, rects.get(i).mDrawBitmap.getHeight() * rects.get(i).mScalingY)) {
                        curWaitToSelectIndex = i;
                        waitToSelectRect = rects.get(i);
                        break;
                    }
                }
            }
        };
        final GestureDetector detector = new GestureDetector(mContext, mOnGestureListener);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A strip with no items has nothing to scroll or select.
                if (rects.isEmpty())
                    return false;
                // The detector runs first so that scroll and long-press state is updated before
                // the release handling below.
                detector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    waitToSelectRect = null;
                    // Both bounds are checked on every release, so a drag past either end starts a
                    // snap-back.
                    if (rects.get(0).mPositionY > 0) {
                        shouldGobackT = true;
                    }
                    if (rects.get(rects.size() - 1).mPositionY < 0) {
                        shouldGobackB = true;
                    }
                    if (curWaitToSelectIndex == -1) {// do
                        // nothing
                    } else {
                        // Releasing inside the pending item commits it exactly as a tap would.
                        if (touchInTheRect(event, 0, rects.get(curWaitToSelectIndex).mPositionY, getLayoutParams().width, rects.get(curWaitToSelectIndex).mDrawBitmap.getHeight() * rects.get(curWaitToSelectIndex).mScalingY)) {
                            shouldGoToTop = true;
                            shouldGoToTopRect = rects.get(curWaitToSelectIndex);
                            shouldGoToTopFX = shouldGoToTopRect.mPositionY > 0;
                            curSelectIndex = curWaitToSelectIndex;
                            doClickItemEvent(curSelectIndex);
                            curWaitToSelectIndex = -1;
                        }
                    }
                } else {
                    // While the finger moves, leaving the pending item cancels it, and coming back
                    // onto the long-pressed item restores it.
                    if (curWaitToSelectIndex != -1) {
                        if (!touchInTheRect(event, 0, rects.get(curWaitToSelectIndex).mPositionY, getLayoutParams().width, rects.get(curWaitToSelectIndex).mDrawBitmap.getHeight() * rects.get(curWaitToSelectIndex).mScalingY))
                            curWaitToSelectIndex = -1;
                    } else if (waitToSelectRect != null) {
                        if (touchInTheRect(event, 0, waitToSelectRect.mPositionY, getLayoutParams().width, waitToSelectRect.mDrawBitmap.getHeight() * waitToSelectRect.mScalingY)) {
                            curWaitToSelectIndex = waitToSelectRect.mIndex;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void load(InputStream mInputStream) {

    }

    @Override
    public void play() {

    }

    @Override
    public void stop() {
        // Releases both bitmaps of every item; the items themselves stay in rects.
        for (int i = 0; i < rects.size(); i++) {
            BitmapUtils.recycleBitmap(rects.get(i).mDrawBitmap);
            BitmapUtils.recycleBitmap(rects.get(i).mSelectBitmap);
        }
    }

    @Override
    public void hide() {
        // Also runs the entity's hide behaviors through the book controller.
        setVisibility(View.INVISIBLE);
        BookController.getInstance().runBehavior(mEntity, "BEHAVIOR_ON_HIDE");
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        BookController.getInstance().runBehavior(mEntity, "BEHAVIOR_ON_SHOW");
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    // Runs every behavior registered for the item-click event, in list order, passing the item's
    // position along with the component ID.
    private void doClickItemEvent(int position) {
        for (BehaviorEntity behavior : mEntity.behaviors) {
            if (behavior.EventName.equals("BEHAVIOR_ON_TEMPLATE_ITEM_CLICK")) {
                BehaviorHelper.doBeheavorForList(behavior, position, mEntity.componentId);
            }
        }
    }
}
