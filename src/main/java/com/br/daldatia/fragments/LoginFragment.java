/*
 * Runs the log-in page's two actions: signing in and mailing a password reminder. Each action
 * trims and checks the inputs, then opens a progress dialog that cannot be cancelled. The work
 * happens away from the page: a new thread calls PacienteDao for log-in, while EmailSender is
 * given reminderHandler for the reminder. The result comes back as a Message to a Handler, which
 * dismisses loadingDialog and then shows an alert, moves the pager or closes the activity.
 * showLoading must run before any request starts, because both handlers dismiss the dialog it
 * stores.
 */
package com.br.daldatia.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.activities.AccountManagerActivity;
import com.br.daldatia.data.EmailSender;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.objects.Paciente;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Page 0 of AccountManagerActivity: log-in with e-mail and password, and the password reminder.
 */
public class LoginFragment extends TransitionFragment {

    private AccountManagerActivity activity;
    private EditText emailInput;
    private EditText senhaInput;
    private SweetAlertDialog loadingDialog;

    // Result of PacienteDao.loginPaciente: 0 ok, 1 no connection, 2 unknown e-mail, 3 error,
    // 4 wrong password
    private Handler loginHandler = new Handler(new Handler.Callback() {
        // The handler is built in a field initializer with no Looper argument, so it belongs to
        // the thread that constructs the fragment. This callback runs on that thread, not on the
        // worker thread that sends the message.
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissing before the switch means every outcome, unknown codes included, hides the
            // progress dialog before any new dialog or page change.
            loadingDialog.dismiss();
            switch (msg.arg1) {
                // On success the patient data download starts first, then the last action is
                // reopened, and finish() closes the account screen so Back does not return to it.
                case 0:
                    ((MainApplication) activity.getApplication()).downloadPatientData();
                    activity.openLastAction();
                    activity.finish();
                    break;
                case 1:
                    showMessage(SweetAlertDialog.ERROR_TYPE, "Sem conexão", "Conecte seu celular na internet e tente novamente");
                    break;
                case 2:
                    // Unknown e-mail: the register page opens with it filled in
                    activity.pendingEmail = emailInput.getText().toString().trim();
                    ((ViewPager) activity.findViewById(R.id.fragmentPager)).setCurrentItem(1);
                    break;
                case 4:
                    showMessage(SweetAlertDialog.ERROR_TYPE, "Senha incorreta", "Confira a senha e tente novamente");
                    break;
                // Code 3, and any value outside 0 to 4, lands here with a generic retry message.
                default:
                    showMessage(SweetAlertDialog.ERROR_TYPE, "Oooops", "Não foi possível entrar. Tente novamente");
                    break;
            }
            return true;
        }
    });

    // Result of EmailSender.sendPasswordReminder: arg1 5 answered, 1 not; arg2 1 sent
    private Handler reminderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            loadingDialog.dismiss();
            // Success needs both arguments. arg1 5 with arg2 0 shows the not-found alert; any
            // other arg1, such as 1, shows the no-connection alert whatever arg2 holds.
            if (msg.arg1 == 5 && msg.arg2 == 1)
                showMessage(SweetAlertDialog.SUCCESS_TYPE, "Pronto!", "Enviamos a sua senha para o seu e-mail");
            else if (msg.arg1 == 5)
                showMessage(SweetAlertDialog.ERROR_TYPE, "Oooops", "Não encontramos este e-mail");
            else
                showMessage(SweetAlertDialog.ERROR_TYPE, "Sem conexão", "Conecte seu celular na internet e tente novamente");
            return true;
        }
    });

    public static LoginFragment create(AccountManagerActivity activity) {
        LoginFragment fragment = new LoginFragment();
        // Keeps the activity for use before the view exists; onCreateView overwrites it with
        // getActivity() once the fragment is attached.
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        activity = (AccountManagerActivity) getActivity();
        emailInput = (EditText) rootView.findViewById(R.id.login_email);
        senhaInput = (EditText) rootView.findViewById(R.id.login_senha);

        rootView.findViewById(R.id.login_entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        rootView.findViewById(R.id.login_esqueci_senha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReminder();
            }
        });
        return rootView;
    }

    /**
     * Works only after onCreateView has set emailInput; before that the field is null.
     */
    public void prefillEmail(String email) {
        emailInput.setText(email);
    }

    private void login() {
        // The e-mail is lower-cased and trimmed, but the password is only trimmed, so case is
        // ignored for the e-mail and kept for the password. Input made only of spaces becomes
        // empty and fails the check below, so no request starts.
        final String email = emailInput.getText().toString().toLowerCase().trim();
        final String senha = senhaInput.getText().toString().trim();
        if (email.isEmpty() || senha.isEmpty()) {
            showMessage(SweetAlertDialog.ERROR_TYPE, "Preencha as Informações", "Informe o seu e-mail e a sua senha");
            return;
        }
        showLoading();
        // The DAO call runs off the main thread, and its int result goes back through loginHandler
        // because views and dialogs may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Paciente paciente = new Paciente();
                paciente.setEmail(email);
                paciente.setSenha(senha);
                Message msg = new Message();
                msg.arg1 = new PacienteDao(activity).loginPaciente(paciente);
                loginHandler.sendMessage(msg);
            }
        }).start();
    }

    private void sendReminder() {
        String email = emailInput.getText().toString().toLowerCase().trim();
        if (email.isEmpty()) {
            showMessage(SweetAlertDialog.ERROR_TYPE, "Preencha as Informações", "Informe o seu e-mail para receber a senha");
            return;
        }
        showLoading();
        // No thread is started here. A false return is handled at once as a connection failure,
        // which closes the dialog just opened.
        if (!new EmailSender(reminderHandler, activity).sendPasswordReminder(email)) {
            loadingDialog.dismiss();
            showMessage(SweetAlertDialog.ERROR_TYPE, "Sem conexão", "Conecte seu celular na internet e tente novamente");
        }
    }

    private void showLoading() {
        // Each call builds a new dialog and replaces the field, so the handler dismisses the
        // latest one; setCancelable(false) stops the user closing it while a request runs.
        loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Aguarde um momento");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void showMessage(int type, String title, String text) {
        new SweetAlertDialog(activity, type)
                .setTitleText(title)
                .setContentText(text)
                .setConfirmText("OK")
                .show();
    }
}
