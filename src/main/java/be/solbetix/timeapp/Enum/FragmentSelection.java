/*
 * Names the screens and error states passed to changeFragment; OVERZICHT is requested after an
 * activity is chosen.
 */
package be.solbetix.timeapp.Enum;

public enum FragmentSelection {
    ERROR_GENERAL,
    ERROR_CAMERA,
    ERROR_VERSION_NUMBER,
    LINKE_DEVICE,
    OVERZICHT,
    ACTIVITEIT_OVERZICHT,
    SCAN_LINK_DEVICE,
    SCAN_START,
    SCAN_PAUZE,
    SCAN_STOP,
    SETTINGS_PINCODE,
    SETTINGS,
    ZEBRA_SCAN,
}
