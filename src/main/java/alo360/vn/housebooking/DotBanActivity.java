/*
 * Shows the lots of the current campaign grouped by block, with a row of block chips, a text
 * search and live countdowns. getData sends the stored CampaignId. handler flattens every block's
 * lots into productsArrayList_Main and keeps the block names in blockArrayList, then
 * loadBlockAnData rebuilds the chips and copies all lots into productsArrayList, the list the grid
 * adapter shows. A block chip narrows productsArrayList to that block's lots, the All chip
 * restores them, and the search box resets to all lots before passing its text to the adapter
 * filter. Separately, CountDown ticks every second through countDownMain until onDestroy stops it,
 * and a RESULT_OK from the detail screen reloads everything.
 */
package alo360.vn.housebooking;

import alo360.vn.housebooking.Adapter.Adapter_SanPham;
import alo360.vn.housebooking.Model.Block;
import alo360.vn.housebooking.Model.Products;
import alo360.vn.housebooking.utils.Funtion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.UrlRequestHelperLibrary.ThreadRequestHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DotBanActivity extends AppCompatActivity {

    GridView gvLo;

    RelativeLayout layoutBack;

    TextView tvBlock;

    EditText edtTimKiem;

    LinearLayout layoutItem;

    Adapter_SanPham adapter_sanPham;

    /**
     * Holds only block id and name. The lots are not stored on the Block (its third argument is
     * null) but in productsArrayList_Main, where they are matched later by BlockId.
     */
    ArrayList<Block> blockArrayList = new ArrayList<>();
    /**
     * What the grid shows: a subset or a full copy of productsArrayList_Main holding the same
     * Products objects, so countdown values written through the main list appear here too.
     */
    ArrayList<Products> productsArrayList = new ArrayList<>();
    /**
     * Every lot of every block from the last reply. Block chips and the search reset copy from
     * this list.
     */
    ArrayList<Products> productsArrayList_Main = new ArrayList<>();

    SwipeRefreshLayout swipeRefreshLayout;

    int Width = 0;

    /**
     * Parses the listProduct reply, a data array of blocks that each carry a Products array.
     * Status 0 fills both lists and redraws the chips, other statuses show the server message, and
     * parse errors show the generic error.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            String json = (String) message.obj;
            try {
                JSONObject jsonObject = new JSONObject(json);

                int status = jsonObject.getInt("status");
                String mess = jsonObject.getString("message");

                // Both lists are cleared only after status and message have parsed. If the JSON
                // fails before that, the old blocks remain and the chips are not rebuilt.
                blockArrayList.clear();
                productsArrayList_Main.clear();

                if (status == 0) {
                    String data = jsonObject.getString("data");

                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        String Id_Block = jsonObject1.getString("BlockId");
                        String Name_Block = jsonObject1.getString("Name");
                        String Products = jsonObject1.getString("Products");

                        JSONArray jsonArray1 = new JSONArray(Products);
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonProduct = jsonArray1.getJSONObject(j);

                            String Id = jsonProduct.getString("Id");
                            String STT = jsonProduct.getString("STT");
                            String Code = jsonProduct.getString("Code");
                            String Project = jsonProduct.getString("Project");
                            String ProjectId = jsonProduct.getString("ProjectId");
                            String BlockId = jsonProduct.getString("BlockId");
                            String Subdivision = jsonProduct.getString("Subdivision");
                            String Floor = jsonProduct.getString("Floor");
                            String Position = jsonProduct.getString("Position");
                            String Area = jsonProduct.getString("Area");
                            String StatusId = jsonProduct.getString("StatusId");
                            String Name = jsonProduct.getString("Name");
                            // Converts seconds to milliseconds, e.g. 45 becomes 45000, so that
                            // countDownMain can subtract 1000 per tick. Empty or non-numeric
                            // values are left as they are.
                            String DateBookRest = jsonProduct.getString("DateBookRestSeconds");
                            try {
                                if (!DateBookRest.equals("")) {
                                    DateBookRest = Long.parseLong(DateBookRest) * 1000 + "";
                                }
                            } catch (Exception e) {
                            }

                            productsArrayList_Main.add(new Products(Id, STT, Code, Project, ProjectId, BlockId, Subdivision, Floor, Position, Area, StatusId, Name, DateBookRest));
                        }

                        blockArrayList.add(new Block(Id_Block, Name_Block, null));
                    }

                    // Chips are rebuilt here for a filled result, and the empty case is handled
                    // after the catch.
                    if (blockArrayList.size() > 0) {
                        loadBlockAnData();
                    }

                } else
                    Funtion.showNotification(DotBanActivity.this,
                            getString(R.string.titlethongbao),
                            mess, getString(R.string.btnDaHieu));
            } catch (Exception e) {
                Funtion.showNotification(DotBanActivity.this,
                        getString(R.string.titlethongbao),
                        getString(R.string.notication_error), getString(R.string.btnDaHieu));
            }
            // The lists were cleared and no block came back: the chips and grid must not keep the old lots.
            if (blockArrayList.size() == 0) {
                loadBlockAnData();
            }
            swipeRefreshLayout.setRefreshing(false);
            adapter_sanPham.notifyDataSetChanged();

            Funtion.stopDialog();
        }
    };

    // Runs the one-second countdown until the screen is destroyed.
    Handler countDownHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dot_ban);

        getControl();
        Event();

        CountDown();
    }

    private void getData() {
        // Clearing the search fires the text watcher with empty text before the reload starts.
        edtTimKiem.setText("");

        Funtion.loadDialog(this);
        ArrayList<NameValuePair> nameValuePairArrayList = new ArrayList<>();
        nameValuePairArrayList.add(new BasicNameValuePair("idCampaigns", Funtion.getDataNote(DotBanActivity.this, "CampaignId")));

        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.10:8080/housebooking/api/listProduct", nameValuePairArrayList, handler);
        threadRequestHelper.start();
    }

    /**
     * Each tick updates the countdown values, redraws the grid and posts the next tick. This forms
     * one chain, which onDestroy cancels.
     */
    private void CountDown() {
        countDownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDownMain();
                adapter_sanPham.notifyDataSetChanged();
                CountDown();
            }
        }, 1_000L);
    }

    /**
     * Only lots with StatusId 3 count down, by 1000 per call. Once a value is no longer positive,
     * it is pinned to 0 and the status becomes 2. Example: 2500 goes to 1500, then 500, then -500,
     * and the next tick sets 0 with status 2, so the switch happens one tick after crossing zero.
     * A lot whose time is not a number is skipped by the empty catch.
     */
    public void countDownMain() {
        if (productsArrayList_Main.size() > 0) {
            for (int i = 0; i < productsArrayList_Main.size(); i++) {
                try {
                    if (productsArrayList_Main.get(i).getStatusId().equals("3")) {
                        long timedown = Long.parseLong(productsArrayList_Main.get(i).getDateBookRest());
                        if (timedown > 0) {
                            productsArrayList_Main.get(i).setDateBookRest((timedown - 1000) + "");
                        } else {
                            productsArrayList_Main.get(i).setDateBookRest(0 + "");
                            productsArrayList_Main.get(i).setStatusId("2");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void Event() {

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        edtTimKiem.addTextChangedListener(filterTextWatcher);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
    }

    private void getControl() {
        getSupportActionBar().hide();
        tvBlock = (TextView) findViewById(R.id.tvBlock);
        gvLo = (GridView) findViewById(R.id.gvLo);
        // The adapter is built over productsArrayList with third argument 0, while
        // DangDatChoActivity passes 1.
        adapter_sanPham = new Adapter_SanPham(this, productsArrayList, 0);
        gvLo.setAdapter(adapter_sanPham);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        edtTimKiem = (EditText) findViewById(R.id.edtTimKiem);
        layoutItem = (LinearLayout) findViewById(R.id.layoutItem);
        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
    }

    /**
     * Rebuilds the chip row from scratch: All first, then one chip per block in reply order. It
     * also resets the grid to every lot. With no blocks, only the All chip remains and the grid
     * empties.
     */
    private void loadBlockAnData() {
        layoutItem.removeAllViews();
        layoutItem.addView(insertView_All());

        for (int i = 0; i < blockArrayList.size(); i++) {
            layoutItem.addView(insertView(blockArrayList.get(i)));
        }

        productsArrayList.clear();
        for (Products aProducts_main : productsArrayList_Main) {
            productsArrayList.add(aProducts_main);
        }
        adapter_sanPham.notifyDataSetChanged();

        tvBlock.setText(R.string.tvX7);
    }

    /**
     * Each chip captures its Block. A tap clears the search text and then shows only that block's
     * lots.
     */
    private View insertView(final Block oBlock) {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.item_block, null, false);
        final TextView tvName = (TextView) view.findViewById(R.id.tvName);
        final RelativeLayout layoutBlock = (RelativeLayout) view.findViewById(R.id.layoutBlock);

        tvName.setText(oBlock.getName());
        layoutBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtTimKiem.setText("");
                setDataBlock(oBlock);
            }
        });
        return view;
    }

    /**
     * Lots keep the order they had in the reply. The label switches to the block name, and the
     * grid scrolls back to the top.
     */
    private void setDataBlock(Block block) {
        tvBlock.setText(block.getName());

        productsArrayList.clear();
        for (Products aProducts_main : productsArrayList_Main) {
            if (aProducts_main.getBlockId().equals(block.getId())) {
                productsArrayList.add(aProducts_main);
            }
        }
        adapter_sanPham.notifyDataSetChanged();
        gvLo.smoothScrollToPosition(0);
    }

    /**
     * Uses the same chip layout as insertView, but a tap restores every lot, resets the label to
     * All and scrolls to the top.
     */
    private View insertView_All() {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.item_block, null, false);
        final TextView tvName = (TextView) view.findViewById(R.id.tvName);
        final RelativeLayout layoutBlock = (RelativeLayout) view.findViewById(R.id.layoutBlock);

        tvName.setText(R.string.tvX7);
        layoutBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtTimKiem.setText("");
                productsArrayList.clear();
                for (Products aProducts_main : productsArrayList_Main) {
                    productsArrayList.add(aProducts_main);
                }

                adapter_sanPham.notifyDataSetChanged();

                tvBlock.setText(R.string.tvX7);
                gvLo.smoothScrollToPosition(0);
            }
        });

        return view;
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // A trimmed length of exactly 1 marks the start of a search. The grid list is reset to all
        // lots and the label to All, so the search covers every block rather than the chip picked
        // before. Longer text skips the reset. Example: typing a resets the list and filters A,
        // then typing ab filters AB on the current list. The text is upper-cased before it reaches
        // the adapter filter.
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.toString().trim().length() == 1) {
                tvBlock.setText(R.string.tvX7);

                productsArrayList.clear();
                if (productsArrayList_Main.size() > 0) {
                    for (Products aProducts_main : productsArrayList_Main) {
                        productsArrayList.add(aProducts_main);
                    }
                }
            }
            DotBanActivity.this.adapter_sanPham.getFilter().filter(s.toString().toUpperCase());
        }
    };

    void time_down() {
        Handler mHandle = new Handler();
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 60_000L);
    }

    public void starDetail(String id) {
        // A stored AgentId of -1 prevents the detail screen from opening.
        if (Funtion.getDataNote(DotBanActivity.this, "AgentId").equals("-1")) {
            return;
        } else {

            Intent i = new Intent(DotBanActivity.this, ChiTietDotBanActivity.class);
            i.putExtra("id", id);
            startActivityForResult(i, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting countdown chain so that it does not keep running after the
        // screen is gone.
        countDownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one starDetail uses, and a RESULT_OK reply reloads the whole
        // campaign.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
