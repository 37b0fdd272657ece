package com.solsabex.framework.animation;

/**
 * One frame of a scene, handed to Element.layout.
 */
public class Frame {
}
