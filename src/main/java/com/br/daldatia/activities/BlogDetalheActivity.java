/*
 * Displays one blog post received in the intent under "blogPost" and records how long it stays on
 * screen. onCreate fills the header views, loads the cover image with Glide, builds the article
 * WebView, then creates a BlogKPI keyed by the post's code and title. Each onResume stamps a start
 * time and sends a screen-view hit. Each onPause adds the elapsed seconds to the KPI. onDestroy
 * writes the accumulated KPI once through BlogKpiDao.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.BlogKpiDao;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.BlogKPI;
import com.br.daldatia.objects.BlogPost;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BlogDetalheActivity extends AppCompatActivity {
    private Context context;
    private WebView webView;
    private BlogPost post;

    private TextView titleText;
    private TextView dateText;
    private TextView authorText;
    private TextView commentsText;
    private TextView readersText;
    private ImageView imageView;

    /**
     * Set on every resume and read on the next pause, so each pair bounds one visible interval.
     */
    private Calendar startTime;
    private Calendar endTime;
    /**
     * Accumulates reading seconds across all visible intervals of this activity instance and is
     * stored only when the activity is destroyed.
     */
    private BlogKPI kpi;

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detalhe);
        context = this;

        // The post must be present: populateViews, the KPI setup and the WebView all dereference
        // it.
        post = (BlogPost) getIntent().getSerializableExtra("blogPost");

        titleText = (TextView) findViewById(R.id.blog_titulo_post);
        authorText = (TextView) findViewById(R.id.blog_nome_autor);
        dateText = (TextView) findViewById(R.id.blog_data_publicacao);
        readersText = (TextView) findViewById(R.id.blog_qtde_leitores);
        commentsText = (TextView) findViewById(R.id.blog_qtde_comentarios);
        imageView = (ImageView) findViewById(R.id.blog_imagem_post);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs before the KPI is created and also builds the WebView, so every view is filled by
        // the time onCreate returns.
        populateViews();
        setTranslucentStatus(true);

        kpi = new BlogKPI();
        kpi.setCodArtigoBlog(post.getCodBlogPost());
        kpi.setTituloArtigoBlog(post.getTitulo());

        tracker = ((MainApplication) getApplication()).getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();

        startTime = Calendar.getInstance();

        tracker.setScreenName("BlogDetalheActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        endTime = Calendar.getInstance();
        // Adds the seconds of the interval that just ended, as DaldatiaUtils.diffSeconds reports
        // them, truncated by the int cast; visits of 30 and 45 seconds leave a total of 75.
        kpi.setTimeSpend(kpi.getTimeSpend() + (int) DaldatiaUtils.diffSeconds(endTime, startTime));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each destroyed instance inserts one KPI row carrying the total time of all its visits.
        BlogKpiDao dao = new BlogKpiDao(context);
        dao.insert(kpi);
    }

    /**
     * Adds or clears the FLAG_TRANSLUCENT_STATUS flag on the window.
     *
     * @param on true to add WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
     *           false to clear it
     */
    protected void setTranslucentStatus(boolean on) {
        if (on) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            Window win = getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setupWebView() {
        LinearLayout layoutView = (LinearLayout) findViewById(R.id.layoutWebViewContent);

        // Full width, and height that follows the content, so the enclosing layout handles
        // scrolling instead of the WebView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);

        // Created in code with the activity context and added at index 0, so it sits above any
        // children already declared in the layout.
        webView = new WebView(context);

        // Lays the text out in one column and hides the WebView's own scrollbar, which fits a view
        // whose height wraps its content.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // Consome o clique longo no conteúdo.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true marks the long press as handled, so the WebView's default
                // long-press behaviour, such as text selection, never starts.
                return true;
            }
        });

        String html = wrapHtml(post.getConteudo());

        // The HTML is passed as a string with an empty base URL and an empty history URL, so no
        // page address is attached to it.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        webView.setLayoutParams(params);

        layoutView.addView(webView, 0);
    }

    /**
     * Exibe os dados da notícia.
     */
    private void populateViews() {
        StringBuilder builder = new StringBuilder();

        titleText.setText(post.getTitulo());
        authorText.setText(post.getAutor().getNome());
        Glide.with(context).load(post.getUrlBlogPost()).error(R.drawable.imagem_indisponivel).into(imageView);
        dateText.setText(DaldatiaUtils.formatDateLong(post.getDataCadastro()));

        // Pluralises by count: 0 gives "0 comentários", 1 gives "1 comentário" and 2 gives "2
        // comentários".
        builder.append(post.getQtdComentarios()).append(" comentário");
        if (post.getQtdComentarios() != 1)
            builder.append("s");

        commentsText.setText(builder.toString());
        // Clears the builder so it can be reused for the readers label.
        builder.setLength(0);

        // Same rule for readers: 1 gives "1 leitor", and any other count, such as 3, gives "3
        // leitores".
        builder.append(post.getQtdLeitores()).append(" leitor");
        if (post.getQtdLeitores() != 1)
            builder.append("es");

        readersText.setText(builder.toString());
        setupWebView();
    }

    /**
     * Encapsula o HTML da notícia com CSS
     *
     * @param articleText conteúdo HTML da notícia
     * @return String com HTML formatado
     */
    private String wrapHtml(String articleText) {
        StringBuilder builder = new StringBuilder();

        // The post HTML is inserted as is inside a div that sets grey text, 16px type, a 28px line
        // height and a white background.
        builder.append("<!DOCTYPE html>")
                .append("<html>")
                .append("<head>")
                .append("<title>Kimeo</title>")
                .append("</head>")
                .append("<body>")
                .append("<div style=   \"color: rgb(68, 68, 68);")
                .append("font-size: 16px;")
                .append("line-height: 28px;")
                .append("background-color: rgb(255, 255, 255);\" >")
                .append(articleText)
                .append("</div>")
                .append("</body>")
                .append("</html>");

        return builder.toString();
    }

    /**
     * Envolve o contexto base com o CalligraphyContextWrapper.
     *
     * @param newBase contexto base da activity
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
