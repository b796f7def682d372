/*
 * Single callback that receives scanned data as one string.
 */
package be.solbetix.timeapp.Interfaces;

public interface ScannerReadInterface {
    void dataScanned(String data);
}
