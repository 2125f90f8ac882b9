/*
 * Checks the deal history list (LichSuGiaoDichActivity) and a lot's diary (ChiTietLichSuActivity)
 * for nv01, who logs in before each test. A history row passes its lot's id and code to the diary
 * screen, which the second test launches directly with those same extras.
 */
package alo360.vn.housebooking;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

public class HistoryTest extends StandIn {
    @Before
    public void logIn() {
        login("nv01", "123456");
    }

    @Test
    public void historyListsTheAgentsDepositedLots() {
        LichSuGiaoDichActivity a = launch(LichSuGiaoDichActivity.class);
        RecyclerView list = a.findViewById(R.id.rvList);
        assertTrue(shown(a, R.id.rvList));
        assertFalse(shown(a, R.id.tvNull));
        // The rows are expected to be numbered from 1, with A-202 first and showing its deposited
        // status.
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("1", text(first, R.id.tvSTT));
        assertEquals("A-202", text(first, R.id.tvMaLo));
        assertEquals("Đã đặt cọc", text(first, R.id.tvTrangThai));
        assertEquals("2", text(second, R.id.tvSTT));
        assertEquals("C-101", text(second, R.id.tvMaLo));
        // Neighbouring rows must use different backgrounds.
        assertNotEquals(first.getBackground().getConstantState(), second.getBackground().getConstantState());

        // Tapping the row opens the diary with the lot's id "4" and its code "A-202" as extras.
        click(first, R.id.layoutItem);
        Intent diary = next(a);
        assertEquals(ChiTietLichSuActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals("4", diary.getStringExtra("id"));
        assertEquals("A-202", diary.getStringExtra("name"));
    }

    @Test
    public void diaryShowsTheAgentsEntriesWithDateAndTime() {
        ChiTietLichSuActivity a = launch(ChiTietLichSuActivity.class, "id", "4", "name", "A-202");
        // The title joins strX46 and the "name" extra with a space.
        assertEquals(a.getString(R.string.strX46) + " A-202", text(a, R.id.tvTieuDe));
        RecyclerView list = a.findViewById(R.id.rvList);
        assertEquals("another agent's entry is left out", 2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("1", text(first, R.id.tvSTT));
        // The entry's date and time are split over two lines.
        assertEquals("2026-12-01\n09:15", text(first, R.id.tvThoiGian));
        assertEquals("Nguyễn Văn An", text(first, R.id.tvNhanVien));
        assertEquals("Giữ chỗ cho khách Vũ Thị Hạnh", text(first, R.id.tvGhiChu));
        assertEquals("Tải ảnh đặt cọc", text(list.getChildAt(1), R.id.tvGhiChu));
    }
}
