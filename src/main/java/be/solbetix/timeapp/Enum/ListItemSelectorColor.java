/*
 * Label colors for selector rows; the adapter draws NONE as grey.
 */
package be.solbetix.timeapp.Enum;

public enum ListItemSelectorColor {
    NONE,
    GREEN,
    ORANGE,
    GRAY,
}
