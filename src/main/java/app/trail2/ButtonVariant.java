package app.trail2;

/**
 * Four button variants in declared order: PRIMARY, DEFAULT, DANGER, TEXT.
 */
public enum ButtonVariant {
    PRIMARY, DEFAULT, DANGER, TEXT;

    private ButtonVariant() {
    }
}
