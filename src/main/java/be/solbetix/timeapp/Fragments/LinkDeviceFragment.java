/*
 * Links this device to a server through a screen that offers a camera scan route, a settings route
 * and a text field; both the field and any scan delivered to codeScanned feed the same parsing. A
 * valid code is split on a five-semicolon separator into an API URL and a scanner secret. The URL
 * is saved at once, then a link request with the secret and the stored client id runs
 * asynchronously. Only a non-negative status from the server stores the secret and moves to the
 * overview; every other outcome plays a fail sound and shows a toast.
 */
package be.solbetix.timeapp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import be.solbetix.timeapp.Activities.CustomFragment;
import be.solbetix.timeapp.Authentication;
import be.solbetix.timeapp.CustomElements.FontAwesomeTextView;
import be.solbetix.timeapp.Enum.FragmentSelection;
import be.solbetix.timeapp.MainActivity;
import be.solbetix.timeapp.Models.LinkScannerGetResponse;
import be.solbetix.timeapp.Models.Personeel.PersoneelUICounter;
import be.solbetix.timeapp.R;
import be.solbetix.timeapp.Static.GeneralHelper;
import be.solbetix.timeapp.Static.LogUtils;

import com.google.zxing.client.android.BeepManager;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinkDeviceFragment extends CustomFragment {

    private boolean stopped = false;

    private MainActivity activity;
    private Context context;
    private BeepManager beepManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.link_device, container, false);
        activity = (MainActivity) getActivity();
        // The toolbar is hidden on this screen; the scan route and a successful link both show it
        // again before leaving.
        activity.hideToolbar();

        // Get context
        context = getContext();

        // Get icon views
        FontAwesomeTextView scanView = view.findViewById(R.id.link_fontawesometextview_scan);
        GeneralHelper generalHelper = new GeneralHelper(context);
        // Any scan method above zero hides the camera scan icon; the text field below still
        // accepts codes.
        if(generalHelper.getScanMethod() > 0) {
            scanView.setVisibility(View.GONE);
        } else {
            // Set onclicklisteners
            scanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setToolbar(ContextCompat.getColor(context, R.color.activity_green), getString(R.string.title_link), null, null);
                    activity.showToolbar();
                    activity.changeFragment(FragmentSelection.SCAN_LINK_DEVICE, R.string.title_link);
                }
            });
        }
        FontAwesomeTextView settingsView = view.findViewById(R.id.link_fontawesometextview_settings);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeFragment(FragmentSelection.SETTINGS, R.string.title_default);
            }
        });

        initWithTextInput(view);

        return view;
    }

    @Override
    public void codeScanned(String code) {
        // Both the separator and ".api." must appear, otherwise the code is dropped with no sound
        // or message. For example "a.api.b;;;;;xyz" gives the URL "a.api.b" and the secret "xyz";
        // text after a second separator is ignored.
        if(code.contains(";;;;;") && code.contains(".api.")) {
            // Split scan code into parts
            String apiUrl = code.split(";;;;;")[0];
            // The -1 limit keeps trailing empty parts, so "a.api.b;;;;;" yields an empty secret
            // instead of an out-of-range index.
            final String scannerSecret = code.split(";;;;;", -1)[1];

            // Save apiurl
            GeneralHelper generalHelper = new GeneralHelper(context);
            final Authentication authentication = new Authentication(context);
            // The URL is saved before the request and stays saved even when linking fails.
            generalHelper.setApiUrl(apiUrl);

            // The secret is sent now but only written to Authentication once the server reports
            // success.
            activity.getAPIClient(generalHelper, true).linkScanner(scannerSecret, authentication.getClientId()).enqueue(new Callback<LinkScannerGetResponse>() {
                @Override
                public void onResponse(Call<LinkScannerGetResponse> call, Response<LinkScannerGetResponse> response) {
                    LogUtils.debug("SUCCESS!");
                    if(response.isSuccessful()) {
                        LinkScannerGetResponse responseBody = response.body();
                        LogUtils.debug("response: " + responseBody.getStatus());
                        // Status maps to outcome: zero or above links, -1 means the client is
                        // unknown, -2 means the QR code was already used, and any other negative
                        // value, such as -3, shows the unknown-error toast.
                        if(responseBody.getStatus() >= 0) {
                            GeneralHelper.playSuccesSong(context);
                            // Set scanner secret
                            authentication.setClientSecret(scannerSecret);

                            // Go to main fragment
                            activity.showToolbar();
                            activity.changeFragment(FragmentSelection.OVERZICHT, "<title here>");
                        } else if(responseBody.getStatus() == -1) {
                            GeneralHelper.playFailSong(context);
                            Toast.makeText(context, "Client not found in your fieldledger database", Toast.LENGTH_LONG).show();
                        } else if(responseBody.getStatus() == -2) {
                            GeneralHelper.playFailSong(context);
                            Toast.makeText(context, "De gescande QR code is reeds gebruikt", Toast.LENGTH_LONG).show();
                        } else {
                            GeneralHelper.playFailSong(context);
                            Toast.makeText(context, "Onbekende error", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A non-2xx reply lands here: the toast shows the HTTP message and the
                        // error body, if any, is only logged; reading it can throw IOException,
                        // which is printed.
                        LogUtils.debug("FAIL in success!");
                        GeneralHelper.playFailSong(context);
                        Toast.makeText(context, "Error: " + response.message(), Toast.LENGTH_SHORT).show();
                        if (response.errorBody() != null) {
                            try {
                                LogUtils.debug("Error: " + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<LinkScannerGetResponse> call, Throwable t) {
                    LogUtils.debug("FAIL!");
                    GeneralHelper.playFailSong(context);
                    Toast.makeText(context, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void generateIdInputDialog() {
        LogUtils.debug("Link device fragment generate input fragment");
    }

    @Override
    public void personeelChangeCallback(PersoneelUICounter personeelUICounter) {
        LogUtils.debug("Link device fragment callback personeel");
    }

    @Override
    public void executeFromActivity(Object message) {
        LogUtils.debug("Link device Fragment execute from Main");
    }

    /**
     * Enter in the text field hands its text to codeScanned, so a typed code or a keyboard-wedge
     * scanner links the device.
     */
    private void initWithTextInput(View v) {
        final EditText scanInput = v.findViewById(R.id.scan_textinput);
        if(scanInput != null) {
            scanInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // The listener sees both key-down and key-up, so acting only on Enter's
                    // key-down submits each code once; returning true consumes it so Enter is not
                    // handled further.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        codeScanned(scanInput.getText().toString());
                        // The field is cleared even when codeScanned rejected the text, so the
                        // next scan starts empty.
                        scanInput.setText("");
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
