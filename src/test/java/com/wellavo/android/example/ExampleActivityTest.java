/*
 * Runs the example activity through its start-up and reads its components back from BookController
 * by ID. It then checks that taps on strip items switch which flipper is shown.
 */
package com.wellavo.android.example;

import static com.wellavo.android.ComponentTests.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.wellavo.android.controller.BookController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleActivityTest {

    @Test
    public void selectingAStripItemShowsItsFlipperAndHidesTheOther() {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        View strip = (View) BookController.getInstance().getComponent(ExampleActivity.STRIP_ID);
        View flipper = (View) BookController.getInstance().getComponent(ExampleActivity.FLIPPER_ID);
        View verticalFlipper = (View) BookController.getInstance().getComponent(ExampleActivity.VERTICAL_FLIPPER_ID);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        assertEquals(View.INVISIBLE, verticalFlipper.getVisibility());

        // The 100 x 60 strip images are drawn 100 px wide, so items are 60 px tall. y 90 falls on
        // item 1, whose index-1 entries show verticalFlipper and hide flipper.
        tap(strip, 50, 90);
        assertEquals(View.INVISIBLE, flipper.getVisibility());
        assertEquals(View.VISIBLE, verticalFlipper.getVisibility());

        // The test expects y 30 to hit item 0, whose entries show flipper and hide
        // verticalFlipper.
        tap(strip, 50, 30);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        assertEquals(View.INVISIBLE, verticalFlipper.getVisibility());
    }
}
