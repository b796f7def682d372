/*
 * Shows one of three error screens, picked by the selection that setData stores, so setData must
 * run before the view is created. The version-number screen wires an update button that opens the
 * URL from the stored version response and a cancel link back to the overview. When that response
 * forbids cancelling, it hides the link and sets the shared back-button flag. The scan,
 * input-dialog, staff and activity callbacks required by CustomFragment only log here, so this
 * screen ignores scans.
 */
package be.solbetix.timeapp.Fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import be.solbetix.timeapp.Activities.CustomFragment;
import be.solbetix.timeapp.CustomElements.FontAwesomeTextView;
import be.solbetix.timeapp.Enum.FragmentSelection;
import be.solbetix.timeapp.MainActivity;
import be.solbetix.timeapp.Models.Personeel.PersoneelUICounter;
import be.solbetix.timeapp.R;
import be.solbetix.timeapp.Static.LogUtils;
import be.solbetix.timeapp.Static.StaticVariables;

public class ErrorFragment extends CustomFragment {

    private MainActivity mainActivity;
    private Context context;
    private FragmentSelection fragmentSelection;

    private final int PERMISSION_ALL = 3;
    private final String[] PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private ProgressDialog newVersionDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The general layout is the default: any selection other than the camera and version
        // errors, including a null one when setData was never called, keeps it.
        View view = inflater.inflate(R.layout.error_general, container, false);
        if(fragmentSelection == FragmentSelection.ERROR_CAMERA) {
            view = inflater.inflate(R.layout.error_no_camera_access, container, false);
        } else if(fragmentSelection == FragmentSelection.ERROR_VERSION_NUMBER) {
            view = inflater.inflate(R.layout.error_version_number, container, false);

            FontAwesomeTextView updateButton = view.findViewById(R.id.error_version_number_fontawesomebutton_update);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the update URL from the static version response at click
                    // time, not when the view is built.
                    mainActivity.openNewVersion(StaticVariables.VersionGetResponse.getUpdateURL());
                }
            });
            TextView cancelView = view.findViewById(R.id.error_version_number_textview_cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.debug("CLICKED cancel");
                    // Cancel returns to the overview through the activity stored by setData.
                    mainActivity.changeFragment(FragmentSelection.OVERZICHT, "<Activiteit>", true);
                }
            });

            // Cancel stays visible when no version response is stored or when it allows
            // cancelling; only a stored response that disallows it hides the link.
            if(StaticVariables.VersionGetResponse != null) {
                if(!StaticVariables.VersionGetResponse.isAllowCancel()) {
                    cancelView.setVisibility(View.GONE);

                    // Disable back button
                    StaticVariables.DisableBack = true;
                }
            }
        }

        return view;
    }

    public void setData(FragmentSelection fragmentSelection, MainActivity mainActivity, Context context) {
        this.fragmentSelection = fragmentSelection;
        this.mainActivity = mainActivity;
        this.context = context;
    }

    @Override
    public void codeScanned(String code) {
        LogUtils.debug("Error Fragment code scanned");
    }

    @Override
    public void generateIdInputDialog() {
        LogUtils.debug("Error Fragment generate input fragment");
    }

    @Override
    public void personeelChangeCallback(PersoneelUICounter personeelUICounter) {
        LogUtils.debug("Error Fragment callback personeel");
    }

    @Override
    public void executeFromActivity(Object message) {
        LogUtils.debug("Error Fragment execute from Main");
    }
}
