/*
 * Stateless helpers for keyboard handling, relative time text, collection copies, location
 * requests, dialogs and one-shot sound playback. Fragments are created by reflection through
 * annotation, which loads the class whose name is the given one plus a trailing underscore.
 * Location fixes become a LocationModel with coordinates only when use is permitted and the fix is
 * at most ten minutes old, as checked by isExistTime; otherwise the model is flagged inaccurate.
 */
package jp.fentaria.bcp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.location.LocationRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.LocationModel;

public class Util {

    public static final int DRAWABLE_SETTING_ICON = android.R.drawable.ic_menu_preferences;

    /**
     * Any exception is swallowed, so a missing input service or window token never reaches the
     * caller.
     */
    public static void closeIME(View view, Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public static Class<?> annotation(Class<?> cls) {
        try {
            // For example, a class named a.B loads a.B_; if no such class exists, the stack trace
            // is printed and null is returned.
            return Class.forName(cls.getName() + "_");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toString(Date date){
        return date.toLocaleString();
    }

    public static String toStringBeforeTime(Date date) {

        // Taking the absolute difference describes future dates the same way as past ones. For
        // example, 90 minutes gives 90/60 = 1, so the result is "1時間前", and 25 hours gives "1日前".
        long time = Math.abs(System.currentTimeMillis() - date.getTime());

        if (time < DateUtils.MINUTE_IN_MILLIS) {
            return "今";
        }

        if (time < DateUtils.HOUR_IN_MILLIS) {
            return String.format("%d分前", (int) (time / DateUtils.MINUTE_IN_MILLIS));
        }

        if (time < DateUtils.DAY_IN_MILLIS) {
            return String.format("%d時間前", (int) (time / DateUtils.HOUR_IN_MILLIS));
        }

        return String.format("%d日前", (int) (time / DateUtils.DAY_IN_MILLIS));
    }


    public static Intent newDeviceSettingGpsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static <FragmentType extends Fragment> FragmentType newFragment(Class<FragmentType> cls) {
        try {
            // Returns null if the underscore class is missing or cannot be instantiated; a null
            // from annotation also ends up here, as the resulting exception is caught.
            return (FragmentType) annotation(cls).newInstance();
        } catch (Exception e) {

        }
        return null;
    }

    public static File getDatabaseFile(Context context, String name) {
        // The file is placed under the files directory, not the platform's database directory.
        return new File(context.getFilesDir(), name);
    }

    public static <T> T[] convert(Collection<T> collection, T[] src) {
        // Follows Collection.toArray: if src is large enough it is filled and returned, otherwise
        // a new array of the same runtime type is allocated.
        return collection.toArray(src);
    }

    public static <T> List<T> convert(T[] array) {
        // The list is wrapped in an ArrayList so it can grow, which the fixed-size list from
        // Arrays.asList cannot.
        return new ArrayList<T>(Arrays.asList(array));
    }

    public static <T> List<T> copy(Collection<T> collection) {
        return new ArrayList<T>(collection);
    }

    public static <T> T[] copy(T[] src) {
        // This is a shallow copy: the elements are shared with src.
        return Arrays.copyOf(src, src.length);
    }

    public static boolean isExistTime(long time, double hour) {

        // A future time gives a negative diff and always counts as recent. For example, hour =
        // 10.0/60 gives 600000 ms, so a fix 9 minutes old passes and one 11 minutes old fails.
        long diff = System.currentTimeMillis() - time;

        return diff < (long) (hour * DateUtils.HOUR_IN_MILLIS);
    }

    public static LocationModel newModel(Location location, boolean permitUse) {
        LocationModel result = new LocationModel();

        // 10分以内の位置情報で有れば更新
        if (location != null && isExistTime(location.getTime(), 10.0 / 60) && permitUse) {
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
        } else {
            // Latitude and longitude are left unset; the flag tells readers not to use them.
            result.inaccuracy = true;
        }
        return result;
    }

    public static void playSound(final Context context, Uri uri) {

        // Playback starts asynchronously once the player is prepared. The player is released
        // either when playback completes or when setup throws.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context.getApplicationContext(), uri);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // mediaPlayer and mp refer to the same player here.
                    mediaPlayer.release();
                }
            });

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            mediaPlayer.release();
        }
    }

    /**
     * Plain Euclidean distance in the units of the inputs; for example, (0,0) to (3,4) gives 5.
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return Math.sqrt(x * x + y * y);
    }

    public static boolean isDeviceGpsSensorEnable(Context context) {
        LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static AlertDialog.Builder newAlertBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.App_Dialog_Alert);
    }

    public static boolean isDebuggable(Context context) {
        return context.getResources().getBoolean(R.bool.app_debug);
    }

    public static LocationRequest newLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // With such a tiny displacement threshold, almost every location fix is delivered.
        locationRequest.setSmallestDisplacement(0.0000001f);
        return locationRequest;
    }

    public static LocationRequest newLocationRequest(float displacement) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(displacement);
        return locationRequest;
    }
}
