/*
 * Touch handler for a marker view that drives the view's pressed flag through a gesture and passes
 * the marker's value to the overlay's onItemClick. A DOWN inside the bounds sets pressed and stops
 * the parent from intercepting. An UP while still pressed clicks, and a CANCEL clears the press
 * without clicking; both let the parent intercept again. The pressed flag is the only state
 * carried from one event to the next.
 */
package app.map3;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import kotlin.jvm.functions.Function1;

// Shows press feedback while the finger stays on the view and fires the
// item's click action when the press ends on it.
public final class PressFeedbackListener implements View.OnTouchListener {
    public final int mode;
    public final MarkerOverlay overlay;
    public final StickyMarkerData data;

    /**
     * data.value is read when the press is released, not here, so changes made to it in between
     * reach the callback.
     */
    public PressFeedbackListener(MarkerOverlay overlay, StickyMarkerData data, int mode) {
        this.mode = mode;
        this.overlay = overlay;
        this.data = data;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // mode selects a branch, and both branches run the same steps.
        switch (mode) {
            case 0:
                {
                    // getAction is not masked, so pointer events of a second finger match none of
                    // the cases below and end at return false.
                    int action = event.getAction();
                    boolean handled = true;
                    if (action != MotionEvent.ACTION_DOWN) {
                        if (action != MotionEvent.ACTION_UP) {
                            if (action == MotionEvent.ACTION_MOVE) {
                                // MOVE is consumed only while pressed. The flag is not updated
                                // here, so sliding off the view does not end the press.
                                return view.isPressed();
                            }
                            if (action == MotionEvent.ACTION_CANCEL) {
                                // Clears the press without clicking and hands interception back to
                                // the parent.
                                view.setPressed(false);
                                ViewParent parent = view.getParent();
                                if (parent != null) {
                                    parent.requestDisallowInterceptTouchEvent(false);
                                }
                                return handled;
                            }
                        } else {
                            // Clicks only if the press survived from DOWN; pressed is cleared
                            // before the callback runs.
                            if (view.isPressed()) {
                                view.setPressed(false);
                                Function1<Object, ?> onItemClick = overlay.onItemClick;
                                if (onItemClick != null) {
                                    // With no onItemClick set, the press ends without any action.
                                    onItemClick.invoke(data.value);
                                }
                                ViewParent parent = view.getParent();
                                if (parent != null) {
                                    parent.requestDisallowInterceptTouchEvent(false);
                                }
                                return handled;
                            }
                            // An UP with no press still restores parent interception and then
                            // returns false.
                            ViewParent parent = view.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    } else {
                        // The parent is told not to intercept before the bounds check, so this
                        // happens even when the DOWN lands outside the view.
                        ViewParent parent = view.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        // Bounds are inclusive in view-local coordinates: for a 100 by 40 view, x
                        // = 100 and y = 40 count as inside, x = 100.5 does not.
                        if (event.getX() >= 0.0F && event.getX() <= view.getWidth() && event.getY() >= 0.0F
                                && event.getY() <= view.getHeight()) {
                            view.setPressed(true);
                            return handled;
                        }
                    }
                    // Returning false lets the view's own touch handling see the event.
                    return false;
                }
            default:
                {
                    // Same handling as case 0, step for step.
                    int action = event.getAction();
                    boolean handled = true;
                    if (action != MotionEvent.ACTION_DOWN) {
                        if (action != MotionEvent.ACTION_UP) {
                            if (action == MotionEvent.ACTION_MOVE) {
                                return view.isPressed();
                            }
                            if (action == MotionEvent.ACTION_CANCEL) {
                                view.setPressed(false);
                                ViewParent parent = view.getParent();
                                if (parent != null) {
                                    parent.requestDisallowInterceptTouchEvent(false);
                                }
                                return handled;
                            }
                        } else {
                            if (view.isPressed()) {
                                view.setPressed(false);
                                Function1<Object, ?> onItemClick = overlay.onItemClick;
                                if (onItemClick != null) {
                                    onItemClick.invoke(data.value);
                                }
                                ViewParent parent = view.getParent();
                                if (parent != null) {
                                    parent.requestDisallowInterceptTouchEvent(false);
                                }
                                return handled;
                            }
                            ViewParent parent = view.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    } else {
                        ViewParent parent = view.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        if (event.getX() >= 0.0F && event.getX() <= view.getWidth() && event.getY() >= 0.0F
                                && event.getY() <= view.getHeight()) {
                            view.setPressed(true);
                            return handled;
                        }
                    }
                    return false;
                }
        }
    }
}
