/*
 * Registration modes, each with a stable integer code in Value, numbered from NOT_SELECTED as 0.
 */
package be.solbetix.timeapp.Enum;

public enum RegistrationMode {
    NOT_SELECTED (0),
    REFRESH_ONLY (1),
    ALLOW_ACTIVITY_CHANGE (2),
    MULTIPLE_ACTIVITIES (3);

    public final int Value;

    RegistrationMode(int value) {
        this.Value = value;
    }
}
