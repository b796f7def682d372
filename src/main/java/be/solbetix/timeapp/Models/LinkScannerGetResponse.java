package be.solbetix.timeapp.Models;

/**
 * The model that will be returned by the scannerLink endpoint of the api.
 */
public class LinkScannerGetResponse {

    /**
     * Numeric status as returned by the endpoint. No values are interpreted here.
     */
    private int Status ;

    public LinkScannerGetResponse(int status) {
        Status = status;
    }

    public int getStatus() {
        return Status;
    }
}
