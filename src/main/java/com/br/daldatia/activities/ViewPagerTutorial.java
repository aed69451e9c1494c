/*
 * Runs a three-slide intro on the AppIntro base and then opens AccountManagerActivity for login or
 * registration. onCreate adds the slides, deletes any stored profile image when write-storage
 * permission is granted, and slows scrolling tenfold. It also starts a timer thread that posts to
 * a main-thread Handler to advance slides. The first touch sets userInteracted, which stops
 * auto-advance and restores normal speed. Page selections are sent as analytics screen views, and
 * funnel steps are recorded on short-lived background threads.
 */
package com.br.daldatia.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.FunilCadastroKPIDao;
import com.br.daldatia.ferramentas.ArquivoUtils;
import com.br.daldatia.fragments.TutorialFragment;
import com.br.daldatia.fragments.TutorialPage2Fragment;
import com.br.daldatia.fragments.TutorialPage3Fragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ViewPagerTutorial extends com.github.paolorotolo.appintro.AppIntro {

    private Context context;
    /**
     * Starts at 1 and is raised after each 5-second sleep. With the loop limit of 3 and the
     * handler test of > 3, the timer advances exactly twice without a touch: from slide 0 to 1 at
     * about 5 seconds, and from 1 to 2 at about 10.
     */
    private int elapsedCycles = 1;
    /**
     * Shared by the UI thread, the timer thread and the handler. Nothing here sets it back to
     * false, so auto-advance cannot resume in this activity instance.
     */
    private boolean userInteracted = false;
    private Handler autoAdvanceHandler = new Handler( new Handler.Callback() {
        @Override
        public boolean handleMessage( Message message ) {
            if( elapsedCycles > 3 || userInteracted ) { //se passou o tempo ou usuario mudou slide sozinho
                userInteracted = true;
            } else { //caso contrario passa slide
                goToNextSlide();
            }
            return true;
        }
    } );

    private Tracker tracker;



    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        context = this;

        addSlide(new TutorialFragment());
        addSlide(new TutorialPage2Fragment());
        addSlide(new TutorialPage3Fragment());

        int hasWriteExternalStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        if ( hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED ) {
            ArquivoUtils.deleteProfileImage();
        }

        showSkipButton(false);
        setCustomTransformer( new TutorialPageTransformer() );
        // Factor 10 stretches each page change while slides advance by themselves.
        // dispatchTouchEvent resets it to 1 on the first touch.
        setScrollDurationFactor( 10 );
        startAutoAdvance();

        //Kpi do funil de cadastro
        new Thread( new Runnable() {
            @Override
            public void run() {
                FunilCadastroKPIDao funilCadastroKPIDao = new FunilCadastroKPIDao( context );
                funilCadastroKPIDao.onFunnelStep( "funil_introducao" );
            }
        } ).start();

        getPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected( int position) {
                // Positions 0 to 2 follow the order of the addSlide calls. Any other position
                // keeps the previous screen name but still sends a hit.
                switch ( position ){
                    case 0: //Pagina Tutorial1
                        tracker.setScreenName("Tutorial1Fragment");
                    break;
                    case 1: //Pagina Tutorial2
                        tracker.setScreenName("Tutorial2Fragment");
                    break;
                    case 2: //Pagina Tutorial3
                        tracker.setScreenName("Tutorial3Fragment");
                    break;
                }
                tracker.send( new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onPageScrollStateChanged( int state) {}
        });

        //analytics
        tracker = ((MainApplication) getApplication()).getTracker();

    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Only the first touch resets the scroll factor. Every touch stops auto-advance, even one
        // that does not change the slide.
        if ( !userInteracted ) {
            setScrollDurationFactor( 1 );
        }
        userInteracted = true;
        return super.dispatchTouchEvent( ev );
    }

    public void startAutoAdvance() {
        //Instancia e starta a thread
        new Thread( new Runnable() {
            @Override
            public void run() {
                // The flag is checked before each sleep, so a touch during a sleep still lets one
                // message be posted. The handler then sees the flag and does not advance.
                while ( elapsedCycles < 3 && !userInteracted ) {
                    try {
                        Thread.sleep( 5000 );
                        elapsedCycles++;
                    } catch (Exception e) {}
                    autoAdvanceHandler.sendMessage( new Message() );
                }
            }
        } ).start();
    }

    public void goToNextSlide() {
        // Simulates a tap on AppIntro's next button, so the normal page-change path and the
        // listener both run.
        nextButton.performClick();
    }

    public void openLogin(){
        //Kpi do funil de cadastro
        new Thread( new Runnable() {
            @Override
            public void run() {
                FunilCadastroKPIDao funilCadastroKPIDao = new FunilCadastroKPIDao( context );
                funilCadastroKPIDao.onFunnelStep( "funil_login" );
            }
        } ).start();

        Intent intent = new Intent( context, AccountManagerActivity.class );
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP );
        // openLogin passes 0 under "fragment" and openRegister passes 1. Apart from this value,
        // the two methods differ only in the funnel step name.
        intent.putExtra( "fragment", 0 );
        startActivity( intent );
    }

    public void openRegister(){
        //Kpi do funil de cadastro
        new Thread( new Runnable() {
            @Override
            public void run() {
                FunilCadastroKPIDao funilCadastroKPIDao = new FunilCadastroKPIDao( context );
                funilCadastroKPIDao.onFunnelStep( "funil_cadastro" );
            }
        } ).start();

        Intent intent = new Intent( context, AccountManagerActivity.class );
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP );
        intent.putExtra( "fragment", 1 );
        startActivity( intent );
    }

    public class TutorialPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage( View page, float position ) {
            // Cancels the pager's own horizontal offset, so pages stay in place and crossfade
            // instead of sliding.
            page.setTranslationX( page.getWidth() * -position );
            // Example: position 0.25 gives alpha 0.75. Pages at position -1 or less, or 1 or more,
            // are hidden.
            if ( position < 1 && position > -1 ) {
            float alpha = 1 - Math.abs( position );
            if ( alpha < 1 ) {
                page.setAlpha( alpha );
            } else {
                page.setAlpha( 1f );
            }
            } else {
                page.setAlpha( 0 );
            }
            // Shifting by width*position undoes the page offset above, so the title and subtitle
            // still move as in a normal slide while the rest fades. Every slide layout must
            // contain R.id.titulo and R.id.sub_titulo, or findViewById returns null here.
            page.findViewById( R.id.titulo ).setTranslationX( page.getWidth() * position );
            page.findViewById( R.id.sub_titulo ).setTranslationX( page.getWidth() * position );
        }
    }

    @Override
    protected void attachBaseContext( Context newBase ){
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
    }

}
