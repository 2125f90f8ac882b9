/*
 * Tests the sign-in, home and password screens through the StandIn helpers, which log in through
 * LoginActivity and read notices and started screens from Robolectric's shadows. Each test logs in
 * itself, so the user values saved there carry over to the screens it launches next. nv01 holds an
 * agent, xem01 sees no booking buttons, and nv04 is the user whose password gets changed.
 */
package alo360.vn.housebooking;

import static org.junit.Assert.*;

import alo360.vn.housebooking.utils.Funtion;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginAndHomeTest extends StandIn {
    @Test
    public void logInSavesTheUserAndOpensHome() {
        // The server's rejection comes back as a notice, and nothing is started.
        LoginActivity a = login("nv01", "wrong");
        assertEquals("Sai mã nhân viên hoặc mật khẩu", notice());
        assertNull(started(a));

        // An empty password is caught before any request is sent: the notice is checked without
        // awaiting a reply.
        type(a, R.id.edtMatKhau, "");
        a.findViewById(R.id.btnDangNhap).performClick();
        assertEquals(a.getString(R.string.thongBaoNhapDayDuCacTruong), notice());

        // A good login opens home, finishes the login screen and saves the user's ids, names and a
        // token.
        a = login("nv01", "123456");
        assertStarted(HomeActivity.class, a);
        assertTrue(a.isFinishing());
        assertEquals("1", Funtion.getDataNote(a, "UserID"));
        assertEquals("1", Funtion.getDataNote(a, "AgentId"));
        assertEquals("Sàn Hà Nội", Funtion.getDataNote(a, "AgentName"));
        assertEquals("Nguyễn Văn An", Funtion.getDataNote(a, "FullName"));
        assertFalse(Funtion.getDataNote(a, "Token").isEmpty());
    }

    @Test
    public void homeListsCampaignsAndOpensTheBoard() {
        login("nv01", "123456");
        HomeActivity home = launch(HomeActivity.class);
        LinearLayout list = home.findViewById(R.id.layoutDotBan);
        // tvSoLuong joins tvX5 and the campaign's lot count, here 10 and 4.
        assertEquals(2, list.getChildCount());
        assertEquals("Đợt bán tháng 12", text(list.getChildAt(0), R.id.tvDotBan));
        assertEquals(home.getString(R.string.tvX5) + " 10", text(list.getChildAt(0), R.id.tvSoLuong));
        assertEquals(home.getString(R.string.tvX5) + " 4", text(list.getChildAt(1), R.id.tvSoLuong));

        // The button saves that campaign's id, "2" for the second row, before it opens the board.
        click(list.getChildAt(1), R.id.btnXemNgay);
        assertEquals("2", Funtion.getDataNote(home, "CampaignId"));
        assertStarted(DotBanActivity.class, home);
    }

    @Test
    public void homeMenuOpensScreensAndLogsOut() {
        login("nv01", "123456");
        HomeActivity home = launch(HomeActivity.class);
        // btnGiuCho opens the held lots and btnDatCho opens the history.
        click(home, R.id.btnGiuCho);
        assertStarted(DangDatChoActivity.class, home);
        click(home, R.id.btnDatCho);
        assertStarted(LichSuGiaoDichActivity.class, home);

        // The menu from imvHome is opened again for each pick; btnLichSu opens the history and
        // btnDoiMatKhau opens the password change.
        click(home, R.id.imvHome);
        click(ShadowDialog.getLatestDialog(), R.id.btnLichSu);
        assertStarted(LichSuGiaoDichActivity.class, home);
        click(home, R.id.imvHome);
        click(ShadowDialog.getLatestDialog(), R.id.btnDoiMatKhau);
        assertStarted(EditPassActivity.class, home);

        click(home, R.id.imvHome);
        // Logging out waits for the server's reply, then opens login, finishes home and clears
        // UserID and AgentId, which now read back as "".
        click(ShadowDialog.getLatestDialog(), R.id.btnDangXuat);
        awaitReply();
        assertStarted(LoginActivity.class, home);
        assertTrue(home.isFinishing());
        assertEquals("", Funtion.getDataNote(home, "UserID"));
        assertEquals("", Funtion.getDataNote(home, "AgentId"));
    }

    @Test
    public void backTwiceLeavesHome() {
        login("nv01", "123456");
        HomeActivity home = launch(HomeActivity.class);
        home.onBackPressed();
        // The first back press only shows the strback toast; the second one closes home.
        assertEquals(home.getString(R.string.strback), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        // Changing nv04's password here leaves nv01, whom the other tests log in, on 123456.
        login("nv04", "123456");
        EditPassActivity a = launch(EditPassActivity.class);
        type(a, R.id.edtMatKhau, "123456");
        type(a, R.id.edtMatKhau1, "abc789");
        // With the confirm field empty, the form is refused before any request is sent.
        click(a, R.id.btnThayDoi);
        assertEquals(a.getString(R.string.thongBaoNhapDayDuCacTruong), notice());

        // A confirm that differs from the new password gives strX8, again without a request.
        type(a, R.id.edtMatKhau2, "abc780");
        click(a, R.id.btnThayDoi);
        assertEquals(a.getString(R.string.strX8), notice());

        // A wrong current password does reach the server, and the server's message is shown.
        type(a, R.id.edtMatKhau, "000000");
        type(a, R.id.edtMatKhau2, "abc789");
        click(a, R.id.btnThayDoi);
        awaitReply();
        assertEquals("Mật khẩu hiện tại không đúng", notice());

        type(a, R.id.edtMatKhau, "123456");
        click(a, R.id.btnThayDoi);
        awaitReply();
        assertEquals("Đổi mật khẩu thành công", notice());

        // Afterwards the new password logs in and the old one is refused.
        assertStarted(HomeActivity.class, login("nv04", "abc789"));
        assertNull(started(login("nv04", "123456")));
    }

    @Test
    public void viewerWithoutAgentOnlyLooks() {
        // xem01 sees neither booking button nor the password item in the menu, and tapping a lot
        // on campaign 1's board starts nothing.
        login("xem01", "123456");
        HomeActivity home = launch(HomeActivity.class);
        assertFalse(shown(home, R.id.btnDatCho));
        assertFalse(shown(home, R.id.btnGiuCho));
        click(home, R.id.imvHome);
        assertFalse(shown(ShadowDialog.getLatestDialog(), R.id.btnDoiMatKhau));

        Funtion.setDataNote(home, "CampaignId", "1");
        DotBanActivity board = launch(DotBanActivity.class);
        android.widget.GridView grid = board.findViewById(R.id.gvLo);
        click(grid.getChildAt(0), R.id.imvX);
        assertNull(started(board));
    }

    @Test
    public void unreachableServerShowsTheError() {
        // Keeps the proxy port and logs in first so that a user is saved, then points requests at
        // port 9, where they are expected to fail; the finally block restores the port for the
        // tests that follow.
        String port = System.getProperty("http.proxyPort");
        login("nv01", "123456");
        System.setProperty("http.proxyPort", "9");
        try {
            LoginActivity a = login("nv01", "123456");
            assertEquals(a.getString(R.string.notication_error), notice());
            assertNull(started(a));

            // With its request failing, the held screen shows the error notice and tvNull instead
            // of layoutTruot.
            DangDatChoActivity held = launch(DangDatChoActivity.class);
            assertEquals(a.getString(R.string.notication_error), notice());
            assertTrue(shown(held, R.id.tvNull));
            assertFalse(shown(held, R.id.layoutTruot));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
