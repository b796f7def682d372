/*
 * Contract for an activity: show a fragment with a resource-id or text title, pass an object to
 * the current fragment, toggle the toolbar, open an update URL.
 */
package be.solbetix.timeapp.Interfaces;

import be.solbetix.timeapp.Enum.FragmentSelection;

public interface ActivityInterface {
    void changeFragment(FragmentSelection fragment, int titleResId);
    void changeFragment(FragmentSelection fragment, String title);
    void executeOnCurrentFragment(Object object);
    void showToolbar();
    void hideToolbar();
    void openNewVersion(String UpdateURL);
}
