/*
 * Personnel states; ListItem shows the constant's name as the status text.
 */
package be.solbetix.timeapp.Enum;

public enum Status {
    NOT_IN_LIST,
    PENDING,
    BEZIG,
    PAUZE,
    GESTOPT,
    ERROR,

}
