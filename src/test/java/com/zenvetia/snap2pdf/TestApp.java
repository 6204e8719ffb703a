package com.zenvetia.snap2pdf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test support: starts the program as a user does (Launch_page, then MainActivity), runs what the
 * screens post and hand to background tasks, and makes real JPEG files.
 *
 * Robolectric keeps the app's static fields from one test to the next, and the screens share much
 * state through them; reset() puts them back to the values they had before the first test.
 */
public final class TestApp {
    private static Map<Field, Object> sSnapshot;

    private TestApp() {
    }

    /** Call first in each test: fresh statics, background tasks run at once, no promotion ad. */
    public static void reset() {
        if (sSnapshot == null) {
            sSnapshot = new HashMap<>();
            forEachStaticField((field) -> sSnapshot.put(field, copy(get(field))));
        } else {
            for (Map.Entry<Field, Object> entry : sSnapshot.entrySet()) {
                set(entry.getKey(), copy(entry.getValue()));
            }
            RuntimeEnvironment.getApplication().onCreate();
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication()).setPromotionAdCount(-1);
    }

    /** Starts the launcher, follows it to the main screen and lets the first load finish. */
    public static ActivityController<MainActivity> start() {
        reset();
        Activity launch = Robolectric.buildActivity(Launch_page.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    /** Runs every message and delayed post that the screens have queued. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the activity that {@code from} started last, and brings it up. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Writes a real JPEG of the size given: one colour with a dark bar at the top. */
    public static File jpeg(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width, height / 10f, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The texts of every shown TextView under {@code view}, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window, action bar included, into a PNG. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private interface FieldAction {
        void run(Field field);
    }

    private static void forEachStaticField(FieldAction action) {
        File root = new File("target/classes");
        List<File> classFiles = new ArrayList<>();
        listClasses(new File(root, "com/zenvetia"), classFiles);
        for (File file : classFiles) {
            String name = root.toPath().relativize(file.toPath()).toString()
                    .replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            try {
                Class<?> type = Class.forName(name, true, TestApp.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                            && !(type == Global.class && (field.getName().equals("mDBManger")
                            || field.getName().equals("PDFLib")))) {
                        field.setAccessible(true);
                        action.run(field);
                    }
                }
            } catch (Throwable e) {
                // a class that can't load here holds no state of the tests
            }
        }
    }

    private static void listClasses(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                listClasses(file, out);
            } else if (file.getName().endsWith(".class") && !file.getName().startsWith("R$")) {
                out.add(file);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copy(Object value) {
        if (value instanceof Object[]) {
            return ((Object[]) value).clone();
        } else if (value instanceof boolean[]) {
            return ((boolean[]) value).clone();
        } else if (value instanceof int[]) {
            return ((int[]) value).clone();
        } else if (value instanceof ArrayList) {
            return new ArrayList((Collection) value);
        }
        return value;
    }

    private static Object get(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object value) {
        try {
            field.set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fresh statics, then "Invoices" (no pages) and the newer "Contracts" (page p1 with its
     * files) in category "Work", made before the start; the grid shows Contracts first.
     */
    public static void twoNotes() throws Exception {
        reset();
        Global.mDBManger.addCategory(new com.zenvetia.snap2pdf.baseobject.Category("Work", 0, 1));
        String work = String.valueOf(Global.mDBManger.getCategoryId("Work"));
        Global.mDBManger.addNote(new com.zenvetia.snap2pdf.baseobject.Note("n1", "Invoices", 100, 100, work, 1,
                "", "", 0, "A4", 0));
        Global.mDBManger.addNote(new com.zenvetia.snap2pdf.baseobject.Note("n2", "Contracts", 200, 200, work, 2,
                "", "", 0, "A4", 0));
        Global.mDBManger.addPage(new com.zenvetia.snap2pdf.baseobject.Page("n2", "p1", 0, 200, 200, work, 0, 0));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        jpeg(new File(dir, "p1.jpg"), 300, 400, Color.WHITE);
        jpeg(new File(dir, "p1_tmp.jpg"), 300, 400, Color.WHITE);
    }

    /** The drawer's rows as shown, e.g. "Work (2)". */
    public static List<String> drawerRows(MainActivity main) {
        android.widget.ListView drawer = main.findViewById(R.id.drawerlistview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", texts(drawer.getAdapter().getView(i, null, drawer))));
        }
        return rows;
    }
}
