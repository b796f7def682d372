/*
 * Records which Teelt, if any, is chosen for a given ActiviteitID, copying its ID, name and center
 * point. One constructor marks a Teelt as selected, and the other builds an unselected entry whose
 * Teelt fields are null. Update overwrites the Teelt part from another object but keeps this
 * object's ActiviteitID.
 */
package be.solbetix.timeapp.Models.Teelt;

public class TeeltSettingsObject {
    private boolean TeeltSelected;
    private Integer TeeltId;
    private String TeeltName;
    private boolean HasCenterPoint;
    private Double CenterLatitude;
    private Double CenterLongitude;
    private int ActiviteitID;

    public TeeltSettingsObject(Teelt teelt, int activiteitID){
        this.TeeltSelected = true;
        this.TeeltId = teelt.getTeeltId();
        this.TeeltName = teelt.getTeeltName();
        this.HasCenterPoint = teelt.isHasCenterPoint();
        this.CenterLatitude = teelt.getCenterLatitude();
        // The Teelt's double coordinates are boxed here, so a selected entry never has null center
        // values.
        this.CenterLongitude = teelt.getCenterLongitude();
        this.ActiviteitID = activiteitID;
    }

    public TeeltSettingsObject(int activiteitID){
        this.TeeltSelected = false;
        this.TeeltId = null;
        this.TeeltName = null;
        this.HasCenterPoint = false;
        this.CenterLatitude = null;
        this.CenterLongitude = null;
        this.ActiviteitID = activiteitID;
    }

    /**
     * ActiviteitID is not copied, so an entry stays tied to its own activity; object must not be
     * null.
     */
    public void Update(TeeltSettingsObject object){
        this.TeeltSelected = object.TeeltSelected;
        this.TeeltId = object.TeeltId;
        this.TeeltName = object.TeeltName;
        this.HasCenterPoint = object.HasCenterPoint;
        this.CenterLatitude = object.CenterLatitude;
        this.CenterLongitude = object.CenterLongitude;
    }

    /**
     * Unboxes TeeltId, so on an unselected entry, where it is null, this throws
     * NullPointerException; check isTeeltSelected first. The same holds for both coordinate
     * getters.
     */
    public int getTeeltId() {
        return TeeltId;
    }

    public String getTeeltName() {
        return TeeltName;
    }

    public boolean isHasCenterPoint() {
        return HasCenterPoint;
    }

    public double getCenterLatitude() {
        return CenterLatitude;
    }

    public double getCenterLongitude() {
        return CenterLongitude;
    }

    public int getActiviteitID() {
        return ActiviteitID;
    }

    public boolean isTeeltSelected() {
        return TeeltSelected;
    }
}
