/*
 * Robolectric tests of the campaign board (DotBanActivity), the held-lots screen
 * (DangDatChoActivity) and the two lot adapters, run against the server that StandIn starts and
 * the data it loads. The board's campaign comes from the saved "CampaignId", so each test that
 * opens the board saves that value first, after @Before has logged in as nv01. Countdowns are
 * driven either by advancing the main looper's clock with passMinutes or by calling countDown
 * directly. Grid contents are read back through the lot code in each cell.
 */
package alo360.vn.housebooking;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import alo360.vn.housebooking.Adapter.Adapter_Block_SP;
import alo360.vn.housebooking.Adapter.Adapter_SanPham;
import alo360.vn.housebooking.Model.Block;
import alo360.vn.housebooking.Model.Products;
import alo360.vn.housebooking.utils.Funtion;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CampaignBoardTest extends StandIn {
    @Before
    public void logIn() {
        // Saves nv01's user values, which the screens below use when they load.
        login("nv01", "123456");
    }

    /**
     * Collects tvCode from the children in child order, so a comparison with asList also checks
     * the order in which the grid shows its lots.
     */
    static List<String> codes(ViewGroup grid) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            codes.add(text(grid.getChildAt(i), R.id.tvCode));
        }
        return codes;
    }

    /**
     * Matches tvCode exactly, so "d-102" would not find D-102; when no child matches, the error
     * lists the codes that are present.
     */
    static View cell(ViewGroup grid, String code) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.tvCode).equals(code)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + code + " in " + codes(grid));
    }

    // Under Robolectric the screens' one-second ticks run a little over a second apart, so leave a margin.
    static void passMinutes(int minutes) {
        // passMinutes(10) idles the looper for 10 min 30 s, which lets every tick due in that span
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes).plusSeconds(30));
    }

    static String openedLot(Activity a) {
        // Takes the intent the screen started for a result, checks that it targets the lot detail
        // screen and returns the lot id it carries under "id".
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ChiTietDotBanActivity.class, shadowOf(next.intent).getIntentClass());
        return next.intent.getStringExtra("id");
    }

    @Test
    public void boardShowsBlocksSearchesCountsDownAndReloads() {
        // Campaign 2 is expected to hold blocks D and E with two lots each.
        Funtion.setDataNote(RuntimeEnvironment.getApplication(), "CampaignId", "2");
        DotBanActivity a = launch(DotBanActivity.class);
        LinearLayout chips = a.findViewById(R.id.layoutItem);
        GridView grid = a.findViewById(R.id.gvLo);
        // The first chip carries tvX7 instead of a block name; the chips after it are the blocks.
        assertEquals(3, chips.getChildCount());
        assertEquals(a.getString(R.string.tvX7), text(chips.getChildAt(0), R.id.tvName));
        assertEquals("Block E", text(chips.getChildAt(2), R.id.tvName));
        assertEquals(asList("D-101", "D-102", "E-101", "E-102"), codes(grid));
        View held = cell(grid, "D-102");
        assertTrue(shown(held, R.id.imvkey));
        // The countdown text must be a whole number from 1 to 10 followed by strX55, so any hold
        // with at most ten minutes left passes.
        assertTrue(text(held, R.id.tvThoiGian).matches("([1-9]|10) " + a.getString(R.string.strX55)));
        assertTrue(shown(cell(grid, "E-102"), R.id.imvkey));
        // E-102 shows the key but no countdown text, unlike D-102.
        assertFalse(shown(cell(grid, "E-102"), R.id.tvThoiGian));
        assertFalse(shown(cell(grid, "D-101"), R.id.imvkey));

        click(chips.getChildAt(2), R.id.layoutBlock);
        // The grid refreshes through the looper, so the check uses await instead of reading the
        // grid at once.
        await(() -> codes(grid).equals(asList("E-101", "E-102")));
        assertEquals("Block E", text(a, R.id.tvBlock));

        EditText search = a.findViewById(R.id.edtTimKiem);
        // Appending one character at a time hands the screen each partial text. Because "d-1"
        // still finds D-101 and D-102 while Block E is chosen, the search ignores case and spans
        // all blocks, and it resets the header to tvX7.
        for (char c : "d-1".toCharArray()) {
            search.append(String.valueOf(c));
        }
        await(() -> codes(grid).equals(asList("D-101", "D-102")));
        assertEquals(a.getString(R.string.tvX7), text(a, R.id.tvBlock));

        // Ten and a half minutes outlasts D-102's countdown: the board keeps the lot but hides its
        // key and time.
        passMinutes(10);
        assertFalse(shown(cell(grid, "D-102"), R.id.imvkey));
        assertFalse(shown(cell(grid, "D-102"), R.id.tvThoiGian));

        click(cell(grid, "D-101"), R.id.imvX);
        ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
        // The lot detail is opened for a result with the lot's id, which is "10" for D-101.
        assertEquals("10", detail.intent.getStringExtra("id"));
        // Returning RESULT_OK makes the board fetch again; awaitReply waits for that request's
        // progress dialog to close before the grid is checked.
        shadowOf(a).receiveResult(detail.intent, Activity.RESULT_OK, new Intent());
        awaitReply();
        await(() -> grid.getChildCount() == 4);
        // A reload replaces the local countdown, which had hidden the key, with the server's
        // state.
        assertTrue("the server still holds it", shown(cell(grid, "D-102"), R.id.imvkey));

        // With CampaignId switched to 9 before the next reload, the reply brings a notice, and the
        // board keeps only the first chip and an empty grid.
        Funtion.setDataNote(a, "CampaignId", "9");
        shadowOf(a).receiveResult(detail.intent, Activity.RESULT_OK, new Intent());
        awaitReply();
        assertNotNull(notice());
        assertEquals(1, chips.getChildCount());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void countdownsStopWhenTheirScreenIsDestroyed() {
        Funtion.setDataNote(RuntimeEnvironment.getApplication(), "CampaignId", "2");
        // Controllers let the test take both screens through pause, stop and destroy.
        ActivityController<DotBanActivity> board = Robolectric.buildActivity(DotBanActivity.class).setup();
        ActivityController<DangDatChoActivity> held = Robolectric.buildActivity(DangDatChoActivity.class).setup();
        // Waits until both lists have loaded, so there is remaining time left to count down.
        await(() -> board.get().productsArrayList_Main.size() == 4 && held.get().productsArrayList.size() > 1);
        board.pause().stop().destroy();
        held.pause().stop().destroy();
        // Snapshots each lot's remaining time right after destroy. A tick still running during the
        // next five seconds of looper time would lower a value, and the failure message names the
        // lot's code.
        List<Products> lots = new ArrayList<>(board.get().productsArrayList_Main);
        lots.addAll(held.get().productsArrayList);
        List<String> rest = new ArrayList<>();
        for (Products p : lots) {
            rest.add(p.getDateBookRest());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < lots.size(); i++) {
            assertEquals(lots.get(i).getCode(), rest.get(i), lots.get(i).getDateBookRest());
        }
    }

    @Test
    public void heldListDropsLotsWhoseTimeRanOut() {
        DangDatChoActivity a = launch(DangDatChoActivity.class);
        GridView grid = a.findViewById(R.id.gvLo);
        // The held list is expected to include A-201 and D-102, with layoutTruot shown and tvNull
        // hidden while there are lots.
        assertTrue(codes(grid).containsAll(asList("A-201", "D-102")));
        assertTrue(shown(a, R.id.layoutTruot));
        assertFalse(shown(a, R.id.tvNull));

        // After ten minutes D-102's hold has run out and the held list drops it, while A-201
        // stays.
        passMinutes(10);
        assertFalse(codes(grid).contains("D-102"));
        assertTrue(codes(grid).contains("A-201"));

        click(cell(grid, "A-201"), R.id.imvX);
        // A-201 opens the detail screen for lot id "3".
        assertEquals("3", openedLot(a));
    }

    @Test
    public void blockAdapterLaysLotsInRowsOfFourAndFilters() {
        Funtion.setDataNote(RuntimeEnvironment.getApplication(), "CampaignId", "1");
        DotBanActivity a = launch(DotBanActivity.class);
        // Rebuilds the board's blocks as new Block objects, each given the lots whose block id
        // matches, because the adapter takes its lots grouped under their block.
        ArrayList<Block> blocks = new ArrayList<>();
        for (Block b : a.blockArrayList) {
            ArrayList<Products> lots = new ArrayList<>();
            for (Products p : a.productsArrayList_Main) {
                if (p.getBlockId().equals(b.getId())) {
                    lots.add(p);
                }
            }
            blocks.add(new Block(b.getId(), b.getName(), lots));
        }
        // The last argument is the cell width, checked below as 100 on a cell's layoutitemX.
        Adapter_Block_SP adapter = new Adapter_Block_SP(a, blocks, 100);
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setAdapter(adapter);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(list, 0);
        // Adding the list to the content view lets it lay out and create its rows. Campaign 1 is
        // expected to have three blocks, and Block A's five lots fill one row of four plus a
        // second row holding A-203.
        await(() -> list.getChildCount() == 3);
        View blockA = list.getChildAt(0);
        assertEquals("Block A", text(blockA, R.id.tvBlock));
        ViewGroup rows = blockA.findViewById(R.id.layoutItemSP);
        assertEquals(2, rows.getChildCount());
        assertEquals(asList("A-101", "A-102", "A-201", "A-202"), codes((ViewGroup) rows.getChildAt(0)));
        assertEquals(asList("A-203"), codes((ViewGroup) rows.getChildAt(1)));
        assertEquals(100, rows.getChildAt(0).findViewById(R.id.layoutitemX).getLayoutParams().width);

        // Filtering "b-2" keeps only the blocks that have a matching lot, and only those lots, so
        // Block B is left with B-201.
        adapter.getFilter().filter("b-2");
        await(() -> adapter.getItemCount() == 1 && list.getChildCount() == 1);
        ViewGroup only = list.getChildAt(0).findViewById(R.id.layoutItemSP);
        assertEquals("Block B", text(list.getChildAt(0), R.id.tvBlock));
        assertEquals(asList("B-201"), codes((ViewGroup) only.getChildAt(0)));
        // The second Block passed in still has its three lots, so the filter leaves the lists it
        // was given unchanged.
        assertEquals(3, blocks.get(1).getProductsArrayList().size());

        click(cell((ViewGroup) only.getChildAt(0), "B-201"), R.id.imvX);
        // The cell opens the detail screen for B-201's id, "7".
        assertEquals("7", openedLot(a));
    }

    /**
     * Builds a lot whose code, status and remaining milliseconds vary, with every other field
     * fixed; the fixed "50" shows as 50m2.
     */
    static Products lot(String code, String status, String restMillis) {
        return new Products(code, "1", code, "P", "1", "1", "K", "1", "01", "50", status, "", restMillis);
    }

    @Test
    public void lotGridCountsDownShowsMinutesAndFilters() {
        DangDatChoActivity a = launch(DangDatChoActivity.class);
        GridView grid = a.findViewById(R.id.gvLo);
        ArrayList<Products> lots = new ArrayList<>(asList(lot("B-1", "3", "125000"), lot("B-2", "3", "1000"), lot("C-3", "2", "")));
        // With 1 as the last argument the adapter drops a lot once its time has run out; with 0 it
        // keeps the lot and changes its status instead.
        Adapter_SanPham dropping = new Adapter_SanPham(a, lots, 1);
        // 125000 ms is two minutes and five seconds and shows as 3, so a part of a minute counts
        // as a whole minute.
        assertEquals("3 " + a.getString(R.string.strX55), text(dropping.getView(0, null, grid), R.id.tvThoiGian));
        assertEquals("50m2", text(dropping.getView(2, null, grid), R.id.tvDienTich));

        // Each countDown takes 1000 ms off: B-1 goes to 124000 and B-2 to 0, yet all three lots
        // remain after this first call.
        dropping.countDown();
        assertEquals("124000", lots.get(0).getDateBookRest());
        assertEquals("0", lots.get(1).getDateBookRest());
        assertEquals(3, dropping.getCount());
        // The next call finds B-2 already at 0 and removes it, leaving B-1 and C-3; C-3, with
        // status 2 and no time, is kept.
        dropping.countDown();
        assertEquals(asList("B-1", "C-3"), asList(lots.get(0).getCode(), lots.get(1).getCode()));
        assertEquals(2, dropping.getCount());

        ArrayList<Products> board = new ArrayList<>(asList(lot("B-4", "3", "0")));
        Adapter_SanPham keeping = new Adapter_SanPham(a, board, 0);
        // B-4 starts at 0, so one call is enough to switch it to status "2" and hide its key, and
        // it still stays in the list.
        keeping.countDown();
        assertEquals(1, keeping.getCount());
        assertEquals("2", board.get(0).getStatusId());
        assertFalse(shown(keeping.getView(0, null, grid), R.id.imvkey));

        // "c" finds C-3 regardless of case; clearing the filter brings back the two lots left
        // after the removal, not the three the adapter started with.
        dropping.getFilter().filter("c");
        await(() -> dropping.getCount() == 1);
        assertEquals("C-3", ((Products) dropping.getItem(0)).getCode());
        dropping.getFilter().filter("");
        await(() -> dropping.getCount() == 2);
    }
}
