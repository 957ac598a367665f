package looper;

import static looper.MainLooper.idle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The library tests' shared steps: views found and tapped by the text they show, and the WAV files the media store serves. */
public final class LibraryViews {

    private LibraryViews() {
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The list's row that shows the text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Clicks the clickable row that shows the text, as a tap on its label reaches the row. */
    public static boolean clickRow(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            view.performClick();
            idle(300);
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickRow(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The view of the bottom menu sheet that shows, or null. */
    public static View sheet(FragmentActivity activity) {
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("CommonBottomMenuDialog");
        return sheet == null ? null : sheet.getView();
    }

    /** The fragment of the type, among the activity's fragments and theirs, or null. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the toolbar's navigation (back) button. */
    public static void tapBack(View toolbar) {
        for (View v : toolbar.getTouchables()) if (v instanceof ImageButton) v.performClick();
        idle(500);
    }

    /** Lays the view out on a 480 x 1600 screen. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /**
     * A 12 s song, title.wav in the folder ("Folder/Title" goes into a subfolder): the lists hide songs under
     * 10 s by default, and without tags the media store titles it by its file name.
     */
    public static File wav(File folder, String title) throws IOException {
        File file = new File(folder, title + ".wav");
        file.getParentFile().mkdirs();
        wav(file, 12, 8000);
        return file;
    }

    /** A silent mono 8-bit PCM WAV file of the given length in seconds and sample rate. */
    public static void wav(File file, int seconds, int rate) throws IOException {
        int samples = rate * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        byte[] data = new byte[samples];
        Arrays.fill(data, (byte) 128);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        }
    }

    /** Holds the handle and drags it down a row and a third, laying the list out (relayout) at each step. */
    public static void dragDown(RecyclerView list, View handle, Runnable relayout) {
        int[] at = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + 5, y = at[1] - listAt[1] + 5;
        int step = list.getChildAt(0).getHeight();
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * 1.3f * i / 6, 0));
            relayout.run();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + step * 1.3f, 0));
    }
}
