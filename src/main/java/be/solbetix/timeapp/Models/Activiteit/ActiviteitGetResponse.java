/*
 * Bundles a list of Activiteit objects with a list of Sorteermachine objects, both read through
 * getters with no setters or constructor.
 */
package be.solbetix.timeapp.Models.Activiteit;

import be.solbetix.timeapp.Models.Sorteermachine.Sorteermachine;

import java.util.List;

public class ActiviteitGetResponse {
    private List<Activiteit> Activiteiten;
    private List<Sorteermachine> Sorteermachines;

    public List<Activiteit> getActiviteiten() {
        return Activiteiten;
    }

    public List<Sorteermachine> getSorteermachines() {
        return Sorteermachines;
    }
}
