/*
 * Runtime-permission helpers for an activity or a TransitionFragment, plus two dialog fragments.
 * requestPermissions either asks the system directly or first shows PermissionRationaleDialog,
 * which keeps the permissions, request code and finish flag in its arguments and, on OK, makes the
 * same request from its parent fragment or its activity. isPermissionGranted reads one permission
 * out of a request result, and collectPermission gathers missing permissions into a list the
 * caller owns. Both dialogs finish the host activity when they are dismissed with their finish
 * flag set; for the rationale dialog that happens only if OK was not pressed.
 */
package com.br.daldatia.ferramentas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.br.daldatia.R;
import com.br.daldatia.fragments.TransitionFragment;

import java.util.List;

public abstract class PermissionUtils {

    /**
     * Shown through the activity's support fragment manager, the dialog has no parent fragment, so
     * its OK button requests through ActivityCompat and the result goes to the activity's
     * callback.
     */
    public static void requestPermissions(AppCompatActivity activity, int requestCode, String[] permissions, boolean openDialog, boolean finishActivity){
        if (openDialog) {
            PermissionRationaleDialog.newInstance(permissions, requestCode, finishActivity).show(activity.getSupportFragmentManager(), "dialog");
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Shown through the fragment's child fragment manager, the dialog's getParentFragment is this
     * fragment, so both the later request and its result belong to the fragment rather than the
     * activity.
     */
    public static void requestPermissions(TransitionFragment fragment, int requestCode, String[] permissions, boolean openDialog, boolean finishActivity) {
        if (openDialog) {
            PermissionRationaleDialog.newInstance(permissions, requestCode, finishActivity).show(fragment.getChildFragmentManager(), "dialog");
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * The two arrays are read as parallel: the first index whose name equals permission decides
     * the answer from grantResults at that index. Example: names [CAMERA, LOCATION] with results
     * [GRANTED, DENIED] gives false for LOCATION and true for CAMERA. A permission absent from
     * grantPermissions gives false.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission){
        boolean result = false;
        for(int i=0; i<grantPermissions.length; i++){
            if(permission.equals(grantPermissions[i])){
                result = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }

        return result;
    }

    /**
     * Appends permission to the list only when it is not yet granted. Returns false only when it
     * is missing and no rationale is called for; a granted permission, or a missing one that needs
     * a rationale, returns true.
     */
    public static boolean collectPermission(AppCompatActivity activity, List<String> permissions, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;     // No rationale should be shown for this permission.
            }
        }

        return true;
    }

    //region DIALOGS

    public static class PermissionRationaleDialog extends DialogFragment {
        /**
         * Set from the arguments in onCreateDialog and cleared by OK; onDismiss reads it to decide
         * whether to close the host activity.
         */
        private boolean finishActivity = false;

        /**
         * Puts the three values in the argument bundle under "requestCode", "permissions" and
         * "finish", so they survive the system recreating the fragment.
         */
        public static PermissionRationaleDialog newInstance(String[] permissions, int requestCode, boolean finish) {
            Bundle b = new Bundle();
            b.putInt("requestCode", requestCode);
            b.putStringArray("permissions", permissions);
            b.putBoolean("finish", finish);

            PermissionRationaleDialog fragment = new PermissionRationaleDialog();
            fragment.setArguments(b);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message is always R.string.permission_rationale_location, whatever permissions
            // are passed. Cancel has no listener, so it only dismisses and leaves finishActivity
            // as read from the arguments.
            final Bundle b = getArguments();

            final int requestCode = b.getInt("requestCode");
            final String[] permissions = b.getStringArray("permissions");
            finishActivity = b.getBoolean("finish");

            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The OK listener runs before the dialog is dismissed. Clearing the
                            // flag here keeps onDismiss from finishing the activity. Shown for a
                            // fragment, the request is that fragment's, so its callback gets the result.
                            if (getParentFragment() != null) {
                                getParentFragment().requestPermissions(permissions, requestCode);
                            } else {
                                ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
                            }
                            finishActivity = false;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Reached after Cancel, back or an outside touch while the flag is still set. It shows
            // permission_required_toast and finishes the host activity.
            if (finishActivity) {
                Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    /**
     * Informational dialog with a single OK button that can also close the host activity when it
     * goes away.
     */
    public static class MessageDialog extends DialogFragment {

        private boolean finishActivity =  false;
        private int messageResId;

        /**
         * Stores the message resource id under "message" and the finish flag under "finish";
         * onCreateDialog reads both back.
         */
        public static MessageDialog newInstance(int resId, boolean finish) {
            Bundle b = new Bundle();
            b.putBoolean("finish", finish);
            b.putInt("message", resId);

            MessageDialog fragment = new MessageDialog();
            fragment.setArguments(b);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            finishActivity = getArguments().getBoolean("finish");
            messageResId = getArguments().getInt("message");

            return new AlertDialog.Builder(getActivity())
                    .setMessage(messageResId)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Unlike the rationale dialog, nothing clears this flag, so with finish set the
            // activity closes on every dismissal, OK included.
            if (finishActivity) {
                Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    //endregion

}
