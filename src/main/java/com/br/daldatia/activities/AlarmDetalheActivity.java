/*
 * Creates or edits one alarm through a form whose lower part changes with the chosen type. The
 * type spinner swaps the fragment in the schedule container through showFormForType. The add
 * button checks the type and description, then picks a save method by the class of the fragment on
 * display. Each save method checks its fragment's own fields, fills the shared alarm object, and
 * adds or updates it through AlarmeManager depending on mode. On success the alarm KPI is set, an
 * event is tracked and the screen closes. An "alarme" intent extra switches the form to edit mode.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.FerramentasKPIDao;
import com.br.daldatia.fragments.AlarmeTratamentoFragment;
import com.br.daldatia.fragments.AlarmMedicineFragment;
import com.br.daldatia.fragments.AlarmScheduleFragment;
import com.br.daldatia.fragments.AlarmTreatmentFragment;
import com.br.daldatia.ferramentas.AlarmeManager;
import com.br.daldatia.ferramentas.FragmentSwitcher;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.objects.AlarmeHorario;
import com.br.daldatia.objects.FerramentasKPI;
import com.google.android.gms.analytics.Tracker;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Classe responsável pelo cadastro de lembretes
 */
public class AlarmDetalheActivity extends AppCompatActivity {
    private Context context;
    /**
     * Places fragments into the horario_alarme_conteiner view; every form fragment is shown
     * through it.
     */
    private FragmentSwitcher scheduleHelper;
    private FrameLayout scheduleContainer;
    /**
     * The form on display. The click handler tests its class to choose the save method, and that
     * method casts it back to the same class.
     */
    private Fragment currentFragment;
    private MaterialSpinner typeSpinner;
    private TextInputEditText descriptionInput;
    private TextView addButton;
    /**
     * Null while creating until the first save that passes validation. In edit mode it is the
     * alarm from the intent, which the save methods change in place.
     */
    private Alarme alarm;
    /**
     * 1 when creating and 2 when editing. The save methods call updateAlarm only for 2 and
     * addAlarm otherwise.
     */
    private int mode;

