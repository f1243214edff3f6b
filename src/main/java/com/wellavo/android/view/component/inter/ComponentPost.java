/*
 * Kept apart from Component, so a component can offer these two calls or leave them out.
 */
package com.wellavo.android.view.component.inter;

/**
 * What the reader may do to a component after it is shown.
 */
public interface ComponentPost {
    void recyle();

    void setRotation(float rotation);
}
