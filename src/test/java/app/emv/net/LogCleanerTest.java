/*
 * Fills a fresh temporary folder with three dated old logs plus today's log. It then runs
 * LogCleaner.deleteOldLogs with an uploader that records what it is given. Which files remain
 * depends on whether the upload reports success.
 */
package app.emv.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogCleanerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Named by the current date in the same yyyyMMdd.log form as the old files, so it is the one
     * file that must survive.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
    private final List<String> uploaded = new ArrayList<>();

    private String[] clean(final boolean uploadSucceeds) throws Exception {
        // createNewFile fails on a name that already exists, so clean may run only once per test.
        // TemporaryFolder gives each test a new folder.
        for (String name : new String[]{"20200101.log", "20200102.log", "20200103.log", today}) {
            assertTrue(new File(folder.getRoot(), name).createNewFile());
        }
        new LogCleaner(folder.getRoot().getPath(), new LogUploader() {
            @Override
            public boolean upload(String info) {
                uploaded.add(info);
                return uploadSucceeds;
            }
        }).deleteOldLogs();
        String[] left = folder.getRoot().list();
        Arrays.sort(left);
        return left;
    }

    @Test
    public void removesEveryLogButTodays() throws Exception {
        assertArrayEquals(new String[]{today}, clean(true));
        // The first upload carries the newest old log.
        assertTrue(uploaded.get(0).contains("20200103.log"));
    }

    @Test
    public void keepsTheLatestOldLogWhenTheUploadFails() throws Exception {
        // When the upload fails, the newest old log stays while the older two are still deleted.
        assertArrayEquals(new String[]{"20200103.log", today}, clean(false));
    }
}
