package com.br.daldatia.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.br.daldatia.MainActivity;
import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.activities.SocialPerfilActivity;
import com.br.daldatia.adapter.SearchableListAdapter;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.PacienteTipoCancerDao;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.PermissionUtils;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.PacienteTipoCancer;
import com.br.daldatia.objects.Seguidor;
import com.bumptech.glide.Glide;
import com.crash.reporting.CrashReporter;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import com.getbase.floatingactionbutton.FloatingActionButton;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Fragmento para visualização e edição do perfil do paciente conectado
 */
public class ProfileFragment extends TransitionFragment {

    public static final String TAG = ProfileFragment.class.getSimpleName();

    private File profileImageFile;

    // Lista de layouts para os tipos de cancer cadastrados
    private List<FrameLayout> cancerLayouts;

    // Lista de pacientes que o usuario conectado segue
    private ArrayList<Seguidor> seguidores;

    private final static int CAMERA_PERMISSION_CODE = 1;
    private final static int CAMERA_REQUEST = 1;
    private final static int GALLERY_PERMISSION_CODE = 3;


    // Levanta flags para indicar se houve negacao de acesso
    private boolean cameraPermissionDenied;
    private boolean galleryPermissionDenied;

    // Se verdadeiro os campos estao bloqueados e o proximo toque no botao libera a edicao
    private boolean locked;

    // Instancia do perfil do paciente conectado
    private Paciente paciente;
    private View rootView;

    // Widgets
    private RadioButton masculinoRadio;
    private RadioButton femininoRadio;
    private TextInputEditText nameInput;
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private AutoCompleteTextView cancerTypeInput;
    private MaterialSpinner perfilSpinner;
    private FloatingActionButton floatingButton;
    private LinearLayout cancerContainer;
    private ProgressDialog progressDialog;
    private TextView userNameText;
    private ImageView medalhaImage;
    private TextView medalhaDescription;
    private CheckBox showPasswordCheckBox;
    private TextView addCancerText;
    private Context context;

