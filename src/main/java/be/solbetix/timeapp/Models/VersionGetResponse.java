/*
 * Result of the version check: whether to show an update, whether it may be cancelled, its URL and
 * size. With no setters or constructor, only reflection-based deserialization fills the fields.
 */
package be.solbetix.timeapp.Models;

public class VersionGetResponse {
    private boolean ShowUpdate ;
    private boolean AllowCancel ;
    private String UpdateURL ;
    private int UpdateSize ;

    public boolean isShowUpdate() {
        return ShowUpdate;
    }

    public boolean isAllowCancel() {
        return AllowCancel;
    }

    public String getUpdateURL() {
        return UpdateURL;
    }

    public int getUpdateSize() {
        return UpdateSize;
    }
}
