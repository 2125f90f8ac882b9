/*
 * Lists the agent's lots, fetched with the status filter value 3, in a grid and keeps their
 * remaining times ticking. Event queues the first getData through the SwipeRefreshLayout and also
 * reloads on pull-to-refresh. getData sends the request, and handler parses the reply into
 * productsArrayList, which the adapter shares. In parallel, CountDown re-posts itself every second
 * on countDownHandler and asks the adapter to count down, until onDestroy removes its callbacks.
 * starDetail opens the detail screen for a lot id, and a RESULT_OK from that screen triggers a
 * fresh load.
 */
package alo360.vn.housebooking;

import alo360.vn.housebooking.Adapter.Adapter_SanPham;
import alo360.vn.housebooking.Model.Products;
import alo360.vn.housebooking.utils.Funtion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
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

public class DangDatChoActivity extends AppCompatActivity {

    GridView gvLo;

    RelativeLayout layoutBack;

    LinearLayout layoutTruot;

    TextView tvNull;

    SwipeRefreshLayout swipeRefreshLayout;

    Adapter_SanPham adapter_sanPham;

    /**
     * Shared with the adapter built in getControl. handler clears and refills it in place, so a
     * notifyDataSetChanged is all the grid needs.
     */
    ArrayList<Products> productsArrayList = new ArrayList<>();

    /**
     * Parses the fullListProductAgent reply. Status 0 turns each data element into a Products
     * entry, other statuses show the server message, and parse errors show the generic error.
     * After the try, it stops the refresh spinner and the dialog and switches between the grid and
     * the empty-state text.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            String json = (String) message.obj;
            try {
                JSONObject jsonObject = new JSONObject(json);

                int status = jsonObject.getInt("status");
                String mess = jsonObject.getString("message");

                productsArrayList.clear();

                if (status == 0) {
                    String data = jsonObject.getString("data");

                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        // This endpoint names the id key ProductId, while the block list in
                        // DotBanActivity reads Id.
                        String Id = jsonObject1.getString("ProductId");
                        String STT = jsonObject1.getString("STT");
                        String Code = jsonObject1.getString("Code");
                        String Project = jsonObject1.getString("Project");
                        String ProjectId = jsonObject1.getString("ProjectId");
                        String BlockId = jsonObject1.getString("BlockId");
                        String Subdivision = jsonObject1.getString("Subdivision");
                        String Floor = jsonObject1.getString("Floor");
                        String Position = jsonObject1.getString("Position");
                        String Area = jsonObject1.getString("Area");
                        String StatusId = jsonObject1.getString("StatusId");
                        String Name = jsonObject1.getString("Name");
                        // The remaining time arrives in seconds and is stored in milliseconds,
                        // e.g. 90 becomes 90000. An empty value stays empty, and a non-numeric one
                        // is kept as received because the parse error is swallowed.
                        String DateBookRest = jsonObject1.getString("DateBookRestSeconds");
                        try {
                            if (!DateBookRest.equals("")) {
                                DateBookRest = Long.parseLong(DateBookRest) * 1000 + "";
                            }
                        } catch (Exception e) {
                        }

                        productsArrayList.add(new Products(Id, STT, Code, Project, ProjectId, BlockId, Subdivision, Floor, Position, Area, StatusId, Name, DateBookRest));
                    }

                } else
                    Funtion.showNotification(DangDatChoActivity.this,
                            getString(R.string.titlethongbao),
                            mess, getString(R.string.btnDaHieu));
            } catch (Exception e) {
                Funtion.showNotification(DangDatChoActivity.this,
                        getString(R.string.titlethongbao),
                        getString(R.string.notication_error), getString(R.string.btnDaHieu));
            }
            swipeRefreshLayout.setRefreshing(false);
            Funtion.stopDialog();
            adapter_sanPham.notifyDataSetChanged();

            // An empty result, whether from a server error or an empty array, hides the grid
            // container and shows tvNull instead.
            if (productsArrayList.size() > 0) {
                layoutTruot.setVisibility(View.VISIBLE);
                tvNull.setVisibility(View.GONE);
            } else {
                layoutTruot.setVisibility(View.GONE);
                tvNull.setVisibility(View.VISIBLE);
            }
        }
    };

    // Runs the one-second countdown until the screen is destroyed.
    Handler countDownHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dang_dat_cho);

        // getControl must come first, because Event and CountDown use the views and the adapter it
        // creates.
        getControl();
        Event();
        CountDown();
    }

    private void getControl() {
        getSupportActionBar().hide();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        tvNull = (TextView) findViewById(R.id.tvNull);

        layoutTruot = (LinearLayout) findViewById(R.id.layoutTruot);

        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        gvLo = (GridView) findViewById(R.id.gvLo);
        adapter_sanPham = new Adapter_SanPham(this, productsArrayList, 1);
        gvLo.setAdapter(adapter_sanPham);
    }

    private void Event() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Queues the first load to run later on the UI thread, outside onCreate, and starts it the
        // same way a pull-to-refresh would.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
    }

    /**
     * Re-checks the empty state on every tick, then schedules itself again one second later. Each
     * run posts exactly one new runnable, so a single chain runs until onDestroy clears it.
     */
    private void CountDown() {
        if (productsArrayList.size() == 0) {
            layoutTruot.setVisibility(View.GONE);
            tvNull.setVisibility(View.VISIBLE);
        }

        countDownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter_sanPham.countDown();
                CountDown();
            }
        }, 1_000L);
    }

    private void getData() {
        Funtion.loadDialog(this);
        ArrayList<NameValuePair> nameValuePairArrayList = new ArrayList<>();
        nameValuePairArrayList.add(new BasicNameValuePair("idAgent", Funtion.getDataNote(DangDatChoActivity.this, "AgentId")));
        // The filter value 3 is sent unchanged, together with the agent id stored under AgentId.
        nameValuePairArrayList.add(new BasicNameValuePair("status", "3"));

        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.10:8080/housebooking/api/fullListProductAgent", nameValuePairArrayList, handler);
        threadRequestHelper.start();
    }

    public void starDetail(String id) {
        // When the stored AgentId is -1, no detail screen opens.
        if (Funtion.getDataNote(DangDatChoActivity.this, "AgentId").equals("-1")) {
            return;
        } else {

            Intent i = new Intent(DangDatChoActivity.this, ChiTietDotBanActivity.class);
            i.putExtra("id", id);
            startActivityForResult(i, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so that the self-reposting countdown chain stops once the
        // screen is gone.
        countDownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one starDetail uses, and only a RESULT_OK reply causes a reload.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
