package com.solsabex.framework.animation;

import com.solsabex.framework.animation.element.Element;

/**
 * An element that holds other elements; touches on its children are taken relative to it.
 */
public abstract class Container extends Element {

    public int getX() {
        return getPosition().x;
    }

    public int getY() {
        return getPosition().y;
    }
}
