/*
 * Displays an Artigo received in the intent under "artigo" and can read it aloud. onCreate fills a
 * header image, an optional source logo and subtitle, a category band and a WebView body, then
 * wires the back, open-source, share and speak buttons. The speak button checks the network and
 * the storage permission before calling toggleSpeech. The first press strips the HTML, splits the
 * text into chunks, synthesizes each chunk to a temporary OGG file on a background thread, and
 * posts back to the main-thread handler, which chains the files through one MediaPlayer. onPause
 * stops playback and adds to the read time; onDestroy sends the analytics events, marks the
 * article read and deletes the audio files.
 */
package com.br.daldatia.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.ArtigoDao;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.ArtigoImageHelper;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.ferramentas.IntercomTracker;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.PermissionUtils;
import com.br.daldatia.objects.Artigo;
import com.br.daldatia.objects.Paciente;
import com.bumptech.glide.Glide;
import com.crash.reporting.CrashReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.speech.sdk.service.tts.api.SpeechSynthesizer;
import com.speech.sdk.service.tts.api.model.AudioFormat;
import com.speech.sdk.service.tts.api.model.VoiceConfig;

import org.jsoup.Jsoup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContentPostDetailActivity extends AppCompatActivity {
    private Context context;
    private WebView webView;

    private TextView titleText;
    private TextView subtitleText;
    private TextView categoryText;
    private ImageView logoImage;
    private ImageView backgroundImage;
    private ImageButton speakButton;
    private LinearLayout categoryBackground;

    /**
     * Flipped by toggleSpeech, by the last completion and by the failure handler, and cleared by
     * stopPlayback. It decides which speaker icon is shown.
     */
    private boolean speaking;
    /**
     * Set when the storage permission is refused. onResume checks it, shows the denial dialog once
     * and clears it.
     */
    private boolean permissionDenied;
    private SpeechSynthesizer textToSpeech;
    private VoiceConfig voice;
    private MediaPlayer mediaPlayer;

    /**
     * Synthesized chunk files in reading order. They are kept after playback ends so later presses
     * replay them without synthesizing again, and they are deleted in onDestroy.
     */
    private ArrayList<File> audioFiles;
    /**
     * Index of the next file to load, not of the one playing, because every load post-increments
     * it.
     */
    private int audioIndex;

    private SweetAlertDialog loadingDialog;
    private Artigo artigo;
    private Tracker tracker;

    /**
     * readTime is a total in milliseconds across all visible intervals and is sent as the timing
     * value in onDestroy. startTime holds the resume timestamp and is overwritten with the
     * interval length during onPause.
     */
    private long readTime, startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_post_detail);

        readTime = 0L;
        startTime = 0L;
        context = this;
        artigo = (Artigo) getIntent().getSerializableExtra("artigo");

        logoImage = (ImageView) findViewById(R.id.image_logo);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        titleText = (TextView) findViewById(R.id.title_text);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);
        categoryText = (TextView) findViewById(R.id.category_text);
        categoryBackground = (LinearLayout) findViewById(R.id.category_background);

        populateViews();
        initTextToSpeech();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View openArticleView = findViewById(R.id.btn_open_article);
        // When the source URL equals the app's own URL, the open-source button is hidden while
        // keeping its space. A null source URL still shows the button, but the click check below
        // then does nothing.
        if (artigo.getUrlOrigem() != null && artigo.getUrlOrigem().equals(artigo.getUrlDaldatia())) {
            openArticleView.setVisibility(View.INVISIBLE);
        } else {
            openArticleView.setVisibility(View.VISIBLE);
            openArticleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or blank source URL makes the click do nothing.
                    if (artigo.getUrlOrigem() != null && !artigo.getUrlOrigem().trim().equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(artigo.getUrlOrigem()));
                        startActivity(intent);
                    }
                }
            });
        }

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's own article URL as plain text, not the source URL.
                shareIntent.putExtra(Intent.EXTRA_TEXT, artigo.getUrlDaldatia());
                shareIntent.setType("text/plain");

                startActivity(shareIntent);
            }
        });

        speakButton = (ImageButton) findViewById(R.id.btn_speak);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // =========================================================================
                // Verifica se está encontrando acesso a internet. Se não houver acesso, um
                // diálogo será exibido e ao clicar em tentar novamente, o botão de falar
                // será simulado como se tivesse sido clicado.
                // =========================================================================
                if (DaldatiaUtils.isNetworkAvailable(context)) {
                    // Cria uma lista para controlar as permissões
                    final List<String> permissions = new ArrayList<>();

                    // Coleta todas as permissões necessárias e requisita acesso a elas
                    PermissionUtils.collectPermission((ContentPostDetailActivity) context,
                            permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // A non-empty list means the permission must be requested first. toggleSpeech
                    // then runs from onRequestPermissionsResult under request code 2.
                    if (permissions != null && permissions.size() > 0) {
                        PermissionUtils.requestPermissions((ContentPostDetailActivity) context,
                                2,
                                permissions.toArray(new String[permissions.size()]), false, false);
                    } else {
                        toggleSpeech();
                    }
                } else {
                    try {
                        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText("Falha no acesso a internet");
                        dialog.setCancelable(false);
                        dialog.setContentText("Por favor verifique sua conexão com internet e tente novamente.");
                        dialog.setConfirmText("Tentar novamente");
                        dialog.setCancelText("Cancelar");

                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // performClick repeats the whole handler, network check included,
                                // so the dialog returns if there is still no connection.
                                speakButton.performClick();
                            }
                        });

                        dialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // If building the dialog fails, the error is logged and the press has no
                        // further effect.
                        CrashReporter.logException(ex);
                    }
                }
            }
        });

        new IntercomTracker(context).logArticleRead(artigo);

        tracker = ((MainApplication) getApplication()).getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Raised by a refusal in onRequestPermissionsResult and cleared right away, so the dialog
        // appears once per refusal.
        if (permissionDenied) {
            PermissionUtils.MessageDialog.newInstance(R.string.watson_permission_denied, false)
                    .show(getSupportFragmentManager(), "dialog");
            permissionDenied = false;
        }

        tracker.setScreenName("ContentPostDetailActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Marks the start of a visible interval, which the next onPause turns into a duration.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause releases the player and clears speaking, which is also what makes a
        // synthesis finishing in the background wait for the next press.
        stopPlayback();

        // Resumed at 1000 ms and paused at 6000 ms, startTime becomes 5000 and readTime grows by
        // 5000. The next onResume replaces startTime with a fresh timestamp.
        startTime = System.currentTimeMillis() - startTime;
        readTime += startTime;
    }

    /**
     * Registra as métricas de leitura e marca o artigo como lido.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Registra o artigo lido pelo paciente.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Artigos")
                .setAction("Leituras")
                .setLabel(artigo.getTitulo())
                .setValue(1L)
                .build());

        // Atualiza artigo para dizer que foi lido
        artigo.setLido(true);
        ArtigoDao artigoDao = new ArtigoDao(context);
        artigoDao.update(artigo);

        // Registra o leitor do artigo
        PacienteDao dao = new PacienteDao(context);
        Paciente paciente = dao.getLocalPaciente();
        // A code above zero counts as a registered patient. Any other code is labelled "Não
        // Cadastrado", so code 0 gives "0 - Não Cadastrado".
        String nomePaciente = paciente.getCodPaciente() > 0 ? paciente.getNome() : "Não Cadastrado";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Artigos")
                .setAction("Leitores")
                .setLabel(paciente.getCodPaciente() + " - " + nomePaciente)
                .setValue(1L)
                .build());

        // Grava o tempo de leitura do artigo.
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory("Artigos")
                .setLabel(artigo.getTitulo())
                .setVariable("Tempo leitura")
                .setValue(readTime)
                .build());

        // Os arquivos de audio temporários não são mantidos.
        if (audioFiles != null) {
            // The list is null when speech was never used or synthesis failed, and the loop is
            // skipped then.
            for (int i = 0; i < audioFiles.size(); i++) {
                audioFiles.get(i).delete();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code passed at the speak button; results for other codes are
        // ignored.
        if (requestCode == 2) {
            if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                toggleSpeech();
            } else {
                permissionDenied = true;
            }
        }
    }

    /**
     * Exibe o conteúdo do artigo.
     */
    private void setupWebView() {
        LinearLayout layoutView = (LinearLayout) findViewById(R.id.layoutWebViewContent);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 40 on the left and right, 20 on top.
        params.setMargins(40, 20, 40, 0);

        webView = new WebView(context);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // Consome o clique longo no conteúdo.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        String html = wrapHtml(artigo.getConteudo());

        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        webView.setLayoutParams(params);

        layoutView.addView(webView, 0);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Scrolls back to the top after the content view is inserted.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Procedimento para iniciar o recurso de audição do texto.
     */
    private boolean initTextToSpeech() {
        // Instancia o serviço de conversão de texto para voz
        String username = getString(R.string.TTSdefaultUsername);
        String password = getString(R.string.TTSdefaultPassword);

        // One synthesizer and voice per activity, built from string resources and reused for every
        // chunk.
        textToSpeech = new SpeechSynthesizer(username, password);
        voice = new VoiceConfig(getString(R.string.voiceDefault), null, null);
        return true;
    }

    /**
     * Alterna entre o recurso play/pause da fala do artigo.
     */
    private void toggleSpeech() {
        // The flag is flipped before any work is done. The "off" icon is shown while speaking, and
        // the "on" icon invites the user to start.
        speaking = !speaking;

        if (speaking) {
            Glide.with(context).load(R.drawable.auto_falante_off).into(speakButton);
        } else {
            Glide.with(context).load(R.drawable.auto_falante_on).into(speakButton);
        }

        // An existing player is paused or resumed instead of rebuilt.
        if (mediaPlayer != null) {
            try {
                // After stopPlayback the released player is still referenced here, and calling
                // isPlaying on a released MediaPlayer throws IllegalStateException, which leads to
                // the catch below.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            } catch (IllegalStateException e) {
                // Restarts playback from the first cached file, so a press after a stop replays
                // from the beginning.
                if (audioFiles != null && audioFiles.size() > 0) {
                    playAudioSequence();
                } else {
                    Log.e("DEVELOPER", "Erro desconhecido!!!!!");
                }
            }
        } else {
            // The loading dialog stays up until playAudioSequence starts or the handler reports
            // the outcome.
            showLoading(true);
            if (audioFiles != null && audioFiles.size() > 0) {
                playAudioSequence();
            } else {
                // Synthesis needs network calls and file writes, so it runs off the main thread.
                // Only handler messages come back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String formattedText = stripHtml(artigo.getConteudo());
                        ArrayList<String> chunks = splitIntoChunks(formattedText);
                        // A partly filled list is set back to null on failure, so the next press
                        // synthesizes everything again.
                        audioFiles = new ArrayList<>();

                        try {
                            for (int i = 0; i < chunks.size(); i++) {
                                // Each chunk is synthesized as OGG Vorbis and copied to its own
                                // temporary file in the order of the chunks.
                                audioFiles.add(saveToTempFile(textToSpeech.synthesize(chunks.get(i),
                                        voice, AudioFormat.OGG_VORBIS).getAudio()));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            final Message msg = new Message();
                            msg.arg1 = MSG_HIDE_LOADING_AND_SHOW_PLAY_ICON;

                            audioFiles = null;
                            // The handler was created as a field while the activity was built on
                            // the main thread, so its callback runs there and may touch views.
                            handler.sendMessage(msg);
                            return;
                        }

                        // Playback starts on the main thread, after any onPause that came meanwhile.
                        final Message msg = new Message();
                        msg.arg1 = MSG_PLAY_AUDIO;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * Responsável por iniciar a sequencia que o leitor de textos seguirá para a audição do texto.
     */
    private void playAudioSequence() {
        // Playback always begins at the first file.
        audioIndex = 0;

        // Prepara o mediaPlayer para a reprodução do audio.
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(audioFiles.get(audioIndex++)));
        // With three files, start plays file 0, the first two completions load files 1 and 2, and
        // the third completion finds index 3 ≥ 3 and stops.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Verifica se chegou ao fim da lista de audios.
                if (audioIndex >= audioFiles.size()) {
                    // Flips speaking from true to false and restores the "on" icon before
                    // stopPlayback resets everything.
                    speaking = !speaking;
                    Glide.with(context).load(R.drawable.auto_falante_on).into(speakButton);
                    stopPlayback();
                } else {
                    try {
                        // reset is required before setDataSource can be called on a player that
                        // has already played. prepare runs synchronously before start.
                        mp.reset();
                        mp.setDataSource(context,
                                Uri.fromFile(audioFiles.get(audioIndex++)));
                        mp.prepare();
                    } catch (IOException e) {
                        CrashReporter.logException(e);
                        e.printStackTrace();
                        stopPlayback();
                        return;
                    }

                    mp.start();
                }
            }
        });

        // Closes the loading dialog opened by toggleSpeech before the sound starts.
        showLoading(false);
        mediaPlayer.start();
    }

    /**
     * Salva o audio recebido em arquivos temporários.
     *
     * @param in Stream de audio recebido
     */
    private File saveToTempFile(InputStream in) throws IOException {
        // The file is created with createTempFile in the default temporary directory, with an
        // "audio" prefix and an ".ogg" suffix.
        File outFile = null;

        // Fecha ponteiros ao fim do bloco, também em caso de erro.
        try (InputStream audio = in) {
            // Cria o arquivo temporário para receber o audio.
            outFile = File.createTempFile("audio", ".ogg", null);
            try (OutputStream out = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[256];
                int size = 0;

                // Lê o audio e salva.
                while ((size = audio.read(buffer)) > 0) {
                    // Copies 256 bytes at a time until read signals the end of the stream.
                    out.write(buffer, 0, size);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
            // A file cut short is not played: the caller drops the whole synthesis.
            throw e;
        }

        return outFile;
    }

    /**
     * Força a parada das reproduções da lida do artigo.
     */
    private void stopPlayback() {
        // Resets the index, the flag and the icon. The player is stopped and released, but the
        // field keeps the reference, which toggleSpeech relies on.
        audioIndex = 0;
        speaking = false;
        Glide.with(context).load(R.drawable.auto_falante_on).into(speakButton);

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException es) {
            // stop throws IllegalStateException on a player in a state that cannot stop; that case
            // is only logged, and the player is not released then.
            Log.i("MediaPlayer", "Engine do MediaPlayer não foi inicializada ainda!", es);
        }
    }

    /**
     * Exibe as informações do artigo.
     */
    private void populateViews() {
        titleText.setText(artigo.getTitulo());

        // Verifica o código da origem do artigo para decidir se deve-se exibir o
        // nome da origem do artigo.
        if (artigo.getCodOrigem() == 1) {
            // Origin code 1 hides the source name here and the source logo in setupImageLayout.
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(artigo.getNomeOrigem());
        }

        setupWebView();
        categoryText.setText(artigo.getNomeCategoria());
        // parseColor needs a valid colour string such as "#RRGGBB" and throws
        // IllegalArgumentException otherwise.
        categoryBackground.setBackgroundColor(Color.parseColor(artigo.getCorCategoria()));
        setupImageLayout();
    }

    /**
     * Contrói o layout da imagem do artigo.
     */
    private void setupImageLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;

        // The header image takes the full width and 40% of the display height: a 1920 px tall
        // display gives 768 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.4));
        backgroundImage.setLayoutParams(layoutParams);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ArtigoImageHelper.loadImage(context, artigo, backgroundImage);

        // The logo is 20% of the width by 12% of the height, pinned to the top right: 1080×1920
        // gives 216×230.
        layoutParams = new FrameLayout.LayoutParams((int) (width * 0.2), (int) (height * 0.12));
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        logoImage.setLayoutParams(layoutParams);
        logoImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Verifica o código da origem do artigo para decidir se deve-se exibir
        // o logo da origem do artigo.
        if (artigo.getCodOrigem() == 1) {
            logoImage.setVisibility(View.GONE);
        } else {
            logoImage.setVisibility(View.VISIBLE);
            String imageUrl = new ImageUrlBuilder().getArticleImageUrl(artigo.getCodOrigem());
            Glide.with(context).load(imageUrl).error(R.drawable.imagem_indisponivel).into(logoImage);
        }
    }

    /**
     * Message codes travel in arg1 from the synthesis thread to the handler.
     */
    private static final int MSG_HIDE_LOADING_AND_SHOW_PLAY_ICON = 0;
    private static final int MSG_PLAY_AUDIO = 1;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.arg1) {
                case MSG_HIDE_LOADING_AND_SHOW_PLAY_ICON:
                    // The flip is immediately overridden by stopPlayback, which sets speaking to
                    // false and the "on" icon, so the user can try again.
                    speaking = !speaking;

                    if (speaking) {
                        Glide.with(context).load(R.drawable.auto_falante_off).into(speakButton);
                    } else {
                        Glide.with(context).load(R.drawable.auto_falante_on).into(speakButton);
                    }

                    stopPlayback();
                    showLoading(false);
                    Snackbar.make(speakButton, "Não foi possível carregar o áudio.", Snackbar.LENGTH_SHORT).show();
                    break;
                case MSG_PLAY_AUDIO:
                    // A screen left while the audio was made has cleared speaking in stopPlayback;
                    // the audio then waits for the next press.
                    if (speaking) {
                        // Speaking is still true only when no pause came during synthesis.
                        playAudioSequence();
                    } else {
                        showLoading(false);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which here does
            // nothing.
            return false;
        }
    });

    /**
     * Exibe ou oculta o diálogo de carregamento.
     *
     * @param show Quando verdadeiro a dialog é exibida.
     */
    private void showLoading(boolean show) {
        try {
            // Created lazily on first use and reused for every later show and hide.
            if (loadingDialog == null) {
                loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            }

            if (show) {
                loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#2d99ec"));
                loadingDialog.setTitleText("Carregando ...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            } else {
                // Any exception while showing or dismissing is swallowed, so dialog problems do
                // not interrupt playback.
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            // Falhas ao exibir ou ocultar o diálogo são ignoradas.
        }
    }

    /**
     * Quebra o texto informado em blocos menores para a conversão em voz.
     *
     * @param text Texto a ser quebrado.
     * @return ArrayList com os fragmentos do textos.
     */
    private ArrayList<String> splitIntoChunks(String text) {
        // Splits after every period and keeps the period with its piece. Pieces are joined until
        // adding the next would reach 1024 characters, then the buffer is flushed. Pieces of 600
        // and 500 characters give two chunks, because 1100 ≥ 1024. An empty text yields a list
        // holding one empty string.
        StringBuilder sb = new StringBuilder();
        ArrayList<String> chunks = new ArrayList<String>();

        int start = 0;
        int end = 0;

        while (start < text.length()) {
            end = text.indexOf(".", start);

            String chunk;
            if (end == -1) {
                chunk = text.substring(start, text.length());
                end = text.length();
            } else {
                chunk = text.substring(start, end + 1);
            }

            // The length check keeps a single piece longer than 1024 characters from flushing an
            // empty chunk; such a piece is sent whole as its own chunk.
            if (sb.length() > 0 && (sb.length() + chunk.length()) >= 1024) {
                chunks.add(sb.toString());
                sb.setLength(0);
            }

            sb.append(chunk);
            // Moves past the period. When no period is left, end equals the length and the loop
            // ends.
            start = end + 1;
        }

        // Flushes the last buffer, which is never empty unless the input text was.
        chunks.add(sb.toString());
        return chunks;
    }

    /**
     * Remove as tags do texto fornecido.
     *
     * @param htmlText Texto que será limpo.
     * @return Texto formatado.
     */
    private String stripHtml(String htmlText) {
        // Removes, by exact match only, empty paragraphs and the bracketed ellipsis paragraph, so
        // they are not read aloud.
        htmlText = htmlText.replace("<p>&nbsp;</p>", "");
        htmlText = htmlText.replace("<p>[&#8230;]</p>", "");

        // Jsoup's text() returns only the visible text with its whitespace normalised.
        htmlText = Jsoup.parse(htmlText).text();
        return htmlText;
    }

    /**
     * Encapsula o HTML da notícia com CSS
     *
     * @param articleText conteúdo HTML do artigo
     * @return String com HTML formatado
     */
    private String wrapHtml(String articleText) {
        StringBuilder builder = new StringBuilder();

        // The article HTML goes into a span styled with the Avenir Next font, 13px type and a
        // 21.3px line height, in grey on white.
        builder.append("<!DOCTYPE html>")
                .append("<html>")
                .append("<head>")
                .append("<title>Kimeo</title>")
                .append("</head>")
                .append("<body>")
                .append("<span style=   \"color: rgb(68, 68, 68);")
                .append("font-family: \"Avenir Next\";")
                .append("font-size: 13px;")
                .append("line-height: 21.3px;")
                .append("background-color: rgb(255, 255, 255);\" >")
                .append(articleText)
                .append("</span>")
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
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
