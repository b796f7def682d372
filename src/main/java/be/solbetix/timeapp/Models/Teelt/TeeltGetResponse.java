/*
 * Wraps a list of Teelt objects behind a single getter.
 */
package be.solbetix.timeapp.Models.Teelt;

import java.util.List;

@SuppressWarnings("unused")
public class TeeltGetResponse {
    private List<Teelt> Teelten;

    public List<Teelt> getTeelten() {
        return Teelten;
    }
}
