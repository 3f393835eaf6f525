/*
 * Drives the app's photo-album screens end to end under Robolectric against a stub backend, signed
 * in as user 1001. Each test seeds albums and pictures by calling the stub server's actions
 * directly (album, upload, call), launches a screen, then follows every screen the app starts with
 * next and hands results back with back. The checks cover both the widgets and the JSON the server
 * stores. Phone pictures are real JPEG files under external storage plus rows in PhoneMedia, which
 * setUp registers under the MediaStore authority. List contents and toasts are awaited through
 * polling helpers with an 8-second limit.
 */
package com.edu.renrentong.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.renrentong.AppRunner;
import com.edu.renrentong.R;
import com.edu.renrentong.SignInSupport;
import com.edu.renrentong.config.Constants;
import com.edu.renrentong.entity.AblumInfo;
import com.edu.renrentong.util.HttpUtils;
import com.edu.renrentong.widget.LazyViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import backend.Req;
import backend.StubServer;

/**
 * The photo-album jobs, entered as the class circle enters them (PhotoShowActivity,
 * with "userId" for another user's albums), signed in as teacher1 (id 1001).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    /**
     * Prefix joined to every action path in call and upload, and used to look up the recorded
     * requests in server.requests.
     */
    private static final String API = "/bss/rrtzone/interface/";
    /**
     * The signed-in user's id; albums seeded for it show up in the grid opened without a "userId"
     * extra.
     */
    private static final String ME = "1001";
    /**
     * Owner of the albums opened with the "userId" extra, where owner-only controls are expected
     * to be hidden.
     */
    private static final String OTHER = "1003";

    /**
     * Stub backend from AppRunner; tests seed it through call and upload and inspect it through
     * store() and requests().
     */
    private StubServer server;
    private Context app;
    /**
     * DATE_MODIFIED handed to each phonePhoto and then incremented, so the first phone photo gets
     * 1000, the next 1001, and later photos count as newer.
     */
    private long mediaClock = 1000;

    /**
     * Signs in first, then drains the started screens, then registers the media provider, so that
     * next() only ever sees screens the test itself triggers.
     */
    @Before
    public void setUp() {
        server = AppRunner.server();
        app = RuntimeEnvironment.getApplication();
        SignInSupport.signIn("teacher1");
        while (AppRunner.nextStarted() != null) {
            // screens the sign-in opened
        }
        // Routes ContentResolver calls for the MediaStore authority to the in-memory PhoneMedia
        // table that phonePhoto fills.
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    // ---- 1. browse own and other's albums, pull to reload, load more ----

    @Test
    public void browseAlbumsReloadAndLoadMore() {
        // Albums are created in order, so 相册8 is the newest and 相册1 the oldest.
        for (int i = 1; i <= 8; i++) {
            album(ME, "相册" + i);
        }
        PhotoShowActivity show = AppRunner.launch(PhotoShowActivity.class);
        PullToRefreshGridView ptr = (PullToRefreshGridView) show.findViewById(R.id.gv_photo);
        GridView grid = ptr.getRefreshableView();
        waitRows(grid, 8); // the "new album" tile and the first page of 7, newest first
        // Position 1, because position 0 holds the "new album" tile.
        assertTrue(texts(grid, 1).contains("相册8"));

        // Scrolls to the last cell and idles 100 ms so the upward drag starts at the end of the
        // grid.
        grid.setSelection(grid.getCount() - 1);
        AppRunner.idle(100);
        pull(ptr, -300); // load more: page 1
        // Nine rows are the tile plus all eight albums; the oldest one, 相册1, is last at position
        // 8.
        waitRows(grid, 9);
        assertTrue(texts(grid, 8).contains("相册1"));

        // Added after both pages are loaded, so only a reload from the top can bring it in; ten
        // rows are the tile plus nine albums.
        album(ME, "相册9");
        grid.setSelection(0);
        AppRunner.idle(100);
        pull(ptr, 300); // reload: the new album comes first
        waitRows(grid, 10);
        assertTrue(texts(grid, 1).contains("相册9"));

        album(OTHER, "张老师的相册");
        PhotoShowActivity others = AppRunner.launch(new Intent(app, PhotoShowActivity.class).putExtra("userId", OTHER));
        GridView otherGrid = ((PullToRefreshGridView) others.findViewById(R.id.gv_photo)).getRefreshableView();
        // The other user's grid holds only their single album, so that album sits at position 0.
        waitRows(otherGrid, 1); // no "new album" tile, no upload
        assertTrue(texts(otherGrid, 0).contains("张老师的相册"));
        assertEquals(View.GONE, others.findViewById(R.id.tv_send_photo).getVisibility());
    }

    // ---- 2. create an album ----

    @Test
    public void createAlbumChecksTitle() {
        // With no albums on the server the grid holds just the tile, which is why one row is
        // awaited before clicking cell 0.
        PhotoShowActivity show = AppRunner.launch(PhotoShowActivity.class);
        GridView grid = ((PullToRefreshGridView) show.findViewById(R.id.gv_photo)).getRefreshableView();
        waitRows(grid, 1);
        cell(grid, 0).findViewById(R.id.iv_new_list).performClick();
        AblumCreatActivity create = next(AblumCreatActivity.class);

        // Saving with an empty title must only toast; the screen has to stay open.
        click(create, R.id.tv_right_action);
        assertEquals("标题不能为空", AppRunner.latestToast());
        assertFalse(create.isFinishing());

        type(create, R.id.et_title, "春游");
        type(create, R.id.et_desc, "公园里的照片");
        click(create, R.id.tv_right_action);
        waitToast("创建成功");
        // Hands the create screen's result back, after which the grid shows the tile and the new
        // album.
        back(create, show);
        waitRows(grid, 2);
        assertTrue(texts(grid, 1).contains("春游"));
        // The description is checked on the server's stored list, where the only album is at index
        // 0.
        assertEquals("公园里的照片", albumsOf(ME).get(0).getAsJsonObject().get("albumDescription").getAsString());
    }

    // ---- 3. open an album, photos by day ----

    @Test
    public void openAlbumShowsPhotosByDay() throws Exception {
        // Two uploads give the album three pictures, all dated today before one is backdated.
        int a = album(ME, "运动会");
        upload(a, ME, jpeg("a.jpg", 0xff0000), jpeg("b.jpg", 0x00ff00));
        upload(a, ME, jpeg("c.jpg", 0x0000ff));
        String older = pictures(a).get(0).getAsJsonObject().get("pictureId").getAsString();
        // Rewrites one picture's uploadTime in the server's store to an earlier day, so the
        // album's list splits into today's group with two photos and that day's group with one.
        server.store().find("pictures", "id", older).addProperty("uploadTime", "2024-05-01 09:00:00");

        // Position 1 skips the "new album" tile.
        AblumDtailActivity detail = openAlbum(AppRunner.launch(PhotoShowActivity.class), 1);
        ListView days = days(detail);
        waitRows(days, 2);
        assertEquals("运动会", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        View today = row(days, 0);
        assertTrue(texts(today).contains("今天"));
        // Each day row holds its own grid of photos, counted through its adapter.
        assertEquals(2, rows((AdapterView<?>) today.findViewById(R.id.fgv_photo)));
        View may = row(days, 1);
        assertTrue(texts(may).contains("2024-05-01"));
        assertEquals(1, rows((AdapterView<?>) may.findViewById(R.id.fgv_photo)));
    }

    // ---- 4. edit an album (name, description, cover), delete it ----

    @Test
    public void editAndDeleteAlbum() throws Exception {
        int a = album(ME, "旧名");
        upload(a, ME, jpeg("a.jpg", 0xff0000), jpeg("b.jpg", 0x00ff00));
        PhotoShowActivity show = AppRunner.launch(PhotoShowActivity.class);
        AblumDtailActivity detail = openAlbum(show, 1);
        waitRows(days(detail), 1);

        click(detail, R.id.iv_more);
        popupClick(R.id.photo_edit);
        AblumEditActivity edit = next(AblumEditActivity.class);
        // The cover is chosen from the album's photos in the manager screen, shown one row per
        // day.
        click(edit, R.id.tv_load); // choose the cover
        PhotoManagerActivity covers = next(PhotoManagerActivity.class);
        ListView coverDays = (ListView) covers.findViewById(R.id.lv_photo);
        waitRows(coverDays, 1);
        AdapterView<?> photos = (AdapterView<?>) cell(coverDays, 0).findViewById(R.id.fgv_photo);
        // The id of the photo at position 1 is read before clicking, so the stored albumCover can
        // later be compared with that picture's pictureAddress.
        int coverId = ((AblumInfo.TimeListBean.PictureListBean) photos.getAdapter().getItem(1)).pictureId;
        // performItemClick takes the view, the position and an id; the tests pass the position as
        // the id.
        photos.performItemClick(cell(photos, 1), 1, 1);
        back(covers, edit);
        type(edit, R.id.et_title, "新名");
        type(edit, R.id.et_desc, "新的描述");
        click(edit, R.id.tv_right_action);
        waitToast("编辑成功");
        back(edit, detail);
        assertEquals("新名", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        JsonObject stored = albumsOf(ME).get(0).getAsJsonObject();
        assertEquals("新名", stored.get("albumName").getAsString());
        assertEquals("新的描述", stored.get("albumDescription").getAsString());
        // The cover is stored as the chosen picture's address, not its id.
        assertEquals(picture(a, coverId).get("pictureAddress").getAsString(), stored.get("albumCover").getAsString());

        click(detail, R.id.iv_more);
        popupClick(R.id.photo_edit);
        AblumEditActivity edit2 = next(AblumEditActivity.class);
        // the editor opens again with the name and description just saved
        assertEquals("新名", ((TextView) edit2.findViewById(R.id.et_title)).getText().toString());
        assertEquals("新的描述", ((TextView) edit2.findViewById(R.id.et_desc)).getText().toString());
        // Deleting asks for confirmation, which AppRunner.confirm accepts.
        click(edit2, R.id.bt_del);
        AppRunner.confirm();
        waitToast("删除成功");
        back(edit2, detail);
        back(detail, show); // 333 with the album id: the grid drops it
        GridView grid = ((PullToRefreshGridView) show.findViewById(R.id.gv_photo)).getRefreshableView();
        // One row left means only the tile remains in the grid.
        assertEquals(1, rows(grid));
        assertEquals(0, albumsOf(ME).size());
    }

    // ---- 5. upload photos from the phone's folders, with a quality ----

    @Test
    public void uploadPhotosFromPhoneFolders() throws Exception {
        int a = album(ME, "班级活动");
        // Two photos in Camera and one in Screenshots; mediaClock makes s1 the newest of the
        // three.
        File c1 = phonePhoto("Camera", "c1.jpg", 0xff0000);
        File c2 = phonePhoto("Camera", "c2.jpg", 0x00ff00);
        phonePhoto("Screenshots", "s1.jpg", 0x0000ff);

        PhotoShowActivity show = AppRunner.launch(PhotoShowActivity.class);
        GridView grid = ((PullToRefreshGridView) show.findViewById(R.id.gv_photo)).getRefreshableView();
        // Tile plus the one seeded album.
        waitRows(grid, 2);
        click(show, R.id.tv_send_photo);
        UpLoadPhotoActivity up = next(UpLoadPhotoActivity.class);

        click(up, R.id.tv_load); // choose the album
        AblumListActivity albums = next(AblumListActivity.class);
        ListView albumList = (ListView) albums.findViewById(R.id.lv_album);
        waitRows(albumList, 1);
        // rows() leaves headers out, but cell uses the header-wrapping adapter, so the single
        // album sits at position 1 behind a header at 0.
        albumList.performItemClick(cell(albumList, 1), 1, 1);
        back(albums, up);
        assertEquals("班级活动", ((TextView) up.findViewById(R.id.tv_desc)).getText().toString());

        GridView chosen = (GridView) up.findViewById(R.id.fgv_upload);
        cell(chosen, 0).findViewById(R.id.iv_show).performClick(); // the "+" tile
        PhotoSelectActivity select = next(PhotoSelectActivity.class);
        GridView phone = (GridView) select.findViewById(R.id.gv_photo_list);
        // With no folder chosen, the picker lists the photos of every folder: three.
        assertEquals(3, rows(phone)); // newest photos of all folders
        click(select, R.id.tv_btn_left); // switch folder
        AblumSelectActivity folders = next(AblumSelectActivity.class);
        ListView folderList = (ListView) folders.findViewById(R.id.lv_album_list);
        assertEquals(2, rows(folderList));
        // Folder order is not fixed, so Camera's position is found by its text.
        int camera = texts(folderList, 0).contains("Camera") ? 0 : 1;
        // The Camera row shows its name and its photo count, 2.
        assertTrue(texts(folderList, camera).containsAll(Arrays.asList("Camera", "2")));
        folderList.performItemClick(cell(folderList, camera), camera, camera);
        back(folders, select);
        assertEquals("Camera", ((TextView) select.findViewById(R.id.title)).getText().toString());
        assertEquals(2, rows(phone));
        // Selecting both Camera photos; a fresh cell built afterwards shows the selection mark.
        phone.performItemClick(cell(phone, 0), 0, 0);
        phone.performItemClick(cell(phone, 1), 1, 1);
        assertEquals(View.VISIBLE, cell(phone, 1).findViewById(R.id.iv_select).getVisibility());
        click(select, R.id.bt_save);
        back(select, up);
        // Two chosen photos plus the "+" tile that stays at the end.
        assertEquals(3, rows(chosen)); // two photos and the "+" tile

        click(up, R.id.tv_quality);
        PicQualityActivity quality = next(PicQualityActivity.class);
        // Picks the original-quality option; the upload screen then shows it as 原图.
        click(quality, R.id.iv_yuan);
        click(quality, R.id.image_btn_left);
        back(quality, up);
        assertEquals("原图", ((TextView) up.findViewById(R.id.tv_type)).getText().toString());

        click(up, R.id.tv_right_action);
        waitToast("上传成功");
        back(up, show);
        // Waits until the album's cell lists "2" among its texts, the number of uploaded photos.
        waitFor(() -> texts(grid, 1).contains("2"));
        // the original files, fetched back from the server by their addresses
        Set<String> served = new HashSet<String>();
        for (JsonElement p : pictures(a)) {
            // byte[] compares by identity, so each file's bytes go into the set as their
            // Arrays.toString text; set equality then ignores the order the server lists them in.
            served.add(Arrays.toString(fetch(p.getAsJsonObject().get("pictureAddress").getAsString())));
        }
        // The served bytes must equal the two chosen Camera files exactly; the Screenshots photo
        // was never selected.
        assertEquals(new HashSet<String>(Arrays.asList(Arrays.toString(Files.readAllBytes(c1.toPath())),
                Arrays.toString(Files.readAllBytes(c2.toPath())))), served);
    }

    // ---- 6. move or delete several photos (owner only) ----

    @Test
    public void moveAndDeleteSeveralPhotos() throws Exception {
        int a = album(ME, "A");
        // Album A gets three pictures; B starts empty and, being created later, is newer.
        upload(a, ME, jpeg("1.jpg", 0x110000), jpeg("2.jpg", 0x220000), jpeg("3.jpg", 0x330000));
        int b = album(ME, "B");
        PhotoShowActivity show = AppRunner.launch(PhotoShowActivity.class);
        AblumDtailActivity detail = openAlbum(show, 2); // B is newer
        waitRows(days(detail), 1);

        PhotoManagerActivity manager = manage(detail);
        // The manager's first (only) day row, whose grid holds the three photos.
        AdapterView<?> photos = (AdapterView<?>) cell((ListView) manager.findViewById(R.id.lv_photo), 0)
                .findViewById(R.id.fgv_photo);
        // The first two photos are selected, then moved.
        photos.performItemClick(cell(photos, 0), 0, 0);
        photos.performItemClick(cell(photos, 1), 1, 1);
        click(manager, R.id.tv_move);
        AblumListActivity target = next(AblumListActivity.class);
        ListView albumList = (ListView) target.findViewById(R.id.lv_album);
        waitRows(albumList, 1); // album A itself is left out
        // Position 1 again skips the header; after the move B holds two pictures and A one.
        albumList.performItemClick(cell(albumList, 1), 1, 1);
        back(target, manager);
        waitToast("转移成功");
        assertEquals(2, pictures(b).size());
        assertEquals(1, pictures(a).size());
        back(manager, detail);

        PhotoManagerActivity manager2 = manage(detail);
        photos = (AdapterView<?>) cell((ListView) manager2.findViewById(R.id.lv_photo), 0).findViewById(R.id.fgv_photo);
        // The remaining photo is selected and deleted, leaving A empty.
        photos.performItemClick(cell(photos, 0), 0, 0);
        click(manager2, R.id.tv_del);
        AppRunner.confirm();
        waitToast("删除成功");
        assertEquals(0, pictures(a).size());

        // another user's album offers no managing
        int theirs = album(OTHER, "张老师的相册");
        // Seeded through the upload call with OTHER as the uploader.
        upload(theirs, OTHER, jpeg("t.jpg", 0x440000));
        PhotoShowActivity others = AppRunner.launch(new Intent(app, PhotoShowActivity.class).putExtra("userId", OTHER));
        // Position 0, because the other user's grid has no tile.
        AblumDtailActivity theirDetail = openAlbum(others, 0);
        waitRows(days(theirDetail), 1);
        assertEquals(View.GONE, theirDetail.findViewById(R.id.iv_more).getVisibility());
        assertEquals(View.GONE, theirDetail.findViewById(R.id.bt_sc).getVisibility());
    }

    // ---- 7. one photo full screen: page, save, share, edit caption, move, delete ----

    @Test
    public void viewSaveShareEditMoveAndDeleteOnePhoto() throws Exception {
        int a = album(ME, "A");
        upload(a, ME, jpeg("1.jpg", 0x110000), jpeg("2.jpg", 0x220000), jpeg("3.jpg", 0x330000));
        int b = album(ME, "B");
        AblumDtailActivity detail = openAlbum(AppRunner.launch(PhotoShowActivity.class), 2);
        ListView days = days(detail);
        waitRows(days, 1);
        // First photo of the first day; its iv_show opens the full-screen viewer.
        View first = cell((AdapterView<?>) row(days, 0).findViewById(R.id.fgv_photo), 0);
        first.findViewById(R.id.iv_show).performClick();
        PicDtailActivity pic = next(PicDtailActivity.class);
        TextView counter = (TextView) pic.findViewById(R.id.tv_num);
        // The counter reads current position over total, 1-based.
        assertEquals("1/3", counter.getText().toString());
        ((LazyViewPager) pic.findViewById(R.id.lvp_photo)).setCurrentItem(1);
        assertEquals("2/3", counter.getText().toString());

        // Counts files already in the save folder, zero when it does not exist yet, so the check
        // holds even if an earlier test saved there.
        File saved = new File(Constants.CACHE_DIR + "/rrtong/images/origina/");
        int before = saved.exists() ? saved.list().length : 0;
        sheet(pic, R.id.iv_save);
        waitToast("图片保存成功");
        assertEquals(before + 1, saved.list().length);
        // In the test environment the QQ share reports failure and WeChat is reported as not
        // installed.
        sheet(pic, R.id.iv_share_qq);
        waitToast("分享QQ失败");
        sheet(pic, R.id.iv_share_wx);
        waitToast("您还未安装微信客户端");

        // The viewer's bean at index 1 is the photo shown after paging to item 1.
        int shown = ((AblumInfo.TimeListBean.PictureListBean) pictureBeans(pic).get(1)).pictureId;
        // The viewer's edit sheet opens the upload screen, used here to change the caption only.
        sheet(pic, R.id.iv_edit);
        UpLoadPhotoActivity edit = next(UpLoadPhotoActivity.class);
        type(edit, R.id.et_content, "跑步比赛");
        click(edit, R.id.tv_right_action);
        waitToast("编辑成功");
        back(edit, pic);
        assertEquals("跑步比赛", picture(a, shown).get("pictureDescription").getAsString());

        // The same edit screen also carries the album choice, which here moves the shown photo.
        sheet(pic, R.id.iv_edit);
        UpLoadPhotoActivity move = next(UpLoadPhotoActivity.class);
        click(move, R.id.tv_load);
        AblumListActivity target = next(AblumListActivity.class);
        ListView albumList = (ListView) target.findViewById(R.id.lv_album);
        waitRows(albumList, 1);
        albumList.performItemClick(cell(albumList, 1), 1, 1);
        back(target, move);
        click(move, R.id.tv_right_action);
        waitToast("转移成功");
        back(move, pic);
        // After the move the viewer drops the photo: two left, so 1/2.
        assertEquals("1/2", counter.getText().toString());
        // B was empty, so its only picture must be the moved one.
        assertEquals(shown, pictures(b).get(0).getAsJsonObject().get("pictureId").getAsInt());

        sheet(pic, R.id.iv_dele);
        AppRunner.confirm();
        waitToast("删除成功");
        // Deleting leaves one photo in the viewer and one in album A.
        assertEquals("1/1", counter.getText().toString());
        assertEquals(1, pictures(a).size());
    }

    // ---- the upload's own checks ----

    @Test
    public void uploadWithoutPicturesIsRefused() {
        // A phone photo exists, yet saving the picker without selecting anything must still be
        // refused.
        phonePhoto("Camera", "c1.jpg", 0xff0000);
        int a = album(ME, "A");
        // Launched directly with the album's "id" and "name" and an empty "src".
        UpLoadPhotoActivity up = AppRunner.launch(new Intent(app, UpLoadPhotoActivity.class)
                .putExtra("id", String.valueOf(a)).putExtra("name", "A").putExtra("src", ""));
        // Even choosing the quality requires pictures to be chosen first.
        click(up, R.id.tv_quality);
        assertEquals("图片不能为空，请选择", AppRunner.latestToast());
        click(up, R.id.tv_right_action);
        assertEquals("图片不能为空，请重新选择", AppRunner.latestToast());

        cell((GridView) up.findViewById(R.id.fgv_upload), 0).findViewById(R.id.iv_show).performClick();
        PhotoSelectActivity select = next(PhotoSelectActivity.class);
        click(select, R.id.bt_save);
        assertEquals("上传的图片为空，请重新选择", AppRunner.latestToast());
        // The picker stays open, and the server never sees an upload request.
        assertFalse(select.isFinishing());
        assertTrue(server.requests(API + "uploadPicture.action").isEmpty());
    }

    // ---- screens ----

    private AblumDtailActivity openAlbum(PhotoShowActivity show, int position) {
        GridView grid = ((PullToRefreshGridView) show.findViewById(R.id.gv_photo)).getRefreshableView();
        waitRows(grid, position + 1);
        cell(grid, position).findViewById(R.id.iv_item_photo).performClick();
        return next(AblumDtailActivity.class);
    }

    /**
     * The album screen's day list is the ListView inside its pull-to-refresh wrapper.
     */
    private static ListView days(AblumDtailActivity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.ptlv_photo)).getRefreshableView();
    }

    /**
     * Opens the manager through the more menu and waits for its first day row before returning it.
     */
    private PhotoManagerActivity manage(AblumDtailActivity detail) {
        click(detail, R.id.iv_more);
        popupClick(R.id.photo_manger);
        PhotoManagerActivity manager = next(PhotoManagerActivity.class);
        waitRows((ListView) manager.findViewById(R.id.lv_photo), 1);
        return manager;
    }

    /** A choice of the photo viewer's bottom sheet. */
    private static void sheet(PicDtailActivity pic, int id) {
        click(pic, R.id.iv_more);
        popupClick(id);
    }

    private static List<?> pictureBeans(PicDtailActivity pic) {
        // The list of picture beans the viewer was started with, in the order it pages through
        // them.
        return pic.getIntent().getParcelableArrayListExtra("piclist");
    }

    /** The next screen the app started (checked to be of this class), launched. */
    private static <T extends Activity> T next(Class<T> cls) {
        // Fails when nothing was started or when the screen is of another class; only then is it
        // launched.
        Intent i = AppRunner.nextStarted();
        assertNotNull("no screen was started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return AppRunner.launch(i);
    }

    /** Hands the result of a screen that closed to the screen that started it. */
    private static void back(Activity from, Activity to) {
        // The closing screen must be finishing; its original intent, result code and result data
        // go to the starter, then the main looper runs what that posted.
        assertTrue(from.getClass().getSimpleName() + " did not close", from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppRunner.idle(0);
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener is attached, so an unwired control
        // fails here.
        assertTrue(a.findViewById(id).performClick());
        AppRunner.idle(0);
    }

    /**
     * Sets the text only; nothing is idled, since no handler has to run.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void popupClick(int id) {
        // Uses the latest popup window the application opened, so the menu must have been shown
        // just before.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        AppRunner.idle(0);
    }


    /** Drags the pull-to-refresh view by dy pixels (down > 0 reloads, up < 0 loads more). */
    private static void pull(PullToRefreshBase<?> v, int dy) {
        // Sends down, half-way, full and up events 10 ms apart at x = 50 from y = 300; for dy =
        // -300 the finger goes 300, 150, 0.
        long t = SystemClock.uptimeMillis();
        float y = 300;
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy / 2f, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** The rows of a list or grid, headers and footers left out (-1 before it has an adapter). */
    private static int rows(AdapterView<?> v) {
        // Header and footer views are unwrapped so the count is only the data rows.
        Adapter a = v.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        // -1 until an adapter is set, so a wait for zero rows cannot pass early.
        return a == null ? -1 : a.getCount();
    }

    private static void waitRows(AdapterView<?> v, int n) {
        // waitFor fails with "timed out" when the count never reaches n.
        waitFor(() -> rows(v) == n);
        assertEquals(n, rows(v));
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) {
        // AppRunner.waitFor reports whether the condition came true within 8000 ms.
        assertTrue("timed out", AppRunner.waitFor(done, 8000));
    }

    private static void waitToast(String text) {
        // The wait's result is ignored so that a failure shows the expected toast against the
        // latest one.
        AppRunner.waitFor(() -> text.equals(AppRunner.latestToast()), 8000);
        assertEquals(text, AppRunner.latestToast());
    }

    /** The view the adapter gives for this position (as the list or grid would show it). */
    private static View cell(AdapterView<?> v, int position) {
        // Builds a new view with no convertView on each call, so a later call reflects the
        // adapter's current state, such as a selection.
        return v.getAdapter().getView(position, null, v);
    }

    /** Row i of a list, its header views left out. */
    private static View row(ListView v, int i) {
        // Offsets by the header count so i = 0 is the first data row.
        return cell(v, v.getHeaderViewsCount() + i);
    }

    /**
     * All texts shown in the cell at this position, gathered by AppRunner.texts.
     */
    private static List<String> texts(AdapterView<?> v, int position) {
        return texts(cell(v, position));
    }

    private static List<String> texts(View v) {
        return AppRunner.texts(v);
    }

    // ---- server and phone ----

    private int album(String userId, String name) {
        // Creates the album through the server's addAlbum action with its name also as
        // description, and returns the new albumId.
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("albumName", name);
        p.addProperty("albumDescript", name);
        return call("addAlbum.action", p).get("albumId").getAsInt();
    }

    /**
     * Only the first page (pageIndex 0) of the user's albums, enough for the few albums each test
     * makes.
     */
    private JsonArray albumsOf(String userId) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("pageIndex", 0);
        return call("getAlbum.action", p).getAsJsonArray("albumList");
    }

    /** The album's pictures as the server lists them (newest first, all days). */
    private JsonArray pictures(int albumId) {
        // Flattens the first page of day groups into one array, keeping the server's order.
        JsonObject p = new JsonObject();
        p.addProperty("albumId", String.valueOf(albumId));
        p.addProperty("pageIndex", 0);
        JsonArray all = new JsonArray();
        for (JsonElement day : call("getAlbumPicture.action", p).getAsJsonArray("timeList")) {
            all.addAll(day.getAsJsonObject().getAsJsonArray("pictureList"));
        }
        return all;
    }

    /**
     * Throws an AssertionError when no picture in the album's listing has this id.
     */
    private JsonObject picture(int albumId, int pictureId) {
        for (JsonElement e : pictures(albumId)) {
            if (e.getAsJsonObject().get("pictureId").getAsInt() == pictureId) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no picture " + pictureId + " in album " + albumId);
    }

    /**
     * Sends a GET with the JSON as a single "paramData" parameter straight to the stub's
     * dispatcher, and parses the body as a JSON object.
     */
    private JsonObject call(String path, JsonObject paramData) {
        String body = server.dispatch(Req.of("GET", API + path,
                Collections.singletonMap("paramData", paramData.toString()))).bodyText();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** Uploads files to an album through the app's own upload call. */
    private void upload(int albumId, String userId, File... files) {
        // Each file is sent under its own file name.
        List<String> names = new ArrayList<String>();
        for (File f : files) {
            names.add(f.getName());
        }
        // Parameter JSON written by hand with an empty picture description; userId and albumId go
        // in as strings.
        String param = "{\"pictureDescript\":\"\",\"userId\":\"" + userId + "\",\"albumId\":\"" + albumId + "\"}";
        // The upload call must return "1".
        assertEquals("1", HttpUtils.uploadPic(app, server.baseUrl() + API + "uploadPicture.action", param,
                Arrays.asList(files), names));
    }

    /**
     * Reads the whole response from the served address in 4096-byte chunks until read returns no
     * more bytes.
     */
    private static byte[] fetch(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Writes a solid 16×16 JPEG under test-photos on external storage; a second call with the same
     * name overwrites the file.
     */
    private static File jpeg(String name, int rgb) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "test-photos/" + name);
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** A picture on the phone: the file in DCIM/folder and its row in the MediaStore. */
    private File phonePhoto(String folder, String name, int rgb) {
        try {
            File f = jpeg(name, rgb);
            File inFolder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name);
            inFolder.getParentFile().mkdirs();
            // The rename must succeed, or the media row would point at a missing file.
            assertTrue(f.renameTo(inFolder));
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, inFolder.getPath());
            v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.hashCode()));
            v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
            // Each photo gets the next clock value, so the insert order is also the newest-last
            // order.
            v.put(MediaStore.Images.Media.DATE_MODIFIED, mediaClock++);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            return inFolder;
        } catch (Exception e) {
            // Wraps the checked exceptions from writing the JPEG so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The phone's picture library: an images table the tests fill through the ContentResolver. */
    public static class PhoneMedia extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database, so the table starts empty
            // for each provider instance.
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore image columns the tests and the app use: _data,
            // bucket_id, bucket_display_name and date_modified.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Passes the caller's projection, selection and sort order straight through, with no
            // grouping.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given uri with the new row's id appended.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates act on the images table with the caller's selection and return
            // the affected row count.
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }
    }
}
