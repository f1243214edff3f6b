/*
 * Base record of every component; BookController registers components under componentId and runs
 * their behaviors in list order.
 */
package com.wellavo.android.book.entity;

import java.util.ArrayList;

/**
 * What the reader knows of a component: its ID on the page and its behaviors.
 */
public class ComponentEntity {
    public String componentId;
    public ArrayList<BehaviorEntity> behaviors = new ArrayList<BehaviorEntity>();
}