    // Monitora o acesso nas telas.
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_detalhe);
        context = this;

        // Ajusta a largura do Layout para 90% da tela.
        adjustLayoutWidth();

        scheduleHelper = new FragmentSwitcher(context, getSupportFragmentManager(), R.id.horario_alarme_conteiner);
        scheduleContainer = (FrameLayout) findViewById(R.id.horario_alarme_conteiner);
        descriptionInput = (TextInputEditText) findViewById(R.id.text_descricao);

        // Order matters: showFormForType maps positions 0 to 3 onto these four entries in this
        // order.
        String[] types = new String[]{"Medicamento", "Exame", "Consulta", "Outros"};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, types);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = (MaterialSpinner) findViewById(R.id.tipo_alarme);
        typeSpinner.setAdapter(arrayAdapter);
        typeSpinner.setSelection(1, true);

        // Em versões de SDK inferiores à API 16 o formulário é exibido diretamente.
        if (Build.VERSION.SDK_INT < 16) {
            // On these versions the medication form is placed at once, before the edit extra below
            // is read, so its bundle carries a null alarm.
            showFormForType(0);
        }

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection builds a new fragment, so values typed in the previous form are
                // not carried over.
                showFormForType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addButton = (TextView) findViewById(R.id.btn_add_medicamento);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One animation is loaded per click and passed to whichever check or save method
                // runs, which plays it on the field that fails.
                Animation shake_error = AnimationUtils.loadAnimation(context, R.anim.shake_error);
                // Verifica validações de TypeSpinner e DescricaoEditText
                if (typeSpinner.getSelectedItemPosition() == 0) {
                    // A spinner position of 0 stops the save before any fragment check. setError
                    // with an empty text flags the spinner.
                    findViewById(R.id.tipo_alarme).startAnimation(shake_error);
                    typeSpinner.setError("");
                    return;
                } else if (descriptionInput.getText().length() == 0 || descriptionInput.getText().toString().trim().equals("")) {
                    // A description that is empty or only spaces, such as "   ", fails because
                    // trim leaves "". The hint then turns to the error colour.
                    findViewById(R.id.layout_descricao).startAnimation(shake_error);
                    descriptionInput.setHintTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.error_color));
                    return;
                } else {
                    // Término das validações.
                    descriptionInput.setHintTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.black));
                }

                // Stays false when currentFragment is null or a save method rejects its fields. In
                // that case the screen stays open and nothing is stored.
                boolean isSuccessful = false;
                if (currentFragment instanceof AlarmMedicineFragment) {
                    isSuccessful = saveMedication(shake_error);
                } else if (currentFragment instanceof AlarmScheduleFragment) {
                    isSuccessful = saveExam(shake_error);
                } else if (currentFragment instanceof AlarmTreatmentFragment) {
                    isSuccessful = saveConsultation(shake_error);
                } else if (currentFragment instanceof AlarmeTratamentoFragment) {
                    isSuccessful = saveOther(shake_error);
                }

                if (isSuccessful) {
                    // Runs only after a save returns true, so the KPI update and the "Cadastrado"
                    // event always follow a stored alarm.
                    enableAlarmKpi();
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Comportamento")
                            .setAction("Alarme")
                            .setLabel("Cadastrado")
                            .setValue(1L)
                            .build());
                    // Closes the form; AlarmActivity reloads its list in onResume.
                    onBackPressed();
                    return;
                }
            }
        });

        // Verificar se está sendo feito uma atualização sobre a tela.
        if (getIntent().hasExtra("alarme")) {
            // Edit mode: the spinner is set to the alarm's stored type and then disabled, so the
            // form type cannot change while editing.
            mode = 2;
            alarm = (Alarme) getIntent().getSerializableExtra("alarme");
            // getTipoAlarme is used directly as the spinner position.
            typeSpinner.setSelection(alarm.getTipoAlarme());
            typeSpinner.setEnabled(false);
            descriptionInput.setText(alarm.getDescricao());
            addButton.setText("Alterar Alarme");
        } else {
            mode = 1;
        }

        tracker = ((MainApplication) getApplication()).getTracker();

    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("AlarmDetalheActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Método responsável por ativar o KPI de Alarme.
     */
    private void enableAlarmKpi() {
        FerramentasKPIDao ferramentasKPIDao = new FerramentasKPIDao(context);
        FerramentasKPI ferramentasKPI = ferramentasKPIDao.readKpi();
        // Written only while the flag is still false, so repeated saves cause a single update.
        // online is reset to false along with it.
        if (!ferramentasKPI.isAlarme()) {
            ferramentasKPI.setAlarme(true);
            ferramentasKPI.setOnline(false);
            ferramentasKPIDao.updateKpi(ferramentasKPI);
        }
    }

    /**
     * Método utilizado para atualizar o fragment anexado ao scheduleContainer, verificando o type selecionado.
     *
     * @param typeId // ID do type selecionado, onde 0 = Medicamento, 1 = Exame..., conforme a variável types[].
     */
    private void showFormForType(int typeId) {
        Bundle bundle = new Bundle();
        // The bundle carries whatever alarm holds at call time, which is null while creating. Each
        // new fragment can therefore read the alarm being edited.
        bundle.putSerializable("alarme", alarm);
        TextInputLayout layoutInputDescricao = (TextInputLayout) findViewById(R.id.layout_descricao);
        switch (typeId) {
            case 0: // Set medication text description
                layoutInputDescricao.setHint("Nome do medicamento");
                currentFragment = new AlarmMedicineFragment();
                currentFragment.setArguments(bundle);
                scheduleHelper.showFragment(currentFragment);
                break;
            case 1:
                layoutInputDescricao.setHint("Nome do exame");
                currentFragment = new AlarmScheduleFragment();
                currentFragment.setArguments(bundle);
                scheduleHelper.showFragment(currentFragment);
                break;
            case 2:
                layoutInputDescricao.setHint("Nome da consulta");
                currentFragment = new AlarmTreatmentFragment();
                currentFragment.setArguments(bundle);
                scheduleHelper.showFragment(currentFragment);
                break;
            case 3:
                layoutInputDescricao.setHint("Título");
                currentFragment = new AlarmeTratamentoFragment();
                currentFragment.setArguments(bundle);
                scheduleHelper.showFragment(currentFragment);
                break;
            default:
                layoutInputDescricao.setHint("Descrição");
                // Any other position clears the container's views but leaves currentFragment as it
                // was.
                scheduleContainer.removeAllViews();
                break;
        }
        // Called after every type change, so the description field takes focus and the keyboard is
        // requested each time.
        showKeyboard(descriptionInput);
    }

    /**
     * Método responsável por salvar os Alarmes de Medicamento
     *
     * @return [Boolean]: Retorna verdadeiro se o alarme foi salvo com sucesso.
     */
    private boolean saveMedication(Animation shake_error) {
        // The cast holds because the click handler calls this only when currentFragment is an
        // AlarmMedicineFragment.
        AlarmMedicineFragment medicine = (AlarmMedicineFragment) currentFragment;
        /** Verifica se o item selecionado no spinner de lembrete está na posição inicial */
        if (medicine.reminderSpinner.getSelectedItemPosition() == 0) {
            medicine.view.findViewById(R.id.layout_lembrete_horario).startAnimation(shake_error);
            medicine.reminderSpinner.setError("");
            return false;
        }
        /** Fim da validação */

        if (alarm == null) {
            // Validation has already passed at this point, so a rejected form never creates or
            // changes the alarm object.
            alarm = new Alarme();
        }
        // Configura as informações gerais do alarme antes de salvar
        alarm.setTipoAlarme(Alarme.MEDICAMENTO);
        alarm.setDescricao(descriptionInput.getText().toString());
        // Medication alarms start now and repeat every day. The other three types take their start
        // from the date chosen in their fragment and do not repeat.
        alarm.setDataInicio(Calendar.getInstance());
        alarm.setIntervaloDias(Alarme.TODO_DIA);
        alarm.setOnline(false);

        ArrayList<AlarmeHorario> list = medicine.getValidHours();
        // The whole time list is replaced, in both create and edit mode, unlike the other types.
        alarm.setAlarmeHorario(list);
        if (mode != 2) {
            AlarmeManager.addAlarm(context.getApplicationContext(), alarm);
        } else {
            AlarmeManager.updateAlarm(context.getApplicationContext(), alarm);
        }
        return true;
    }

    /**
     * Método responsável por salvar o exame.
     */
    private boolean saveExam(Animation shake_error) {
        AlarmScheduleFragment exam = (AlarmScheduleFragment) currentFragment;

        // The date must not be blank. Its hint colour switches to the error colour on failure and
        // back to black once it passes.
        if (exam.dateText.getText().length() == 0 || exam.dateText.getText().toString().trim().equals("")) {
            exam.view.findViewById(R.id.layout_data).startAnimation(shake_error);
            exam.dateText.setHintTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.error_color));
            return false;
        } else {
            exam.dateText.setHintTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.black));
        }

        if (alarm == null) {
            alarm = new Alarme();
        }
        // Configura as informações gerais do alarme antes de salvar
        alarm.setTipoAlarme(Alarme.EXAME);
        alarm.setDescricao(descriptionInput.getText().toString());
        alarm.setDataInicio(exam.getDateTime());
        alarm.setIntervaloDias(Alarme.NAO_REPETE);
        alarm.setOnline(false);
        ArrayList<AlarmeHorario> list = exam.getAlarmHours();
        if (mode != 2) {
            alarm.setAlarmeHorario(list);
            AlarmeManager.addAlarm(context.getApplicationContext(), alarm);
        } else {
            // When editing, only the hour and minute of the first stored time are overwritten,
            // using the first entry of the fragment's list; the stored time objects are kept. Both
            // lists must hold at least one entry, or get(0) throws IndexOutOfBoundsException.
            alarm.getAlarmeHorario().get(0).setHora(list.get(0).getHora());
            alarm.getAlarmeHorario().get(0).setMinuto(list.get(0).getMinuto());
            AlarmeManager.updateAlarm(context.getApplicationContext(), alarm);
        }
        return true;
    }

    /**
     * Método responsável por salvar a consulta.
     */
    private boolean saveConsultation(Animation shake_error) {
        AlarmTreatmentFragment consultation = (AlarmTreatmentFragment) currentFragment;

        if (consultation.dateText.getText().length() == 0 || consultation.dateText.getText().toString().trim().equals("")) {
            consultation.view.findViewById(R.id.layout_data).startAnimation(shake_error);
            consultation.dateText.setHintTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.error_color));
            return false;
        } else {
            consultation.dateText.setHintTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.black));
        }

        if (alarm == null) {
            alarm = new Alarme();
        }
        // Configura as informações gerais do alarme antes de salvar
        alarm.setTipoAlarme(Alarme.CONSULTA);
        alarm.setDescricao(descriptionInput.getText().toString());
        // The start date comes from the consultation fragment's chosen date and time, not from the
        // current moment.
        alarm.setDataInicio(consultation.getDateTime());
        alarm.setIntervaloDias(Alarme.NAO_REPETE);
        alarm.setOnline(false);
        ArrayList<AlarmeHorario> list = consultation.getAlarmHours();
        if (mode != 2) {
            alarm.setAlarmeHorario(list);
            AlarmeManager.addAlarm(context.getApplicationContext(), alarm);
        } else {
            // Same in-place update of the first stored time as in saveExam, with the same need for
            // one entry in each list.
            alarm.getAlarmeHorario().get(0).setHora(list.get(0).getHora());
            alarm.getAlarmeHorario().get(0).setMinuto(list.get(0).getMinuto());
            AlarmeManager.updateAlarm(context.getApplicationContext(), alarm);
        }
        return true;
    }

    /**
     * Método responsável por salvar os demais lembretes.
     */
    private boolean saveOther(Animation shake_error) {
        AlarmeTratamentoFragment others = (AlarmeTratamentoFragment) currentFragment;

        if (others.dataText.getText().length() == 0 || others.dataText.getText().toString().trim().equals("")) {
            others.view.findViewById(R.id.layout_data).startAnimation(shake_error);
            others.dataText.setHintTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.error_color));
            return false;
        } else {
            others.dataText.setHintTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.black));
        }

        if (alarm == null) {
            alarm = new Alarme();
        }
        // Configura as informações gerais do alarme antes de salvar
        alarm.setTipoAlarme(Alarme.OUTROS);
        alarm.setDescricao(descriptionInput.getText().toString());
        // The start comes from the fragment's calendar; edit mode below updates only the first
        // stored time.
        alarm.setDataInicio(others.getCalendar());
        alarm.setIntervaloDias(Alarme.NAO_REPETE);
        alarm.setOnline(false);

        ArrayList<AlarmeHorario> list = others.getAlarmeHorarios();

        if (mode != 2) {
            alarm.setAlarmeHorario(list);
            AlarmeManager.addAlarm(context.getApplicationContext(), alarm);
        } else {
            // Same first-time update as in saveExam and saveConsultation.
            alarm.getAlarmeHorario().get(0).setHora(list.get(0).getHora());
            alarm.getAlarmeHorario().get(0).setMinuto(list.get(0).getMinuto());
            AlarmeManager.updateAlarm(context.getApplicationContext(), alarm);
        }
        return true;
    }

    /**
     * Método para habilitar o recurso de foco aplicado sobre o EditText, usado com a função de abrir o teclado automaticamente.
     *
     * @param view [View]
     */
    private void showKeyboard(View view) {
        // requestFocus returns false when the view cannot take focus, and then no keyboard is
        // requested.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it open.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Método responsável por ajustar a largura do conteiner principal para 90% da tela, centralizado.
     */
    private void adjustLayoutWidth() {
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.layout_conteiner);
        int screenWidth = DaldatiaUtils.getScreenWidth(context);
        // The cast truncates: a width of 1079 px gives 971.1, so the container becomes 971 px
        // wide. WRAP_CONTENT keeps the height to its content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (screenWidth * 0.90), FrameLayout.LayoutParams.WRAP_CONTENT);
        // CENTER puts the narrower container in the middle of its parent, leaving equal margins on
        // both sides.
        layoutParams.gravity = Gravity.CENTER;
        containerLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wrapping, so its font settings reach the form's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
