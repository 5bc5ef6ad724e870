// Stand-in for Minecraft (FenviVia's stand-in game, not the real game): the mouse position in window
// pixels and the held buttons.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean leftPressed;
    private boolean middlePressed;
    private boolean rightPressed;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPosition(double xpos, double ypos) {
        this.xpos = xpos;
        this.ypos = ypos;
    }

    public boolean isLeftPressed() {
        return leftPressed;
    }

    public boolean isMiddlePressed() {
        return middlePressed;
    }

    public boolean isRightPressed() {
        return rightPressed;
    }

    /** Buttons by the platform's numbers: left 0, right 1, middle 2. */
    public void setPressed(int button, boolean pressed) {
        switch (button) {
            case 0 -> leftPressed = pressed;
            case 1 -> rightPressed = pressed;
            case 2 -> middlePressed = pressed;
            default -> {
            }
        }
    }
}
