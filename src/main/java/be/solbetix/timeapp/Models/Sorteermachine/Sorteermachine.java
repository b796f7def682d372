/*
 * Carries a Sorteermachine's ID and name, read through getters only.
 */
package be.solbetix.timeapp.Models.Sorteermachine;

@SuppressWarnings("unused")
public class Sorteermachine {
    private int SorteermachineID;

    public int getSorteermachineID() {
        return SorteermachineID;
    }

    private String SorteermachineName;

    public String getSorteermachineName() {
        return SorteermachineName;
    }
}
