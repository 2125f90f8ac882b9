/*
 * Shows the diary entries recorded for one item. onCreate binds the views and wires the back
 * button, then getData sends the stored agent id and the item id from the launching intent to the
 * listDiary endpoint through a ThreadRequestHelper. The reply arrives as a message to handler,
 * which rebuilds diaryArrayList in place. The adapter was built over that same list in getControl,
 * so notifyDataSetChanged is enough to redraw it. getControl must run first, because Event uses
 * layoutBack and handler uses the adapter.
 */
package alo360.vn.housebooking;

import alo360.vn.housebooking.Adapter.Adapter_LichSu_ChiTiet;
import alo360.vn.housebooking.Model.Diary;
import alo360.vn.housebooking.utils.Funtion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.UrlRequestHelperLibrary.ThreadRequestHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChiTietLichSuActivity extends AppCompatActivity {

    TextView tvTieuDe;

    RelativeLayout layoutBack;

    RecyclerView rvList;

    Adapter_LichSu_ChiTiet adapter_lichSu;

    String id = "";

    /**
     * Handed to the adapter by reference and only ever cleared and refilled, never reassigned, so
     * the adapter always sees the current rows.
     */
    ArrayList<Diary> diaryArrayList = new ArrayList<>();

    /**
     * Receives the JSON reply as a String in message.obj. Status 0 turns the data array into Diary
     * rows, and any other status shows the server's message instead. A reply that cannot be parsed
     * or lacks a key lands in the catch and shows the generic error.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            String json = (String) message.obj;
            try {
                JSONObject jsonObject = new JSONObject(json);

                int status = jsonObject.getInt("status");
                String mess = jsonObject.getString("message");

                // The list is cleared only after status and message have parsed, so a reply that
                // fails before this point leaves the previous rows on screen, while a non-zero
                // status empties the list.
                diaryArrayList.clear();

                if (status == 0) {
                    String data = jsonObject.getString("data");

                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        String id = jsonObject1.getString("id");
                        String StaffName = jsonObject1.getString("StaffName");
                        String DateAdd = jsonObject1.getString("DateAdd");
                        String Notes = jsonObject1.getString("Notes");

                        diaryArrayList.add(new Diary(id, StaffName, DateAdd, Notes));
                    }

                } else
                    Funtion.showNotification(ChiTietLichSuActivity.this,
                            getString(R.string.titlethongbao),
                            mess, getString(R.string.btnDaHieu));
            } catch (Exception e) {
                Funtion.showNotification(ChiTietLichSuActivity.this,
                        getString(R.string.titlethongbao),
                        getString(R.string.notication_error), getString(R.string.btnDaHieu));
            }
            // Reached on success, on a server error and after an exception, so the loading dialog
            // opened in getData is closed and the list redrawn in each case.
            Funtion.stopDialog();
            adapter_lichSu.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chi_tiet_lich_su);

        getControl();
        Event();
        getData();
    }

    private void Event() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    private void getData() {
        // If the name extra is absent, string concatenation puts the text null after the title
        // prefix.
        id = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");

        tvTieuDe.setText(getString(R.string.strX46) + " " + name);

        Funtion.loadDialog(ChiTietLichSuActivity.this);
        ArrayList<NameValuePair> nameValuePairArrayList = new ArrayList<>();
        // The agent id is the value stored under AgentId, read through Funtion.getDataNote.
        nameValuePairArrayList.add(new BasicNameValuePair("idAgent", Funtion.getDataNote(ChiTietLichSuActivity.this, "AgentId")));
        nameValuePairArrayList.add(new BasicNameValuePair("idProduct", id));

        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.10:8080/housebooking/api/listDiary", nameValuePairArrayList, handler);
        threadRequestHelper.start();
    }

    private void getControl() {
        getSupportActionBar().hide();
        tvTieuDe = (TextView) findViewById(R.id.tvTieuDe);

        rvList = (RecyclerView) findViewById(R.id.rvList);
        adapter_lichSu = new Adapter_LichSu_ChiTiet(ChiTietLichSuActivity.this, diaryArrayList);
        rvList.setAdapter(adapter_lichSu);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChiTietLichSuActivity.this, LinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(linearLayoutManager);

        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
    }
}
