/*
 * Inflates the settings layout and sends taps on its change-password entry to
 * ResetPasswordActivity; the fragment is its own click listener, so onClick chooses the action by
 * view id.
 */
package dravora.pay2wallet.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dravora.pay2wallet.Activity.ResetPasswordActivity;
import dravora.pay2wallet.R;

/**
 * The Settings tab of MainActivity. Its one entry opens Change Password.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Only this view gets the listener, so onClick never sees another id; a new entry needs
        // both a registration here and a case below.
        view.findViewById(R.id.tv_change_password).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_password:
                startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
                break;
        }
    }
}
