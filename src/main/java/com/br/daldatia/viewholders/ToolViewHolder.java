/*
 * Shows one tool card whose click opens the screen matching the tool's id. Id 1 opens daily
 * monitoring, 2 opens alarms and 3 opens the map; any other id does nothing. The constructor
 * caches the views and sets the background image to a third of the screen height left after status
 * bar and action bar allowances. bind then fills the image, texts and category color from the
 * public tool field, which must be set before bind or a click.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.activities.AlarmActivity;
import com.br.daldatia.activities.DailyMonitoringActivity;
import com.br.daldatia.activities.MapsActivity;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.ToolItem;
import com.bumptech.glide.Glide;

public class ToolViewHolder extends RecyclerView.ViewHolder {

    // Modelo da Ferramenta
    public ToolItem tool;

    private View itemView;
    private Context context;

    // Componentes visuais
    private TextView titleText;
    private TextView subtitleText;
    private TextView categoryText;
    private TextView actionText;

    private LinearLayout categoryBackground;

    private ImageView backgroundImage;

    public ToolViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        context = this.itemView.getContext();

        findViews();

        // Evento de clique para abrir a respectiva Activity
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tool is read when the click happens, so the id used is that of the last bound
                // tool.
                switch (tool.getIdTool()) {
                    case 1:
                        Intent dailyMonitoringIntent = new Intent(context, DailyMonitoringActivity.class);
                        context.startActivity(dailyMonitoringIntent);
                        break;
                    case 2:
                        Intent alarmsIntent = new Intent(context, AlarmActivity.class);
                        context.startActivity(alarmsIntent);
                        break;
                    case 3:
                        Intent mapsIntent = new Intent(context, MapsActivity.class);
                        context.startActivity(mapsIntent);
                        break;
                }
            }
        });
    }

    // Encontra as views
    private void findViews() {
        titleText = (TextView) itemView.findViewById(R.id.title_text);
        subtitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        categoryText = (TextView) itemView.findViewById(R.id.category_text);
        actionText = (TextView) itemView.findViewById(R.id.action_text);

        backgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
        categoryBackground = (LinearLayout) itemView.findViewById(R.id.category_background);

        int displayHeight = DaldatiaUtils.getScreenHeight(context);
        int statusbarHeight = DaldatiaUtils.getStatusBarHeight(context) * 2;
        int actionbarHeight = DaldatiaUtils.getActionBarHeight(context);
        // The status bar allowance is already doubled, and the action bar is subtracted twice. For
        // example, a 1920 display with a 48 status bar and a 112 action bar gives (1920 - 96 -
        // 224) / 3 = 533 pixels, with integer division dropping the remainder.
        int imageHeight = displayHeight - statusbarHeight - (actionbarHeight * 2);
        imageHeight /= 3;
        // New params replace the image's declared height with the computed value and keep it at
        // full width.
        backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight));
    }

    // Define as views com base na ferramenta
    public void bind() {
        // If the background resource cannot be loaded, Glide shows imagem_indisponivel.
        Glide.with(context)
                .load(tool.getBackgroundImageRes())
                .error(R.drawable.imagem_indisponivel)
                .into(backgroundImage);
        titleText.setText(tool.getTitle());
        subtitleText.setText(tool.getSubtitle());

        categoryText.setText(tool.getCategory());
        // setBackgroundColor takes a packed ARGB int, so getCategoryColor must return a color
        // value, not a color resource id.
        categoryBackground.setBackgroundColor(tool.getCategoryColor());

        actionText.setText(tool.getActionText());
    }

}
