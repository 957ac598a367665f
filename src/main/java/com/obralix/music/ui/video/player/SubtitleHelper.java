/*
 * Loads SRT-style subtitles into a map sorted by time range and keeps the player's shown subtitle
 * in step with playback. loadFile or loadStream parse a source into the map and report 1 or 0
 * through a callback; startSync then posts SubtitleSyncTask to a main-looper handler, which looks
 * up the cue at the player's position, sends changed text to the player's dispatcher and reposts
 * itself for the next cue boundary. The volatile currentKey, the loading flag and the map are
 * shared by loading and syncing. Saved subtitle files live as <id>.srt, with their paths kept as
 * one JSON map in SharedPreferences.
 */
package com.obralix.music.ui.video.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.obralix.music.BaseApplication;
import com.utility.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Helper quản lý subtitle cho trình phát video.
 *
 * <p>Lớp này có trách nhiệm:</p>
 * <ul>
 *     <li>Đọc nội dung subtitle từ stream hoặc file sang {@link TreeMap}</li>
 *     <li>Tra cứu phụ đề đang hiệu lực từ vị trí phát hiện tại</li>
 *     <li>Đồng bộ phụ đề với trạng thái chạy của {@link VideoPlayerManager.PlayerHelper}</li>
 *     <li>Lưu đường dẫn subtitle local theo từng id video (SharedPreferences)</li>
 *     <li>Xóa, thay thế hoặc reset subtitle hiện tại</li>
 * </ul>
 */
public final class SubtitleHelper {
    public static final Companion Companion = new Companion(null);
    /**
     * Built on the first getInstance call; Kotlin's default lazy is synchronized, so only one
     * helper is ever created.
     */
    private static final Lazy<SubtitleHelper> instance = LazyKt.lazy(InstanceFactory.INSTANCE);

    public static SubtitleHelper getInstance() {
        return Companion.getInstance();
    }
    private SharedPreferences prefs;
    /**
     * Path of the source that is loaded or being loaded, or null for none; loadStream rereads it
     * after parsing to learn whether clearSubtitles or another load changed it meanwhile.
     */
    private volatile String currentKey;
    private VideoPlayerManager.PlayerHelper player;
    /**
     * Cues ordered by compareCues; each value pairs the cue's range with its text, with multi-line
     * cues joined by newlines. Null when nothing is loaded.
     */
    private TreeMap<TimeRange, Pair<TimeRange, String>> subtitles;
    private final Lazy gson = LazyKt.lazy(GsonFactory.INSTANCE);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss,SSS", Locale.US);
    /**
     * Epoch millis that timeFormat yields for 00:00:00,000 in the default time zone; subtracting
     * it from a parsed time leaves the offset from zero, e.g. 00:01:02,500 becomes 62500.
     */
    private final long baseTime;
    private final Lazy subtitleMap;
    private final Lazy subtitleDir;
    private final Lazy handler;
    private final Comparator<TimeRange> comparator;
    private final SubtitleSyncTask syncTask;
    /**
     * Set while loadStream parses; same-key calls to loadStream and loadFile skip their callback
     * while it is true.
     */
    private final AtomicBoolean loading;

    /**
     * Runnable whose text field holds the last value sent to the player, so unchanged text is not
     * posted again.
     */
    public final class SubtitleSyncTask implements Runnable {

        private String text;

        public final String getText() {
            return this.text;
        }

