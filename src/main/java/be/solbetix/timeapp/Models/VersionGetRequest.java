package be.solbetix.timeapp.Models;

/**
 * Class holding information about the current version of the app.
 */
public class VersionGetRequest {

    /**
     * There is no constructor or setter, so within this code the fields keep their defaults of 0
     * and null.
     */
    private int VersionCode ;
    private String VersionName ;
    private int ApplicationTypeID ;

    public int getVersionCode() {
        return VersionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public int getApplicationTypeID() {
        return ApplicationTypeID;
    }
}
