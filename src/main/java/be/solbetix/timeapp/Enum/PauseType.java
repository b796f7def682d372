/*
 * Pause start and end markers, each with a fixed integer code in Value.
 */
package be.solbetix.timeapp.Enum;

public enum PauseType {
    START (1),
    END (2);

    public final int Value;

    PauseType(int value) {
        this.Value = value;
    }
}
