package com.br.daldatia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.objects.Paciente;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the tests that run against the stand-in web service: each test gets its own server on a
 * free port of 127.0.0.1, and the app's service address points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("daldatia.serviceUrl", server.serviceUrl());
        context = RuntimeEnvironment.getApplication();
        // The app's start sync and a log-in's downloads run on a thread named "sincronizacao";
        // each screen waits for them when it resumes, so a test sees their results settled.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new SyncWaiter());
    }

    private static class SyncWaiter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getName().equals("sincronizacao"))
                    try {
                        thread.join(20000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("daldatia.serviceUrl");
    }

    /**
     * Runs the main looper until the condition holds (up to 10 s): the app's background threads
     * post their results to it.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** Signs a patient up as the sign-up page does, so it exists on the server and locally. */
    protected int signUp(String nome, String email, String senha) {
        Paciente paciente = new Paciente();
        paciente.setNome(nome);
        paciente.setTipoCadastro(1);
        paciente.setEmail(email);
        paciente.setSenha(senha);
        if (new PacienteDao(context).saveNewPaciente(paciente) != 0)
            fail("sign-up failed");
        return paciente.getCodPaciente();
    }

    /** Takes the device off every network. */
    protected void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Points the app at a closed port, so every web-service call fails until serverBack(). */
    protected void serverUnreachable() {
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("daldatia.serviceUrl", "http://127.0.0.1:" + closed.getLocalPort() + StubServer.SERVICES_PATH);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app at this test's server again. */
    protected void serverBack() {
        System.setProperty("daldatia.serviceUrl", server.serviceUrl());
    }

    /**
     * The pull-to-refresh gesture ends in the layout's listener once its spinner has settled; that
     * animation does not run here, so the listener is called as the layout would.
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
