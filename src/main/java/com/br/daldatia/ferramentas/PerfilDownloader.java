/*
 * Keeps a local copy of the patient's profile photo at App/Perfil/perfil.jpg under external
 * storage. downloadProfileImage fetches the image for PacienteDao's patient code and writes it to
 * that file. profileImageExists lets callers check for the file first. Every path comes from
 * getProfileImageFile, which creates the App and Perfil folders when missing.
 */
package com.br.daldatia.ferramentas;

import android.content.Context;
import android.os.Environment;

import com.br.daldatia.data.PacienteDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PerfilDownloader {

    public static boolean profileImageExists() {
        File arquivo_foto = getProfileImageFile();
        return arquivo_foto.exists();
    }

    /**
     * Copies the current patient's photo to App/Perfil/perfil.jpg in 512-byte chunks. Any
     * exception is printed and not rethrown, and leaves no file.
     */
    public static void downloadProfileImage(Context applicationContext) {
        try {
            PacienteDao pDao = new PacienteDao(applicationContext);
            // The random digit from 0 to 9 in the query gives one of ten URLs. Opening a network
            // stream on Android's main thread throws, so this method must run on a background
            // thread.
            URL url = new URL("http://www.app.example/mobile_photos/perfil_usuario/" + pDao.getCodPaciente() + ".jpg?" + (int) (10 * Math.random()));

            try (InputStream is = url.openStream();
                 OutputStream os = new FileOutputStream(getProfileImageFile())) {
                byte[] b = new byte[512];
                int length;

                while ((length = is.read(b)) != -1) {
                    os.write(b, 0, length);
                }
            }
        } catch (Exception e) {
            // A partial file would pass profileImageExists, so it goes.
            getProfileImageFile().delete();
            System.out.println("Carlos Mendes - Erro: " + e.toString());
        }
    }

    /**
     * Runs on every call, so even profileImageExists creates the folders.
     */
    private static File getProfileImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "App");

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        mediaStorageDir = new File(mediaStorageDir, "Perfil");

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        return new File(mediaStorageDir, "perfil.jpg");
    }
}
