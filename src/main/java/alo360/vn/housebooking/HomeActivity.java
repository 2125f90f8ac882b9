/*
 * Main screen after login. onCreate wires the views, then getData requests the campaign list, and
 * handler turns each entry into a row added to layoutDotBan; each row's button stores the campaign
 * id and opens DotBanActivity. The home image opens a menu dialog for history, password change and
 * logout. Logout posts the stored UserID and, on status 0, clears the stored session keys and
 * returns to LoginActivity. An AgentId of "-1" hides both booking buttons and the password-change
 * entry. Each request opens Funtion.loadDialog, and its handler calls Funtion.stopDialog when
 * done.
 */
package alo360.vn.housebooking;

import alo360.vn.housebooking.Model.Campaigns;
import alo360.vn.housebooking.utils.Funtion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.UrlRequestHelperLibrary.ThreadRequestHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    LinearLayout layoutDotBan;
    /**
     * Cleared and refilled by handler on each reply; loadDotBan reads it to build the rows.
     */
    ArrayList<Campaigns> campaignsArrayList = new ArrayList<Campaigns>();
    ImageView imvHome;
    Button btnDatCho,btnGiuCho;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        getControl();
        Event();
        getData();
    }

    private void getControl() {
        getSupportActionBar().hide();
        layoutDotBan = (LinearLayout) findViewById(R.id.layoutDotBan);
        imvHome = (ImageView) findViewById(R.id.imvHome);
        btnDatCho = (Button) findViewById(R.id.btnDatCho);
        btnGiuCho = (Button) findViewById(R.id.btnGiuCho);
        // AgentId is read from the stored notes written at login. The value "-1" hides both
        // booking buttons.
        if (Funtion.getDataNote(this,"AgentId").equals("-1")){
            btnDatCho.setVisibility(View.GONE);
            btnGiuCho.setVisibility(View.GONE);
        }
    }

    private void Event() {
        imvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHome();
            }
        });

        btnGiuCho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // btnGiuCho opens DangDatChoActivity, while btnDatCho opens
                // LichSuGiaoDichActivity, the same screen as the history entry in the menu.
                Intent intent = new Intent(HomeActivity.this,DangDatChoActivity.class);
                startActivity(intent);
            }
        });

        btnDatCho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this,LichSuGiaoDichActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Holds the dialog built by showHome so that its button listeners can close it. It is assigned
     * only after the listeners are set, which works because they can only fire after show.
     */
    AlertDialog alertDialog;
    private void showHome() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_home, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);


        Button btnLichSu, btnDoiMatKhau, btnDangXuat;
        btnLichSu = (Button) view.findViewById(R.id.btnLichSu);
        btnDoiMatKhau = (Button) view.findViewById(R.id.btnDoiMatKhau);
        btnDangXuat = (Button) view.findViewById(R.id.btnDangXuat);

        // Same "-1" AgentId rule as in getControl: those accounts get no password-change entry.
        if (Funtion.getDataNote(this,"AgentId").equals("-1")){
            btnDoiMatKhau.setVisibility(View.GONE);
        }

        btnDangXuat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dangXuat only starts the request. The dialog closes at once, and the logout
                // result arrives later in handler_dangxuat.
                dangXuat();
                alertDialog.cancel();
                alertDialog.dismiss();
            }
        });

        btnDoiMatKhau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this,EditPassActivity.class);
                startActivity(intent);
                alertDialog.cancel();
                alertDialog.dismiss();
            }
        });

        btnLichSu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this,LichSuGiaoDichActivity.class);
                startActivity(intent);
                alertDialog.cancel();
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    private void dangXuat(){
        Funtion.loadDialog(this);
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("idStaff",Funtion.getDataNote(this,"UserID")));
        // Only idStaff is sent, and the reply goes to handler_dangxuat rather than the campaign
        // handler.
        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.10:8080/housebooking/api/logout",nameValuePairs,handler_dangxuat);
        threadRequestHelper.start();
    }

    /**
     * On status 0, the five session keys written at login are blanked and LoginActivity is started
     * before this activity finishes, so back does not return here. Any other status shows the
     * server message, and a malformed reply shows notication_error.
     */
    Handler handler_dangxuat = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json_str = (String)msg.obj;
            try{
                JSONObject jsonObject = new JSONObject(json_str);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");

                if (status == 0){
                    Funtion.setDataNote(HomeActivity.this,"UserID","");
                    Funtion.setDataNote(HomeActivity.this,"IsBook","");
                    Funtion.setDataNote(HomeActivity.this,"FullName","");
                    Funtion.setDataNote(HomeActivity.this,"AgentId","");
                    Funtion.setDataNote(HomeActivity.this,"AgentName","");
                    Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
                    startActivity(intent);
                    HomeActivity.this.finish();
                }else{
                    Funtion.showNotification(HomeActivity.this,HomeActivity.this.getString(R.string.titlethongbao),message,HomeActivity.this.getString(R.string.btnDaHieu));
                }
            }catch (Exception ex){
                Funtion.showNotification(HomeActivity.this,HomeActivity.this.getString(R.string.titlethongbao),HomeActivity.this.getString(R.string.notication_error),HomeActivity.this.getString(R.string.btnDaHieu));
            }
            Funtion.stopDialog();
        }
    };


    private void getData() {
        Funtion.loadDialog(this);
        // No parameters are sent (the list is null), and the reply goes to handler.
        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.10:8080/housebooking/api/listCampaigns",null,handler);
        threadRequestHelper.start();
    }

    /**
     * Parses data as a JSON array of campaigns. A missing field or a non-integer count throws into
     * the catch, which shows notication_error and skips loadDotBan, so no rows are built. Rows are
     * built only when status is 0 and at least one campaign came back; an empty array shows
     * nothing and no message.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json_str = (String)msg.obj;
            try{
                JSONObject jsonObject = new JSONObject(json_str);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                campaignsArrayList.clear();
                if (status == 0){
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String Id = jsonObject1.getString("Id");
                        String Name = jsonObject1.getString("Name");
                        int TimeBookOnline = jsonObject1.getInt("TimeBookOnline");
                        int TimeBookAgain = jsonObject1.getInt("TimeBookAgain");
                        int TotalProduct = jsonObject1.getInt("TotalProduct");
                        campaignsArrayList.add(new Campaigns(Id,Name,TimeBookOnline,TimeBookAgain,TotalProduct));
                    }
                    if (campaignsArrayList.size() > 0){
                        loadDotBan();
                    }
                }else{
                    Funtion.showNotification(HomeActivity.this,HomeActivity.this.getString(R.string.titlethongbao),message,HomeActivity.this.getString(R.string.btnDaHieu));
                }
            }catch (Exception ex){
                Funtion.showNotification(HomeActivity.this,HomeActivity.this.getString(R.string.titlethongbao),HomeActivity.this.getString(R.string.notication_error),HomeActivity.this.getString(R.string.btnDaHieu));
            }
            Funtion.stopDialog();
        }
    };

    /**
     * Appends one row per campaign to layoutDotBan without removing existing children. getData is
     * called once, from onCreate.
     */
    private void loadDotBan(){
        for (int i = 0; i < campaignsArrayList.size(); i++) {
            layoutDotBan.addView(insertView(campaignsArrayList.get(i)));
        }
    }

    private View insertView(final Campaigns campaigns) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.itemcampaigns, null, false);

        TextView tvDotBan, tvSoLuong;
        Button btnXemNgay;
        tvDotBan = (TextView) view.findViewById(R.id.tvDotBan);
        tvSoLuong = (TextView) view.findViewById(R.id.tvSoLuong);
        btnXemNgay = (Button) view.findViewById(R.id.btnXemNgay);


        tvDotBan.setText(campaigns.getName());
        // The count line is the tvX5 string, a space and TotalProduct. For a campaign with 12
        // products, it reads the tvX5 text followed by " 12".
        tvSoLuong.setText(HomeActivity.this.getString(R.string.tvX5) + " " + campaigns.getTotalProduct());

        btnXemNgay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The campaign id is handed over through the stored notes under CampaignId, not as
                // an Intent extra, before DotBanActivity starts.
                Funtion.setDataNote(HomeActivity.this,"CampaignId",campaigns.getId());
                Intent intent = new Intent(HomeActivity.this,DotBanActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Because this field is static, the time of the last back press is shared by every
     * HomeActivity instance and survives recreation within the process.
     */
    private static long back_pressed;
    @Override
    public void onBackPressed() {
        // Exits only when two presses fall within 2000 ms. A first press at 10000 ms sees 0 + 2000
        // < 10000 and shows strback; a second press at 11500 ms sees 12000 > 11500 and calls
        // super. The timestamp is updated after either branch.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        }
        else {
            Toast.makeText(getBaseContext(), HomeActivity.this.getString(R.string.strback), Toast.LENGTH_SHORT).show();
        }
        back_pressed = System.currentTimeMillis();
    }
}
