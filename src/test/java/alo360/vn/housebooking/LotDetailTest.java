/*
 * Tests the lot detail screen (ChiTietDotBanActivity) opened by lot id. It checks what the screen
 * shows and which buttons appear for each lot status, owning agent, upload setting and user right.
 * It also runs the book, edit, cancel and deposit-photo flows. Each flow sends a request, waits on
 * awaitReply and checks the notice and the updated screen, then reopens the lot to confirm that
 * the change was kept. The camera flow also needs MediaScanner registered under the "media"
 * authority.
 */
package alo360.vn.housebooking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class LotDetailTest extends StandIn {
    @Before
    public void logIn() {
        login("nv01", "123456");
    }

    /**
     * Opens the lot screen with the lot's id under "id" and returns once its first reply is in.
     */
    static ChiTietDotBanActivity detail(String lotId) {
        return launch(ChiTietDotBanActivity.class, "id", lotId);
    }

    /**
     * Counts the photo pages; a pager with no adapter means no photos were loaded and counts as 0.
     */
    static int photos(Activity a) {
        ViewPager pager = a.findViewById(R.id.pager);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Test
    public void heldLotShowsItsBooking() {
        // Lot 3, A-201, is held: its customer, staff and agent show, btnBooking reads tvZ3, cancel
        // is offered, and layoutNull shows because there is no photo.
        ChiTietDotBanActivity a = detail("3");
        assertEquals("A-201", text(a, R.id.tvTieuDe));
        assertEquals("A-201", text(a, R.id.tvMaLo));
        assertEquals("Khu đô thị Hoa Sen", text(a, R.id.tvDuAn));
        assertEquals("Phân khu 1", text(a, R.id.tvKhu));
        assertEquals("80m2", text(a, R.id.tvDienTichSan));
        assertEquals("75.5m2", text(a, R.id.tvDienTichSuDung));
        assertEquals("Phạm Minh Đức", text(a, R.id.edtHoTenKH));
        assertEquals("0912345678", text(a, R.id.edtDienThoaiKH));
        assertEquals("Nguyễn Văn An", text(a, R.id.tvNhanVien));
        assertEquals("Sàn Hà Nội", text(a, R.id.tvSan));
        assertEquals(a.getString(R.string.tvZ3), text(a, R.id.btnBooking));
        assertTrue(shown(a, R.id.btnHuyBooking));
        assertTrue(shown(a, R.id.layoutKH));
        assertTrue(shown(a, R.id.layoutNull));

        // Lot 4 is deposited with one photo, so layoutNull is hidden.
        ChiTietDotBanActivity deposited = detail("4");
        assertEquals(1, photos(deposited));
        assertFalse(shown(deposited, R.id.layoutNull));
    }

    @Test
    public void detailButtonsFollowStatusAgentUploadAndRights() {
        // Lot 2 is open: btnBooking reads tvZ2, and neither cancel nor the customer block shows.
        ChiTietDotBanActivity open = detail("2");
        assertEquals(open.getString(R.string.tvZ2), text(open, R.id.btnBooking));
        assertTrue(shown(open, R.id.btnBooking));
        assertFalse(shown(open, R.id.btnHuyBooking));
        assertFalse(shown(open, R.id.layoutKH));

        ChiTietDotBanActivity deposited = detail("4");
        assertTrue(shown(deposited, R.id.btnBooking));
        assertFalse(shown(deposited, R.id.btnHuyBooking));

        assertFalse("IsUpload 0", shown(detail("8"), R.id.btnBooking));

        // Lot 6 belongs to another agent, so no button and no customer block show.
        ChiTietDotBanActivity otherAgents = detail("6");
        assertFalse(shown(otherAgents, R.id.btnBooking));
        assertFalse(shown(otherAgents, R.id.btnHuyBooking));
        assertFalse(shown(otherAgents, R.id.layoutKH));

        // Logging in as nv02 partway through switches the saved user for the next launch; nv02
        // sees A-201's customer but gets no button to book, cancel or update.
        login("nv02", "123456");
        ChiTietDotBanActivity noRight = detail("3");
        assertTrue(shown(noRight, R.id.layoutKH));
        assertFalse(shown(noRight, R.id.btnBooking));
        assertFalse(shown(noRight, R.id.btnHuyBooking));
        assertFalse(shown(noRight, R.id.btnCapNhat));
    }

    @Test
    public void bookAnOpenLot() {
        // Booking lot 1 fills the form dialog, whose btnBooking sends the request; afterwards the
        // screen shows the new customer under nv01 and offers cancel.
        ChiTietDotBanActivity a = detail("1");
        click(a, R.id.btnBooking);
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, R.id.edtHoTen, "Trịnh Văn Tâm");
        type(form, R.id.edtCMND, "111222333");
        type(form, R.id.edtDienThoai, "0900000001");
        type(form, R.id.edtGhiChu, "Khách quen");
        click(form, R.id.btnBooking);
        awaitReply();
        assertEquals("Đặt chỗ thành công", notice());
        assertEquals("Trịnh Văn Tâm", text(a, R.id.edtHoTenKH));
        assertEquals("Nguyễn Văn An", text(a, R.id.tvNhanVien));
        assertEquals(a.getString(R.string.tvZ3), text(a, R.id.btnBooking));
        assertTrue(shown(a, R.id.btnHuyBooking));
        // Back after a change returns RESULT_OK, which the board answers with a reload.
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The note is read back from a fresh load of lot 1.
        assertEquals("Khách quen", text(detail("1"), R.id.edtGhiChuKH));
    }

    @Test
    public void editTheCustomer() {
        // The update form for lot 5 opens already filled with the current customer and its button
        // reads strX48; only the phone is changed.
        ChiTietDotBanActivity a = detail("5");
        click(a, R.id.btnCapNhat);
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Đỗ Văn Khoa", text(form, R.id.edtHoTen));
        assertEquals(a.getString(R.string.strX48), text(form, R.id.btnBooking));
        type(form, R.id.edtDienThoai, "0911111111");
        click(form, R.id.btnBooking);
        awaitReply();
        assertEquals("Cập nhật thành công", notice());
        assertEquals("0911111111", text(a, R.id.edtDienThoaiKH));
        assertEquals("0911111111", text(detail("5"), R.id.edtDienThoaiKH));
    }

    @Test
    public void cancelNeedsAReasonThenOpensTheLot() {
        ChiTietDotBanActivity a = detail("7");
        // Cancelling lot 7 without a reason only shows the strX33 toast and keeps the dialog open.
        click(a, R.id.btnHuyBooking);
        Dialog form = ShadowDialog.getLatestDialog();
        click(form, R.id.btnHuyBooking);
        assertEquals(a.getString(R.string.strX33), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        // With a reason the cancel goes through and the lot becomes open for booking again, on a
        // fresh load as well.
        type(form, R.id.edtGhiChu, "Khách đổi ý");
        click(form, R.id.btnHuyBooking);
        awaitReply();
        assertEquals("Hủy đặt chỗ thành công", notice());
        assertEquals(a.getString(R.string.tvZ2), text(a, R.id.btnBooking));
        assertFalse(shown(a, R.id.layoutKH));
        assertFalse(shown(a, R.id.btnHuyBooking));
        assertEquals(a.getString(R.string.tvZ2), text(detail("7"), R.id.btnBooking));
    }

    /** The device's media scanner, which Android asks about a file:// camera output of an app targeting 22. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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

    @Test
    public void uploadADepositPhotoFromTheCamera() throws Exception {
        // Registers MediaScanner under "media" before the screen starts.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        ChiTietDotBanActivity a = detail("9");
        // On lot 9 btnBooking offers three choices; the first one starts the camera for a result.
        click(a, R.id.btnBooking);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, choices.getCount());
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // Writes a 40 by 30 JPEG to temp.jpg in external storage, the file the screen then reads
        // as the camera's output, before handing back RESULT_OK.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF3366CC);
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp.jpg"))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        awaitReply();
        // The upload ends with strX10, leaves one photo and keeps cancel hidden.
        assertEquals(a.getString(R.string.strX10), notice());
        assertEquals(1, photos(a));
        assertFalse(shown(a, R.id.btnHuyBooking));

        // Reads the first photo URL, kept in the static imageArraylist, straight from the server.
        try (InputStream photo = new URL(ChiTietDotBanActivity.imageArraylist.get(0)).openStream()) {
            byte[] head = new byte[2];
            assertEquals(2, photo.read(head));
            assertArrayEquals("the stand-in serves the JPEG it was sent", new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        }
        // A fresh load of lot 9 shows the photo and no cancel.
        ChiTietDotBanActivity again = detail("9");
        assertEquals(1, photos(again));
        assertFalse("deposited now", shown(again, R.id.btnHuyBooking));
    }
}
