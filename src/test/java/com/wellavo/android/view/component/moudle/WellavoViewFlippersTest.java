/*
 * Runs both flippers through the same steps: swipes, taps on the page and on the dots, and a page
 * whose image can't be read. Each check registers fresh, hidden targets, and the Values are set so
 * that a target turns visible only when its event runs for one item index. Frames are drawn in
 * counts based on WellavoViewFlipperInter.count, the number of frames a page move takes.
 */
package com.wellavo.android.view.component.moudle;

import static com.wellavo.android.ComponentTests.behavior;
import static com.wellavo.android.ComponentTests.drag;
import static com.wellavo.android.ComponentTests.entity;
import static com.wellavo.android.ComponentTests.frames;
import static com.wellavo.android.ComponentTests.load;
import static com.wellavo.android.ComponentTests.tap;
import static com.wellavo.android.ComponentTests.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.wellavo.android.book.entity.moudle.MoudleComponentEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

// The horizontal flipper is 300 x 260: pages 300 x 200 above a caption at y 220 and dots centred
// at y 240, x 120, 150, 180. The vertical one is 260 x 300: pages 200 x 300 beside dots centred at
// x 240, y 120, 150, 180.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WellavoViewFlippersTest {
    private static final int[] PAGES = {Color.rgb(220, 40, 40), Color.rgb(40, 160, 40), Color.rgb(40, 40, 220)};
    private static final int[] VERTICAL_PAGES = {Color.rgb(230, 200, 30), Color.rgb(150, 40, 200), Color.rgb(30, 200, 200)};

    @Test
    public void swipeMovesOnePageOverCountFramesAndDoesNotWrap() {
        // x0 y0 is the start of a swipe toward the next page and x1 y1 its end: from x 200 to 100
        // for the horizontal flipper, and from y 200 to 100 for the vertical one.
        assertSwipe(horizontal("page_0.png"), "flipper", 200, 100, 100, 100, PAGES);
        assertSwipe(vertical(), "verticalFlipper", 100, 200, 100, 100, VERTICAL_PAGES);
    }

    @Test
    public void tapOnTheShownPageRunsItsClickBehavior() {
        assertTapRunsClick(horizontal("page_0.png"), "flipper", 150, 100);
        assertTapRunsClick(vertical(), "verticalFlipper", 100, 150);
    }

    @Test
    public void tapOnADotJumpsToItsPageAndFillsItsDot() {
        View flipper = horizontal("page_0.png");
        Bitmap frame = frames(flipper, 1);
        // Before any move only the first dot is filled: the centre of the first dot is drawn and
        // the centre of the third is empty.
        assertNotEquals(0, frame.getPixel(120, 240));
        assertEquals(0, frame.getPixel(180, 240));
        assertCaptionDrawn(frame, 140, 160, 205, 220);
        assertDotJump(flipper, "flipper", 180, 240, 150, 100, PAGES[2]);
        assertDotJump(vertical(), "verticalFlipper", 240, 180, 100, 150, VERTICAL_PAGES[2]);
    }

    @Test
    public void swipeThatEndsOnTheDotsLeavesTheNextTapAClick() {
        assertTapAfterSwipeOntoTheDots(horizontal("page_0.png"), "flipper", 200, 100, 100, 250);
        assertTapAfterSwipeOntoTheDots(vertical(), "verticalFlipper", 100, 200, 250, 100);
    }

    @Test
    public void pageWhoseImageCantBeReadIsSkippedButKeepsItsDot() {
        // BitmapUtils gives null for an asset that can't be read; page 0's area is then empty
        // while its dot is still drawn.
        Bitmap frame = frames(horizontal("missing.png"), 1);
        assertEquals(0, frame.getPixel(150, 100));
        assertNotEquals(0, frame.getPixel(120, 240));
    }

    private View horizontal(String firstPage) {
        return load(new WellavoViewFlipperInter(RuntimeEnvironment.getApplication(),
                pages("flipper", firstPage, "page_1.png", "page_2.png")), 300, 260);
    }

    private View vertical() {
        return load(new WellavoViewFlipperVerticleInter(RuntimeEnvironment.getApplication(),
                pages("verticalFlipper", "vpage_0.png", "vpage_1.png", "vpage_2.png")), 260, 300);
    }

    // Each behavior's target stands at the one index that it must act for.
    private static MoudleComponentEntity pages(String id, String... sourceIDs) {
        MoudleComponentEntity entity = entity(id, sourceIDs);
        entity.isShowNavi = true;
        entity.renderDes = new ArrayList<String>(Arrays.asList("Page 1", "Page 2", "Page 3"));
        // split drops the trailing empty entries, leaving ["flipperBegin"], so only a move that
        // starts from page 0 shows this target.
        behavior(entity, "BEHAVIOR_ON_TEMPLATE_ITEM_CHANGE_BEGIN", "FUNCTION_SHOW_COMPONENT", id + "Begin,,");
        // Splits to ["", "flipperComplete"], so only a move that arrives at page 1 shows this
        // target.
        behavior(entity, "BEHAVIOR_ON_TEMPLATE_ITEM_CHANGE_COMPLETE", "FUNCTION_SHOW_COMPONENT", "," + id + "Complete,");
        // A single entry, so only a click while page 0 is shown acts on it.
        behavior(entity, "BEHAVIOR_ON_TEMPLATE_ITEM_CLICK", "FUNCTION_SHOW_COMPONENT", id + "Click");
        return entity;
    }

    private static void assertSwipe(View flipper, String id, float x0, float y0, float x1, float y1, int[] pages) {
        View begin = target(id + "Begin", View.INVISIBLE);
        View complete = target(id + "Complete", View.INVISIBLE);
        // The first drag goes toward a page before page 0; there is none, so after a full move's
        // frames page 0 is still shown and no change has begun.
        drag(flipper, x1, y1, x0, y0);
        assertEquals(pages[0], frames(flipper, WellavoViewFlipperInter.count).getPixel(100, 100));
        assertEquals(View.INVISIBLE, begin.getVisibility());

        // Toward page 1, the change has already begun by the time the drag ends, from page index
        // 0.
        drag(flipper, x0, y0, x1, y1);
        assertEquals(View.VISIBLE, begin.getVisibility());
        // One frame short of a full move the change is not yet complete; the next frame shows page
        // 1 and runs the complete behavior.
        frames(flipper, WellavoViewFlipperInter.count - 1);
        assertEquals(View.INVISIBLE, complete.getVisibility());
        assertEquals(pages[1], frames(flipper, 1).getPixel(100, 100));
        assertEquals(View.VISIBLE, complete.getVisibility());
    }

    private static void assertTapRunsClick(View flipper, String id, float x, float y) {
        View click = target(id + "Click", View.INVISIBLE);
        tap(flipper, x, y);
        assertEquals(View.VISIBLE, click.getVisibility());
    }

    // The swipe's last moves and its release fall on the dots' side, away from any dot.
    private static void assertTapAfterSwipeOntoTheDots(View flipper, String id, float x0, float y0, float x1, float y1) {
        View begin = target(id + "Begin", View.INVISIBLE);
        drag(flipper, x0, y0, x1, y1);
        // The tap must count as a click on page 0, and the swipe before it must not have begun a
        // change.
        assertTapRunsClick(flipper, id, 100, 100);
        assertEquals(View.INVISIBLE, begin.getVisibility());
    }

    private static void assertDotJump(View flipper, String id, float dotX, float dotY, float x, float y, int page) {
        View begin = target(id + "Begin", View.INVISIBLE);
        // A dot tap starts a move straight to that dot's page, beginning from page 0.
        tap(flipper, dotX, dotY);
        assertEquals(View.VISIBLE, begin.getVisibility());
        // The dots show the page left until the frame after the move ends.
        Bitmap frame = frames(flipper, WellavoViewFlipperInter.count + 1);
        assertEquals(page, frame.getPixel((int) x, (int) y));
        assertNotEquals(0, frame.getPixel((int) dotX, (int) dotY));
    }

    private static void assertCaptionDrawn(Bitmap frame, int left, int right, int top, int bottom) {
        // Counts every pixel with any alpha in the box, so the caption text only has to touch the
        // box, not fill it.
        int inked = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                inked += Color.alpha(frame.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertNotEquals(0, inked);
    }
}
