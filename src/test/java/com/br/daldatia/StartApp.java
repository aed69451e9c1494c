package com.br.daldatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * README's start command (not a test of the suite): starts the launcher activity under Robolectric,
 * the app's host here, and prints what its first screen shows. Without -Ddaldatia.serviceUrl the
 * app talks to a stand-in server started in this process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        if (System.getProperty("daldatia.serviceUrl") == null)
            System.setProperty("daldatia.serviceUrl", StubServer.start(0).serviceUrl());
        System.out.println("Service: " + System.getProperty("daldatia.serviceUrl"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).peekNextStartedActivity();
            Thread.sleep(50);
        }
        // the tabs slide in and the floating menu shows after their delays
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("First screen (" + activity.getClass().getSimpleName() + ") shows:");
        print(activity.getWindow().getDecorView());
        if (next != null)
            System.out.println("and opens " + next.getComponent().getClassName());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
