/*
 * Holds a status code and a RefreshRequired flag, both read through getters.
 */
package be.solbetix.timeapp.Models.GpsLocatieUurregistratie;

@SuppressWarnings("unused")
public class GpsLocatieUurregistratiePutResponse {
    private int StatusCode;

    public int getStatusCode() {
        return StatusCode;
    }

    private boolean RefreshRequired;

    public boolean isRefreshRequired() {
        return RefreshRequired;
    }
}
