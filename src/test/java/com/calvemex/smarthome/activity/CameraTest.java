/*
 * Exercises the camera screens reached from the home page's cloud-eye tile, against Harness.server
 * and the NativeCaller camera SDK class, which keeps simulated cameras in a private static map.
 * list() adds cameras to the server and opens the list once every row has a status; detail()
 * builds on it to open the living-room camera's live view. The tests cover status display and
 * deletion, the ways of adding a camera (by uid, LAN search, QR scan, Wi-Fi setup), settings,
 * password change and saved media. Private fields of screens and of NativeCaller are read through
 * field() by reflection, and closeCameras frees the SDK after each test.
 */
package com.calvemex.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.smarthome.Harness;
import com.calvemex.smarthome.R;
import com.calvemex.smarthome.activity.util.WifiUtil;
import com.calvemex.smarthome.app.Constants;
import com.calvemex.smarthome.bean.WifiBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    /**
     * FRONT is also the uid that the QR payload and the Wi-Fi setup flow lead to, as their tests
     * check.
     */
    private static final String LIVING = "VSTC100001AAAAA", FRONT = "VSTC100002BBBBB", GARAGE = "VSTA100003CCCCC";

    /** The cameras stop streaming when the test's screens go, as they do when the list screen closes. */
    @After
    public void closeCameras() {
        NativeCaller.Free();
    }

    /** The statuses come from the SDK stand-in through BridgeService to the list screen, one row each. */
    @Test
    public void bridgeServiceRelaysEachCamerasStatusToItsRow() {
        // Arguments come in triples of uid, name and password, in the order the rows are expected
        // in the assertion below.
        Activity list = list("13912000001", LIVING, "Living room", "888888", "VSTC100004DDDDD", "Garden", "888888",
                FRONT, "Front door", "123456", "VSTC100009ZZZZZ", "Attic", "888888", GARAGE, "Garage", "888888");
        assertEquals("Living room: Online\nGarden: Not online\nFront door: Connection failed\nAttic: Invalid uid\n"
                + "Garage: Online\n", rows(list));
        // Row 1 is the Garden camera, which is not online, so tapping it gives the not_online
        // toast.
        listView(list).performItemClick(null, 1, 0);
        assertEquals(list.getString(R.string.not_online), Harness.toast());

        // swipe menu "delete" on Attic, then confirm
        ViewGroup row = (ViewGroup) listView(list).getAdapter().getView(3, null, listView(list));
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        confirm();
        // Deletion runs asynchronously, so the test waits until the server no longer has the
        // camera and the list has dropped the Attic row while the other four keep their order.
        assertTrue(Harness.waitFor(() -> Harness.server.camera(Constants.USERID, "VSTC100009ZZZZZ") == null
                && rows(list).startsWith("Living room: Online\nGarden: Not online\nFront door: Connection failed\nGarage: Online")));
        assertEquals(list.getString(R.string.delete_success), Harness.toast());
    }

    @Test
    public void addByUidRefusesACameraAlreadyAdded() {
        Activity list = list("13912000002");
        Activity type = addCamera(list);
        // A nine-character uid such as "VSTC10000" is refused with camera_uid_input, and no next
        // screen is taken; FRONT, at fifteen characters, passes.
        text(type, R.id.edt_camera_id, "VSTC10000");
        type.findViewById(R.id.txt_next_step).performClick();
        assertEquals(type.getString(R.string.camera_uid_input), Harness.toast());
        text(type, R.id.edt_camera_id, FRONT);
        type.findViewById(R.id.txt_next_step).performClick();
        Activity add = Harness.next(type);
        // The uid typed on the first step is carried into the add screen's id field.
        assertEquals(FRONT, ((EditText) add.findViewById(R.id.edt_camera_id)).getText().toString());
        text(add, R.id.edt_camera_name, "Front door");
        text(add, R.id.edt_camera_pwd, "888888");
        add.findViewById(R.id.btn_conform).performClick();
        assertTrue(Harness.waitFor(() -> add.getString(R.string.inclusion_success).equals(Harness.toast())));
        assertEquals("888888", Harness.server.camera(Constants.USERID, FRONT).optString("device_pwd"));

        // Adding FRONT a second time under another name must fail with camera_has_added and leave
        // the stored name as "Front door".
        type = addCamera(list);
        text(type, R.id.edt_camera_id, FRONT);
        type.findViewById(R.id.txt_next_step).performClick();
        Activity again = Harness.next(type);
        text(again, R.id.edt_camera_name, "Porch");
        text(again, R.id.edt_camera_pwd, "888888");
        again.findViewById(R.id.btn_conform).performClick();
        assertTrue(Harness.waitFor(() -> again.getString(R.string.camera_has_added).equals(Harness.toast())));
        assertEquals("Front door", Harness.server.camera(Constants.USERID, FRONT).optString("device_name"));
    }

    @Test
    public void addByLanSearch() throws Exception {
        Activity list = list("13912000003", LIVING, "Living room", "888888");
        Activity type = addCamera(list);
        // With Wi-Fi off, the LAN search does not start and toasts wifi_check_status.
        wifi(false);
        type.findViewById(R.id.rl_lan_search).performClick();
        assertEquals(type.getString(R.string.wifi_check_status), Harness.toast());
        wifi(true);
        type.findViewById(R.id.rl_lan_search).performClick();
        // Two screens open in turn after the search starts, and the result list is on the second.
        Activity found = Harness.next(Harness.next(type));
        ListView view = (ListView) found.findViewById(R.id.list_search_camera);
        // Three cameras are found: row 0 is one the user already has (only LIVING was added), and
        // row 2 is GARAGE.
        assertEquals(3, view.getAdapter().getCount());
        // The row count is checked first, but the row buttons act on the screen's private mList,
        // so the test waits by reflection until that list is filled.
        assertTrue(Harness.waitFor(() -> !((java.util.List<?>) field(found, "mList")).isEmpty()));
        view.getAdapter().getView(0, null, view).findViewById(R.id.search_list_item_btn).performClick();
        assertEquals(found.getString(R.string.device_has_exist), Harness.toast());
        View garage = view.getAdapter().getView(2, null, view);
        assertEquals(GARAGE, ((TextView) garage.findViewById(R.id.search_list_item_name)).getText().toString());
        // Binding GARAGE closes the screen and stores the camera on the server under the name
        // "Garage".
        garage.findViewById(R.id.search_list_item_btn).performClick();
        assertTrue(Harness.waitFor(found::isFinishing));
        assertEquals(found.getString(R.string.bind_success_short), Harness.toast());
        assertEquals("Garage", Harness.server.camera(Constants.USERID, GARAGE).optString("device_name"));
    }

    @Test
    public void addByQrCode() throws Exception {
        Activity type = addCamera(list("13912000004"));
        type.findViewById(R.id.rl_sweep).performClick();
        Activity sweep = Harness.next(type);
        SurfaceView preview = (SurfaceView) sweep.findViewById(R.id.activity_sweep_preview);
        // The test calls each callback registered on the fake holder, so the screen sees its
        // surface created and opens its camera.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        Camera camera = (Camera) field(sweep, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame is an NV21 buffer: width*height luma bytes plus half as many chroma
        // bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes. An all-zero frame
        // holds no code, so no activity may start yet.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertNull(shadowOf(sweep).getNextStartedActivity());
        // The QR code is square, with a side equal to the preview height, so it fits in the
        // frame's left part. Its text is the FRONT uid split by dashes, and the add screen must
        // show it joined.
        BitMatrix qr = new QRCodeWriter().encode("VSTC-100002-BBBBB", BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the luma plane is written: dark modules become 0, and every other pixel, including
        // columns past the code's width, becomes 255. The chroma bytes stay 0.
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Activity add = Harness.next(sweep);
        assertEquals(FRONT, ((EditText) add.findViewById(R.id.edt_camera_id)).getText().toString());
    }

    @Test
    public void addByWifiSetup() throws Exception {
        Activity type = addCamera(list("13912000005"));
        wifi(true);
        type.findViewById(R.id.rl_wifi_config).performClick();
        Activity set = Harness.next(type);
        ListView found = (ListView) set.findViewById(R.id.activity_wifi_set_list);
        // The scan result list fills asynchronously, and three networks are expected in it.
        assertTrue(Harness.waitFor(() -> found.getAdapter().getCount() == 3));
        // With an empty SSID field, picking row 1 is refused with wifi_ssid_empty.
        text(set, R.id.activity_wifi_set_wifi_name, "");
        found.performItemClick(null, 1, 0);
        assertEquals(set.getString(R.string.wifi_ssid_empty), Harness.toast());
        text(set, R.id.activity_wifi_set_wifi_name, "Office");
        text(set, R.id.activity_wifi_set_wifi_pwd, "office123");
        found.performItemClick(null, 1, 0);
        Activity add = Harness.next(set);
        assertEquals(set.getString(R.string.wifi_set_success), Harness.toast());
        assertEquals(FRONT, ((EditText) add.findViewById(R.id.edt_camera_id)).getText().toString());
        // camera() reads the simulated camera's private fields in NativeCaller, so these lines
        // check what the SDK received, not only what the screen shows.
        assertEquals("Office", camera(FRONT, "ssid"));
        assertEquals("office123", camera(FRONT, "wpaPsk"));
    }

    @Test
    public void liveViewAndSettings() throws Exception {
        Activity detail = detail("13912000006");
        detail.findViewById(R.id.activity_camera_detail_setting).performClick();
        Activity setting = Harness.next(detail);
        // The screen text is compared as a whole, with the camera's name line followed by its uid
        // line.
        assertTrue(Harness.screen(setting).contains("Living room\n" + LIVING));

        setting.findViewById(R.id.fragment_system_change_info).performClick();
        Activity change = Harness.next(setting);
        text(change, R.id.activity_change_camera_info_edittext, "Lounge");
        change.findViewById(R.id.activity_change_camera_info_done).performClick();
        assertTrue(Harness.waitFor(change::isFinishing));
        assertEquals("Lounge", Harness.server.camera(Constants.USERID, LIVING).optString("device_name"));
        // The rename screen's result is handed back to the settings screen by hand, using its own
        // result intent and result code 1; only after this does the new name appear.
        shadowOf(setting).receiveResult(shadowOf(setting).peekNextStartedActivityForResult().intent, 1,
                shadowOf(change).getResultIntent());
        assertTrue(Harness.screen(setting).contains("Lounge\n" + LIVING));

        // settle gives the video tab time to attach before its views are looked up.
        setting.findViewById(R.id.activity_camera_set_radiobutton_video).performClick();
        Harness.settle(300);
        SurfaceView video = (SurfaceView) setting.findViewById(R.id.fragment_video_image);
        // The video surface shows frames as a BitmapDrawable background, so the wait ends when the
        // first frame has been drawn.
        assertTrue(Harness.waitFor(() -> video.getBackground() instanceof BitmapDrawable));
        setting.findViewById(R.id.fragment_video_night_view_checkbox).performClick();
        // The night-view checkbox sets the simulated camera's ir field to 1.
        assertEquals(1, camera(LIVING, "ir"));

        setting.findViewById(R.id.activity_camera_set_radiobutton_system).performClick();
        Harness.settle(300);
        setting.findViewById(R.id.fragment_system_wifi).performClick();
        Activity wifi = Harness.next(setting);
        // Typing waits until the screen's private wifiBean has a device id, read by reflection.
        assertTrue(Harness.waitFor(() -> ((WifiBean) field(wifi, "wifiBean")).getDid() != null));
        text(wifi, R.id.activity_wifi_setting_wifi_name_edit, "Office");
        text(wifi, R.id.activity_wifi_setting_wifi_pass_edit, "office123");
        // button() finds the save button as the first Button child of the layout root.
        button(wifi).performClick();
        assertTrue(Harness.waitFor(() -> wifi.getString(R.string.wifi_set_success).equals(Harness.toast())));
        assertEquals("Office", camera(LIVING, "ssid"));
        assertEquals("office123", camera(LIVING, "wpaPsk"));
    }

    @Test
    public void changeCameraPassword() throws Exception {
        Activity detail = detail("13912000007");
        detail.findViewById(R.id.activity_camera_detail_setting).performClick();
        Activity setting = Harness.next(detail);
        setting.findViewById(R.id.fragment_system_password).performClick();
        Activity pwd = Harness.next(setting);
        // The passwords are entered only after the screen's private successFlag reads true.
        assertTrue(Harness.waitFor(() -> (Boolean) field(pwd, "successFlag")));
        text(pwd, R.id.activity_pass_word_setting_editext_primary, "111111");
        text(pwd, R.id.activity_pass_word_setting_editext_new, "654321");
        text(pwd, R.id.activity_pass_word_setting_editext_new_twice, "654321");
        pwd.findViewById(R.id.activity_pass_word_setting_done).performClick();
        // A wrong original password, 111111 where the camera has 888888, is refused with
        // original_pwd_error.
        assertEquals(pwd.getString(R.string.original_pwd_error), Harness.toast());
        text(pwd, R.id.activity_pass_word_setting_editext_primary, "888888");
        pwd.findViewById(R.id.activity_pass_word_setting_done).performClick();
        // the stored-password toast may come after it
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast(pwd.getString(R.string.user_set_success))));
        // The simulated camera's users array must now hold the new password.
        assertTrue(java.util.Arrays.asList((String[]) camera(LIVING, "users")).contains("654321"));
        // the app is told the new password, not the one it replaced
        assertTrue(Harness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "654321".equals(i.getStringExtra("camera_pwd")))));
    }

    @Test
    public void mediaSavedAndPlayed() throws Exception {
        // Snapshots and recordings are written to external storage, so the test marks it as
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity detail = detail("13912000008");
        detail.findViewById(R.id.activity_camera_detail_snapshot).performClick();
        assertEquals(detail.getString(R.string.snapshot_success), Harness.toast());
        // a recording stopped before any frame is too short to be listed (files are named by the second)
        detail.findViewById(R.id.activity_camera_detail_record).performClick();
        detail.findViewById(R.id.activity_camera_detail_record).performClick();
        // Waiting over a second gives the next recording a file name different from the first
        // one's.
        Harness.settle(1100);
        detail.findViewById(R.id.activity_camera_detail_record).performClick();
        final java.io.File recorded = new java.io.File(Environment.getExternalStorageDirectory(), "ipcameracao/" + LIVING + "/video");
        // The recording is left running until a file of at least 1024 bytes exists, so the stop
        // below comes only after data has been written.
        assertTrue(Harness.waitFor(() -> java.util.Arrays.stream(recorded.listFiles()).anyMatch(f -> f.length() >= 1024)));
        detail.findViewById(R.id.activity_camera_detail_record).performClick();
        assertEquals(detail.getString(R.string.record_saved), Harness.toast());

        detail.findViewById(R.id.activity_camera_detail_pictures).performClick();
        Activity preview = Harness.next(detail);
        // "(1)" after both labels means one picture and one video are listed, so the short first
        // recording was not counted.
        assertTrue(Harness.waitFor(() -> Harness.screen(preview).contains(preview.getString(R.string.main_pic) + "(1)")
                && Harness.screen(preview).contains(preview.getString(R.string.main_vid) + "(1)")));

        preview.findViewById(R.id.rl_activity_camera_info_preview_pictures).performClick();
        Activity pictures = Harness.next(preview);
        AdapterView<?> grid = (AdapterView<?>) pictures.findViewById(R.id.activity_picture_and_video_gridview);
        assertTrue(Harness.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
        grid.performItemClick(null, 0, 0);
        ImageView full = (ImageView) pictures.findViewById(R.id.activity_picture_and_video_preview_image);
        assertTrue(Harness.waitFor(() -> full.getVisibility() == View.VISIBLE && full.getDrawable() != null));
        // Grid item 0 is the picture's file path. Decoding that file and comparing pixels shows
        // that the full view displays the saved snapshot.
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile((String) grid.getAdapter().getItem(0));
        assertTrue(saved.sameAs(((BitmapDrawable) full.getDrawable()).getBitmap()));
        // While the full picture is shown, the grid is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, grid.getVisibility());
        // The long press is called through the listener directly. After confirming, both the grid
        // and the takepic folder must be empty.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        confirm();
        assertTrue(Harness.waitFor(() -> grid.getAdapter().getCount() == 0));
        assertEquals(0, new java.io.File(Environment.getExternalStorageDirectory(), "ipcameracao/" + LIVING + "/takepic").list().length);

        preview.findViewById(R.id.rl_activity_camera_info_preview_videos).performClick();
        Activity videos = Harness.next(preview);
        AdapterView<?> grid2 = (AdapterView<?>) videos.findViewById(R.id.activity_picture_and_video_gridview);
        assertTrue(Harness.waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 1));
        grid2.performItemClick(null, 0, 0);
        Activity play = Harness.next(videos);
        ImageView frame = (ImageView) play.findViewById(R.id.activity_video_play_image);
        assertTrue(Harness.waitFor(() -> frame.getDrawable() != null));
        // The long press is made on the video list screen, which is still open beneath the play
        // screen.
        grid2.getOnItemLongClickListener().onItemLongClick(grid2, null, 0, 0);
        confirm();
        assertTrue(Harness.waitFor(() -> grid2.getAdapter().getCount() == 0));
    }

    /** The camera list, reached from the home page, once every camera has its status. */
    private static Activity list(String user, String... cameras) {
        Activity home = Harness.home(user);
        for (int i = 0; i < cameras.length; i += 3) {
            Harness.server.addCamera(Constants.USERID, cameras[i], cameras[i + 1], cameras[i + 2]);
        }
        home.findViewById(R.id.layout_main_cloudeye).performClick();
        Activity list = Harness.next(home);
        // The wait needs both the full row count, cameras.length / 3 (15 arguments give 5 rows),
        // and no row still showing connection_closed.
        assertTrue(Harness.waitFor(() -> listView(list).getAdapter().getCount() == cameras.length / 3
                && !rows(list).contains(list.getString(R.string.connection_closed))));
        return list;
    }


    /** The detail screen of the living-room camera, opened from the list, with live frames. */
    private static Activity detail(String user) {
        Activity list = list(user, LIVING, "Living room", "888888");
        listView(list).performItemClick(null, 0, 0);
        Activity detail = Harness.next(list);
        ImageView video = (ImageView) detail.findViewById(R.id.activity_camera_detail_video);
        // The live view counts as ready once the image view has a drawable, and the title must
        // read the camera's name followed by online.
        assertTrue(Harness.waitFor(() -> video.getDrawable() != null));
        assertTrue(Harness.screen(detail).contains("Living room\n" + detail.getString(R.string.online)));
        return detail;
    }

    private static Activity addCamera(Activity list) {
        list.findViewById(R.id.txt_add_camera).performClick();
        return Harness.next(list);
    }

    private static ListView listView(Activity list) {
        return (ListView) list.findViewById(R.id.swipe_menu_list);
    }

    /** Each row of the camera list as the adapter shows it: "name: status". */
    private static String rows(Activity list) {
        ListView view = listView(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            out.append(((TextView) row.findViewById(R.id.camera_list_item_mark)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.camera_list_item_status)).getText()).append('\n');
        }
        return out.toString();
    }

    private static void text(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static View button(Activity a) {
        // The first child of the content frame is taken as the layout root, and only its direct
        // children are searched, so a Button nested deeper is not found.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof android.widget.Button) {
                return root.getChildAt(i);
            }
        }
        throw new AssertionError("no button");
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The phone's Wi-Fi switch, as the app's WifiUtil sees it. */
    private static void wifi(boolean on) {
        if (on) {
            WifiUtil.getInstance(RuntimeEnvironment.getApplication()).enabledWifi();
        } else {
            WifiUtil.getInstance(RuntimeEnvironment.getApplication()).unEnabledWifi();
        }
    }

    /** A field of a simulated camera in the camera SDK stand-in. */
    private static Object camera(String did, String name) throws Exception {
        // NativeCaller's private static cameras map is keyed by uid; the field with the given name
        // is then read from that camera's object.
        return field(((Map<?, ?>) field(null, "cameras")).get(did), name);
    }

    /** A private field of a screen (or, for null, of the SDK stand-in). */
    private static Object field(Object of, String name) throws Exception {
        // A null target reads a static field of NativeCaller. Otherwise the field must be declared
        // on the object's own class, because getDeclaredField does not search superclasses.
        Field f = (of == null ? NativeCaller.class : of.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }
}
