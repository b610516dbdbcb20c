package jp.fentaria.bcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import jp.fentaria.bcp.api.BaseAPI;
import jp.fentaria.bcp.api.UserAPI;
import jp.fentaria.bcp.util.Setting;

/**
 * Test helper: starts the app as a phone does, runs the main looper, and reads what a screen shows.
 */
public class Screens {

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) {
        return controller(intent).get();
    }

    /** Starts the activity an intent names, kept under its controller to leave and come back. */
    public static ActivityController<Activity> controller(Intent intent) {
        return Robolectric.buildActivity(Screens.<Activity>component(intent), intent).setup();
    }

    /** Creates and starts the service an intent names, as the system would. */
    public static Service startService(Intent intent) {
        return Robolectric.buildService(Screens.<Service>component(intent), intent).create().startCommand(0, 1).get();
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> component(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the app's background work and the stub server's answers have been
     * handled. The app's requests go out only while a test waits here: as on a phone, whose network
     * is slower than its screen, an answer then never comes before the screen that sent the request
     * has shown its progress dialog.
     */
    public static void idle() {
        setQueueRunning(true);
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
            boolean busy = requestsInFlight() || background.getActiveCount() > 0 || !background.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        setQueueRunning(false);
    }

    /** Starts or stops the app's Volley queue, making it first if the app has not yet. */
    static void setQueueRunning(boolean running) {
        if (queue() == null) {
            new UserAPI(RuntimeEnvironment.getApplication(), new Setting(RuntimeEnvironment.getApplication()));
        }
        if (running) {
            queue().start();
        } else {
            queue().stop();
            // A dispatcher told to quit could still take a request that comes before it has woken.
            try {
                Field cache = RequestQueue.class.getDeclaredField("mCacheDispatcher");
                Field network = RequestQueue.class.getDeclaredField("mDispatchers");
                cache.setAccessible(true);
                network.setAccessible(true);
                ((Thread) cache.get(queue())).join();
                for (Thread dispatcher : (Thread[]) network.get(queue())) {
                    dispatcher.join();
                }
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The app's Volley queue (BaseAPI keeps one for the process), or null before the app made it. */
    private static RequestQueue queue() {
        try {
            Field queueField = BaseAPI.class.getDeclaredField("apiRequests");
            queueField.setAccessible(true);
            return (RequestQueue) queueField.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while the app's Volley queue holds a request whose answer has not been delivered. */
    private static boolean requestsInFlight() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue());
            synchronized (requests) {
                return !requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible TextViews (buttons and fields too) in a view, in layout order; the view need not be on screen. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                result.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                result.addAll(texts(group.getChildAt(i)));
            }
        }
        return result;
    }

    /** The visible texts of each row of the screen's list, rows off screen too. */
    public static List<List<String>> rows(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(row(activity, i)));
        }
        return rows;
    }

    /** Row `position` of the screen's list, as its adapter draws it. */
    public static View row(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /** Draws the activity's window into a PNG file. */
    public static void png(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
