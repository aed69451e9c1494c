/*
 * Shows a success-style dialog inviting the user to join the community. Cancel only closes it.
 * Confirm stores the given action string in the default SharedPreferences under
 * ultima_acao_introducao, starts ViewPagerTutorial from the passed context and then closes the
 * dialog.
 */
package com.br.daldatia.ferramentas;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.br.daldatia.activities.ViewPagerTutorial;

public class CommunityDialog {

    public static void showCommunityDialog(final Context context, final String action) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("Uhuuul");
        pDialog.setContentText("Quer participar da comunidade de combate ao câncer?\n");
        pDialog.setCancelText("Não, obrigado");
        pDialog.setConfirmText("Cadastrar!");
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialogo) {
                dialogo.dismiss();
            }
        });
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialogo) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();

                // The action is saved before the tutorial starts. apply writes to disk in the
                // background, but the in-memory preferences already hold the new value, so a read
                // right after this sees it.
                editor.putString("ultima_acao_introducao", action);
                editor.apply();

                Intent i = new Intent(context, ViewPagerTutorial.class);
                context.startActivity(i);
                dialogo.dismiss();
            }
        });
        pDialog.show();
    }
}
