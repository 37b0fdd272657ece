/*
 * Provides the base node of an animation tree. Each element has offsets, an optional anchor, a
 * size that can come from itself, its parent or the scene, and an optional click listener.
 * setPosition stores the offsets and turns them into an absolute point through updatePosition.
 * That step reads the parent's position and size, so a parent has to be positioned before its
 * children. getPosition returns the resolved point when the scene has bounds, and the raw offsets
 * otherwise. onTouchEvent turns touches into the onPress and onRelease hooks and a click,
 * hit-testing against the box captured on the down event.
 */
package com.solsabex.framework.animation.element;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solsabex.framework.animation.AnimationHelper;
import com.solsabex.framework.animation.Container;
import com.solsabex.framework.animation.Frame;
import com.cyvorio.base.utils.ActivityUtil;

import java.util.Random;

/**
 * 动画占位符抽象类
 */
public abstract class Element {

    private static Random random = new Random();

    /**
     * Hit area captured on ACTION_DOWN and reused on ACTION_UP or ACTION_CANCEL, so the click test
     * uses the box the element had when the press began.
     */
    private Rect bounds = new Rect();

    /**
     * Absolute point written by updatePosition, or overwritten with the raw offsets by getPosition
     * when the scene has no bounds.
     */
    private Point position = new Point();

    // 通过 parent 关联到动画中的树形结构
    private Element parent;

    // 可见性
    private boolean visible = true;

    /**
     * When null, the position is the parent origin plus the offsets. When set, the offsets are
     * ignored and the element is aligned inside the parent or scene area.
     */
    protected Anchor anchor;

    private int offsetX;
    private int offsetY;

    // 大于0为指定数值，-1 时取父元素的值
    private int width;
    private int height;

    private AnimationHelper scene;

    /**
     * True between a down event that hits the element and the next up or cancel event.
     */
    private boolean pressed;

    private float progress;

    public enum Anchor {
        TOP_LEFT(0),
        TOP_CENTER(1),
        TOP_RIGHT(2),
        CENTER_LEFT(3),
        CENTER_CENTER(4),
        CENTER_RIGHT(5),
        BOTTOM_LEFT(6),
        BOTTOM_CENTER(7),
        BOTTOM_RIGHT(8);

        private int value;

        private Anchor(int value) {
            this.value = value;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPosition(Point point) {
        this.offsetX = point.x;
        this.offsetY = point.y;
        updatePosition();
    }

    public void layout(Frame frame, Rect bounds) {
    }

    /**
     * 宽度：大于0时取设定值，否则取父元素宽度，无父元素时取场景宽度
     */
    public int getWidth() {
        int rc = 0;
        if (width > 0) {
            rc = width;
        } else {
            if (parent != null) {
                // A -1 width is resolved once and stored, so later calls return the cached value:
                // with parent width 200 this returns 200 and width stays 200. If the parent yields
                // 0, width becomes 0 and later calls return 0 without asking the parent again.
                if (width == -1) {
                    width = parent.getWidth();
                }
                rc = width;
            } else {
                // A root element with width 0 or -1 fills the scene bounds, or gets 0 when there
                // is no scene.
                if (scene != null && scene.getBounds() != null) {
                    rc = scene.getBounds().width();
                } else {
                    rc = 0;
                }
            }
        }
        return rc;
    }

    /**
     * 高度：大于0时取设定值，否则取父元素高度，无父元素时取场景高度
     */
    public int getHeight() {
        int rc = 0;
        if (height > 0) {
            rc = height;
        } else {
            if (parent != null) {
                // Same one-time caching as getWidth: -1 becomes the parent's height on the first
                // call.
                if (height == -1) {
                    height = parent.getHeight();
                }
                rc = height;
            } else {
                if (scene != null && scene.getBounds() != null) {
                    rc = scene.getBounds().height();
                } else {
                    rc = 0;
                }
            }
        }

        return rc;
    }

    public boolean handleTouchEvent(MotionEvent motionEvent) {
        return onTouchEvent(motionEvent);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = false;
        // Without a listener no touch is consumed and the press hooks never run.
        if (listener != null) {
            int x = 0, y = 0;
            // Touch coordinates are shifted by the parent container's x and y before the hit test.
            // With (100, 50) there, a touch at (130, 70) is tested as (30, 20).
            if (parent != null && parent instanceof Container) {
                x = ((Container) parent).getX();
                y = ((Container) parent).getY();
            }
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bounds.set(getPosition().x, getPosition().y, getPosition().x
                            + getWidth(), getPosition().y + getHeight());
                    pressed = bounds.contains(touchX - x, touchY - y);
                    if (pressed) {
                        onPress();
                    }
                    // Returning pressed claims the gesture only when the down event lands inside
                    // the element.
                    return pressed;
                // ACTION_CANCEL takes the same path as ACTION_UP, so a cancel inside the stored
                // bounds also fires onClick.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (bounds.contains(touchX - x, touchY - y) && (listener != null)) {
                        listener.onClick(this);
                    }
                    onRelease();
                    pressed = false;
                    break;

                default:
                    break;
            }
            // After an up or cancel event, pressed is already false, so those events return false.
            // Other actions, such as moves, return the current pressed state.
            processed = pressed;
        }
        return processed;
    }

