package com.pritador.project.ls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The automatic deposit tab. This version holds no content for it, so it shows its name.
 */
public class AutomaticDepositFragment extends Fragment {

    public AutomaticDepositFragment() {
        // Required empty public constructor
    }

    public static AutomaticDepositFragment newInstance() {
        return new AutomaticDepositFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setText("Automatic Deposit");
        return textView;
    }
}
