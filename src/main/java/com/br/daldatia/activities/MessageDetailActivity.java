package com.br.daldatia.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Message;

import java.util.Calendar;
import java.util.GregorianCalendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one support message, opened from the list of MessagesActivity: its date and the whole
 * message, whose text is HTML.
 */
public class MessageDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        Message message = (Message) getIntent().getSerializableExtra("mensagem");

        Calendar data = new GregorianCalendar();
        data.setTime(message.getData());
        ((TextView) findViewById(R.id.message_detail_data)).setText(DaldatiaUtils.formatDateLong(data));
        ((TextView) findViewById(R.id.message_detail_texto)).setText(Html.fromHtml(message.getMensagem()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
