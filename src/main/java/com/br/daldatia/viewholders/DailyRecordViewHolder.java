/*
 * Shows one daily record with its rating, date and weekday in the history list, and lets the user
 * change or delete it through a dialog. bind maps the record's type, 1 to 4, to a rating word and
 * formats its date. A row click builds a fresh dialog, fills in the date and checks the radio
 * button for the current type. Save maps the checked button back to a type. If the date parses,
 * Save writes the record through DiaryDao and rebinds. Remove deletes the record and reloads the
 * activity's adapter list. The public record field must be set before bind or any click.
 */
package com.br.daldatia.viewholders;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.activities.DailyMonitoringHistoricActivity;
import com.br.daldatia.data.DiaryDao;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.RegistroDiario;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DailyRecordViewHolder extends RecyclerView.ViewHolder {

    // Registro Diário
    public RegistroDiario record;

    // Data selecionada na caixa de diálogo de alteração
    private Calendar selectedDate;

    // Componentes visuais
    public View itemView;
    public TextView ratingText;
    public TextView dayText;
    public TextView weekdayText;
    /**
     * Kept as a field so the Cancel, Save and Remove listeners can reach the dialog made in the
     * same click; each row click replaces it with a new one.
     */
    private AlertDialog dialog;

    /**
     * Host activity whose adapter's records list is reassigned when a record is removed.
     */
    private DailyMonitoringHistoricActivity activity;
    private Context context;

    // Construtor
    public DailyRecordViewHolder(View itemView, DailyMonitoringHistoricActivity activity) {
        super(itemView);
        this.itemView = itemView;
        this.activity = activity;
        context = this.itemView.getContext();

        // Encontra as views
        ratingText = (TextView) itemView.findViewById(R.id.card_dailymonitoringhistoric_avaliacao);
        dayText = (TextView) itemView.findViewById(R.id.card_dailymonitoringhistoric_dia);
        weekdayText = (TextView) itemView.findViewById(R.id.card_dailymonitoringhistoric_diasemana);

        // Configura evento de clique para abrir caixa de diálogo de alteração de item
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built anew on every click, so its views start from the layout's
                // defaults before being filled in below.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Alterar Registro");

                // Carregar visual da caixa de diálogo
                Activity templateActivity = (Activity) context;
                // The cast just above requires the item view's context to be an Activity,
                // otherwise ClassCastException is thrown. The null parent is used because the
                // dialog, not a view group, becomes the layout's container.
                View templateView = templateActivity.getLayoutInflater()
                        .inflate(R.layout.dialog_dailymonitoring_alterar, null);
                builder.setView(templateView);

                // Criar caixa de diálogo
                dialog = builder.create();

                // Ao clicar em Cancelar, encerrar a caixa de diálogo
                templateView.findViewById(R.id.dialog_dailymonitoring_alterar_cancelar)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                // Ao clicar em Salvar, verificar se informações estão corretas e salvar informações
                templateView.findViewById(R.id.dialog_dailymonitoring_alterar_salvar)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Primeiramente, determinar qual RadioButton está marcado
                                int tipoRegistro;
                                // Buttons are tested in the order otimo, bem, regular. The first
                                // checked one gives 1, 2 or 3. Anything else, including no button
                                // checked, gives 4. For example, regular checked yields 3.
                                RadioButton rb = (RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_otimo);
                                if (rb.isChecked()) {
                                    tipoRegistro = 1;
                                } else {
                                    rb = (RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_bem);
                                    if (rb.isChecked()) {
                                        tipoRegistro = 2;
                                    } else {
                                        rb = (RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_regular);
                                        if (rb.isChecked()) {
                                            tipoRegistro = 3;
                                        } else {
                                            tipoRegistro = 4;
                                        }
                                    }
                                }

                                // Determinar qual será a data informada
                                EditText editText = (EditText) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_data);
                                String text = editText.getText().toString();
                                // A null result is treated as an invalid date and blocks the save.
                                selectedDate = DaldatiaUtils.parseDateSlash(text);

                                // Se a data selecionada for inválida, continuar a exibir a caixa de diálogo
                                // para o usuário inserir a data novamente corretamente
                                if (selectedDate == null) {
                                    // The dialog is left open so the user can correct the field;
                                    // the error stays on the TextInputLayout.
                                    TextInputLayout il = (TextInputLayout) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_textinputlayout);
                                    il.setError("Preencha o campo corretamente");
                                } else {
                                    // Exibir mensagem de confirmação
                                    Snackbar.make(DailyRecordViewHolder.this.itemView,
                                            "Seu registro foi alterado com sucesso!",
                                            Snackbar.LENGTH_LONG)
                                            .show();

                                    // Atualizar registro e encerrar caixa de diálogo
                                    record.setTipoRegistro(tipoRegistro);
                                    // The calendar's milliseconds become a java.sql.Date. After
                                    // the update, bind rereads this same record, so the row shows
                                    // the new rating and date without reloading the list.
                                    record.setDataCadastro(new Date(selectedDate.getTimeInMillis()));
                                    DiaryDao diaryDao = new DiaryDao(context);
                                    diaryDao.updateDiary(record);
                                    bind();
                                    dialog.dismiss();
                                }
                            }
                        });

                // Ao clicar em Remover, remover item do banco de dados
                templateView.findViewById(R.id.dialog_dailymonitoring_alterar_remover)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After deleting, the adapter's list is replaced with whatever
                                // getDiaries returns, and notifyDataSetChanged redraws every row.
                                DiaryDao diaryDao = new DiaryDao(context);
                                diaryDao.deleteDiary(record);
                                activity.adapter.records = diaryDao.getDiaries();
                                activity.adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });

                // Exibir a caixa de diálogo e definir a data inicial da caixa de diálogo
                dialog.show();
                // The date field is filled from the record and then disabled, so on Save
                // parseDateSlash reads back the record's own date. The radio lookups below use
                // dialog.findViewById only after show(), once the dialog has installed
                // templateView.
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(record.getDataCadastro());
                EditText editText = (EditText) templateView.findViewById(R.id.dialog_dailymonitoring_alterar_data);
                editText.setText(DaldatiaUtils.formatCalendar(calendar));
                editText.setEnabled(false);
                // Marcar a opção previamente selecionada no registro
                switch (record.getTipoRegistro()) {
                    case 1:
                        RadioButton rb = (RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_otimo);
                        rb.setChecked(true);
                        break;
                    case 2:
                        rb = (RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_bem);
                        rb.setChecked(true);
                        break;
                    case 3:
                        rb = (RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_regular);
                        rb.setChecked(true);
                        break;
                    case 4:
                        rb = (RadioButton) dialog.findViewById(R.id.dialog_dailymonitoring_alterar_ruim);
                        rb.setChecked(true);
                        break;
                }
            }
        });
    }

    // Definir os TextViews existentes no layout
    public void bind() {
        // Definir a string de acordo com o tipo de registro
        String rating = "";
        // Types outside 1 to 4 leave the rating empty, so the row shows blank text instead of
        // failing.
        switch (record.getTipoRegistro()) {
            case 1:
                rating = "Ótimo";
                break;
            case 2:
                rating = "Bem";
                break;
            case 3:
                rating = "Regular";
                break;
            case 4:
                rating = "Ruim";
                break;
            default:
                break;
        }
        ratingText.setText(rating);

        // Definir a data de acordo com o dia do registro
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7) in the default time
        // zone, and that number is what weekdayName receives.
        calendar.setTimeInMillis(record.getDataCadastro().getTime());
        dayText.setText("Dia " + DaldatiaUtils.formatCalendar(calendar));

        weekdayText.setText(DaldatiaUtils.weekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
    }

}
