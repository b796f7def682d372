/*
 * Abstract fragment base that ties androidx Fragment to the app's FragmentInterface.
 */
package be.solbetix.timeapp.Activities;

import androidx.fragment.app.Fragment;

import be.solbetix.timeapp.Interfaces.FragmentInterface;

public abstract class CustomFragment extends Fragment implements FragmentInterface {
}
