package app.trail2;

/**
 * Three button styles in declared order: PRIMARY, SECONDARY, DANGER.
 */
public enum ButtonStyle {
    PRIMARY, SECONDARY, DANGER;

    private ButtonStyle() {
    }
}
