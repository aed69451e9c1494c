/*
 * Builds one tutorial page whose two buttons send navigation back to the hosting activity. The
 * view is inflated from fragment_tutorial2. A click on bt_login calls openLogin and a click on
 * bt_cadastro calls openRegister. Both listeners use the host reference captured during
 * onCreateView.
 */
package com.br.daldatia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.activities.ViewPagerTutorial;

public class TutorialPage2Fragment extends TransitionFragment {

    private Context context;
    private ViewPagerTutorial tutorialActivity;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        // The value from getActivity() must be a ViewPagerTutorial. Any other host makes this cast
        // throw ClassCastException.
        tutorialActivity = (ViewPagerTutorial) context;
        // attachToRoot is false because the fragment returns this view, and the fragment manager
        // adds it to container.
        rootView = inflater.inflate(R.layout.fragment_tutorial2, container, false);

        //Abrir tela de Login
        rootView.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialActivity.openLogin();
            }
        });

        //Abrir tela de Cadastro
        rootView.findViewById(R.id.bt_cadastro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialActivity.openRegister();
            }
        });
        return rootView;
    }
}
