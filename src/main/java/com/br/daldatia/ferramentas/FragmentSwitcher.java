/*
 * Replaces whatever fragment occupies one container view with a new one, using the fragment
 * manager and container id captured at construction. Each showFragment call commits its own
 * replace transaction and adds no back-stack entry.
 */
package com.br.daldatia.ferramentas;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentSwitcher {

    private FragmentManager fragmentManager;
    private int containerId;
    private Context context;

    public FragmentSwitcher(Context context, FragmentManager fragmentManager, int containerId){
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void showFragment(Fragment fragment){
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commit();
    }
}
