/*
 * Builds one screen from three list components: a strip on the left and two flippers that overlap
 * in a frame beside it. Each component is loaded and registered with BookController so that the
 * strip's click behaviors can reach the flippers by ID. Both behaviors pick their target by the
 * index of the clicked strip item.
 */
package com.wellavo.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellavo.android.book.entity.BehaviorEntity;
import com.wellavo.android.book.entity.moudle.MoudleComponentEntity;
import com.wellavo.android.controller.BookController;
import com.wellavo.android.view.component.inter.Component;
import com.wellavo.android.view.component.moudle.WellavoVerSlideImageSelectUIComponent;
import com.wellavo.android.view.component.moudle.WellavoViewFlipperInter;
import com.wellavo.android.view.component.moudle.WellavoViewFlipperVerticleInter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The three views on one screen, wired as the reader would: selecting strip item 0 shows the
 * horizontal flipper and hides the vertical one, item 1 the other way round.
 */
public class ExampleActivity extends Activity {
    public static final String STRIP_ID = "strip";
    public static final String FLIPPER_ID = "flipper";
    public static final String VERTICAL_FLIPPER_ID = "verticalFlipper";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoudleComponentEntity stripEntity = entity(STRIP_ID, "strip_0.png", "strip_1.png");
        stripEntity.setSelectSourceIDList(list("strip_0_selected.png", "strip_1_selected.png"));
        // One target per strip item: item 0 shows FLIPPER_ID, and item 1 shows
        // VERTICAL_FLIPPER_ID.
        stripEntity.behaviors.add(itemClick("FUNCTION_SHOW_COMPONENT", FLIPPER_ID + "," + VERTICAL_FLIPPER_ID));
        // The order is reversed, so item 0 hides VERTICAL_FLIPPER_ID and item 1 hides FLIPPER_ID;
        // each item leaves one flipper shown and the other hidden.
        stripEntity.behaviors.add(itemClick("FUNCTION_HIDE_COMPONENT", VERTICAL_FLIPPER_ID + "," + FLIPPER_ID));
        MoudleComponentEntity flipperEntity = entity(FLIPPER_ID, "page_0.png", "page_1.png", "page_2.png");
        MoudleComponentEntity verticalEntity = entity(VERTICAL_FLIPPER_ID, "vpage_0.png", "vpage_1.png", "vpage_2.png");
        // Both flippers get navigation and three captions, one for each of their three pages.
        for (MoudleComponentEntity pages : Arrays.asList(flipperEntity, verticalEntity)) {
            pages.isShowNavi = true;
            pages.renderDes = list("Page 1", "Page 2", "Page 3");
        }

        // A LinearLayout is horizontal by default, so the strip and the frame sit side by side.
        LinearLayout screen = new LinearLayout(this);
        FrameLayout pagesFrame = new FrameLayout(this);
        WellavoVerSlideImageSelectUIComponent strip = new WellavoVerSlideImageSelectUIComponent(this, stripEntity);
        strip.setLayoutParams(new LinearLayout.LayoutParams(100, 300));
        WellavoViewFlipperInter flipper = new WellavoViewFlipperInter(this, flipperEntity);
        flipper.setLayoutParams(new FrameLayout.LayoutParams(220, 300));
        WellavoViewFlipperVerticleInter verticalFlipper = new WellavoViewFlipperVerticleInter(this, verticalEntity);
        verticalFlipper.setLayoutParams(new FrameLayout.LayoutParams(220, 300));
        // Each component is registered under its entity's ID, so the strip's behaviors can find
        // the flippers when an item is clicked.
        for (Component component : Arrays.<Component>asList(strip, flipper, verticalFlipper)) {
            component.load();
            BookController.getInstance().addComponent(component);
        }
        // Strip item 0 starts selected, so the vertical flipper starts hidden.
        verticalFlipper.hide();
        // The two flippers share one 220 x 300 frame and overlap, so visibility alone decides
        // which one is seen.
        pagesFrame.addView(flipper);
        pagesFrame.addView(verticalFlipper);
        screen.addView(strip);
        // The frame gets LinearLayout params because it sits in the LinearLayout; the flippers
        // carry FrameLayout params for their own parent.
        screen.addView(pagesFrame, new LinearLayout.LayoutParams(220, 300));
        setContentView(screen);
    }

    /**
     * Copies the source IDs into an ArrayList, the type that setSourceIDList takes.
     */
    private static MoudleComponentEntity entity(String componentId, String... sourceIDs) {
        MoudleComponentEntity entity = new MoudleComponentEntity();
        entity.componentId = componentId;
        entity.setSourceIDList(list(sourceIDs));
        return entity;
    }

    private static BehaviorEntity itemClick(String functionName, String targets) {
        BehaviorEntity behavior = new BehaviorEntity();
        behavior.EventName = "BEHAVIOR_ON_TEMPLATE_ITEM_CLICK";
        behavior.FunctionName = functionName;
        behavior.Value = targets;
        return behavior;
    }

    /**
     * Arrays.asList returns a fixed-size list that is not an ArrayList, so it is copied into one
     * to suit the entity's setters and fields.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }
}
