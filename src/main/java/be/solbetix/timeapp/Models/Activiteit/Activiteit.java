/*
 * Holds one Activiteit's ID, name, module, optional Sorteermachine and count of active
 * registrations, read through getters. Fields are set one at a time through setters, or all except
 * the ID at once through updateActiviteitDetails.
 */
package be.solbetix.timeapp.Models.Activiteit;

public class Activiteit {
    private int ActiviteitID;

    public int getActiviteitID() {
        return ActiviteitID;
    }

    /**
     * Copies every field except ActiviteitID from updatedDetails, so this object keeps its
     * identity while taking over the other's name, module, machine and count; updatedDetails must
     * not be null.
     */
    public void updateActiviteitDetails(Activiteit updatedDetails){
        //Update individual fields (in case it has changed)
        this.ActiviteitName = updatedDetails.ActiviteitName;
        this.ActiviteitModuleID = updatedDetails.ActiviteitModuleID;
        this.SorteermachineID = updatedDetails.SorteermachineID;
        this.ActiviteitModuleName = updatedDetails.ActiviteitModuleName;
        this.AantalActieveRegistraties = updatedDetails.AantalActieveRegistraties;
    }

    private String ActiviteitName;

    public String getActiviteitName() {
        return ActiviteitName;
    }

    private int ActiviteitModuleID;

    public int getActiviteitModuleID() {
        return ActiviteitModuleID;
    }

    /**
     * Boxed Integer so that it can be null, unlike the int IDs.
     */
    private Integer SorteermachineID;

    public Integer getSorteermachineID() {
        return SorteermachineID;
    }

    public void setActiviteitID(int activiteitID) {
        ActiviteitID = activiteitID;
    }

    public void setActiviteitName(String activiteitName) {
        ActiviteitName = activiteitName;
    }

    public void setActiviteitModuleID(int activiteitModuleID) {
        ActiviteitModuleID = activiteitModuleID;
    }

    public void setSorteermachineID(Integer sorteermachineID) {
        SorteermachineID = sorteermachineID;
    }

    private String ActiviteitModuleName;

    public String getActiviteitModuleName() {
        // Null and empty names both fall back to the literal "Unkown"; any other value, including
        // whitespace, is returned unchanged.
        if(ActiviteitModuleName == null || ActiviteitModuleName.equals("")){
            return "Unkown";
        }
        return ActiviteitModuleName;
    }

    private int AantalActieveRegistraties;

    public int getAantalActieveRegistraties() {
        return AantalActieveRegistraties;
    }
}