        public final void setText(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            VideoPlayerManager.PlayerHelper player = SubtitleHelper.this.getPlayer();
            // Without a player the task neither updates the text nor reposts itself.
            if (player != null) {
                SubtitleHelper helper = SubtitleHelper.this;
                // Drops any other queued copy of this task so at most one stays pending, whether
                // this run came from startSync or from a repost.
                helper.getHandler().removeCallbacks(this);
                long position = player.getCurrentPosition();
                TreeMap<TimeRange, Pair<TimeRange, String>> subtitles = helper.subtitles;
                String cueText = null;
                // The pair found, if any, supplies the cue text; null means no cue covers
                // position.
                Pair<TimeRange, String> cue = subtitles != null ? TimeRangeLookup.findRange(subtitles, position) : null;
                if (cue != null) {
                    cueText = (String) cue.getSecond();
                }
                // Only changes are sent, and a missing cue goes out as an empty string while text
                // stays null.
                if (!Intrinsics.areEqual(cueText, this.text)) {
                    this.text = cueText;
                    player.getDispatcher().postSubtitleText(cueText == null ? "" : cueText);
                }

                TreeMap<TimeRange, Pair<TimeRange, String>> current = helper.subtitles;
                // Reposting stops when playback is paused or no cues remain; startSync must be
                // called again to resume.
                if (current != null && current.size() > 0 && player.isPlayingNow()) {
                    float defaultSpeed = 1.0F;
                    if (cue == null) {
                        // Chờ đến đầu câu phụ đề kế tiếp
                        TreeMap<TimeRange, Pair<TimeRange, String>> map = helper.subtitles;
                        if (map != null) {
                            // The point key equals a cue containing it and otherwise orders by
                            // start, so with no covering cue this gives the first cue starting
                            // after position, or null past the last cue, in which case nothing is
                            // scheduled.
                            TimeRange next = map.ceilingKey(new TimeRange(position, position));
                            if (next != null) {
                                Handler handler = helper.getHandler();
                                // Delay in media ms, at least 1000, divided by playback speed to
                                // get wall time; e.g. next start 5200 at position 5000 gives
                                // max(200, 1000) = 1000, posted after 500 ms at speed 2.0.
                                float delay = Math.max(next.getStart() - position, 1000L);
                                VideoPlayerManager.PlayerHelper currentPlayer = helper.getPlayer();
                                handler.postDelayed(this, (long) (delay / (currentPlayer != null ? currentPlayer.getSpeed() : defaultSpeed)));
                            }
                        }
                    } else {
                        // Chờ đến cuối câu phụ đề hiện tại
                        long remaining = ((TimeRange) cue.getFirst()).getEnd() - position + 10;
                        Handler handler = helper.getHandler();
                        // Aims 10 ms past the cue end, because compareCues does not match a point
                        // at the end; e.g. end 4000 at position 3500 gives 510, raised to 1000, so
                        // the task runs after 1000 ms at speed 1.0.
                        float delay = Math.max(remaining, 1000L);
                        VideoPlayerManager.PlayerHelper currentPlayer = helper.getPlayer();
                        handler.postDelayed(this, (long) (delay / (currentPlayer != null ? currentPlayer.getSpeed() : defaultSpeed)));
                    }
                }
            }
        }
    }

    private SubtitleHelper() {
        Date date;
        try {
            date = this.timeFormat.parse("00:00:00,000");
        } catch (ParseException e) {
            // sneakyThrow rethrows the checked ParseException undeclared; writing it as a throw
            // tells the compiler this branch ends.
            throw sneakyThrow(e);
        }
        this.baseTime = date != null ? date.getTime() : 0L;
        this.subtitleMap = LazyKt.lazy(new Function0<ConcurrentHashMap<Long, String>>() {
            @Override
            public ConcurrentHashMap<Long, String> invoke() {
                SharedPreferences preferences = SubtitleHelper.this.getPrefs();
                ConcurrentHashMap<Long, String> map = null;
                if (preferences != null) {
                    // The whole map is one JSON string under this key; no preferences or no stored
                    // value gives an empty map, and JSON that fails to parse is replaced by an
                    // empty map instead of thrown.
                    String json = preferences.getString("com.obralix.music.mp3.mp3playerVIDEO_SUBTITLE_PATH", null);
                    if (json != null) {
                        try {
                            Type type = new SubtitleMapTypeToken().getType();
                            map = new Gson().fromJson(json, type);
                        } catch (Exception e) {
                            map = new ConcurrentHashMap<>();
                        }
                    }
                }
                // Gson returns null for a JSON null, which also falls back to an empty map.
                return map == null ? new ConcurrentHashMap<>() : map;
            }
        });
        this.subtitleDir = LazyKt.lazy(SubtitleDirFactory.INSTANCE);
        this.handler = LazyKt.lazy(MainHandlerFactory.INSTANCE);
        this.comparator = (first, second) -> compareCues(first, second);
        this.syncTask = new SubtitleSyncTask();
        this.loading = new AtomicBoolean(false);
    }

