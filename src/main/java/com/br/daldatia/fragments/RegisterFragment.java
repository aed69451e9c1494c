/*
 * Runs the sign-up page. It reads name, profile type, e-mail and password, and rejects the form
 * unless all are filled and a real type is chosen. It then adds the push user id and saves the new
 * patient through PacienteDao on a background thread. The int result is posted to registerHandler,
 * which dismisses the progress dialog. It then closes the activity, shows an error, or, when the
 * e-mail is already known, sets pendingEmail and moves the pager to the log-in page.
 */
package com.br.daldatia.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.br.daldatia.R;
import com.br.daldatia.activities.AccountManagerActivity;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.PushManager;
import com.br.daldatia.objects.Paciente;

import cn.pedant.SweetAlert.SweetAlertDialog;
import fr.ganfra.materialspinner.MaterialSpinner;

/**
 * Page 1 of AccountManagerActivity: sign-up with name, profile type, e-mail and password.
 */
public class RegisterFragment extends TransitionFragment {

    private AccountManagerActivity activity;
    private EditText nomeInput;
    private MaterialSpinner tipoCadastroSpinner;
    private EditText emailInput;
    private EditText senhaInput;
    private SweetAlertDialog loadingDialog;

    // Result of PacienteDao.saveNewPaciente: 0 ok, 1 no connection, 2 e-mail exists, 3 error
    private Handler registerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // As on the log-in page, this handler is tied to the thread that constructs the
            // fragment, so the callback runs there. Dismissing first means every outcome clears
            // the progress dialog.
            loadingDialog.dismiss();
            switch (msg.arg1) {
                case 0:
                    activity.openLastAction();
                    activity.finish();
                    break;
                case 1:
                    showError("Sem conexão", "Conecte seu celular na internet e tente novamente");
                    break;
                case 2:
                    // The e-mail is registered already: the log-in page opens with it filled in
                    activity.pendingEmail = emailInput.getText().toString().trim();
                    ((ViewPager) activity.findViewById(R.id.fragmentPager)).setCurrentItem(0);
                    break;
                // Code 3 and any other unlisted code fall here.
                default:
                    showError("Oooops", "Não foi possível fazer o cadastro. Tente novamente");
                    break;
            }
            return true;
        }
    });

    public static RegisterFragment create(AccountManagerActivity activity) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        // Replaces the activity stored by create(); the cast needs an AccountManagerActivity host.
        activity = (AccountManagerActivity) getActivity();
        nomeInput = (EditText) rootView.findViewById(R.id.register_nome);
        emailInput = (EditText) rootView.findViewById(R.id.register_email);
        senhaInput = (EditText) rootView.findViewById(R.id.register_senha);

        // The same profile types as the Profile tab: with the hint row, position 1..4 is the type
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.tipos_cadastro));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipoCadastroSpinner = (MaterialSpinner) rootView.findViewById(R.id.register_tipo_cadastro);
        tipoCadastroSpinner.setAdapter(spinnerAdapter);

        rootView.findViewById(R.id.register_cadastrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        return rootView;
    }

    public void prefillEmail(String email) {
        emailInput.setText(email);
    }

    private void register() {
        final Paciente paciente = new Paciente();
        paciente.setNome(nomeInput.getText().toString().trim());
        // The raw spinner position is stored as the type: picking the third listed type gives 3.
        // The hint row or no selection gives a value below 1, which the check below rejects.
        paciente.setTipoCadastro(tipoCadastroSpinner.getSelectedItemPosition());
        // Lower-cased and trimmed the same way as on the log-in page, so an address typed with
        // capitals matches there.
        paciente.setEmail(emailInput.getText().toString().toLowerCase().trim());
        paciente.setSenha(senhaInput.getText().toString().trim());
        if (paciente.getNome().isEmpty() || paciente.getTipoCadastro() < 1
                || paciente.getEmail().isEmpty() || paciente.getSenha().isEmpty()) {
            showError("Preencha as Informações", "Informe nome, tipo de perfil, e-mail e senha");
            return;
        }
        // Fetched only after validation passes, on the main thread, before the worker thread reads
        // the patient.
        paciente.setUserIDPush(new PushManager(activity).getUserIdPush());

        // The dialog cannot be cancelled, so it stays until registerHandler dismisses it.
        loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Aguarde um momento");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // The save runs off the main thread; only the int code comes back, in arg1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = new PacienteDao(activity).saveNewPaciente(paciente);
                registerHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Every alert on this page is an error with a single OK button.
     */
    private void showError(String title, String text) {
        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(text)
                .setConfirmText("OK")
                .show();
    }
}
