/*
 * Base for fragments with a dismissible invite banner that slides in and out as the user scrolls.
 * bind attaches the container, takes its context, wires the invite dialog and the close button,
 * and hides the banner at once; until bind runs, show and hide do nothing. The close button stores
 * a flag in the default shared preferences, and setupCloseButton reads it so that a dismissed
 * banner stays disabled in later binds.
 */
package com.br.daldatia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.br.daldatia.R;

public abstract class InviteFriendsBanner extends TransitionFragment {

    protected ViewGroup container;
    /**
     * Taken from the container in bind, so it is null until then.
     */
    private Context context;
    /**
     * Only onScrolled checks this; direct show and hide calls ignore it.
     */
    protected boolean enabled = true;

    public void showBanner(int duration) {

        if (container == null || container.getVisibility() == View.VISIBLE) {
            return;
        }

        Resources r = context.getResources();
        // 35dp converted to pixels for this screen, the distance the banner slides.
        int lower = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 35,
                r.getDisplayMetrics());
        int upper = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0,
                r.getDisplayMetrics());

        // Moves from 35dp above its place down into it; visibility is set right after, so the view
        // shows while it animates.
        TranslateAnimation anim = new TranslateAnimation(0f, 0f, -lower, upper);
        anim.setDuration(duration);
        anim.setFillAfter(false);
        anim.setFillBefore(true);
        container.startAnimation(anim);
        container.setVisibility(View.VISIBLE);

    }

    public void hideBanner(int duration) {

        if (container == null || container.getVisibility() == View.GONE) {
            return;
        }

        Resources r = context.getResources();
        int lower = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 35,
                r.getDisplayMetrics());
        int upper = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0,
                r.getDisplayMetrics());

        // The reverse path, moving 35dp upward while the view is set GONE.
        TranslateAnimation anim = new TranslateAnimation(0f, 0f, upper, -lower);
        anim.setDuration(duration);
        anim.setFillAfter(false);
        anim.setFillBefore(false);
        container.startAnimation(anim);
        container.setVisibility(View.GONE);

    }

    public void onScrolled(int dx) {
        if (enabled) {
            // Values from -2 to 2 are ignored, so slight movement does not toggle the banner; each
            // animation runs 800 ms.
            if (dx > 2) {
                showBanner(800);
            } else if (dx < -2) {
                hideBanner(800);
            }
        }
    }

    public void bind(ViewGroup view) {

        if (view != null) {
            container = view;
            context = container.getContext();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Facebook SDK invite dialog opens only when it reports it can be shown,
                    // and the context must be an Activity.
                    if (com.facebook.share.widget.AppInviteDialog.canShow()) {
                        com.facebook.share.model.AppInviteContent content = new com.facebook.share.model.AppInviteContent.Builder()
                                .setApplinkUrl("https://fb.me/APP_LINK_ID")
                                .setPreviewImageUrl("http://www.reminders.example/mobile_photos/convidar/banner.png")
                                .build();
                        com.facebook.share.widget.AppInviteDialog.show((Activity) context, content);
                    }
                }
            });

            setupCloseButton(view.findViewById(R.id.card_convidar_close));

            // A duration of 0 hides the banner at once; nothing happens if the layout already has
            // it GONE.
            hideBanner(0);
        }

    }

    public void setupCloseButton(View closeButtonView) {

        if (closeButtonView != null) {
            // Without a close button view, enabled keeps its default of true.
            enabled = shouldShow();
            closeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveDismissed();
                    enabled = false;
                    hideBanner(800);
                }
            });
        }

    }

    public void saveDismissed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bannerconvidaramigos", false);
        // commit writes synchronously, so shouldShow reads false on the next bind.
        editor.commit();
    }

    public boolean shouldShow() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the key has never been written.
        return preferences.getBoolean("bannerconvidaramigos", true);
    }

}