    public SubtitleHelper(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Orders by start, except that two ranges where one lies within the other with different ends
     * compare equal; TreeMap then treats them as one key, so put replaces the value of a nested or
     * enclosing cue while keeping the first key.
     */
    private static final int compareCues(TimeRange first, TimeRange second) {
        // E.g. cue [1000,3000] against point [2000,2000] gives startDiff -1000 and endDiff 1000,
        // product -1000000, so 0; point [1000,1000] also gives 0, while [3000,3000] has endDiff 0
        // and sorts after by start, so a cue covers its start but not its end.
        long startDiff = first.getStart() - second.getStart();
        long endDiff = first.getEnd() - second.getEnd();
        // Khoảng này nằm trong khoảng kia thì coi là bằng nhau
        if (startDiff * endDiff <= 0L && endDiff != 0L) {
            return 0;
        }
        // Còn lại sắp xếp tăng dần theo thời điểm bắt đầu
        return Intrinsics.compare(first.getStart(), second.getStart());
    }

    private final SharedPreferences.Editor prefsEditor() {
        SharedPreferences editor = this.getPrefs();
        return editor != null ? editor.edit() : null;
    }

    private final Gson getGson() {
        return (Gson) this.gson.getValue();
    }

    private final Handler getHandler() {
        return (Handler) this.handler.getValue();
    }

    /**
     * Caches the private SUBTITLE_REF preferences; while the application instance is null this
     * returns null, is retried on the next call, and callers skip persisting.
     */
    private final SharedPreferences getPrefs() {
        if (this.prefs == null) {
            Context context = BaseApplication.getInstance();
            SharedPreferences preferences;
            if (context != null) {
                preferences = context.getSharedPreferences("SUBTITLE_REF", 0);
            } else {
                preferences = null;
            }

            this.prefs = preferences;
        }

        return this.prefs;
    }

    private final File getSubtitleDir() {
        return (File) this.subtitleDir.getValue();
    }

    private final ConcurrentHashMap<Long, String> getSubtitleMap() {
        return (ConcurrentHashMap) this.subtitleMap.getValue();
    }

    /**
     * Acts only when a source is set: removes every pending post on this helper's handler, blanks
     * the player's subtitle, and resets sync text, cues and key so the next load of any path
     * parses again.
     */
    public final void clearSubtitles() {
        if (this.currentKey != null) {
            this.getHandler().removeCallbacksAndMessages((Object) null);
            VideoPlayerManager.PlayerHelper current = this.player;
            if (current != null) {
                current.getDispatcher().postSubtitleText("");
            }
            this.syncTask.setText((String) null);
            this.subtitles = null;
            this.currentKey = null;
        }
    }

    /**
     * Deletes only the saved file; its path entry stays until getSubtitlePath sees the file
     * missing and removes it. Failures are ignored.
     */
    public final void deleteSubtitle(long id) {
        File path = new File(this.getSubtitleDir(), id + ".srt");

        try {
            path.delete();
        } catch (Exception e) {
        }

    }

    public final String getCurrentText() {
        String text = this.syncTask.getText();
        String result = text;
        if (text == null) {
            result = "";
        }

        return result;
    }

    public final boolean hasSubtitles() {
        label20: {
            TreeMap<TimeRange, Pair<TimeRange, String>> map = this.subtitles;
            if (map != null) {
                if (map.size() > 0) {
                    break label20;
                }
            }

            return false;
        }

        return true;
    }

    public final VideoPlayerManager.PlayerHelper getPlayer() {
        return this.player;
    }

    /**
     * Returns the stored path for id only while that file exists; a stale entry is removed from
     * the map and preferences on the way, so later calls return null without checking the disk.
     */
    public final String getSubtitlePath(long id) {
        String path = (String) this.getSubtitleMap().get(id);
        if (path != null) {
            boolean exists = (new File(path)).exists();
            if (!exists) {
                this.removeSubtitles((Collection) CollectionsKt.listOf(id), null);
            }

            if (exists) {
                return path;
            }
        }

        return null;
    }

    /**
     * Parses SRT text into cues tagged with nextPath and reports 1 when at least one cue was
     * installed, 0 on failure or empty input; in those cases the previous cues and key are
     * restored. The stream is closed after reading.
     */
    public final void loadStream(InputStream inputStream, String nextPath, Function1<? super Integer, Unit> callback) {
        // Same key: nothing is read and the stream is left open; the callback reports the current
        // state only when no load is running and is not called at all while one is.
        if (Intrinsics.areEqual(this.currentKey, nextPath)) {
            if (!this.loading.get() && callback != null) {
                TreeMap<TimeRange, Pair<TimeRange, String>> current = this.subtitles;
                callback.invoke(current == null || current.size() <= 0 ? 0 : 1);
            }
            return;
        }

        // Kept so a failure or an empty result can put the previous source back.
        TreeMap<TimeRange, Pair<TimeRange, String>> oldSubtitles = this.subtitles;
        String oldPath = this.currentKey;
        try {
            // Clearing the cues and claiming the key first makes hasSubtitles false and lets
            // same-key callers see the load in progress.
            this.subtitles = null;
            this.currentKey = nextPath;
            this.loading.set(true);
            // Decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            TreeMap<TimeRange, Pair<TimeRange, String>> subtitles = new TreeMap<>(this.comparator);
            try {
                // Each pass reads one cue: a discarded non-blank index line, a timing line, then
                // text lines up to a blank line. The loop also stops when ready() reports nothing
                // buffered or available, and end of stream inside the index, timing or first text
                // line drops that partial cue.
                parse:
                while (reader.ready()) {
                    // Bỏ qua dòng trống, đọc số thứ tự
                    String line;
                    do {
                        line = reader.readLine();
                        if (line == null) {
                            break parse;
                        }
                    } while (StringsKt.trim(line).toString().length() == 0);

                    // Dòng thời gian: start --> end
                    long startTime;
                    long endTime;
                    while (true) {
                        line = reader.readLine();
                        if (line == null) {
                            break parse;
                        }
                        String timing = StringsKt.trim(line).toString();
                        if (timing.length() == 0) {
                            continue;
                        }
                        // A timing line without --> makes parts.get(1) throw, and a start or end
                        // the format cannot parse throws ParseException; both reach the outer
                        // catch, so one bad cue fails the whole load. E.g. 00:00:01,000 -->
                        // 00:00:03,500 yields 1000 and 3500.
                        List<String> parts = StringsKt.split(timing, new String[]{"-->"}, false, 0);
                        Date startDate = this.timeFormat.parse(StringsKt.trim(parts.get(0)).toString());
                        if (startDate == null) {
                            throw new ParseException("Sai \u0111i\u0323nh da\u0323ng", 0);
                        }
                        startTime = startDate.getTime() - this.baseTime;
                        Date endDate = this.timeFormat.parse(StringsKt.trim(parts.get(1)).toString());
                        if (endDate == null) {
                            throw new ParseException("Sai \u0111i\u0323nh da\u0323ng", 0);
                        }
                        endTime = endDate.getTime();
                        break;
                    }
                    endTime -= this.baseTime;

                    // Dòng nội dung đầu tiên
                    String text;
                    do {
                        line = reader.readLine();
                        if (line == null) {
                            break parse;
                        }
                        text = StringsKt.trim(line).toString();
                    } while (text.length() == 0);

                    // Các dòng nội dung tiếp theo, đến dòng trống
                    String nextLine;
                    // Continuation lines are trimmed and joined with newlines; end of stream here
                    // still keeps the cue.
                    do {
                        line = reader.readLine();
                        if (line != null) {
                            nextLine = StringsKt.trim(line).toString();
                        } else {
                            nextLine = null;
                        }
                        if (nextLine != null && nextLine.length() != 0) {
                            text = text + "\n" + nextLine;
                        }
                    } while (nextLine != null && nextLine.length() != 0);

                    TimeRange timeRange = new TimeRange(startTime, endTime);
                    subtitles.put(timeRange, new Pair<>(timeRange, text));
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(reader, e);
                throw e;
            }
            CloseableKt.closeFinally(reader, null);
            // If currentKey changed during parsing, these results are dropped and no callback
            // fires.
            if (Intrinsics.areEqual(this.currentKey, nextPath)) {
                if (subtitles.isEmpty()) {
                    // Input with no complete cue counts as a failure and brings back the previous
                    // source.
                    this.subtitles = oldSubtitles;
                    this.currentKey = oldPath;
                    if (callback != null) {
                        callback.invoke(0);
                    }
                } else {
                    this.subtitles = subtitles;
                    this.currentKey = nextPath;
                    if (callback != null) {
                        callback.invoke(1);
                    }
                }
            }
        } catch (Exception e) {
            // The callback is told only while this load still owns the key; the old state is
            // restored either way.
            if (Intrinsics.areEqual(this.currentKey, nextPath) && callback != null) {
                callback.invoke(0);
            }
            this.subtitles = oldSubtitles;
            this.currentKey = oldPath;
        } finally {
            this.loading.set(false);
        }
    }

    /*
     * Sử dụng callback để trả về trạng thái load cho UI phía trên
     */
    public final void loadFile(String videoPath, final Function1<? super Integer, Unit> callback) {
        //check path
        if ((Intrinsics.areEqual(this.currentKey, videoPath))) {
            // A matching key means this path loaded at least one cue, since empty or failed loads
            // restore the old key, or is loading now; 1 is reported only when no load is running.
            if ((this.loading.get() ^ true) && callback != null) {
                callback.invoke(1);
            }//callback trả về 1 cho UI (thành công)
        } else {
            try {
                // Failures to open the file, such as a missing path, report 0 here; parse failures
                // are reported by loadStream, which also closes the stream.
                this.loadStream((InputStream) (new FileInputStream(new File(videoPath))), videoPath, callback);
            } catch (Exception e) {
                if (callback != null) {
                    callback.invoke(0);
                }//callback trả về 0 cho UI (thất bại)
            }
        }
    }

    /**
     * Stops reposting without touching the UI, so the last posted text stays shown. Setting empty
     * rather than null makes the next run post again even when no cue covers the position.
     */
    public final void stopSync() {
        this.getHandler().removeCallbacks((Runnable) this.syncTask);
        this.syncTask.setText("");
    }

    /**
     * Updates the in-memory map, then rewrites the whole map as JSON; apply saves asynchronously,
     * and without preferences only memory changes.
     */
    public final void savePath(long id, String value) {
        ((ConcurrentHashMap) this.getSubtitleMap()).put(id, value);
        SharedPreferences.Editor editor = this.prefsEditor();
        if (editor != null) {
            editor = editor.putString("com.obralix.music.mp3.mp3playerVIDEO_SUBTITLE_PATH", this.getGson().toJson(this.getSubtitleMap()));
            if (editor != null) {
                editor.apply();
            }
        }

    }

    /**
     * Calls callback with each id after removing it, whether or not it was present, then persists
     * the map once as savePath does. Saved files are not deleted.
     */
    public final void removeSubtitles(Collection<Long> ids, Function1<? super Long, Unit> callback) {
        Iterator iterator;
        if (callback != null) {
            iterator = ids.iterator();

            while (iterator.hasNext()) {
                long id = (long) ((Number) iterator.next()).longValue();
                getSubtitleMap().remove(id);
                callback.invoke(id);
            }
        } else {
            iterator = ids.iterator();

            while (iterator.hasNext()) {
                long value = (long) ((Number) iterator.next()).longValue();
                getSubtitleMap().remove(value);
            }
        }

        SharedPreferences.Editor editor = this.prefsEditor();
        if (editor != null) {
            editor = editor.putString("com.obralix.music.mp3.mp3playerVIDEO_SUBTITLE_PATH", this.getGson().toJson(this.getSubtitleMap()));
            if (editor != null) {
                editor.apply();
            }
        }

    }

    /**
     * Copies the stream to <id>.srt, replacing any earlier file, and closes both streams; the
     * absolute path is recorded only after a full copy, and any error is logged leaving the stored
     * path as it was.
     */
    public final void saveSubtitle(long id, InputStream inputStream) {
        final File outFile = new File(this.getSubtitleDir(), id + ".srt");

        try {
            try {
                try (FileOutputStream output = new FileOutputStream(outFile)) {
                    // 8 KB: bộ đệm mặc định của copyTo
                    ByteStreamsKt.copyTo(inputStream, output, 8 * 1024);
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(inputStream, e);
                throw e;
            }
            CloseableKt.closeFinally(inputStream, null);
            String absolutePath = outFile.getAbsolutePath();
            savePath(id, absolutePath);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public final void setPlayer(VideoPlayerManager.PlayerHelper player) {
        this.player = player;
    }

    /**
     * Runs only with non-empty cues; removing before posting keeps one queued task, which runs
     * when the main looper reaches it.
     */
    public final void startSync() {
        TreeMap<TimeRange, Pair<TimeRange, String>> map = this.subtitles;
        if (map != null && (map.size() <= 0 ? null : map) != null) {
            this.getHandler().removeCallbacks((Runnable) this.syncTask);
            this.getHandler().post((Runnable) this.syncTask);
        }

    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Lazy<SubtitleHelper> getInstanceHolder() {
            return SubtitleHelper.instance;
        }

        public final SubtitleHelper getInstance() {
            return (SubtitleHelper) this.getInstanceHolder().getValue();
        }
    }
}
