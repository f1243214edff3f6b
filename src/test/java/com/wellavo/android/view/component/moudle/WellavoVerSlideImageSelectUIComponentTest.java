/*
 * Drives a 200 x 400 strip of two items through taps, long presses, drags and a fling, and reads
 * back drawn pixels to check layout, selection and scrolling. Item 1's click shows item1Target, so
 * its visibility tells whether item 1 was chosen. One frame shows the state right after a gesture,
 * and about 30 frames show it settled.
 */
package com.wellavo.android.view.component.moudle;

import static com.wellavo.android.ComponentTests.behavior;
import static com.wellavo.android.ComponentTests.drag;
import static com.wellavo.android.ComponentTests.entity;
import static com.wellavo.android.ComponentTests.frames;
import static com.wellavo.android.ComponentTests.load;
import static com.wellavo.android.ComponentTests.tap;
import static com.wellavo.android.ComponentTests.target;
import static com.wellavo.android.ComponentTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.wellavo.android.book.entity.moudle.MoudleComponentEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WellavoVerSlideImageSelectUIComponentTest {
    private static final int ITEM_0 = Color.rgb(40, 80, 160);
    private static final int ITEM_0_SELECTED = Color.rgb(255, 170, 0);
    private static final int ITEM_1 = Color.rgb(30, 130, 60);
    private static final int ITEM_1_SELECTED = Color.rgb(230, 60, 60);

    private WellavoVerSlideImageSelectUIComponent strip;
    private View item1Target;

    // Two 100 x 60 images in a 200 px wide strip: item 0 at y 0 to 120, item 1 at y 120 to 240.
    @Before
    public void setUp() {
        MoudleComponentEntity entity = entity("strip", "strip_0.png", "strip_1.png");
        entity.setSelectSourceIDList(new ArrayList<String>(Arrays.asList("strip_0_selected.png", "strip_1_selected.png")));
        // ",item1Target" splits into an empty first entry and "item1Target", so a click on item 0
        // acts on nothing and a click on item 1 shows the target.
        behavior(entity, "BEHAVIOR_ON_TEMPLATE_ITEM_CLICK", "FUNCTION_SHOW_COMPONENT", ",item1Target");
        item1Target = target("item1Target", View.INVISIBLE);
        strip = load(new WellavoVerSlideImageSelectUIComponent(RuntimeEnvironment.getApplication(), entity), 200, 400);
    }

    @Test
    public void loadStacksTheItemsAtTheViewsWidthWithTheCurrentOneSelected() {
        Bitmap frame = frames(strip, 1);
        // The pixels sit just inside each item's edges to avoid the boundaries at y 0, 120 and
        // 240; x 199 is the last column, so the items span the full width.
        assertEquals(ITEM_0_SELECTED, frame.getPixel(199, 1));
        assertEquals(ITEM_0_SELECTED, frame.getPixel(100, 118));
        assertEquals(ITEM_1, frame.getPixel(100, 122));
        assertEquals(ITEM_1, frame.getPixel(199, 238));
        // Nothing is drawn below the second item, so the items are neither repeated nor stretched
        // to fill the strip's height.
        assertEquals(0, frame.getPixel(100, 242));
    }

    @Test
    public void tapSelectsTheItemScrollsItToTheTopAndRunsItsClickBehavior() {
        tap(strip, 100, 180);
        assertEquals(View.VISIBLE, item1Target.getVisibility());
        // After one frame, item 1 is still at y 120 to 240 but already drawn selected; the scroll
        // to the top takes further frames.
        assertEquals(ITEM_1_SELECTED, frames(strip, 1).getPixel(100, 180));
        assertLastItemAloneAtTheTop(ITEM_1_SELECTED);
    }

    @Test
    public void longPressReleasedOverTheItemSelectsIt() {
        pressLong(180);
        // The selection shows while the finger is still down, before any release.
        assertEquals(ITEM_1_SELECTED, frames(strip, 1).getPixel(100, 180));
        touch(strip, MotionEvent.ACTION_UP, 100, 180, 50);
        assertEquals(View.VISIBLE, item1Target.getVisibility());
        assertEquals(ITEM_1_SELECTED, frames(strip, 30).getPixel(100, 1));
    }

    @Test
    public void longPressReleasedAfterMovingOffTheItemSelectsNothing() {
        pressLong(180);
        // y 60 is over item 0, and releasing there ends the press without a click.
        touch(strip, MotionEvent.ACTION_MOVE, 100, 60, 50);
        touch(strip, MotionEvent.ACTION_UP, 100, 60, 50);
        assertEquals(View.INVISIBLE, item1Target.getVisibility());
        Bitmap frame = frames(strip, 30);
        // Item 0 keeps its selection, item 1 is plain again, and item 0 is still at the top after
        // 30 frames.
        assertEquals(ITEM_0_SELECTED, frame.getPixel(100, 60));
        assertEquals(ITEM_1, frame.getPixel(100, 180));
    }

    @Test
    public void dragPastEitherEndBouncesBack() {
        // Pulls down 50 px past the top. After one frame the strip is offset by about 50 px: y 48
        // is empty and y 52 is item 0.
        drag(strip, 100, 100, 100, 150);
        Bitmap pulledDown = frames(strip, 1);
        assertEquals(0, pulledDown.getPixel(100, 48));
        assertEquals(ITEM_0_SELECTED, pulledDown.getPixel(100, 52));
        assertEquals(ITEM_0_SELECTED, frames(strip, 30).getPixel(100, 1));

        // Pushes up 150 px, which overshoots the furthest scroll of 120 px, where item 1 sits
        // alone at the top, by 30 px; the strip settles back to 120.
        drag(strip, 100, 200, 100, 50);
        assertLastItemAloneAtTheTop(ITEM_1);
    }

    @Test
    public void flingScrollsOnUntilTheEndAndBouncesBack() {
        touch(strip, MotionEvent.ACTION_DOWN, 100, 200, 1000);
        // Two 20 px moves 10 ms apart and a release 10 ms later give an upward speed of about 2 px
        // per ms, which the test expects to fling.
        touch(strip, MotionEvent.ACTION_MOVE, 100, 180, 10);
        touch(strip, MotionEvent.ACTION_MOVE, 100, 160, 10);
        touch(strip, MotionEvent.ACTION_UP, 100, 160, 10);
        // A drag of 40 px alone would leave item 0 at y -40.
        assertEquals(ITEM_1, frames(strip, 100).getPixel(100, 1));
    }

    @Test
    public void stripWithoutASelectListHasNoItemsAndTakesTaps() {
        // Only a source list is given; with no select list the strip is expected to draw no item
        // and to take the tap without throwing.
        View empty = load(new WellavoVerSlideImageSelectUIComponent(RuntimeEnvironment.getApplication(),
                entity("emptyStrip", "strip_0.png")), 200, 400);
        tap(empty, 100, 50);
        assertEquals(0, frames(empty, 1).getPixel(100, 50));
    }

    @Test
    public void stopRecyclesItsBitmaps() {
        strip.stop();
        // Android's Canvas throws when it is asked to draw a recycled bitmap, so this message
        // shows that stop recycled what the strip draws.
        RuntimeException drawn = assertThrows(RuntimeException.class, () -> frames(strip, 1));
        assertTrue(drawn.getMessage().contains("recycled bitmap"));
    }

    // After the strip settles, item 1 fills y 0 to 120 and nothing is drawn below it.
    private void assertLastItemAloneAtTheTop(int color) {
        Bitmap frame = frames(strip, 30);
        assertEquals(color, frame.getPixel(100, 1));
        assertEquals(color, frame.getPixel(100, 118));
        assertEquals(0, frame.getPixel(100, 122));
    }

    /**
     * The MOVE at the same point is sent only after the long-press timeout plus 100 ms, with the
     * main looper run up to that time.
     */
    private void pressLong(float y) {
        touch(strip, MotionEvent.ACTION_DOWN, 100, y, 1000);
        touch(strip, MotionEvent.ACTION_MOVE, 100, y, ViewConfiguration.getLongPressTimeout() + 100);
    }
}
