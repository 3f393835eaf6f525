package com.edu.renrentong.business.teachfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.edu.renrentong.AppRunner;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.business.teachfolder.localfolder.LocalFolderModelImple;
import com.edu.renrentong.business.teachfolder.localfolder.LocalFolderPresenter;
import com.edu.renrentong.business.teachfolder.localfolder.LocalFolderView;
import com.edu.renrentong.business.teachfolder.onlinefolder.OnlineFolderModelImple;
import com.edu.renrentong.business.teachfolder.onlinefolder.OnlineFolderPresenter;
import com.edu.renrentong.business.teachfolder.onlinefolder.OnlineFolderView;
import com.edu.renrentong.entity.CourseDirectoryEntity;
import com.edu.renrentong.entity.CourseVersionEntity;
import com.edu.renrentong.entity.CourseVersionResult;
import com.edu.renrentong.entity.FileInfo;
import com.edu.renrentong.entity.FileListWapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Job 7: the teach folder, online (versions, course tree, resources, real addresses) and local. */
@RunWith(RobolectricTestRunner.class)
public class TeachFolderJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What a teach-folder screen is told. */
    static class Screen implements OnlineFolderView, LocalFolderView {
        CourseVersionResult versions;
        List<CourseDirectoryEntity> directory;
        Boolean lastPage;
        String realUrl;
        VolleyError error;
        boolean deleted;
        int loading;

        public void onShowVersionList(CourseVersionResult data) { versions = data; }
        public void onShowDirectoryList(List<CourseDirectoryEntity> data) { directory = data; }
        public void onShowOnlineData(boolean isLastPage) { lastPage = isLastPage; }
        public void onSyncSuccess() { }
        public void onGetSyncRealUrl(String url) { realUrl = url; }
        public void onGetUploadRealUrl(String url) { realUrl = url; }
        public void onShowPageData(boolean isLastPage) { lastPage = isLastPage; }
        public void onDelFileFinish() { deleted = true; }
        public void onError(VolleyError e) { error = e; }
        public void showLoading() { loading++; }
        public void dismissLoading() { loading--; }
    }

    @Test
    public void onlineFolderBrowsesVersionsCoursesAndResources() throws Exception {
        SignInSupport.signIn("teacher1");
        final Screen screen = new Screen();
        OnlineFolderPresenter presenter = new OnlineFolderPresenter(new OnlineFolderModelImple(), screen);

        presenter.getVersionList();
        assertTrue(AppRunner.waitFor(() -> screen.versions != null || screen.error != null, 10000));
        assertNull(screen.error);
        CourseVersionEntity version = screen.versions.getItems().get(screen.versions.getCurIndex());
        assertEquals("人教版", version.version);
        assertTrue(version.isChecked);

        presenter.getCourseList(version);
        assertTrue(AppRunner.waitFor(() -> screen.directory != null, 10000));
        assertEquals("第1课 天地人", screen.directory.get(1).name);

        FileListWapper<FileInfo> files = new FileListWapper<FileInfo>();
        presenter.getOnlineFiles(screen.directory.get(1).code, files);
        assertTrue(AppRunner.waitFor(() -> screen.lastPage != null, 10000));
        assertTrue(screen.lastPage);
        assertEquals(2, files.items.size());
        assertEquals(0, screen.loading);

        FileInfo courseware = files.items.get(0);
        presenter.getSyncResUrl(courseware.getRcode());
        assertTrue(AppRunner.waitFor(() -> screen.realUrl != null, 10000));
        assertEquals(courseware.getFilePath(), screen.realUrl);
        try (InputStream in = new URL(screen.realUrl).openStream();
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            assertEquals(courseware.getFileName(), s.useDelimiter("\\A").next());
        }
    }

    @Test
    public void anUnknownResourceReachesTheScreenAsAnError() {
        SignInSupport.signIn("teacher1");
        final Screen screen = new Screen();
        new OnlineFolderPresenter(new OnlineFolderModelImple(), screen).getUploadResUrl("missing");
        assertTrue(AppRunner.waitFor(() -> screen.error != null || screen.realUrl != null, 10000));
        assertNotNull(screen.error);
        assertNull(screen.realUrl);
        assertEquals(0, screen.loading);
    }

    @Test
    public void localFolderListsFilesAndDeletesTheSelected() throws Exception {
        File dir = tmp.newFolder("teach");
        for (String name : new String[] {"lesson.doc", "slides.ppt"}) {
            try (FileWriter w = new FileWriter(new File(dir, name))) {
                w.write(name);
            }
        }
        assertTrue(new File(dir, "sub").mkdir());
        final Screen screen = new Screen();
        LocalFolderPresenter presenter = new LocalFolderPresenter(new LocalFolderModelImple(), screen);
        FileListWapper<FileInfo> files = new FileListWapper<FileInfo>();
        presenter.getPageData(dir.getPath(), files);
        assertTrue(AppRunner.waitFor(() -> screen.lastPage != null, 10000));
        assertEquals(2, files.items.size());

        FileInfo first = files.items.get(0);
        List<FileInfo> selected = new ArrayList<FileInfo>();
        selected.add(first);
        presenter.delSelectFiles(selected, files.items);
        assertTrue(AppRunner.waitFor(() -> screen.deleted, 10000));
        assertFalse(new File(first.getFilePath()).exists());
        assertEquals(1, files.items.size());
        assertTrue(selected.isEmpty());
    }
}
