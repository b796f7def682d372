package be.solbetix.timeapp.Enum;

/**
 * Days of the week. Value is an explicit code, 1 (Monday) to 7 (Sunday), independent of
 * declaration order; the auto-pause keys and their sort order use it.
 */
public enum Day {
    MONDAY (1),
    TUESDAY (2),
    WEDNESDAY (3),
    THURSDAY (4),
    FRIDAY (5),
    SATURDAY (6),
    SUNDAY (7);

    public final int Value;

    Day(int value) {
        this.Value = value;
    }
}
