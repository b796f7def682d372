package be.solbetix.timeapp.Models;

import be.solbetix.timeapp.Enum.Status;
import be.solbetix.timeapp.Models.Activiteit.Activiteit;
import be.solbetix.timeapp.Models.Personeel.Personeel;
import be.solbetix.timeapp.Models.Personeel.PersoneelUICounter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the local personeel list of one activiteit. Two entries match when their PersoneelID is
 * equal, or when both have the same non-null badge number.
 */
public class CurrentActivityDetails {
    private Activiteit activiteit ;
    private ArrayList<Personeel> actiefPersoneel ;

    public CurrentActivityDetails(Activiteit activiteit) {
        this.activiteit = activiteit;
        actiefPersoneel = new ArrayList<>();
    }

    public Activiteit getActiviteit() {
        return activiteit;
    }

    /**
     * Method will check if the personeel list contains at least one item.
     *
     * @return boolean, true when atleast one is in the list else false
     */
    public boolean isAtleastOneActive(){
        if(actiefPersoneel == null){
            return false;
        }
        return actiefPersoneel.size() > 0;
    }

    /**
     * Method that returns the amount of active registrations for that activiteit according to the server
     * @return int
     */
    public int aantalActiefVolgensServer(){
        // Comes from the server data and can differ from aantalActief, which counts the local
        // list.
        return getActiviteit().getAantalActieveRegistraties();
    }

    public int aantalActief(){
        return actiefPersoneel.size();
    }

    /**
     * Method will update the status of a personeel items in the personeel list.
     * It can be possible that it not yet exists in the list. Therefor it will be added.
     * <p>
     * Matching is done on the PersoneelID and on the badgeNumber, since the badgenumber can be blank.
     *
     * @param personeel the personeel to add or update
     * @param status the new status
     */
    public void addOrUpdatePersoneelStatus(Personeel personeel, Status status){
        // The status is also set on the object passed in, even when an existing list entry is the
        // one updated.
        personeel.setStatus(status);
        boolean personeelExist = false ;

        // There is no break, so every entry matching by ID or badge gets the status, including
        // duplicates.
        for (int i = 0; i< actiefPersoneel.size(); i++) {
            Personeel p = actiefPersoneel.get(i);
            if (p.getPersoneelID() == personeel.getPersoneelID()) {
                actiefPersoneel.get(i).setStatus(status);
                personeelExist = true;
            }
            // The badge number is also checked, but it cannot be used as unique key as it is not always filled in
            String badgeNumber = p.getBadgeNumber();
            String badgeNumberCompare = personeel.getBadgeNumber();
            // A null badge on the list entry never matches. Equal badges match even when the IDs
            // differ.
            if (badgeNumber != null && badgeNumber.equals(badgeNumberCompare)) {
                actiefPersoneel.get(i).setStatus(status);
                personeelExist = true;
            }
        }
        if(!personeelExist) {
            // Added by reference, so later changes to the caller's object show up in the list.
            actiefPersoneel.add(personeel);
        }
    }

    /**
     * Return the status of the personeel in the list
     * @return the status, or NOT_IN_LIST when the personeel is not found
     */
    public Status getPersoneelStatus(Personeel personeel) {
        for (int i = 0; i< actiefPersoneel.size(); i++) {
            Personeel p = actiefPersoneel.get(i);

            // The first entry in list order that matches by ID or badge wins.
            if (p.getPersoneelID() == personeel.getPersoneelID()) {
                return p.getStatus();
            }

            String badgeNumber = p.getBadgeNumber();
            String badgeNumberCompare = personeel.getBadgeNumber();
            if (badgeNumber != null && badgeNumber.equals(badgeNumberCompare)) {
                return p.getStatus();
            }
        }
        return Status.NOT_IN_LIST ;
    }


    /**
     * Sorts and returns this class List for the Personeel
     *
     * @return the sorted personeel list
     */
    public ArrayList<Personeel> getArrayListActiefPersoneel() {
        // Sorts in place using Personeel's natural order and returns the same list, not a copy.
        // Changes made by callers alter this object.
        Collections.sort(actiefPersoneel);
        return actiefPersoneel;
    }

    public PersoneelUICounter getPersoneelUICounters() {
        PersoneelUICounter personeelUICounter = new PersoneelUICounter();
        // Statuses other than BEZIG and PAUZE are not counted.
        for (Personeel p : actiefPersoneel) {
            if (p.getStatus() == Status.BEZIG) {
                personeelUICounter.addBusy(1);
            }

            if (p.getStatus() == Status.PAUZE) {
                personeelUICounter.addBreak(1);
            }
        }
        return personeelUICounter;
    }

    public void updatePersoneelStatusForEveryone(Status status){
        for(int i = 0; i<actiefPersoneel.size(); i++){
            actiefPersoneel.get(i).setStatus(status);
        }
    }

    /**
     * Returns true for an empty list.
     */
    public boolean hasEveryoneState(Status status){
        for(int i = 0; i<actiefPersoneel.size(); i++){
            if(actiefPersoneel.get(i).getStatus() != status){
                return false;
            }
        }
        return true;
    }


    public void removePersoneelFromActivList(Personeel personeel) {
        // Only the last matching entry is removed. Earlier duplicates stay in the list.
        int deleteIndex = -1 ;
        for (int i = 0; i< actiefPersoneel.size(); i++) {
            Personeel p = actiefPersoneel.get(i);
            if (p.getPersoneelID() == personeel.getPersoneelID()) {
                deleteIndex = i ;
            }
            String badgeNumber = p.getBadgeNumber();
            String badgeNumberCompare = personeel.getBadgeNumber();
            if (badgeNumber != null && badgeNumber.equals(badgeNumberCompare)) {
               deleteIndex = i ;
            }
        }
        if(deleteIndex != -1) {
            actiefPersoneel.remove(deleteIndex);
        }
    }

    public void removeAllPersoneelFromActivList(){
        actiefPersoneel.clear();
    }
}