    protected void onPress() {
    };

    protected void onRelease() {
    };

    /**
     * Converts density-independent pixels to pixels through ActivityUtil.dip2px.
     */
    public int dpToPx(float dp) {
        return ActivityUtil.dip2px(dp);
    }

    public void draw(Canvas canvas) {

    }

    private OnClickListener listener;

    public interface OnClickListener {
        /**
         * Called when an element has been clicked.
         * 
         * @param element
         *            The element that was clicked.
         */
        public void onClick(Element element);
    }

    /**
     * 当前进度流逝 - 单位：progress
     */
    public void advance(float elapsed) {
        this.progress = progress + elapsed;
    }

    public Point getPosition() {
        // With scene bounds, the point last computed by updatePosition is returned as is. It is
        // recomputed only when setPosition runs.
        if (scene != null && scene.getBounds() != null) {
            return position;
        } else {
            this.position.set(offsetX, offsetY);
            return position;
        }

    }

    /**
     * Needs scene and its bounds to be non-null, since both are read before any check. The scene
     * size is the alignment area for a root element.
     */
    private void updatePosition() {
        int displayWidth = scene.getBounds().width();
        int displayHeight = scene.getBounds().height();
        int offsetX = 0;
        int offsetY = 0;
        // These locals shadow the fields and hold the parent's absolute origin, which is (0, 0)
        // for a root element.
        if (parent != null) {
            offsetX = parent.getPosition().x;
            offsetY = parent.getPosition().y;
        }
        if (anchor != null) {
            if (parent != null) {
                displayWidth = parent.getWidth();
                displayHeight = parent.getHeight();
            }
            switch (anchor) {
                case TOP_LEFT:
                    this.position.set(offsetX, offsetY);
                    break;
                case TOP_CENTER:
                    this.position.set((displayWidth - getWidth()) / 2 + offsetX, offsetY);
                    break;
                case TOP_RIGHT:
                    this.position.set(displayWidth - getWidth() + offsetX, offsetY);
                    break;
                case CENTER_LEFT:
                    this.position.set(offsetX, (displayHeight - getHeight()) / 2 + offsetY);
                    break;
                case CENTER_CENTER:
                    // Example: a parent of 300x200 at (10, 20) and an element of 100x50 give ((300
                    // - 100) / 2 + 10, (200 - 50) / 2 + 20) = (110, 95).
                    this.position.set((displayWidth - getWidth()) / 2 + offsetX, (displayHeight
                            - getHeight()) / 2 + offsetY);
                    break;
                case CENTER_RIGHT:
                    this.position.set(displayWidth - getWidth() + offsetX, (displayHeight
                            - getHeight()) / 2 + offsetY);
                    break;
                case BOTTOM_LEFT:
                    this.position.set(offsetX, displayHeight - getHeight() + offsetY);
                    break;
                case BOTTOM_CENTER:
                    this.position.set((displayWidth - getWidth()) / 2 + offsetX, displayHeight
                            - getHeight() + offsetY);
                    break;
                case BOTTOM_RIGHT:
                    this.position.set(displayWidth - getWidth() + offsetX, displayHeight
                            - getHeight() + offsetY);
                    break;
                default:
                    this.position.set(offsetX + this.offsetX, offsetY + this.offsetY);
                    break;
            }

            return;
        }

        // With no anchor, the position is the parent origin plus this element's own offsets.
        this.position.set(offsetX + this.offsetX, offsetY + this.offsetY);
    }

    public boolean isClickable() {
        return true;
    }

    public AnimationHelper getScene() {
        return scene;
    }

}