    // Handler que recebe o resultado da checagem do email feita em background
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showLoading(false);
            // Status codes from checkEmail: 1 means the e-mail is already registered, 2 and 4 lead
            // to the no-connection alert, and 3 means it is free, so only 3 saves. Any other value
            // only closes the loading dialog and leaves the form as it is.
            switch (msg.arg1) {
                case 1:
                    // The stored e-mail is put back so a rejected address is not kept in the
                    // field. The form stays in edit mode, so the user can correct it and tap
                    // again.
                    emailInput.setText(paciente.getEmail());
                    SweetAlertDialog duplicateEmailAlert = new SweetAlertDialog(rootView.getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("E-mail duplicado")
                            .setContentText("Já existe um cadastro utilizando esse e-mail, desinstale o aplicativo e instale novamente com o e-mail correto!")
                            .setConfirmText("Combinado!");
                    duplicateEmailAlert.show();
                    break;
                case 2:
                    emailInput.setText(paciente.getEmail());
                    showNoConnectionAlert();
                    break;
                case 3:
                    saveProfile();
                    break;
                case 4:
                    emailInput.setText(paciente.getEmail());
                    showNoConnectionAlert();
                    break;
            }
            return false;
        }
    });

    // Apontamento para a coleção de todos os tipos de câncer
    private String cancerList[];
    private String cancerListNoAccents[];

    // Adapter para escolha de fonte da imagem do perfil
    private ArrayAdapter<String> photoOptionsAdapter;


    public ProfileFragment() {
    }

    public static ProfileFragment newInstance(android.support.v4.app.Fragment.SavedState savedState) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setInitialSavedState(savedState);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        context = getActivity();

        // Medalha de confirmacao de perfil
        medalhaImage = (ImageView) rootView.findViewById(R.id.medalha);
        medalhaDescription = (TextView) rootView.findViewById(R.id.medalha_descricao);

        // Exibe a explicacao da medalha ao clicar na imagem
        medalhaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "Perfil Novato";
                if (paciente.isMedalha())
                    title = "Perfil Completo";
                    SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(title)
                            .setContentText("Preencha todas as informações do seu cadastro para garantir sua medalha")
                            .setConfirmText("Combinado!");
                    alert.show();
            }
        });

        // Ajusta o layout dos pacientes seguidos para no maximo 3 por linha
        layoutFollowers(3);

        // Carrega os pacientes que o usuario segue
        showFollowers();

        // Menu drop-down de tipo de paciente
        String profileTypes[] = {
                "Paciente",
                "Profissional de Saúde",
                "Ex-Paciente",
                "Outros"
        };

        ArrayAdapter spinnerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, profileTypes);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Referencia pro widget escolha do tipo de perfil
        perfilSpinner = (MaterialSpinner) rootView.findViewById(R.id.perfil_cadastro);
        perfilSpinner.setAdapter(spinnerAdapter);
        perfilSpinner.setEnabled(false);

        // Mostra o campo de tipo de cancer para Paciente e ExPaciente
        perfilSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 and 3 are the ones that show the cancer fields. saveProfile,
                // isProfileComplete and toggleEditMode test the same two positions, so all four
                // must change together.
                if (perfilSpinner.getSelectedItemPosition() == 1 || perfilSpinner.getSelectedItemPosition() == 3)
                    cancerContainer.setVisibility(View.VISIBLE);
                else
                    cancerContainer.setVisibility(View.GONE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Configura o campo principal de escolha de tipo de cancer
        cancerTypeInput = (AutoCompleteTextView) rootView.findViewById(R.id.tipo_cancer_textview);

        // Configura o adapter de tipo de cancer
        cancerTypeInput.setAdapter(createCancerAdapter());

        // Da um clean no tipo de cancer quando selecionado
        cancerTypeInput.setOnClickListener(new ClearTextClickListener());

        // Valida o tipo de cancer digitado
        cancerTypeInput.setOnFocusChangeListener(new CancerFocusListener());

        // Remove o botao de fechar na caixa de preenchimento inicial do tipo de cancer
        View fechar = rootView.findViewById(R.id.tipo_cancer_fechar);
        // The main field never gets a RemoveCancerListener, so it cannot be removed. It always
        // stays at index 0 of cancerLayouts, and loadProfile relies on this.
        fechar.setVisibility(View.GONE);

        // Adiciona o campo principal na lista de layouts de tipo de cancer
        cancerContainer = (LinearLayout) rootView.findViewById(R.id.linear_tipos_cancer);
        cancerLayouts = new ArrayList<>();
        cancerLayouts.add((FrameLayout) rootView.findViewById(R.id.tipo_cancer_layout));


        addCancerText = (TextView) rootView.findViewById(R.id.txt_adicionar_tipo_cancer);
        addCancerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCancerField(null);
            }
        });

        // Campo exibido da senha do usuario
        passwordInput = (TextInputEditText) rootView.findViewById(R.id.edit_password);

        // Checbox que habilita/desabilita a visibilidade da senha do usuario
        showPasswordCheckBox = (CheckBox) rootView.findViewById(R.id.mostrar_password);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The typeface is created once per listener instead of on every toggle.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), CalligraphyConfig.get().getFontPath());

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Plain text shows the password; the password variation masks it.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Changing the input type resets the cursor, so it is moved back to the end of
                    // the text.
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length());
                }
                // The app font is reapplied after every input type change, so the field keeps the
                // same font in both states.
                passwordInput.setTypeface(typeface, Typeface.NORMAL);
            }
        });

        // Radio Buttons de sexo do paciente
        masculinoRadio = (RadioButton) rootView.findViewById(R.id.radio_masculino);
        femininoRadio = (RadioButton) rootView.findViewById(R.id.radio_feminino);

        // Campo de texto de nome do usuario
        nameInput = (TextInputEditText) rootView.findViewById(R.id.edit_nome);

        // Campo do email do usuario
        emailInput = (TextInputEditText) rootView.findViewById(R.id.edit_email);

        // Texto superior de nome do usuario
        userNameText = (TextView) rootView.findViewById(R.id.txtNomeUsuario);

        // Inicia o perfil com os campos bloqueados
        this.locked = true;

        // Botao principal de acao - Lock/Unlock, Salvar
        floatingButton = (FloatingActionButton) rootView.findViewById(R.id.floating_button);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation errorAnim = AnimationUtils.loadAnimation(context, R.anim.shake_error);
                //Validacao dos campos obrigatorios
                TextInputLayout nameLayout = (TextInputLayout) rootView.findViewById(R.id.layout_name);
                if (nameInput.getText().length() == 0 || nameInput.getText().toString().trim().equals("")) {
                    nameLayout.startAnimation(errorAnim);
                    nameLayout.setError("Preencha os dados corretamente");
                } else {
                    nameLayout.setErrorEnabled(false);
                    nameLayout.setError(null);
                    TextInputLayout emailLayout = (TextInputLayout) rootView.findViewById(R.id.layout_email);
                    if (emailInput.getText().length() == 0 || emailInput.getText().toString().trim().equals("")) {
                        emailLayout.startAnimation(errorAnim);
                        emailLayout.setError("Preencha os dados corretamente");
                    } else {
                        emailLayout.setErrorEnabled(false);
                        emailLayout.setError(null);
                        TextInputLayout passwordLayout = (TextInputLayout) rootView.findViewById(R.id.layout_input_password);
                        if (passwordInput.getText().length() == 0 || passwordInput.getText().toString().trim().equals("")) {
                            rootView.findViewById(R.id.layout_password).startAnimation(errorAnim);
                            passwordLayout.setError("Preencha os dados corretamente");
                        } else {
                            passwordLayout.setErrorEnabled(false);
                            passwordLayout.setError(null);
                            // Position 0 is rejected, so it is never saved as the registration
                            // type.
                            if (perfilSpinner.getSelectedItemPosition() == 0) {
                                rootView.findViewById(R.id.perfil_cadastro).startAnimation(errorAnim);
                                perfilSpinner.setError("Preencha os dados corretamente");
                            } else {
                                perfilSpinner.setError(null);

                                // Percorre a lista de tipos de cancer para validacao dos campos
                                for (View cancerLayout : cancerLayouts) {
                                    AutoCompleteTextView tipoCancer = (AutoCompleteTextView) cancerLayout.findViewById(R.id.tipo_cancer_textview);
                                    if (validateCancerField(tipoCancer))
                                        cancerLayout.findViewById(R.id.tipo_cancer_textview).clearFocus();
                                    else
                                        return;
                                }
                                // Raw field text is compared with the stored e-mail, but
                                // saveProfile lowercases and trims it. A change only in letter
                                // case or surrounding spaces therefore still counts as altered and
                                // triggers the remote check.
                                boolean emailAltered = !emailInput.getText().toString().equals(paciente.getEmail());

                                // Salva as alteracoes ou habilita edicao
                                if (!locked) {
                                    // Se o email foi alterado verifica se ja existe um usuario cadastrado com o mesmo email
                                    if (emailAltered)
                                        checkEmailDuplicate();
                                    else
                                        saveProfile();
                                } else {
                                    toggleEditMode();
                                }
                            }
                        }
                    }
                }
            }
        });
        // loadProfile needs the widgets above, and userNameText in particular, to be bound first.
        loadProfile();

        // Registra este fragmento na atividade principal
        ((MainActivity) context).tabHolder = this;


        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Desabilita Titulo e Menu Flutuante de acao
        ((MainActivity) context).showFloatingMenu(0, false);
        ((MainActivity) context).hideToolbar();

        // Mensagem que informa acesso negado a camera
        if (cameraPermissionDenied) {
            PermissionUtils.MessageDialog.newInstance(R.string.camera_permission_denied, false)
                    .show(getActivity().getSupportFragmentManager(), "dialog");
            // Each flag is cleared after its dialog, so the message shows only once per denial.
            cameraPermissionDenied = false;
        }

        // Mensagem que informa acesso negado a galeria de fotos
        if (galleryPermissionDenied) {
            PermissionUtils.MessageDialog.newInstance(R.string.gallery_permission_denied, false)
                    .show(getActivity().getSupportFragmentManager(), "dialog");
            galleryPermissionDenied = false;
        }

        // Carrega a imagem do perfil do usuario ou imagem default
        loadProfileImage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarda o estado do fragmento na aplicacao
        MainApplication application = (MainApplication) getActivity().getApplication();
        // The state is stored in the application under TAG.
        application.saveFragmentState(TAG, getFragmentManager().saveFragmentInstanceState(this));
    }

    /* Ouvinte do resultado da caixa de dialogo requisitando acesso externo */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Every requested permission must be granted. One denial sets the flag for the whole
        // request, and an interrupted request (empty arrays) grants nothing.
        boolean permissionsGranted = permissions.length > 0;
        for (String permission : permissions)
            if (!PermissionUtils.isPermissionGranted(permissions, grantResults, permission))
                permissionsGranted = false;
        // The denial dialog is not shown here. It is left to onResume(), which shows it once and
        // clears the flag.
        switch (requestCode) {
            case CAMERA_PERMISSION_CODE:
                if (permissionsGranted) {
                    // The previous profile image is deleted only once a new one arrives
                    // (MainActivity.onActivityResult), so a cancelled capture or pick keeps it.
                    ((MainActivity)context).profileImageFile = DaldatiaUtils.createDaldatiaFile("Perfil", "perfil_temp", ".jpg", false);
                    // CAMERA_REQUEST and CAMERA_PERMISSION_CODE are both 1, but one is a
                    // permission request code and the other an activity request code, so they do
                    // not collide.
                    DaldatiaUtils.startCameraCapture(getActivity(), ((MainActivity)context).profileImageFile, CAMERA_REQUEST);
                } else
                    cameraPermissionDenied = true;
                break;
            case GALLERY_PERMISSION_CODE:
                if (permissionsGranted) {
                    // The gallery request code is GALLERY_PERMISSION_CODE - 1 = 2, which keeps it
                    // apart from CAMERA_REQUEST (1).
                    DaldatiaUtils.openGalleryPicker(getActivity(), rootView, GALLERY_PERMISSION_CODE - 1);
                } else {
                    galleryPermissionDenied = true;
                }
                break;
        }
    }

    /** Alterna o modo editavel dos campos do perfil */
    private void toggleEditMode() {
        // Widgets take the current flag first and only then is it flipped. Starting from true
        // (locked), every field is enabled and the flag becomes false, which is what saveProfile
        // and addCancerField read as edit mode.
        masculinoRadio.setEnabled(locked);
        femininoRadio.setEnabled(locked);
        nameInput.setEnabled(locked);
        emailInput.setEnabled(locked);
        passwordInput.setEnabled(locked);
        showPasswordCheckBox.setEnabled(locked);
        // Every toggle hides the password again, whichever way the mode goes.
        showPasswordCheckBox.setChecked(false);
        perfilSpinner.setEnabled(locked);
        for (View layout : cancerLayouts) {
            layout.findViewById(R.id.tipo_cancer_textview).setEnabled(locked);
            layout.findViewById(R.id.tipo_cancer_fechar).setEnabled(locked);
        }
        addCancerText.setEnabled(locked);
        if (perfilSpinner.getSelectedItemPosition() == 1 || perfilSpinner.getSelectedItemPosition() == 3)
            cancerContainer.setVisibility(View.VISIBLE);
        else
            cancerContainer.setVisibility(View.GONE);
        // After the flip, true means locked and the lock icon is shown. False means edit mode and
        // the unlock icon is shown.
        locked = !locked;
        //Muda o icone do botao flutuante
        if (locked)
            floatingButton.setImageResource(R.drawable.ic_lock);
        else
            floatingButton.setImageResource(R.drawable.ic_unlock);
    }

    /** Salva e exibe as alteracoes do perfil do paciente*/
    private void saveProfile() {
        // 0 means no option chosen, 1 feminine and 2 masculine. loadProfile reads back the same
        // mapping.
        int sexo = 0;
        if (femininoRadio.isChecked()) {
            sexo = 1;
        } else if (masculinoRadio.isChecked()) {
            sexo = 2;
        }
        paciente.setSexo(sexo);
        paciente.setEmail(emailInput.getText().toString().toLowerCase().trim());
        paciente.setNome(nameInput.getText().toString().trim());
        paciente.setSenha(passwordInput.getText().toString().trim());
        paciente.setTipoCadastro(perfilSpinner.getSelectedItemPosition());

        ArrayList<PacienteTipoCancer> tiposCancer = new ArrayList<>();
        if (paciente.getTipoCadastro() == 1 || paciente.getTipoCadastro() == 3) {
            for (int i = 0; i < cancerLayouts.size(); i++) {
                AutoCompleteTextView tipoCancer = (AutoCompleteTextView) cancerLayouts.get(i).findViewById(R.id.tipo_cancer_textview);
                String textoCancer = tipoCancer.getText().toString().trim();
                if (!textoCancer.equals("")) {
                    PacienteTipoCancer tipo = new PacienteTipoCancer();
                    // The code is the 1-based position in cancerList. The third entry gives 3, and
                    // a name not found gives -1. Empty fields are skipped above, so an empty
                    // string is never looked up.
                    tipo.setCodTipoCancer(getCancerCode(textoCancer));
                    tipo.setDescricao(textoCancer);
                    tiposCancer.add(tipo);
                }
            }
        }
        // The medal reflects the photo on disk and the cancer types just entered
        paciente.setTipoCancer(tiposCancer);
        paciente.setMedalha(isProfileComplete());
        updateMedalha(isProfileComplete());

        // Salva localmente os tipos de cancer e o paciente
        PacienteTipoCancerDao pacienteTipoCancerDao = new PacienteTipoCancerDao(context);
        // The cancer types are replaced as a whole set. When the type is neither 1 nor 3 the list
        // is empty.
        pacienteTipoCancerDao.replacePacienteTipoCancer(tiposCancer);
        PacienteDao pacienteDao = new PacienteDao(context);
        pacienteDao.saveLocalPaciente(paciente);
        showSaveSuccess();
    }

    /** Verifica se o perfil do paciente esta completo */
    private boolean isProfileComplete() {
        // The result is true only when perfil.jpg exists and, for types 1 and 3, at least one
        // cancer type is recorded. A null cancer list counts as none.
        boolean complete = false;

        // Verifica se existe a foto do perfil na pasta de imagens
        File externalDirectory = new File(Environment.getExternalStorageDirectory(), "App");
        // As a side effect, this check creates the App/Perfil folders when they are missing.
        if (!externalDirectory.exists()) externalDirectory.mkdir();
        File profileDir = new File(externalDirectory, "Perfil");
        if (!profileDir.exists()) profileDir.mkdir();
        final File profileImageFile = new File(profileDir, "perfil.jpg");
        if (!profileImageFile.exists())
            return complete;

        // Paciente e ExPaciente precisam informar ao menos um tipo de cancer
        if ((paciente.getTipoCadastro() == 1 || paciente.getTipoCadastro() == 3)
                && (paciente.getTipoCancer() == null || paciente.getTipoCancer().isEmpty()))
            return complete;

        return !complete;
    }

    /* Verifica em background se o email ja esta cadastrado */
    private void checkEmailDuplicate() {
        showLoading(true);
        // The lookup runs off the main thread. Its status is handed to the handler, which does all
        // the UI work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String email = emailInput.getText().toString().trim().toLowerCase();
                PacienteDao dao = new PacienteDao(context);
                int status = dao.checkEmail(email);
                Message msg = new Message();
                msg.arg1 = status;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** Alerta de salvamento das alteracoes do perfil do paciente*/
    private void showSaveSuccess() {
        toggleEditMode();
        // Muda o nome de Login ou Cadastro para o nome do usuario
        userNameText.setText(DaldatiaUtils.capitalizeName(this.paciente.getNome()));

        // Exibe uma caixa de confirmacao
        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Cadastro atualizado")
                .setContentText("Suas informações foram salvas com sucesso!")
                .setConfirmText("Confirmar");
        alert.show();

        PacienteDao pacienteDao = new PacienteDao(context);
        pacienteDao.setPacienteAlterado(true);
    }

    /* Carrega os campos do perfil com as informacoes do paciente conectado*/
    private void loadProfile() {
        // Cria uma instancia do paciente conectado
        PacienteDao pacienteDao = new PacienteDao(context);
        this.paciente = pacienteDao.getLocalPaciente();

        PacienteTipoCancerDao pacienteTipoCancerDao = new PacienteTipoCancerDao(context);
        // getTipoCancer() is dereferenced below without a null check, so this DAO result must be a
        // list, possibly empty.
        this.paciente.setTipoCancer(pacienteTipoCancerDao.getAllPacienteTipoCancer());

        // Muda o nome de Login ou Cadastro para o nome do usuario
        userNameText.setText(DaldatiaUtils.capitalizeName(this.paciente.getNome()));

        updateMedalha(isProfileComplete());

        //Seleciona o toggle do sexo do paciente
        switch (paciente.getSexo()) {
            case 1:
                masculinoRadio.setChecked(false);
                femininoRadio.setChecked(true);
                break;
            case 2:
                masculinoRadio.setChecked(true);
                femininoRadio.setChecked(false);
                break;
            default:
                masculinoRadio.setChecked(false);
                femininoRadio.setChecked(false);
                break;
        }
        nameInput.setText(paciente.getNome());
        emailInput.setText(paciente.getEmail());
        passwordInput.setText(paciente.getSenha());
        // The stored registration type is the spinner position; a guest's (6) has no row, so the hint shows
        perfilSpinner.setSelection(paciente.getTipoCadastro() < perfilSpinner.getCount() ? paciente.getTipoCadastro() : 0);

        // Adiciona os tipos de cancer que o paciente ja esta cadastrado
        if (paciente.getTipoCancer().size() > 0) {
            // Primeiro tipo de cancer
            cancerTypeInput.setText(paciente.getTipoCancer().get(0).getDescricao());
        }
        // Outros tipos de cancer
        if (paciente.getTipoCancer().size() > 1) {
            for (int i = 1; i < paciente.getTipoCancer().size(); i++)
                addCancerField(paciente.getTipoCancer().get(i).getDescricao());
        }
    }

    /** Atualiza a medalha exibida para o paciente */
    private void updateMedalha(boolean perfilCompleto) {
        if (!perfilCompleto) {
            Glide.with(context).load(R.drawable.ic_medalha_off).placeholder(R.drawable.ic_medalha_off).into(medalhaImage);
            medalhaDescription.setText("perfil novato");
        } else {
            Glide.with(context).load(R.drawable.ic_medalha_on).placeholder(R.drawable.ic_medalha_off).into(medalhaImage);
            medalhaDescription.setText("perfil completo");
        }
    }

    // Carrega a imagem de perfil do paciente
    private void loadProfileImage() {

        // The file reference is rebuilt each time, and the click listener is bound again.
        profileImageFile = null;
        final CircleImageView profileImage = (CircleImageView) rootView.findViewById(R.id.profile_image);

        // Abre a camera ou galeria
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoOptions();
            }
        });
        File externalDirectory = new File(Environment.getExternalStorageDirectory(), "App");
        if (!externalDirectory.exists()) externalDirectory.mkdir();
        File profileDir = new File(externalDirectory, "Perfil");
        if (!profileDir.exists()) profileDir.mkdir();
        profileImageFile = new File(profileDir, "perfil.jpg");
        // createFromPath returns null when the file is missing or cannot be decoded. In that case
        // the image already in the view is kept.
        final Drawable imageDraw = Drawable.createFromPath(profileImageFile.getAbsolutePath());
        if (imageDraw != null)
            profileImage.setImageDrawable(imageDraw);
    }

    /**
     * Configura o layout dos pacientes seguidos em formato de lista horizontal
     * e de acordo com o tamanho da tela
     * */
    private void layoutFollowers(int numFollowers) {
        // Limita a 3 o numero de seguidores exibidos
        if (numFollowers > 3)numFollowers = 3;

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        int screenWidth = DaldatiaUtils.getScreenWidth(context);
        int usableWidth = screenWidth - margin;
        // Images take 80% of the usable width and the remaining 20% is split into n + 1 gaps. For
        // example, 1080 px at density 3 gives margin = 24, usableWidth = 1056, imgSize = 281 and
        // split = 52, so 3 images and 3 left margins use 999 px.
        int imgSize = (int) (usableWidth * 0.8f / numFollowers);
        int split = (int) (usableWidth * 0.2f / (numFollowers + 1));

        if (numFollowers >= 1) {
            ImageView imgView1 =  (ImageView) rootView.findViewById(R.id.imgSeguindo1);
            TextView txtView1 =  (TextView) rootView.findViewById(R.id.txtSeguindo1);
            setFollowerImageLayout(imgView1, imgSize, split);
            setFollowerTextMargin(txtView1, split);
        }
        if (numFollowers >= 2) {
            ImageView imgView2 =  (ImageView) rootView.findViewById(R.id.imgSeguindo2);
            TextView txtView2 =  (TextView) rootView.findViewById(R.id.txtSeguindo2);
            setFollowerImageLayout(imgView2, imgSize, split);
            setFollowerTextMargin(txtView2, split);
        }
        if (numFollowers >= 3) {
            ImageView imgView3 =  (ImageView) rootView.findViewById(R.id.imgSeguindo3);
            TextView txtView3 =  (TextView) rootView.findViewById(R.id.txtSeguindo3);
            setFollowerImageLayout(imgView3, imgSize, split);
            setFollowerTextMargin(txtView3, split);
        }
    }

    /** Carrega a lista de pacientes que o usuario conectado segue */
    private void showFollowers() {

        // Carrega a lista de pacientes que o usuario conectado segue
        SocialWebService socialWebService = new SocialWebService(context);
        this.seguidores = socialWebService.getCachedFollowers();

        // Only the first three followed patients are shown, and any further entries are ignored.
        // seguidores must not be null here.
        int numFollowers = seguidores.size();

        // Gera os enderecos das imagens de perfil
        ImageUrlBuilder imageUrlBuilder = new ImageUrlBuilder();

        if (numFollowers >= 1) {
            String imgUrl1 = imageUrlBuilder.getProfileImageUrl(seguidores.get(0).getCodPacienteSeguido());
            //Carrega a imagem em background usando o Glide
            Glide.with(context)
                    .load(imgUrl1)
                    .placeholder(R.drawable.perfil_semfoto)
                    .error(R.drawable.perfil_semfoto)
                    .into((ImageView) rootView.findViewById(R.id.imgSeguindo1));
            TextView txtView1 =  (TextView) rootView.findViewById(R.id.txtSeguindo1);
            txtView1.setText(seguidores.get(0).getNomePaciente());
            rootView.findViewById(R.id.imgSeguindo1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SocialPerfilActivity.class);
                    Bundle params = new Bundle();
                    params.putSerializable("codpaciente", seguidores.get(0).getCodPacienteSeguido());
                    intent.putExtras(params);
                    context.startActivity(intent);
                }
            });
        }
        if (numFollowers >= 2) {
            String imgUrl2 = imageUrlBuilder.getProfileImageUrl(seguidores.get(1).getCodPacienteSeguido());
            //Carrega a imagem em background usando o Glide
            Glide.with(context)
                    .load(imgUrl2)
                    .placeholder(R.drawable.perfil_semfoto)
                    .error(R.drawable.perfil_semfoto)
                    .into((ImageView) rootView.findViewById(R.id.imgSeguindo2));
            TextView txtView2 =  (TextView) rootView.findViewById(R.id.txtSeguindo2);
            txtView2.setText(seguidores.get(1).getNomePaciente());
            rootView.findViewById(R.id.imgSeguindo2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SocialPerfilActivity.class);
                    Bundle params = new Bundle();
                    params.putSerializable("codpaciente", seguidores.get(1).getCodPacienteSeguido());
                    intent.putExtras(params);
                    context.startActivity(intent);
                }
            });
        }
        if (numFollowers >= 3) {
            String imgUrl3 = imageUrlBuilder.getProfileImageUrl(seguidores.get(2).getCodPacienteSeguido());
            //Carrega a imagem em background usando o Glide
            Glide.with(context)
                    .load(imgUrl3)
                    .placeholder(R.drawable.perfil_semfoto)
                    .error(R.drawable.perfil_semfoto)
                    .into((ImageView) rootView.findViewById(R.id.imgSeguindo3));
            TextView txtView3 =  (TextView) rootView.findViewById(R.id.txtSeguindo3);
            txtView3.setText(seguidores.get(2).getNomePaciente());
            rootView.findViewById(R.id.imgSeguindo3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SocialPerfilActivity.class);
                    Bundle params = new Bundle();
                    params.putSerializable("codpaciente", seguidores.get(2).getCodPacienteSeguido());
                    intent.putExtras(params);
                    context.startActivity(intent);
                }
            });
        }

        // Se este paciente nao estiver seguindo ninguem exibe a mensagem de lista vazia
        if (numFollowers == 0) {
            // With no followed patients, the follower row is replaced by the empty-list message.
            rootView.findViewById(R.id.layoutSeguindo).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtSeguindoVazio).setVisibility(View.VISIBLE);
        }
    }

    //Ajusta o tamanho e margem da imagem do paciente seguido
    private void setFollowerImageLayout(ImageView image, int imgSize, int split) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        params.width = imgSize;
        params.height = imgSize;
        params.leftMargin = split;
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    //Ajusta a margem do texto do paciente seguido
    private void setFollowerTextMargin(TextView text, int split) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
        params.leftMargin = split;
        text.setLayoutParams(params);
    }

    /**
     * Exibe opcoes de camera e galeria para alterar a foto de perfil, o callback
     * verifica as permissoes antes de abrir qualquer um dos processos
     * */
    private void showPhotoOptions() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle("Selecionar Foto");
        // The two options are added only once, and the same adapter is reused each time the dialog
        // opens.
        if (photoOptionsAdapter == null) {
            photoOptionsAdapter = new ArrayAdapter<>(context, R.layout.dialog_select_single_choice);
            photoOptionsAdapter.add("Câmera");
            photoOptionsAdapter.add("Galeria de Fotos");
        }
        builder.setAdapter(photoOptionsAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<String> permissions;
                String[] permissionArray;
                switch (which) {
                    case 0:
                        permissions = new ArrayList<>();
                        // The camera path needs both CAMERA and external storage. When nothing is
                        // missing, the capture starts directly without a request.
                        PermissionUtils.collectPermission((MainActivity)context, permissions, Manifest.permission.CAMERA);
                        PermissionUtils.collectPermission((MainActivity)context, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissions != null && permissions.size() > 0) {
                            permissionArray = permissions.toArray(new String[permissions.size()]);
                            // tabHolder is set to this fragment in onCreateView, so the options
                            // dialog must only be reachable after that. The permission result then
                            // comes back to onRequestPermissionsResult here.
                            PermissionUtils.requestPermissions(((MainActivity)context).tabHolder, CAMERA_PERMISSION_CODE, permissionArray, false,false);
                        } else {
                            ((MainActivity)context).profileImageFile = DaldatiaUtils.createDaldatiaFile("Perfil", "perfil_temp", ".jpg", false);
                            DaldatiaUtils.startCameraCapture(getActivity(), ((MainActivity)context).profileImageFile, CAMERA_REQUEST);
                        }
                        break;
                    case 1:
                        permissions = new ArrayList<>();
                        PermissionUtils.collectPermission(((MainActivity)context), permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissions != null && permissions.size() > 0) {
                            permissionArray = permissions.toArray(new String[permissions.size()]);
                            PermissionUtils.requestPermissions(((MainActivity)context).tabHolder, GALLERY_PERMISSION_CODE, permissionArray, false,false);
                        } else {
                            DaldatiaUtils.openGalleryPicker(getActivity(), rootView, GALLERY_PERMISSION_CODE - 1);
                        }
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Adiciona outros campos de tipo de cancer no perfil do paciente alem do principal
     * */
    private void addCancerField(String tipoCancer) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View newCancerLayout = inflater.inflate(R.layout.autocomplete_textview, null);

        // The index is cancerLayouts.size() + 1. With the main field plus two extras (size 3) the
        // new view becomes child 4. This lands after the last field only while the container keeps
        // exactly one other child ahead of the fields. addView throws if the index is past the
        // child count.
        cancerContainer.addView(newCancerLayout, cancerLayouts.size() + 1);

        // Carrega o AutoCompleteTextView do novo layout
        final AutoCompleteTextView newCancerTextView = (AutoCompleteTextView) newCancerLayout.findViewById(R.id.tipo_cancer_textview);

        // Limpa o campo da caixa selecionada
        newCancerTextView.setOnClickListener(new ClearTextClickListener());

        //Valida o tipo de cancer
        newCancerTextView.setOnFocusChangeListener(new CancerFocusListener());

        newCancerTextView.setAdapter(createCancerAdapter());

        if (tipoCancer != null)
            newCancerTextView.setText(tipoCancer);

        // Carrega o estado visivel conforme o modo editavel do perfil
        newCancerTextView.setEnabled(!locked);

        // Carrega o layout do novo campo de tipo de cancer
        FrameLayout cancerFieldLayout = (FrameLayout) newCancerLayout.findViewById(R.id.tipo_cancer_layout);
        View fechar = newCancerLayout.findViewById(R.id.tipo_cancer_fechar);
        fechar.setEnabled(!locked);

        fechar.setOnClickListener(new RemoveCancerListener(cancerFieldLayout, cancerLayouts, cancerContainer));
        // The layout goes into the same list the RemoveCancerListener holds, so validation, saving
        // and mode toggling all see it until its close button removes it.
        cancerLayouts.add(cancerFieldLayout);
    }

    // Cria o adapter de pesquisa de tipo de cancer
    private SearchableListAdapter createCancerAdapter() {
        /* Define o adapter para pesquisa de tipos de cancer*/
        if (cancerList == null)
            cancerList = getResources().getStringArray(R.array.cancer_list);
        if (cancerListNoAccents == null)
            cancerListNoAccents = getResources().getStringArray(R.array.cancer_no_accents_list);
        // Each adapter gets its own modifiable copy, because Arrays.asList gives a fixed-size view
        // over the shared cached array.
        LinkedList<String> cancerTypeList = new LinkedList<>(Arrays.asList(cancerList));
        LinkedList<String> cancerTypeListNoAccents = new LinkedList<>(Arrays.asList(cancerListNoAccents));
        return new SearchableListAdapter(context,
                android.R.layout.simple_dropdown_item_1line,
                cancerTypeList, cancerTypeListNoAccents);
    }

    /** Exibe a barra de progresso do envio de dados */
    private void showLoading(boolean visible) {
        if (visible) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(context.getString(R.string.aguarde_um_momento) + "...");
            progressDialog.show();
            // The dialog cannot be dismissed by the user while the e-mail check runs. Only the
            // handler closes it.
            progressDialog.setCancelable(false);
        } else {
            // A hide request before any show does nothing.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /** Verifica se o tipo de cancer carregado esta registrado localmente */
    private boolean isKnownCancer(String cancerTxt) {
        boolean isKnown = false;
        // This is an exact, case-sensitive match against the accented list. The no-accent list
        // only serves the dropdown search.
        for (String cancerType : cancerList) {
            if (cancerType.equals(cancerTxt)) {
                isKnown= true;
                break;
            }
        }
        return isKnown;
    }

    /**
     * Retorna o codigo do tipo de cancer
     * */
    private int getCancerCode(String cancerTipo) {
        int cancerCode = -1;
        for (int i = 0; i < cancerList.length; i++) {
            if (cancerList[i].equals(cancerTipo)) {
                cancerCode = i + 1;
                break;
            }
        }
        return cancerCode;
    }

    // Alerta de erro de conexao
    private void showNoConnectionAlert() {
        try {
            SweetAlertDialog errorAlert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sem conexão")
                    .setContentText("Conecte seu celular na internet e tente novamente")
                    .setConfirmText("Confirmar");
            errorAlert.show();
        } catch (Exception err) {
            err.printStackTrace();
            CrashReporter.logException(err);
        }
    }

    // Alerta de tipo de cancer invalido
    private void showInvalidCancerAlert() {
        SweetAlertDialog errorAlert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Registro inválido")
                .setContentText("Selecione um dos tipos de câncer que aparece durante a digitação\n")
                .setConfirmText("Confirmar");
        errorAlert.show();
    }

    /**
     * Verifica se o cancer digitado esta na lista oficial de tipos de cancer
     * */
    private boolean validateCancerField(AutoCompleteTextView textField) {
        String cancerTypeText = textField.getText().toString();
        // An empty field is accepted. Only non-empty text that is not in the list fails, turns red
        // and shows the alert.
        if ((!cancerTypeText.isEmpty()) && (!isKnownCancer(cancerTypeText))) {
            showInvalidCancerAlert();
            //Muda a cor do texto da caixa de preenchimento para vermelho de erro
            textField.setTextColor(ContextCompat.getColor(context, R.color.error_color));
            textField.setHintTextColor(ContextCompat.getColor(context, R.color.error_color));
            return false;
        }
        return true;
    }

    // Remove TipoCancerLayouts adicionais
    private class RemoveCancerListener implements View.OnClickListener {
        private FrameLayout cancerLayout;
        private List<FrameLayout> cancerLayouts;
        private LinearLayout cancerContainer;
        RemoveCancerListener(FrameLayout cancerLayout, List<FrameLayout> cancerLayouts, LinearLayout cancerContainer) {
            this.cancerLayout = cancerLayout;
            this.cancerLayouts = cancerLayouts;
            this.cancerContainer = cancerContainer;
        }
        @Override
        public void onClick(View v) {
            // The layout is removed from both the view tree and the shared list, so later
            // validation and saving no longer see it.
            cancerContainer.removeView(cancerLayout);
            cancerLayouts.remove(cancerLayout);
        }
    }

    // Limpa o texto do widget de tipo de cancer ao clicar nele
    private class ClearTextClickListener implements View.OnClickListener {
        ClearTextClickListener() {}
        @Override
        public void onClick(View v) {
            ((AutoCompleteTextView)v).setTextColor(ContextCompat.getColor(context, R.color.black));
            ((AutoCompleteTextView)v).setHintTextColor(ContextCompat.getColor(context, R.color.black));
            ((AutoCompleteTextView)v).setError(null);
            ((AutoCompleteTextView)v).setText("");
        }
    }

    // Valida o campo quando perde o foco e limpa o campo quando ganha foco
    private class CancerFocusListener implements View.OnFocusChangeListener {
        /**
         * Gaining focus wipes the text, including a loaded value, so the user has to choose from
         * the dropdown again. Losing focus resets the error colors only when the text is valid.
         */
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (validateCancerField((AutoCompleteTextView)v)) {
                    ((AutoCompleteTextView)v).setTextColor(ContextCompat.getColor(context, R.color.black));
                    ((AutoCompleteTextView)v).setHintTextColor(ContextCompat.getColor(context, R.color.black));
                    ((AutoCompleteTextView)v).setError(null);
                }
            } else {
                ((AutoCompleteTextView)v).setTextColor(ContextCompat.getColor(context, R.color.black));
                ((AutoCompleteTextView)v).setHintTextColor(ContextCompat.getColor(context, R.color.black));
                ((AutoCompleteTextView)v).setError(null);
                ((AutoCompleteTextView)v).setText("");
            }
        }
    }
}
