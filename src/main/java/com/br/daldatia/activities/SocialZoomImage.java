/*
 * Shows one remote image, given by the "url" extra, in a dimmed square floating window where the
 * user can pinch to zoom. onCreate sizes the window before setting the content, then loads the
 * image with Glide. PhotoViewAttacher adds the zoom and pan gestures on the same ImageView. The
 * close button just finishes the activity.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SocialZoomImage extends AppCompatActivity {

    private Context context;
    private Tracker tracker;
    /**
     * Image address read from the launching intent; it is passed straight to Glide.
     */
    private String url;
    private PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        configureWindow();
        setContentView(R.layout.activity_social_zoom_image);

        // The extra is read as Serializable and cast, so it must have been stored as a String.
        url = (String) getIntent().getSerializableExtra("url");

        loadImage();

        findViewById(R.id.social_zoomimage_activity_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tracker = ((MainApplication) getApplication()).getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("SocialZoomImage");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    private void loadImage() {

        ImageView foto = (ImageView) findViewById(R.id.social_zoomimage_activity_foto);
        // fitCenter scales the whole image to fit inside the view without cropping.
        Glide.with(context).load(this.url).fitCenter().into(foto);
        // Attaches pinch zoom and pan to the same view that Glide fills.
        photoViewAttacher = new PhotoViewAttacher(foto);
    }

    // Shows the activity as a dimmed square floating window fitted to the shorter screen side
    private void configureWindow() {
        try {
            // Must run before setContentView, which follows this call in onCreate.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            params.dimAmount = 0.7f;
            getWindow().setAttributes(params);

            Display display = getWindowManager().getDefaultDisplay();
            int width, height;
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;

            // The side is taken from the shorter screen dimension: portrait 1080x1920 gives
            // 972x972 (90 percent of the width), and landscape 1920x1080 gives 756x756 (70 percent
            // of the height).
            if(height > width){
                getWindow().setLayout((int) (width * 0.9), (int) (width * 0.9));
            } else {
                getWindow().setLayout((int) (height * 0.7), (int) (height * 0.7));
            }

        } catch (Exception ex) {
            // A failure is printed and reported; the window keeps whatever settings were applied
            // before it.
            ex.printStackTrace();
            com.crash.reporting.CrashReporter.logException(ex);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views of this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
