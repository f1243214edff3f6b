/*
 * Helpers shared by the component tests. They build entities and behaviors, load and register
 * views as the page does, replay gestures on the main looper's clock, and draw frames one draw at
 * a time. A view that animates moves one step per draw, so the tests count frames to step through
 * its motion.
 */
package com.wellavo.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellavo.android.book.entity.BehaviorEntity;
import com.wellavo.android.book.entity.moudle.MoudleComponentEntity;
import com.wellavo.android.controller.BookController;
import com.wellavo.android.view.component.inter.Component;
import com.wellavo.android.view.component.moudle.WellavoViewFlipperInter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Builds components as the reader does, touches them and draws their frames. */
public final class ComponentTests {
    /**
     * Copies the IDs into a new ArrayList, the type that setSourceIDList takes.
     */
    public static MoudleComponentEntity entity(String componentId, String... sourceIDs) {
        MoudleComponentEntity entity = new MoudleComponentEntity();
        entity.componentId = componentId;
        entity.setSourceIDList(new ArrayList<String>(Arrays.asList(sourceIDs)));
        return entity;
    }

    public static void behavior(MoudleComponentEntity entity, String eventName, String functionName, String value) {
        BehaviorEntity behavior = new BehaviorEntity();
        behavior.EventName = eventName;
        behavior.FunctionName = functionName;
        behavior.Value = value;
        entity.behaviors.add(behavior);
    }

    /**
     * The two bounds let one call use both View and Component methods and hand back the caller's
     * own type.
     */
    public static <T extends View & Component> T load(T view, int width, int height) {
        // frames sizes its bitmap from these params, so any view passed to frames must have them
        // set, as this method does.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.load();
        // Registered after loading, under its entity's ID, so the behaviors of other components
        // can reach it.
        BookController.getInstance().addComponent(view);
        return view;
    }

    // Another component of the page, whose visibility shows what a behavior did to it.
    public static View target(String componentId, int visibility) {
        // A flipper with no images draws nothing of its own; registering the same ID again
        // replaces the earlier view in the registry.
        View target = new WellavoViewFlipperInter(RuntimeEnvironment.getApplication(), entity(componentId));
        target.setVisibility(visibility);
        BookController.getInstance().addComponent((Component) target);
        return target;
    }

    // Sends one event, 'after' ms of the main looper's time after the one before it.
    public static void touch(View view, int action, float x, float y, long after) {
        // Idling moves the looper's clock forward by 'after' ms and runs whatever falls due in
        // that time, before the event is sent.
        ShadowLooper.idleMainLooper(after, TimeUnit.MILLISECONDS);
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        // A one-second pause keeps each tap apart from what came before; the 50 ms press is far
        // shorter than the long-press wait that the strip tests hold past.
        touch(view, MotionEvent.ACTION_DOWN, x, y, 1000);
        touch(view, MotionEvent.ACTION_UP, x, y, 50);
    }

    // A slow drag from (x0, y0) to (x1, y1) that ends at rest, so that it doesn't fling.
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0, 1000);
        for (int i = 1; i <= 10; i++) {
            // Each move covers one tenth of the way, 20 ms apart. From y 100 to 150 the moves land
            // at 105, 110 and so on up to 150, so the finger is already at the end before the
            // release.
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 20);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1, 500);
    }

    // Draws the view n times, as n frames, and returns the last frame.
    public static Bitmap frames(View view, int n) {
        Bitmap frame = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (int i = 0; i < n; i++) {
            // Clearing to 0 before each draw leaves only the last draw, so a pixel of 0 means
            // nothing was drawn there.
            frame.eraseColor(0);
            view.draw(canvas);
        }
        return frame;
    }
}
