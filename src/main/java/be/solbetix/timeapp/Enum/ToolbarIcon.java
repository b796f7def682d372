/*
 * Toolbar icon identifiers as plain constants without extra data.
 */
package be.solbetix.timeapp.Enum;

public enum ToolbarIcon {
    BACK_ICON,
    ACTIVITEITEN_ICON,
    EVERYONE_ICON,
    REFRESH_ICON,
    SETTINGS_ICON,
    MANUAL_INPUT_ICON
}
