/*
 * Adds per-item lists for list components to the base record: plain and selected image IDs,
 * captions, and whether navigation shows.
 */
package com.wellavo.android.book.entity.moudle;

import com.wellavo.android.book.entity.ComponentEntity;

import java.util.ArrayList;

/**
 * The entity of a list component: its images as asset source IDs, and its navigation.
 */
public class MoudleComponentEntity extends ComponentEntity {
    /**
     * Both ID lists stay null until their setters run, and each setter keeps the caller's list
     * itself rather than a copy.
     */
    private ArrayList<String> sourceIDList;
    /**
     * The strip tests expect a strip whose select list was never set to draw no items.
     */
    private ArrayList<String> selectSourceIDList;
    public boolean isShowNavi;
    // One caption per source ID.
    public ArrayList<String> renderDes = new ArrayList<String>();

    public ArrayList<String> getSourceIDList() {
        return sourceIDList;
    }

    public void setSourceIDList(ArrayList<String> sourceIDList) {
        this.sourceIDList = sourceIDList;
    }

    public ArrayList<String> getSelectSourceIDList() {
        return selectSourceIDList;
    }

    public void setSelectSourceIDList(ArrayList<String> selectSourceIDList) {
        this.selectSourceIDList = selectSourceIDList;
    }
}
