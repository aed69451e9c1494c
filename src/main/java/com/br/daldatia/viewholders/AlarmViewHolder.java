/*
 * Binds one alarm row in a RecyclerView. The public alarme field is set first, and bind then
 * writes the alarm's description as the title and builds a sentence from the alarm type and its
 * date. The overflow button opens a ListPopupWindow. Position 0 starts the detail screen with the
 * alarm as the "alarme" extra. Position 1 removes the alarm through AlarmeManager, asks the host
 * AlarmActivity to reload its list, and shows a toast. Every path reads alarme, so it must be
 * assigned before bind or any popup choice.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.br.daldatia.R;
import com.br.daldatia.activities.AlarmActivity;
import com.br.daldatia.activities.AlarmDetalheActivity;
import com.br.daldatia.adapter.AlarmOptionsAdapter;
import com.br.daldatia.ferramentas.AlarmeManager;
import com.br.daldatia.objects.Alarme;

public class AlarmViewHolder extends RecyclerView.ViewHolder {

    /**
     * Read again at popup-click time, so the listener acts on whatever alarm the holder holds when
     * the item is tapped.
     */
    public Alarme alarme;

    private View itemView;
    private Context context;

    private FrameLayout titleLayout;
    private TextView titleText;
    private TextView descriptionText;

    private TextView takeButton;
    private TextView skipButton;

    public AlarmViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        context = this.itemView.getContext();

        findViews();

        this.itemView.findViewById(R.id.alarm_options)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new popup is built on each click. It is anchored to
                        // alarm_options_anchor rather than to the clicked button. The switch below
                        // assumes AlarmOptionsAdapter lists details at row 0 and removal at row 1.
                        final ListPopupWindow popup = new ListPopupWindow(context);
                        popup.setAdapter(new AlarmOptionsAdapter(context));
                        popup.setAnchorView(itemView.findViewById(R.id.alarm_options_anchor));
                        popup.setHeight(ListPopupWindow.WRAP_CONTENT);
                        popup.setWidth(ListPopupWindow.WRAP_CONTENT);
                        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Positions other than 0 and 1 do nothing, but the popup is still
                                // dismissed after the switch.
                                switch (position) {
                                    // Abrir detalhes do alarme
                                    case 0:
                                        openDetail();
                                        break;
                                    // Remover alarme
                                    case 1:
                                        deleteAlarme();
                                        Toast.makeText(context, "Alarme excluído com sucesso!", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                popup.dismiss();
                            }
                        });
                        popup.show();
                    }
                });
    }

    // Encontra as views
    private void findViews() {
        titleLayout = (FrameLayout) itemView.findViewById(R.id.title_layout);
        titleText = (TextView) itemView.findViewById(R.id.title_text);
        descriptionText = (TextView) itemView.findViewById(R.id.description_text);
        skipButton = (TextView) itemView.findViewById(R.id.btn_pular);
        takeButton = (TextView) itemView.findViewById(R.id.btn_tomar);
    }

    // Define as views com base no alarme atual
    public void bind() {
        titleText.setText(alarme.getDescricao());
        descriptionText.setText(buildDescription());
    }

    // Abre detalhes do alarme
    private void openDetail() {
        Intent intent = new Intent(context, AlarmDetalheActivity.class);
        intent.putExtra("alarme", alarme);
        context.startActivity(intent);
    }

    // Deleta alarme
    private void deleteAlarme() {
        // The cast on the next line requires the item view's context to be an AlarmActivity; any
        // other context throws ClassCastException after the alarm has already been removed.
        AlarmeManager.removeAlarm(context, alarme);
        ((AlarmActivity) context).loadAlarms();
    }

    // Define a descrição de acordo com o tipo de alarme
    private String buildDescription() {
        String description;

        // Medication alarms use the no-argument getStringDataEHora, while exam, appointment and
        // other alarms pass 0. Any unrecognized type gives the fixed text "Sem descrição". For
        // example, an exam yields examText() followed directly by its formatted date.
        switch (alarme.getTipoAlarme()) {
            case Alarme.MEDICAMENTO: // Medicação
                description = medicationText() + alarme.getStringDataEHora();
                break;
            case Alarme.EXAME: // Exame
                description = examText() + alarme.getStringDataEHora(0);
                break;
            case Alarme.CONSULTA: // Consulta
                description = appointmentText() + alarme.getStringDataEHora(0);
                break;
            case Alarme.OUTROS: // Data e hora
                description = dateTimeText() + alarme.getStringDataEHora(0);
                break;
            default:
                description = "Sem descrição";
                break;
        }

        return description;
    }

    // Retorna string "Sua próxima medicação será dia ..."
    private String medicationText() {
        // Each prefix ends with a space so that the date appended in buildDescription reads as a
        // separate word.
        return "Sua próxima medicação será dia ";
    }

    // Retorna string "Seu exame será dia ..."
    private String examText() {
        return "Seu exame será dia ";
    }

    // Retorna string "Sua consulta será dia ..."
    private String appointmentText() {
        return "Sua consulta será dia ";
    }

    // Retorna string "Data e hora: ..."
    private String dateTimeText() {
        return "Data e hora: ";
    }

}
