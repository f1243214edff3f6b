/*
 * Checks each of the three list components in turn: hide and show must set the view's own
 * visibility and run only the behaviors of their own event. Each pass registers a fresh, visible
 * "other", which replaces the previous one under that ID, and its visibility records which
 * behaviors ran.
 */
package com.wellavo.android.controller;

import static com.wellavo.android.ComponentTests.behavior;
import static com.wellavo.android.ComponentTests.entity;
import static com.wellavo.android.ComponentTests.load;
import static com.wellavo.android.ComponentTests.target;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.wellavo.android.book.entity.moudle.MoudleComponentEntity;
import com.wellavo.android.view.component.inter.Component;
import com.wellavo.android.view.component.moudle.WellavoVerSlideImageSelectUIComponent;
import com.wellavo.android.view.component.moudle.WellavoViewFlipperInter;
import com.wellavo.android.view.component.moudle.WellavoViewFlipperVerticleInter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookControllerTest {

    @Test
    public void showAndHideChangeVisibilityThenRunOnlyTheirOwnBehaviors() {
        Context context = RuntimeEnvironment.getApplication();
        MoudleComponentEntity strip = pageEntity("strip");
        strip.setSelectSourceIDList(new ArrayList<String>(Arrays.asList("strip_0_selected.png")));
        MoudleComponentEntity flipper = pageEntity("flipper");
        MoudleComponentEntity verticalFlipper = pageEntity("verticalFlipper");
        for (View view : Arrays.<View>asList(
                load(new WellavoVerSlideImageSelectUIComponent(context, strip), 100, 100),
                load(new WellavoViewFlipperInter(context, flipper), 100, 100),
                load(new WellavoViewFlipperVerticleInter(context, verticalFlipper), 100, 100))) {
            View other = target("other", View.VISIBLE);
            ((Component) view).hide();
            assertEquals(View.INVISIBLE, view.getVisibility());
            assertEquals(View.INVISIBLE, other.getVisibility());
            ((Component) view).show();
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(View.VISIBLE, other.getVisibility());
        }
    }

    // Shows "other" on show and hides it on hide; a target that isn't on the page and a behavior
    // of another event do nothing.
    private static MoudleComponentEntity pageEntity(String id) {
        // One source ID and one caption, so each component has a single item.
        MoudleComponentEntity entity = entity(id, "strip_0.png");
        entity.renderDes = new ArrayList<String>(Arrays.asList("Page 1"));
        behavior(entity, "BEHAVIOR_ON_SHOW", "FUNCTION_SHOW_COMPONENT", "other");
        behavior(entity, "BEHAVIOR_ON_HIDE", "FUNCTION_HIDE_COMPONENT", "other");
        // No component is registered as "notOnPage", so getComponent gives null and doFunction
        // returns before acting.
        behavior(entity, "BEHAVIOR_ON_SHOW", "FUNCTION_HIDE_COMPONENT", "notOnPage");
        // If it ran on show, it would leave "other" hidden; the last assertion of each pass rules
        // that out.
        behavior(entity, "BEHAVIOR_ON_TEMPLATE_ITEM_CLICK", "FUNCTION_HIDE_COMPONENT", "other");
        return entity;
    }
}
