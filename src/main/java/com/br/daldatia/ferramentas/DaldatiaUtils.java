/*
 * Gathers stateless static helpers. They give Portuguese names for Calendar weekdays and months,
 * and convert between Calendar and the strings yyyy-MM-dd, yyyy-MM-dd HH:mm:ss and a slash form
 * whose field order follows the locale. They also compare dates and count seconds. Others cover
 * screen and view measures, colour blending for the status and action bars, the network check,
 * camera and gallery intents, and files under App in external storage. formatCalendar and
 * parseDateSlash work as a pair: both pick the field order from whether the default language is
 * English.
 */
package com.br.daldatia.ferramentas;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.crash.reporting.CrashReporter;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.FileInputStream;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DaldatiaUtils {

    /**
     * Takes a Calendar.DAY_OF_WEEK value, 1 for Sunday to 7 for Saturday, and returns null for any
     * other number.
     */
    public static String weekdayName(int weekday) {
        String name = null;

        switch (weekday) {
            case Calendar.SUNDAY:
                name = "Domingo";
                break;
            case Calendar.MONDAY:
                name = "Segunda-feira";
                break;
            case Calendar.TUESDAY:
                name = "Terça-feira";
                break;
            case Calendar.WEDNESDAY:
                name = "Quarta-feira";
                break;
            case Calendar.THURSDAY:
                name = "Quinta-feira";
                break;
            case Calendar.FRIDAY:
                name = "Sexta-feira";
                break;
            case Calendar.SATURDAY:
                name = "Sábado";
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * Expects the zero-based Calendar.MONTH value, so 0 gives Janeiro and 11 gives Dezembro. Other
     * values return null, which formatDateLong would print as the text null.
     */
    public static String monthName(int month) {
        String name = null;

        switch (month) {
            case Calendar.JANUARY:
                name = "Janeiro";
                break;
            case Calendar.FEBRUARY:
                name = "Fevereiro";
                break;
            case Calendar.MARCH:
                name = "Março";
                break;
            case Calendar.APRIL:
                name = "Abril";
                break;
            case Calendar.MAY:
                name = "Maio";
                break;
            case Calendar.JUNE:
                name = "Junho";
                break;
            case Calendar.JULY:
                name = "Julho";
                break;
            case Calendar.AUGUST:
                name = "Agosto";
                break;
            case Calendar.SEPTEMBER:
                name = "Setembro";
                break;
            case Calendar.OCTOBER:
                name = "Outubro";
                break;
            case Calendar.NOVEMBER:
                name = "Novembro";
                break;
            case Calendar.DECEMBER:
                name = "Dezembro";
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * Keeps only the first and last words, each lowercased with its first letter raised: "  maria
     * DA silva " gives "Maria Silva". A blank string gives an empty first word whose substring
     * throws; the catch then returns that empty word.
     */
    public static String capitalizeName(String s){
        if(s == null){
            return "";
        }

        String[] splitted = s.trim().split(" ");
        String first = splitted[0];
        String last = null;

        try{
            first = first.toLowerCase();
            first = first.substring(0,1).toUpperCase() + first.substring(1);

            if(splitted.length == 1){
                return first;
            }

            last = splitted[splitted.length - 1];
            last = last.toLowerCase();
            last = last.substring(0,1).toUpperCase() + last.substring(1);
        }
        catch(Exception e){
            // Continuar
        }

        return last == null ? first : first + " " + last;
    }

    public static int booleanToInt(boolean b){
        return b ? 1 : 0;
    }

    /**
     * Pads day and month below 10 with a zero but not the year. Day 5 with Calendar.MONTH 2
     * becomes month 03 and day 05.
     */
    public static String formatDateDashed(Calendar cal) {
        int dia = cal.get(Calendar.DAY_OF_MONTH);
        int mes = cal.get(Calendar.MONTH) + 1;
        int ano = cal.get(Calendar.YEAR);

        String dia_s = "" + dia;
        String mes_s = "" + mes;
        String ano_s = "" + ano;

        if (dia < 10) {
            dia_s = "0" + dia;
        }

        if (mes < 10) {
            mes_s = "0" + mes;
        }

        return ano_s + "-" + mes_s + "-" + dia_s;
    }

    /**
     * Reads fixed character positions, so the input needs a four-digit year and a two-digit month
     * and day. A shorter string throws StringIndexOutOfBoundsException and a non-digit throws
     * NumberFormatException. Hour, minute and second stay at the current time, because the new
     * GregorianCalendar starts as now.
     */
    public static Calendar parseDateDashed(String dataString) {
        // yyyy-mm-dd
        int ano = Integer.parseInt(dataString.substring(0, 4));
        int mes = Integer.parseInt(dataString.substring(5, 7));
        int dia = Integer.parseInt(dataString.substring(8, 10));

        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, dia);
        cal.set(Calendar.MONTH, mes - 1);
        cal.set(Calendar.YEAR, ano);
        return cal;
    }

    /**
     * Uses the default time zone and locale. Text whose start does not match the pattern throws
     * ParseException.
     */
    public static Calendar parseDateTime(String dataString) throws ParseException {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        c.setTimeInMillis(df.parse(dataString).getTime());

        return c;
    }

    /**
     * Inverse of parseDateTime, using the same pattern and default time zone, so a round trip
     * keeps the time to the second.
     */
    public static String formatDateTime(Calendar cal){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(cal.getTimeInMillis()));
    }

    /**
     * Orders the padded fields as MM/dd/yyyy when the default language is English and as
     * dd/MM/yyyy otherwise. parseDateSlash reads the same order back.
     */
    public static String formatCalendar(Calendar cal) {
        int dia = cal.get(Calendar.DAY_OF_MONTH);
        int mes = cal.get(Calendar.MONTH) + 1;
        int ano = cal.get(Calendar.YEAR);

        String dia_s = "" + dia;
        String mes_s = "" + mes;
        String ano_s = "" + ano;

        if (dia < 10) {
            dia_s = "0" + dia;
        }

        if (mes < 10) {
            mes_s = "0" + mes;
        }

        if(Locale.getDefault().getLanguage().equals("en")) {
            return mes_s + "/" + dia_s + "/" + ano_s;
        } else {
            return dia_s + "/" + mes_s + "/" + ano_s;
        }
    }

    /**
     * Gives the long Portuguese form day de month de year. The day is padded by %02d and the month
     * name comes from monthName.
     */
    public static String formatDateLong(Calendar cal) {
        return String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) + " de "
                + DaldatiaUtils.monthName(cal.get(Calendar.MONTH))
                + " de " + cal.get(Calendar.YEAR);
    }

    /**
     * Reads the order written by formatCalendar. Null input returns the current date. A wrong
     * field count, a non-number, a day outside 1..31, a month outside 1..12 or a year outside
     * 1000..3000 returns null.
     */
    public static Calendar parseDateSlash(String dataString) {
        if (dataString == null) {
            return new GregorianCalendar();
        } else {
            String[] data = dataString.split("\\/");

            if (data.length == 3) {
                try {
                    int dia, mes, ano;

                    // Mirrors formatCalendar. Under English, "03/05/yyyy" reads as month 3, day 5;
                    // under any other language it reads as day 3, month 5.
                    if(!Locale.getDefault().getLanguage().equals("en")) {
                        dia = Integer.parseInt(data[0]);
                        mes = Integer.parseInt(data[1]);
                        ano = Integer.parseInt(data[2]);
                    } else {
                        dia = Integer.parseInt(data[1]);
                        mes = Integer.parseInt(data[0]);
                        ano = Integer.parseInt(data[2]);
                    }

                    // Day is checked against 1..31 only. The lenient GregorianCalendar turns a day
                    // past the month's end into the next month, so 31 April becomes 1 May.
                    if (dia >= 1 && dia <= 31 && mes >= 1 && mes <= 12) {
                        if (ano < 1000 || ano > 3000) {
                            return null;
                        }

                        Calendar cal = new GregorianCalendar();
                        cal.set(Calendar.DAY_OF_MONTH, dia);
                        cal.set(Calendar.MONTH, mes - 1);
                        cal.set(Calendar.YEAR, ano);

                        return cal;
                    }
                } catch (Exception e) {
                    // Invalid number: falls through to null
                }
            }

            return null;
        }
    }

    /**
     * Compares field by field from year down to minute and returns -1, 0 or 1. Seconds and
     * milliseconds are ignored, so two times within the same minute compare as 0. Each calendar's
     * fields are read in its own time zone.
     */
    public static int compareDateTime(Calendar cal1, Calendar cal2) {
        int ano1 = cal1.get(Calendar.YEAR);
        int mes1 = cal1.get(Calendar.MONTH);
        int dia1 = cal1.get(Calendar.DAY_OF_MONTH);
        int hr1 = cal1.get(Calendar.HOUR_OF_DAY);
        int min1 = cal1.get(Calendar.MINUTE);

        int ano2 = cal2.get(Calendar.YEAR);
        int mes2 = cal2.get(Calendar.MONTH);
        int dia2 = cal2.get(Calendar.DAY_OF_MONTH);
        int hr2 = cal2.get(Calendar.HOUR_OF_DAY);
        int min2 = cal2.get(Calendar.MINUTE);

        if (ano1 < ano2) {
            return -1;
        } else if (ano1 > ano2) {
            return 1;
        } else {
            if (mes1 < mes2) {
                return -1;
            } else if (mes1 > mes2) {
                return 1;
            } else {
                if (dia1 < dia2) {
                    return -1;
                } else if (dia1 > dia2) {
                    return 1;
                } else {
                    if (hr1 < hr2) {
                        return -1;
                    } else if (hr1 > hr2) {
                        return 1;
                    } else {
                        if (min1 < min2) {
                            return -1;
                        } else if (min1 > min2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Positive when cal1 is later than cal2. Integer division truncates toward zero, so 1999 ms
     * gives 1 and -1999 ms gives -1.
     */
    public static long diffSeconds(Calendar cal1, Calendar cal2) {
        long msDiff = cal1.getTimeInMillis() - cal2.getTimeInMillis();

        return msDiff / 1000;
    }

    /**
     * The cast applies to totalSecs before the division. For example, 7200 gives 2 and 7199 gives
     * 1.
     */
    public static int hoursFromSeconds(long totalSecs) {
        return (int) totalSecs / 3600;
    }

    /**
     * Gives total minutes, not the remainder within the hour: 3725 seconds gives 62.
     */
    public static int minutesFromSeconds(long totalSecs) {
        return (int) (totalSecs / 60);
    }

    /**
     * data needs at least two slots. When yearless is true, data[0] gets dd/MM/yyyy; when false,
     * it gets only dd/MM. data[1] always gets HH:mm.
     */
    public static void formatDateTimeParts(String[] data, Calendar c, boolean yearless) {
        if (yearless) {
            data[0] = String.format("%02d/%02d/%04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
        } else {
            data[0] = String.format("%02d/%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1);
        }

        data[1] = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Returns {hour, minute}. Input without a colon throws ArrayIndexOutOfBoundsException, and
     * non-digits throw NumberFormatException.
     */
    public static int[] parseTime(String timeString) {
        // H:i
        // HH:ii
        int[] time = new int[2];
        String[] data = timeString.split(":");

        time[0] = Integer.valueOf(data[0]);
        time[1] = Integer.valueOf(data[1]);

        return time;
    }

    /**
     * NFD splits each accented letter into its base letter plus a combining mark, and dropping
     * every non-ASCII char removes the marks: "Março" becomes "Marco". Characters with no ASCII
     * base, such as emoji, vanish entirely.
     */
    public static String removeAccents(String string){
        string = Normalizer.normalize(string, Normalizer.Form.NFD);
        string = string.replaceAll("[^\\p{ASCII}]", "");

        return string;
    }

    /**
     * Saturation 0 reduces the matrix to luminance only. The same view is returned so calls can be
     * chained.
     */
    public static ImageView toGrayscale(ImageView view){
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        view.setColorFilter(filter);

        return view;
    }

    public static int dpToPx(Context context, int dp){
        Resources r = context.getResources();

        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3 dp gives
        // 4.5 + 0.5 = 5 px.
        return (int) (r.getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Display.getSize reports the area available to the app, which can leave out system
     * decorations such as the navigation bar.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.y;
    }

    /**
     * Mixes each channel linearly: ratio 0 gives from, 1 gives to. Color.rgb makes the result
     * opaque, and the int cast truncates, so red 0 and 255 at 0.5 give 127.
     */
    public static int blendColors(int from, int to, float ratio) {
        final float inverseRatio = 1f - ratio;

        final float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
        final float g = Color.green(to) * ratio + Color.green(from) * inverseRatio;
        final float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;

        return Color.rgb((int) r, (int) g, (int) b);
    }

    public static boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

    /**
     * Looks up the framework dimen by name and returns 0 when the platform does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * Uses the theme's actionBarSize and falls back to 56 dp. Below Lollipop, 16 dp are added to
     * the result.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int actionBarHeight = 0;

        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        } else {
            actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, metrics);
        }

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return (int) (actionBarHeight + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics));
        } else {
            return actionBarHeight;
        }
    }

    /**
     * context must be an instance of android.support.v7.app.AppCompatActivity, otherwise the casts throw
     * ClassCastException.
     */
    public static void animateStatusAndActionBar(final Context context, final int actionBarFrom, final int actionBarTo, final int statusBarFrom, final int statusBarTo, boolean animate) {
        // With animate, a 500 ms animator from 0 to 1 blends both bars toward their target colours
        // on every frame; without it, the targets are set at once. The status bar is only touched
        // on Lollipop and later, where Window.setStatusBarColor exists.
        if(animate) {
            ValueAnimator na = ValueAnimator.ofFloat(0, 1f);

            na.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float mul = animation.getAnimatedFraction();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ((android.support.v7.app.AppCompatActivity) context).getWindow().setStatusBarColor(blendColors(statusBarFrom, statusBarTo, mul));

                    ((android.support.v7.app.AppCompatActivity) context).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(blendColors(actionBarFrom, actionBarTo, mul)));
                }
            });

            na.setDuration(500).start();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ((android.support.v7.app.AppCompatActivity) context).getWindow().setStatusBarColor(statusBarTo);

            ((android.support.v7.app.AppCompatActivity) context).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionBarTo));
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so the null check comes first.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The camera app writes the photo to arquivo_foto. The result reaches the activity's
     * onActivityResult with camera_capture_result, and the same File is returned so the caller can
     * read it there.
     */
    public static File startCameraCapture(FragmentActivity fragmento, File arquivo_foto, int camera_capture_result) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(arquivo_foto));
        fragmento.startActivityForResult(intent, camera_capture_result);
        return arquivo_foto;
    }

    /**
     * Any failure to start the picker is passed to CrashReporter.logException and shown in a Snackbar instead of
     * propagating.
     */
    public static void openGalleryPicker(FragmentActivity fragmento, View parentLayout, int select_picture_result) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            fragmento.startActivityForResult(intent, select_picture_result);
        } catch (Exception e) {
            CrashReporter.logException(e);
            Snackbar.make(parentLayout, "Entre em contato com: atendimento@app.example para solucionar o problema!", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Creates App and App/folder under external storage as needed. With temporary,
     * File.createTempFile creates the file, adding a generated part between filename and
     * extension, and requires filename to be at least three characters. Otherwise
     * filename+extension is returned without being created. null comes back when createTempFile
     * throws.
     */
    public static File createDaldatiaFile(String folder, String filename, String extension, boolean temporary) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "App");

        if(!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        mediaStorageDir = new File(mediaStorageDir, folder);

        if(!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        File file = null;

        try {
            if(temporary) {
                file = File.createTempFile(filename, extension, mediaStorageDir);
            } else {
                file = new File(mediaStorageDir, filename + extension);
            }
        } catch(Exception e) {
            CrashReporter.logException(e);
        }

        return file;
    }

    public static byte[] readFileBytes(File file) {
        // Sizes the buffer from file.length, which is 0 for a missing file, and fills it with one
        // read call. Any exception returns null instead of the array.
        byte[] bytes = new byte[(int) file.length()];

        try (FileInputStream inputStream = new FileInputStream(file)) {
            inputStream.read(bytes);
        } catch (Exception e) {
            bytes = null;
        }

        return bytes;
    }

    public static boolean hasNavigationBar(Resources rs) {
        boolean hasNavBar = true;

        // Builds whose fingerprint starts with generic are taken to have a navigation bar. Other
        // devices report the framework's config_showNavigationBar flag, which counts as false when
        // it is absent.
        if(!Build.FINGERPRINT.startsWith("generic")) {
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            hasNavBar = id > 0 && rs.getBoolean(id);
        }

        return hasNavBar;
    }
}
