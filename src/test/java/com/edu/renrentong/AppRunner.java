package com.edu.renrentong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StubServer;

/**
 * Runs the app under Robolectric as the system would: starts the back-end replacement, launches
 * activities from the intents the app starts, and lets the main looper and the network run.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /**
     * Starts the back end with its seed data, and drops the app's process-wide singletons that
     * hold the previous test's application (Robolectric gives each test a new application in the
     * same process, where a real device would start a new process).
     */
    public static StubServer server() {
        // the push connection and the chat page's cached fragments belong to the previous test's app
        Object push = getStatic("com.edu.renrentong.service.business.MsgPushServiceChangLianJieBusiness", "instance");
        if (push != null) {
            try {
                push.getClass().getMethod("disconnect").invoke(push);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        Object fragments = getStatic("com.edu.renrentong.activity.fragment.FragmentFactory", "fragmentMap");
        if (fragments != null) {
            ((java.util.Map<?, ?>) fragments).clear();
        }
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        server.reset();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        setStatic("com.edu.renrentong.database.DBO", "dbo", null);
        setStatic("com.edu.renrentong.database.DatabaseHelper", "myDatabaseHelper", null);
        Object queue = getStatic("com.valrivel.common.http.RequestManager", "mRequestQueue");
        if (queue != null) {
            ((com.android.volley.RequestQueue) queue).stop();
        }
        setStatic("com.valrivel.common.http.RequestManager", "mRequestQueue", null);
        setStatic("com.edu.renrentong.http.MacyAndLarry", "instance", null);
        setStatic("com.edu.renrentong.api.BaseApi", "mctx", RuntimeEnvironment.getApplication());
        setStatic("com.edu.renrentong.util.CacheManager", "mcontext", RuntimeEnvironment.getApplication());
        setStatic("com.edu.renrentong.util.Init", "SERVICEIP", null);
        setStatic("com.edu.renrentong.util.Init", "SERVICE_CHANGELIANJIE_IP", null);
        return server;
    }

    private static Object getStatic(String className, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ClassNotFoundException e) {
            // not in the build yet
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates, starts, resumes and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the next activity the app asked to start. */
    public static <T extends Activity> T follow() {
        Intent next = nextStarted();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return launch(next);
    }

    /** Runs what is due on the main looper, then moves the clock on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
    }

    /** Lets the main looper and the background threads (network, tasks) run until done is true. */
    public static boolean waitFor(Callable<Boolean> done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the dialog just shown and lets the main looper run. */
    public static void confirm() {
        AlertDialog dialog = (AlertDialog) latestDialog();
        Assert.assertTrue("no dialog shown", dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** The texts of the shown text views of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** "Screen: Name" and its visible texts. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("Screen: " + activity.getClass().getSimpleName());
        for (String t : texts(activity)) {
            sb.append("\n  ").append(t.replace('\n', ' '));
        }
        return sb.toString();
    }

    /**
     * Shows a QR code of the text to the camera of a scan page (its preview R.id.surface_view, its
     * CameraManager in "cameraManager"): the preview surface is created and one frame is delivered.
     */
    public static void showQrCode(Activity page, String text) throws WriterException {
        SurfaceView preview = (SurfaceView) page.findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * The phone's media provider, as far as the platform asks it for an app that targets SDK 23: a
     * camera intent's file:// output goes to MediaStore.scanFile, which here indexes nothing and
     * answers with the file's own address.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
