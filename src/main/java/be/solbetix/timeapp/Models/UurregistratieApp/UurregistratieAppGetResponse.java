package be.solbetix.timeapp.Models.UurregistratieApp;

import be.solbetix.timeapp.Models.Activiteit.Activiteit;

import java.util.List;

/**
 * The open registrations of this client and their activiteit, which is null when there is none.
 */
@SuppressWarnings("unused")
public class UurregistratieAppGetResponse {
    private List<UurregistratieApp> Uurregistraties;
    private Activiteit Activiteit;

    public List<UurregistratieApp> getUurregistraties() {
        return Uurregistraties;
    }

    public Activiteit getActiviteit() {
        return Activiteit;
    }
}
