/*
 * Holds one in-call button's display state: an int type fixed at construction, plus pressed
 * (initially false) and enabled (initially true) flags that callers change through setters.
 */
package app.incall;

public class ButtonState {
    private int type;
    private boolean pressed = false;
    private boolean enabled = true;

    public ButtonState(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
