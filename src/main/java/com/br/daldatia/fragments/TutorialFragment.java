/*
 * Shows the first tutorial page, whose login and sign-up buttons call openLogin and openRegister
 * on the hosting ViewPagerTutorial activity. The host is cast in onCreateView, so any other
 * activity throws ClassCastException there.
 */
package com.br.daldatia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.activities.ViewPagerTutorial;

public class TutorialFragment extends TransitionFragment {

    private Context context;
    private ViewPagerTutorial tutorialActivity;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        tutorialActivity = (ViewPagerTutorial)context;
        rootView = inflater.inflate(R.layout.fragment_tutorial1, container, false);

        rootView.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialActivity.openLogin();
            }
        });

        rootView.findViewById(R.id.bt_cadastro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialActivity.openRegister();
            }
        });

        return rootView;
    }
}
