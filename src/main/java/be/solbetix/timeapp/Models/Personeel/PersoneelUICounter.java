/*
 * Keeps two running totals, busy and on break, that start at zero; the add methods accumulate and
 * the set methods overwrite.
 */
package be.solbetix.timeapp.Models.Personeel;

public class PersoneelUICounter {
    private int amountBusy = 0;
    private int amountBreak = 0;
    public void addBusy(int amount){
        // A negative amount lowers the total.
        amountBusy += amount;
    }

    public void setAmountBusy(int amount){
        amountBusy = amount;
    }

    public void addBreak(int amount){
        amountBreak += amount;
    }

    public void setAmountBreak(int amount){
        amountBreak = amount;
    }

    public int getAmountBusy() {
        return amountBusy;
    }

    public int getAmountBreak() {
        return amountBreak;
    }
}
