package com.br.daldatia.fragments;

import android.support.v4.app.Fragment;

/**
 * The support Fragment that the app's fragments extend. It adds nothing of its own: callers
 * (PermissionUtils, the pagers, the holders) only rely on it being a Fragment.
 */
public class TransitionFragment extends Fragment {
}
