/*
 * One shared registry maps component IDs to live components, so a behavior can reach its target by
 * ID. It also picks an entity's behaviors for an event and hands each one to BehaviorHelper.
 */
package com.wellavo.android.controller;

import com.wellavo.android.book.entity.BehaviorEntity;
import com.wellavo.android.book.entity.ComponentEntity;
import com.wellavo.android.core.helper.BehaviorHelper;
import com.wellavo.android.view.component.inter.Component;

import java.util.HashMap;

/**
 * Holds the components of the page by their entity's componentId and runs their behaviors.
 */
public class BookController {
    /**
     * Created on the first getInstance call and never reset here.
     */
    private static BookController instance;
    private HashMap<String, Component> components = new HashMap<String, Component>();

    public static BookController getInstance() {
        if (instance == null) {
            instance = new BookController();
        }
        return instance;
    }

    public void addComponent(Component component) {
        // The ID is read at the moment of adding, so the entity must be set by then; adding
        // another component with the same ID replaces the first.
        components.put(component.getEntity().componentId, component);
    }

    public Component getComponent(String componentId) {
        // Gives null for an ID that was never added, and BehaviorHelper then does nothing.
        return components.get(componentId);
    }

    // Runs each of the entity's behaviors whose event is eventName.
    public void runBehavior(ComponentEntity entity, String eventName) {
        for (BehaviorEntity behavior : entity.behaviors) {
            // A behavior with a null EventName never matches; eventName itself must not be null,
            // since equals is called on it.
            if (eventName.equals(behavior.EventName)) {
                BehaviorHelper.doBeheavor(behavior);
            }
        }
    }
}
