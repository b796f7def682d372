package be.solbetix.timeapp.Models.UurregistratieApp;

/**
 * Answer of a start, pause or stop request: 0 or higher is success, negative codes are errors.
 */
@SuppressWarnings("unused")
public class UurregistratieAppPutResponse {
    private int StatusCode;

    public int getStatusCode() {
        return StatusCode;
    }
}
