/*
 * Checks that TagSaveTask writes edited tags into an audio file. A short WAV is made with
 * RingtoneCutTest.writeSteps, and a map with a new title and artist is passed, together with the
 * file path, to doInBackground, which is called straight from the test thread. The returned params
 * must carry the same single path, and jaudiotagger must read both new values back from the file.
 */
package com.obralix.music.ui.tageditor;

import static org.junit.Assert.assertEquals;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.editor.RingtoneCutTest;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagSaveTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editedTagsAreWrittenIntoTheFile() throws Exception {
        File file = RingtoneCutTest.writeSteps(folder.newFile("track.wav"), 8000, 4);
        // The map is built with only the two keys put below, so those are the only fields the task
        // is asked to change.
        Map<FieldKey, String> tags = new EnumMap<>(FieldKey.class);
        tags.put(FieldKey.TITLE, "Edited title");
        tags.put(FieldKey.ARTIST, "Edited artist");
        // doInBackground is called directly rather than through any task runner, so the write
        // happens on the test thread before the next statement runs.
        TagSaveTask task = new TagSaveTask(RuntimeEnvironment.getApplication(), null);

        TagSaveTask.TagSaveParams result = task.doInBackground(
                new TagSaveTask.TagSaveParams(new Song(), Collections.singletonList(file.getPath()), tags, null));

        assertEquals(Collections.singletonList(file.getPath()), result.paths);
        // The file is read again through AudioFileIO rather than trusting the returned params,
        // which shows the tags reached the disk.
        org.jaudiotagger.tag.Tag written = AudioFileIO.read(file).getTag();
        assertEquals("Edited title", written.getFirst(FieldKey.TITLE));
        assertEquals("Edited artist", written.getFirst(FieldKey.ARTIST));
    }
}
