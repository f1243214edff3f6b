/*
 * Contract for every page component. BookController registers a component under
 * getEntity().componentId, so its entity must be set before the component is added.
 */
package com.wellavo.android.view.component.inter;

import com.wellavo.android.book.entity.ComponentEntity;

import java.io.InputStream;

/**
 * A component of a book page: the reader creates it with its entity, loads it and drives it.
 */
public interface Component {
    ComponentEntity getEntity();

    void setEntity(ComponentEntity entity);

    void load();

    void load(InputStream is);

    void play();

    void stop();

    void hide();

    void show();

    void resume();

    void pause();
}
