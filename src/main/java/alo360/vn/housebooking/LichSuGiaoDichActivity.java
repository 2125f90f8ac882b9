/*
 * Lists the current agent's products, requested with status "4", in a vertical RecyclerView.
 * getControl must run before getData, since the handler refreshes adapter_lichSu and toggles
 * rvList and tvNull, which getControl sets up. The handler rebuilds productsArrayList from the
 * reply, notifies the adapter, and then shows either the list or tvNull depending on whether any
 * product was added. starDetail opens ChiTietLichSuActivity for one product.
 */
package alo360.vn.housebooking;

import alo360.vn.housebooking.Adapter.Adapter_LichSu;
import alo360.vn.housebooking.Model.Products;
import alo360.vn.housebooking.utils.Funtion;

import android.content.Intent;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LichSuGiaoDichActivity extends AppCompatActivity {

    RecyclerView rvList;
    TextView tvNull;
    RelativeLayout layoutBack;
    Adapter_LichSu adapter_lichSu;
    /**
     * Given to Adapter_LichSu in getControl and refilled in place by handler, which then calls
     * notifyDataSetChanged.
     */
    ArrayList<Products> productsArrayList = new ArrayList<Products>();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lich_su_giao_dich);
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
        Funtion.loadDialog(this);
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("idAgent",Funtion.getDataNote(this,"AgentId")));
        // AgentId comes from the stored notes set at login, and the status filter is sent as the
        // literal string "4".
        nameValuePairs.add(new BasicNameValuePair("status","4"));
        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.10:8080/housebooking/api/fullListProductAgent",nameValuePairs,handler);
        threadRequestHelper.start();
    }

    /**
     * Each product's thirteen fields are read as strings, in the order the Products constructor
     * takes them. Any missing key throws into the catch and shows notication_error. The list is
     * cleared only after status and message parse, so a reply that fails before that point keeps
     * the previous entries.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json_str = (String)msg.obj;
            try{
                JSONObject jsonObject = new JSONObject(json_str);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                productsArrayList.clear();
                if (status == 0){
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String Id = jsonObject1.getString("Id");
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
                        String DateBookRest = jsonObject1.getString("DateBookRest");
                        productsArrayList.add(new Products(Id,STT,Code,Project,ProjectId,BlockId,Subdivision,Floor,Position,Area,StatusId,Name,DateBookRest));
                    }
                }else{
                    Funtion.showNotification(LichSuGiaoDichActivity.this,LichSuGiaoDichActivity.this.getString(R.string.titlethongbao),message,LichSuGiaoDichActivity.this.getString(R.string.btnDaHieu));
                }
            }catch (Exception ex){
                Funtion.showNotification(LichSuGiaoDichActivity.this,LichSuGiaoDichActivity.this.getString(R.string.titlethongbao),LichSuGiaoDichActivity.this.getString(R.string.notication_error),LichSuGiaoDichActivity.this.getString(R.string.btnDaHieu));
            }
            // Runs after both success and failure, so the adapter and the empty view always
            // reflect the list as it now stands.
            Funtion.stopDialog();
            adapter_lichSu.notifyDataSetChanged();
            // For example, zero products, whether from an empty data array or a non-zero status,
            // hides rvList and shows tvNull; one or more products shows the list.
            if (productsArrayList.size() > 0){
                rvList.setVisibility(View.VISIBLE);
                tvNull.setVisibility(View.GONE);
            }else{
                rvList.setVisibility(View.GONE);
                tvNull.setVisibility(View.VISIBLE);
            }
        }
    };

    private void getControl() {
        getSupportActionBar().hide();
        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        tvNull = (TextView) findViewById(R.id.tvNull);
        rvList = (RecyclerView) findViewById(R.id.rvList);
        adapter_lichSu = new Adapter_LichSu(this,productsArrayList);
        rvList.setAdapter(adapter_lichSu);
        // A vertical, non-reversed LinearLayoutManager set after the adapter. The list shows
        // nothing until handler fills it.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(layoutManager);
    }

    /**
     * Passes the product id as "id" and its code as "name", and starts the detail screen for a
     * result with request code 0.
     */
    public void starDetail(Products products){
        Intent intent = new Intent(this,ChiTietLichSuActivity.class);
        intent.putExtra("id",products.getId());
        intent.putExtra("name",products.getCode());
        startActivityForResult(intent,0);
    }

}
