/*
 * Immutable value object for a version record: an id, a display name, a numeric version and an
 * application name. All four are set once in the constructor and only read back through getters.
 */
package be.solbetix.timeapp.Models;

/**
 * This class is a data representation of a version.
 */
public class Version {
    private int VersionID;
    private String VersionName;
    private int VersionNumber;
    private String ApplicationName;

    public Version(int VersionID, String VersionName, int VersionNumber, String ApplicationName) {
        this.VersionID = VersionID;
        this.VersionName = VersionName;
        this.VersionNumber = VersionNumber;
        this.ApplicationName = ApplicationName;
    }

    public int getVersionID() {
        return VersionID;
    }

    public String getVersionName() {
        return VersionName;
    }

    public int getVersionNumber() {
        return VersionNumber;
    }

    public String getApplicationName() {
        return ApplicationName;
    }
}
