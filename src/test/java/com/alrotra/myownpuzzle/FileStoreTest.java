/*
 * Checks FileStore's backup. Each save keeps the previous value under the "old_" name, and load
 * falls back to it when the main file cannot be read. fileExists still reports true while only the
 * backup exists, and deleteFile removes both files.
 */
package com.alrotra.myownpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {

    @Test
    public void saveKeepsTheBackupThatLoadFallsBackToAndDeleteRemovesBoth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileStore.saveObject(context, "seekBarProgress.dat", 1);
        FileStore.saveObject(context, "seekBarProgress.dat", 2);
        assertEquals(2, FileStore.loadObject(context, "seekBarProgress.dat"));
        // After the second save the first value is only in the backup.
        assertEquals(1, FileStore.loadObject(context, "old_seekBarProgress.dat"));

        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "seekBarProgress.dat"))) {
            // The bytes are not a serialized object, so load has to take the backup's 1.
            out.write("not an object".getBytes());
        }
        assertEquals(1, FileStore.loadObject(context, "seekBarProgress.dat"));

        new File(context.getFilesDir(), "seekBarProgress.dat").delete();
        // Only the backup is left, yet fileExists is true.
        assertTrue(FileStore.fileExists(context, "seekBarProgress.dat"));
        FileStore.deleteFile(context, "seekBarProgress.dat");
        assertFalse(FileStore.fileExists(context, "seekBarProgress.dat"));
    }
}
