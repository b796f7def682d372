/*
 * Update kinds with integer codes 0 to 6; apart from NONE, each action has a single and an _ALL
 * variant.
 */
package be.solbetix.timeapp.Enum;

public enum UurregistratieAppPutType {
    NONE (0),
    START (1),
    START_ALL (2),
    PAUZE (3),
    PAUZE_ALL (4),
    STOP (5),
    STOP_ALL (6);

    public final int Value;

    UurregistratieAppPutType(int value) {
        this.Value = value;
    }
}
