/*
 * Holds static file helpers: a byte copy from one file to another, and removal of the profile
 * photo at App/Perfil/perfil.jpg under external storage. The App and Perfil folders are created on
 * the way if they are missing.
 */
package com.br.daldatia.ferramentas;

import android.os.Environment;

import com.crash.reporting.CrashReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ArquivoUtils {

    /**
     * Copies in 256-byte chunks. Exceptions are passed to CrashReporter.logException and not rethrown, so the method
     * returns normally either way.
     */
    public static void copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[256];
            int len;

            // read returns -1 at end of stream, which ends the loop. An empty source leaves an
            // empty destination, because FileOutputStream has already created or truncated it.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch(Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Builds the same path as PerfilDownloader.getProfileImageFile, including creating the
     * folders, so after this call profileImageExists reports false.
     */
    public static void deleteProfileImage() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "App");

        if(!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        mediaStorageDir = new File(mediaStorageDir, "Perfil");

        if(!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        File arquivoFoto = new File(mediaStorageDir, "perfil.jpg");

        if(arquivoFoto != null && arquivoFoto.exists()) {
            arquivoFoto.delete();
        }
    }
}
