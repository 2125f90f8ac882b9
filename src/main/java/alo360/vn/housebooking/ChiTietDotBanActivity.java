/*
 * Shows the details of one product in a sales campaign and lets the logged-in staff member book
 * it, edit the booking's customer data, cancel the booking or upload images for it. onCreate binds
 * views, wires the buttons, then getData posts the product id to the server. Each server call runs
 * on a ThreadRequestHelper, and its JSON reply arrives in a Handler field that updates the screen.
 * The handlers share StatusId, Id_Booking and reload, and they fill the static image list that the
 * pager's fragments read. After any write, reload makes back navigation return RESULT_OK.
 */
package alo360.vn.housebooking;

import alo360.vn.housebooking.Widget.CircleIndicator;
import alo360.vn.housebooking.utils.Funtion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.UrlRequestHelperLibrary.ThreadRequestHelper;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Handler fields are created when the activity is constructed, so they bind to the main
 * thread's Looper. Their handleMessage bodies can therefore touch views directly.
 */
public class ChiTietDotBanActivity extends AppCompatActivity {
   RelativeLayout layoutBack,layoutNull;
    /**
     * id comes from the launching Intent's "id" extra. StatusId starts at "0", so until the detail
     * reply arrives, the main button takes the booking-dialog branch in Event.
     */
    String id = "",StatusId="0";
    TextView tvDuAn,tvMaLo,tvKhu,tvTang,tvDienTichSan,tvDienTichSuDung,tvTieuDe;
    TextView edtHoTenKH,edtDienThoaiKH,edtCMNDKH,edtGhiChuKH,tvNhanVien,tvSan;
    Button btnBooking,btnHuyBooking,btnCapNhat;
    LinearLayout layoutKH;
    ScrollView layoutMain;
    /**
     * Guards selectImage against being opened twice. It is set when the chooser opens and reset
     * only when one of the chooser's three items is picked.
     */
    boolean changeAvatar = false;
    AlertDialog alertDialog;
    /**
     * Filled from the detail reply's Book object or from a booking reply. editBook, cancelBook and
     * insertImage all send it, so those actions rely on a successful load or booking first.
     */
    String Id_Booking = "";
    /**
     * Set to true by every write handler, whether the call succeeded or failed. onBackPressed
     * reads it.
     */
    Boolean reload= false;
    /**
     * Same guard as changeAvatar, but for the booking dialog. Either of that dialog's buttons
     * resets it.
     */
    boolean showBooking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chi_tiet_dot_ban);
        // getControl must run first because Event and the handlers dereference the view fields it
        // assigns. getData goes last since its reply updates those views.
        getControl();
        Event();
        getData();
    }

    private void getControl() {
        // Hides the action bar; layoutBack provides the back action instead.
        getSupportActionBar().hide();
        btnCapNhat = (Button) findViewById(R.id.btnCapNhat);
        layoutKH = (LinearLayout)findViewById(R.id.layoutKH);
        btnHuyBooking = (Button)findViewById(R.id.btnHuyBooking);
        layoutMain =(ScrollView)findViewById(R.id.layoutMain);
        btnBooking = (Button)findViewById(R.id.btnBooking);
        layoutNull = (RelativeLayout)findViewById(R.id.layoutNull);
        layoutBack =(RelativeLayout)findViewById(R.id.layoutBack);
        tvDuAn = (TextView)findViewById(R.id.tvDuAn);
        tvMaLo=(TextView)findViewById(R.id.tvMaLo);
        tvKhu = (TextView)findViewById(R.id.tvKhu);
        tvTang = (TextView)findViewById(R.id.tvTang);
        tvDienTichSuDung = (TextView)findViewById(R.id.tvDienTichSuDung);
        tvDienTichSan = (TextView)findViewById(R.id.tvDienTichSan);
        tvNhanVien = (TextView)findViewById(R.id.tvNhanVien);
        tvSan = (TextView)findViewById(R.id.tvSan);
        tvTieuDe=(TextView)findViewById(R.id.tvTieuDe);
        // These customer fields are display-only TextViews. Editing happens in the dialog from
        // luuTTKH_Show, whose inputs are prefilled from these values.
        edtHoTenKH = (TextView)findViewById(R.id.edtHoTenKH);
        edtCMNDKH = (TextView)findViewById(R.id.edtCMNDKH);
        edtDienThoaiKH = (TextView)findViewById(R.id.edtDienThoaiKH);
        edtGhiChuKH = (TextView)findViewById(R.id.edtGhiChuKH);
    }

    private void Event() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "4" and "3" both open the image chooser. Any other status, including the
                // initial "0" and the "2" set after a cancel, opens the booking dialog.
                if (StatusId.equals("4")){
                    if (changeAvatar == false) {
                        changeAvatar = true;
                        selectImage();

                    }
                }else if (StatusId.equals("3")){
                    if (changeAvatar == false) {
                        changeAvatar = true;
                        selectImage();
                    }
                }else {
                    if (showBooking == false) {
                        showBooking = true;
                        booking();
                    }
                }
            }
        });
        btnHuyBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huybooking();
            }
        });
        btnCapNhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                luuTTKH_Show();
            }
        });
    }

    /**
     * Reuses the booking dialog layout for editing. It prefills the inputs from the displayed
     * customer fields and relabels the action button, which then calls luuTTKH. The dialog is
     * stored in the shared alertDialog field, so its listeners close whichever dialog was created
     * last.
     */
    private void luuTTKH_Show() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View convertView = inflater.inflate(R.layout.dialog_booking, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(convertView);

        final EditText edtHoTen = (EditText) convertView.findViewById(R.id.edtHoTen);
        final EditText edtCMND = (EditText) convertView.findViewById(R.id.edtCMND);
        final EditText edtDienThoai = (EditText) convertView.findViewById(R.id.edtDienThoai);
        final EditText edtGhiChu = (EditText) convertView.findViewById(R.id.edtGhiChu);
        Button btnBooking = (Button) convertView.findViewById(R.id.btnBooking);
        Button btnDong = (Button) convertView.findViewById(R.id.btnDong);

        // Prefilling means untouched fields are sent back to the server with their current values.
        edtHoTen.setText(edtHoTenKH.getText());
        edtDienThoai.setText(edtDienThoaiKH.getText());
        edtGhiChu.setText(edtGhiChuKH.getText());
        edtCMND.setText(edtCMNDKH .getText());

        btnBooking.setText(getString(R.string.strX48));
        btnDong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    // Hides the soft keyboard using the clicked button's window token before the
                    // dialog goes away.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                alertDialog.cancel();
                alertDialog.dismiss();
            }
        });
        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Values are trimmed, and empty inputs are sent as empty strings.
                luuTTKH(edtHoTen.getText().toString().trim(), edtCMND.getText().toString().trim(), edtDienThoai.getText().toString().trim(), edtGhiChu.getText().toString().trim());
                alertDialog.cancel();
                alertDialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        // Non-cancelable, so the back key does not close the dialog; only its two buttons do.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Opens the loading dialog and posts to editBook with the current Id_Booking, the stored
     * UserID and the CampaignId. handler_edit closes the loading dialog when the reply arrives.
     */
    private void luuTTKH(String name,String cmnd,String phone,String notes ){
        Funtion.loadDialog(ChiTietDotBanActivity.this);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("idBook", Id_Booking));
        nameValuePairs.add(new BasicNameValuePair("idStaff", Funtion.getDataNote(ChiTietDotBanActivity.this, "UserID")));
        nameValuePairs.add(new BasicNameValuePair("idCampaigns", Funtion.getDataNote(ChiTietDotBanActivity.this, "CampaignId")));
        nameValuePairs.add(new BasicNameValuePair("fullname", name));
        nameValuePairs.add(new BasicNameValuePair("idCard", cmnd));
        nameValuePairs.add(new BasicNameValuePair("phone", phone));
        nameValuePairs.add(new BasicNameValuePair("description", notes));
        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.1:8080/housebooking/api/editBook", nameValuePairs, handler_edit);
        threadRequestHelper.start();
    }

    /**
     * Asks for a cancellation note. An empty or whitespace-only note shows a toast and keeps the
     * dialog open. A non-empty note starts setHuyBooking and closes the dialog.
     */
    private void huybooking() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View convertView = inflater.inflate(R.layout.dialog_huybooking, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(convertView);

        final EditText edtGhiChu = (EditText) convertView.findViewById(R.id.edtGhiChu);
        final Button btnHuyBooking = (Button) convertView.findViewById(R.id.btnHuyBooking);
        Button btnDong = (Button) convertView.findViewById(R.id.btnDong);
        btnDong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.cancel();
                alertDialog.dismiss();
            }
        });
        btnHuyBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (edtGhiChu.getText().toString().trim().equals("")) {
                    Toast.makeText(ChiTietDotBanActivity.this, R.string.strX33, Toast.LENGTH_SHORT).show();
                } else {
                    setHuyBooking(edtGhiChu.getText().toString().trim());

                    alertDialog.cancel();
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Posts to cancelBook with both the product id and Id_Booking, plus the note. The reply goes
     * to handler_huybooking.
     */
    private void setHuyBooking(String edit){
        Funtion.loadDialog(ChiTietDotBanActivity.this);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("idProduct", id));
        nameValuePairs.add(new BasicNameValuePair("idCampaigns", Funtion.getDataNote(ChiTietDotBanActivity.this, "CampaignId")));
        nameValuePairs.add(new BasicNameValuePair("idBook", Id_Booking));
        nameValuePairs.add(new BasicNameValuePair("notes", edit));
        nameValuePairs.add(new BasicNameValuePair("idStaff", Funtion.getDataNote(ChiTietDotBanActivity.this, "UserID")));
        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.1:8080/housebooking/api/cancelBook", nameValuePairs, handler_huybooking);
        threadRequestHelper.start();
    }

    /**
     * Opens an empty booking form. Both buttons clear showBooking so the main button can open the
     * form again.
     */
    private void booking() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View convertView = inflater.inflate(R.layout.dialog_booking, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(convertView);

        final EditText edtHoTen = (EditText) convertView.findViewById(R.id.edtHoTen);
        final EditText edtCMND = (EditText) convertView.findViewById(R.id.edtCMND);
        final EditText edtDienThoai = (EditText) convertView.findViewById(R.id.edtDienThoai);
        final EditText edtGhiChu = (EditText) convertView.findViewById(R.id.edtGhiChu);
        Button btnBooking = (Button) convertView.findViewById(R.id.btnBooking);
        Button btnDong = (Button) convertView.findViewById(R.id.btnDong);
        btnDong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                alertDialog.cancel();
                alertDialog.dismiss();
                showBooking = false;
            }
        });
        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                SetBooking(edtHoTen.getText().toString().trim(), edtCMND.getText().toString().trim(), edtDienThoai.getText().toString().trim(), edtGhiChu.getText().toString().trim());
                alertDialog.cancel();
                alertDialog.dismiss();
                showBooking = false;
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Posts to insertBook. No booking id is sent; the reply carries the new Id, which
     * handler_booking stores in Id_Booking.
     */
    private void SetBooking(String name,String cmnd,String phone,String notes ){
        Funtion.loadDialog(ChiTietDotBanActivity.this);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("idProduct", id));
        nameValuePairs.add(new BasicNameValuePair("idCampaigns", Funtion.getDataNote(ChiTietDotBanActivity.this, "CampaignId")));
        nameValuePairs.add(new BasicNameValuePair("fullname", name));
        nameValuePairs.add(new BasicNameValuePair("idCard", cmnd));
        nameValuePairs.add(new BasicNameValuePair("phone", phone));
        nameValuePairs.add(new BasicNameValuePair("description", notes));
        nameValuePairs.add(new BasicNameValuePair("idStaff", Funtion.getDataNote(ChiTietDotBanActivity.this, "UserID")));
        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.1:8080/housebooking/api/insertBook", nameValuePairs, handler_booking);
        threadRequestHelper.start();
    }

    /**
     * Loads the product detail for the Intent's id within the stored campaign. The loading dialog
     * opened here is closed at the end of handler.
     */
    private void getData() {
        id=getIntent().getStringExtra("id");
        Funtion.loadDialog(this);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("idProduct", id));
        nameValuePairs.add(new BasicNameValuePair("idCampaigns", Funtion.getDataNote(ChiTietDotBanActivity.this, "CampaignId")));
        ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.1:8080/housebooking/api/detailProduct", nameValuePairs, handler);
        threadRequestHelper.start();
    }

    /**
     * Handles the detail reply. The static image list is cleared before parsing, so a failed parse
     * leaves it empty rather than showing images from an earlier load.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            try {
                imageArraylist.clear();
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                // Status 0 is treated as success. Any other status shows the server's message, and
                // the fields keep their layout defaults.
                if (status == 0) {
                    String data = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data);
                    String Code = jsonObject1.getString("Code");
                    String Project = jsonObject1.getString("Project");
                    String Subdivision = jsonObject1.getString("Subdivision");
                    String Floor = jsonObject1.getString("Floor");
                    String Area = jsonObject1.getString("Area");
                    String DienTichSan = jsonObject1.getString("DienTichSan");
                    String Book = jsonObject1.getString("Book");
                    StatusId  = jsonObject1.getString("StatusId");
                    // StatusId decides the main button's label and whether the customer section
                    // and cancel button show. "4" shows the section without cancel, "3" shows
                    // both, and any other value hides both.
                    if (StatusId.equals("4")){
                        btnBooking.setText(R.string.tvZ3);
                        layoutKH.setVisibility(View.VISIBLE);
                        btnHuyBooking.setVisibility(View.GONE);
                    }else if (StatusId.equals("3")){
                        btnBooking.setText(R.string.tvZ3);
                        layoutKH.setVisibility(View.VISIBLE);
                        btnHuyBooking.setVisibility(View.VISIBLE);
                    }else {
                        layoutKH.setVisibility(View.GONE);
                        btnBooking.setText(R.string.tvZ2);
                        btnHuyBooking.setVisibility(View.GONE);
                    }
                    tvDuAn.setText(Project);
                    tvTieuDe.setText(Code);
                    tvMaLo.setText(Code);
                    tvKhu.setText(Subdivision);
                    tvTang.setText( Floor);
                    tvDienTichSan.setText(DienTichSan + "m2");
                    tvDienTichSuDung.setText(Area + "m2");
                    // The Book object gets its own try. If it is not a parseable object or lacks a
                    // key, parsing stops silently. Customer fields filled so far stay set, and the
                    // image list stays empty, so layoutNull is shown.
                    try {
                        JSONObject jsonObject2 = new JSONObject(Book);
                        Id_Booking=jsonObject2.getString("Id");
                        String StaffId = jsonObject2.getString("StaffId");
                        String StaffName = jsonObject2.getString("StaffName");
                        String AgentsName = jsonObject2.getString("AgentsName");
                        String AgentId = jsonObject2.getString("AgentId");
                        String IsUpload = jsonObject2.getString("IsUpload");
                        String Image = jsonObject2.getString("Image");
                        String FullName = jsonObject2.getString("FullName");
                        String IDNo = jsonObject2.getString("IDNo");
                        String Phone = jsonObject2.getString("Phone");
                        String Description = jsonObject2.getString("Description");
                        edtHoTenKH.setText(FullName);
                        edtCMNDKH .setText(IDNo );
                        edtDienThoaiKH.setText(Phone);
                        edtGhiChuKH.setText(Description);
                        tvNhanVien .setText(StaffName);
                        tvSan.setText(AgentsName);
                        // Only when the status is not "2": if the booking's AgentId differs from
                        // the stored AgentId, both action buttons and the customer section are
                        // hidden.
                        if (!StatusId.equals("2")){
                            String idAgentID=Funtion.getDataNote(ChiTietDotBanActivity.this, "AgentId");
                            if (!idAgentID.equals(AgentId))
                            {
                                btnBooking.setVisibility(View.GONE);
                                btnHuyBooking.setVisibility(View.GONE);
                                // The scroll view's bottom margin is zeroed whenever the buttons
                                // below it are hidden. The same step repeats wherever buttons
                                // disappear.
                                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) layoutMain.getLayoutParams();
                                mParams.bottomMargin=0;
                                layoutMain.setLayoutParams(mParams);
                                layoutKH.setVisibility(View.GONE);
                            }
                            // An IsUpload value of "0" hides only the main button. The cancel
                            // button keeps whatever visibility was set above.
                            if (IsUpload.equals("0")){
                                btnBooking.setVisibility(View.GONE);
                                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) layoutMain.getLayoutParams();
                                mParams.bottomMargin=0;
                                layoutMain.setLayoutParams(mParams);
                            }
                        }
                        // Image is a JSON array of objects; each FileUrl is appended in array
                        // order and becomes one pager page.
                        JSONArray jsonArray = new JSONArray(Image);
                        for (int i=0;i<jsonArray .length();i++){
                            JSONObject jsonObject3=jsonArray.getJSONObject(i);
                            String FileUrl=jsonObject3.getString("FileUrl");
                            imageArraylist.add(FileUrl);
                        }
                    }
                    catch (Exception ex){}
                    // A non-empty list shows the pager. An empty list shows the placeholder
                    // layout.
                    if (imageArraylist.size()>0){
                        showImage();
                    }
                    else {
                        layoutNull.setVisibility(View.VISIBLE);

                    }
                } else {
                    Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), message, getString(R.string.btnDaHieu));
                }
            } catch (Exception e) {
                Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), getString(R.string.notication_error), getString(R.string.btnDaHieu));
            }
            // Runs after both the success and error paths. A stored IsBook of "0" hides all three
            // action buttons, overriding every visibility choice made above.
            if (Funtion.getDataNote(ChiTietDotBanActivity.this, "IsBook").equals("0")){
                btnBooking.setVisibility(View.GONE);
                btnHuyBooking.setVisibility(View.GONE);
                btnCapNhat.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) layoutMain.getLayoutParams();
                mParams.bottomMargin=0;
                layoutMain.setLayoutParams(mParams);
            }
            // Always reached, because both parse failures are caught. This closes the loading
            // dialog opened in getData.
            Funtion.stopDialog();
        }
    };

    /**
     * Handles the cancel reply. On success, StatusId becomes "2" so the next main-button press
     * opens the booking form, and the customer and staff fields are blanked. The server's message
     * is shown on success and on failure alike.
     */
    Handler handler_huybooking = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                if (status == 0) {
                    StatusId="2";
                    btnBooking.setText(R.string.tvZ2);
                    tvNhanVien .setText("");
                    tvSan.setText("");
                    btnHuyBooking.setVisibility(View.GONE);
                    layoutKH.setVisibility(View.GONE);
                    edtHoTenKH.setText("");
                    edtCMNDKH .setText("");
                    edtDienThoaiKH.setText("");
                    edtGhiChuKH.setText("");
                }
                Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), message, getString(R.string.btnDaHieu));
            } catch (Exception e) {
                Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), getString(R.string.notication_error), getString(R.string.btnDaHieu));
            }
            Funtion.stopDialog();
            reload=true;
        }
    };

    /**
     * Handles the booking reply. On success, StatusId becomes "3", so the main button now opens
     * the image chooser and the cancel button appears. The returned Id becomes Id_Booking for
     * later edit, cancel and upload calls.
     */
    Handler handler_booking = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                if (status == 0) {
                    StatusId="3";
                    btnBooking.setText(R.string.tvZ3);
                    String data = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data);
                    Id_Booking=jsonObject1.getString("Id");
                    String StaffName = jsonObject1.getString("StaffName");
                    String AgentName = jsonObject1.getString("AgentName");
                    String FullName = jsonObject1.getString("FullName");
                    String IDNo = jsonObject1.getString("IDNo");
                    String Phone = jsonObject1.getString("Phone");
                    String Description = jsonObject1.getString("Description");
                    edtHoTenKH.setText(FullName);
                    edtCMNDKH .setText(IDNo );
                    edtDienThoaiKH.setText(Phone);
                    edtGhiChuKH.setText(Description);
                    tvSan.setText(AgentName);
                    tvNhanVien .setText(StaffName);
                    btnHuyBooking.setVisibility(View.VISIBLE);
                    layoutKH.setVisibility(View.VISIBLE);
                }
                Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), message, getString(R.string.btnDaHieu));
            } catch (Exception e) {
                Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), getString(R.string.notication_error), getString(R.string.btnDaHieu));
            }
            Funtion.stopDialog();
            reload=true;
        }
    };

    /**
     * Handles the edit reply. On success it refreshes the four customer fields from the returned
     * data and also sets StatusId to "3" and the "3" button label.
     */
    Handler handler_edit = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                if (status == 0) {
                    StatusId="3";
                    btnBooking.setText(R.string.tvZ3);
                    String data = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data);
                    Id_Booking=jsonObject1.getString("Id");
                    String FullName = jsonObject1.getString("FullName");
                    String IDNo = jsonObject1.getString("IDNo");
                    String Phone = jsonObject1.getString("Phone");
                    String Description = jsonObject1.getString("Description");
                    edtHoTenKH.setText(FullName);
                    edtCMNDKH .setText(IDNo );
                    edtDienThoaiKH.setText(Phone);
                    edtGhiChuKH.setText(Description);
                }
                Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), message, getString(R.string.btnDaHieu));
            } catch (Exception e) {
                Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), getString(R.string.notication_error), getString(R.string.btnDaHieu));
            }
            Funtion.stopDialog();
            reload=true;
        }
    };

    /**
     * Handles the upload reply. Its data is the booking's full image list, so the static list is
     * rebuilt from it rather than appended to. Success shows a fixed string instead of the
     * server's message.
     */
    Handler handler_image = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            try {
                imageArraylist.clear();
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                if (status == 0) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonAr = new JSONArray(data);
                    for (int i=0;i<jsonAr.length();i++){
                        JSONObject jsonOb = jsonAr.getJSONObject(i);
                        String FileUrl=jsonOb.getString("FileUrl");
                        imageArraylist.add(FileUrl);
                    }
                    if (imageArraylist.size()>0){
                        showImage();
                    }
                    else {
                        layoutNull.setVisibility(View.VISIBLE);
                    }
                    Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), getString(R.string.strX10), getString(R.string.btnDaHieu));
                } else {
                    Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), message, getString(R.string.btnDaHieu));
                }
            } catch (Exception e) {
                Funtion.showNotification(ChiTietDotBanActivity.this, getString(R.string.titlethongbao), getString(R.string.notication_error), getString(R.string.btnDaHieu));
            }
            Funtion.stopDialog();
            reload=true;
        }
    };


    ImageFragmentPagerAdapter imageFragmentPagerAdapter;
    /**
     * Static so the static nested adapter and fragments can read it. It outlives any single
     * activity instance, which is why every loading handler clears it first.
     */
    static ArrayList<String> imageArraylist = new ArrayList<String>();
    ViewPager pager;
    /**
     * Page count read by ImageFragmentPagerAdapter.getCount. It must be set before an adapter is
     * attached.
     */
    static int NUM_ITEMS;
    /**
     * Rebuilds the pager from the static list and always hides the cancel button. With one image
     * the main button stays visible; with two or more it is hidden and the bottom margin is
     * zeroed.
     */
    void showImage() {
        btnHuyBooking.setVisibility(View.GONE);
        if (imageArraylist.size() > 1) {
            btnBooking.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) layoutMain.getLayoutParams();
            mParams.bottomMargin=0;
            layoutMain.setLayoutParams(mParams);
        }
        layoutNull.setVisibility(View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        NUM_ITEMS = imageArraylist.size();
        // A new adapter is built on each call so the pager picks up the current NUM_ITEMS. The
        // indicator is then rebound to the pager.
        imageFragmentPagerAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(imageFragmentPagerAdapter);

        CircleIndicator defaultIndicator = (CircleIndicator)findViewById(R.id.indicat);
        defaultIndicator.setViewPager(pager);
    }

    /**
     * Backs the pager. The count comes from NUM_ITEMS, and each page is a SwipeFragment carrying
     * only its position.
     */
    public static class ImageFragmentPagerAdapter extends FragmentPagerAdapter {
        Context context;
        public ImageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
        @Override
        public Fragment getItem(int position) {
            return SwipeFragment.newInstance(position);
        }
    }


    /**
     * One pager page. It looks up the URL by position in the static list when its view is created,
     * and Picasso loads it, with the same drawable as placeholder and error image.
     */
    public static class SwipeFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View swipeView = inflater.inflate(R.layout.item_page, container, false);
            ImageView imageView = (ImageView) swipeView.findViewById(R.id.imageView);
            try {
                Bundle bundle = getArguments();
                int position = bundle.getInt("position");
                String URLimage = imageArraylist.get(position);
                Picasso.with(getActivity())
                        .load(URLimage)
                        .placeholder(R.drawable.icon_no_defau)
                        .error(R.drawable.icon_no_defau)
                        .into(imageView);
            } catch (Exception ex) {
            }
            return swipeView;
        }

        /**
         * The position is passed in the arguments Bundle, so a fragment the framework re-creates
         * still knows which URL to load.
         */
        static SwipeFragment newInstance(int position) {
            SwipeFragment swipeFragment = new SwipeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            swipeFragment.setArguments(bundle);
            return swipeFragment;
        }
    }

    /**
     * The three choices are matched by comparing label strings. The first starts the camera with
     * output to temp.jpg at the external storage root (request 0). The second opens a gallery
     * chooser (request 1). The third only dismisses the chooser. All three reset changeAvatar.
     */
    public void selectImage() {
        final CharSequence[] items = {getString(R.string.item_1),
                getString(R.string.item_2),
                getString(R.string.item_3)
        };
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ChiTietDotBanActivity.this);
        builder.setTitle(Html.fromHtml("<font color='#FF6D00'>" + getString(R.string.titel_select) + "</font>"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.item_1))) {
                    changeAvatar = false;
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), "temp.jpg")));
                    startActivityForResult(cameraIntent, 0);
                } else if (items[item].equals(getString(R.string.item_2))) {
                    changeAvatar = false;
                    Intent photoPickerIntent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(
                                    photoPickerIntent,
                                    getString(R.string.title_selectfile)), 1);
                } else if (items[item].equals(getString(R.string.item_3))) {
                    changeAvatar = false;
                    dialog.dismiss();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap thumbnail = null;
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // Finds temp.jpg by listing the external storage root. If it is not found, f
                    // stays the directory, decodeFile returns null, and updateImage does nothing.
                    File f = new File(Environment.getExternalStorageDirectory()
                            .toString());
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // down sizing image
                        options.inSampleSize = 2;
                        // inSampleSize 2 halves each dimension; for example, a 4000x3000 photo
                        // decodes to 2000x1500, a quarter of the pixels.
                        thumbnail = BitmapFactory.decodeFile(
                                f.getAbsolutePath(), options);
                        updateImage(thumbnail);
                        // The upload is already started before this point. The temp file is then
                        // deleted and a quality-85 JPEG copy is written to a "test" folder, named
                        // by the current millisecond time. Any failure here is only printed.
                        String path = Environment.getExternalStorageDirectory()
                                + File.separator + "test";
                        f.delete();
                        OutputStream fOut = null;
                        File file = new File(path,
                                String.valueOf(System.currentTimeMillis())
                                        + ".jpg");
                        fOut = new FileOutputStream(file);
                        try {
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 85,
                                    fOut);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picked content URI is resolved to a file path through getPath, then
                    // decoded at half size like the camera image.
                    Uri selectedImage = data.getData();
                    String tempPath = getPath(selectedImage);
                    Bitmap bm;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    bm = BitmapFactory.decodeFile(tempPath, options);
                    updateImage(bm);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null bitmap is skipped without opening the loading dialog. Otherwise the image is
     * re-encoded as quality-100 JPEG and Base64 DEFAULT, which inserts line breaks. It is posted
     * as "img" with Id_Booking under the key idBookInsert.
     */
    void updateImage(Bitmap bitmap) {
        if (bitmap != null) {
            Funtion.loadDialog(ChiTietDotBanActivity.this);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            String encodedData = Base64.encodeToString(data, Base64.DEFAULT);
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("idStaff", Funtion.getDataNote(ChiTietDotBanActivity.this, "UserID")));
            nameValuePairs.add(new BasicNameValuePair("idCampaigns", Funtion.getDataNote(ChiTietDotBanActivity.this, "CampaignId")));
            nameValuePairs.add(new BasicNameValuePair("idBookInsert", Id_Booking));
            nameValuePairs.add(new BasicNameValuePair("img", encodedData));
            ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.1:8080/housebooking/api/insertImage", nameValuePairs, handler_image);
            threadRequestHelper.start();
        }
    }


    /**
     * Queries the MediaStore DATA column for the URI and returns the first row's value.
     * managedQuery ties the cursor's lifetime to the activity.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * After any write, the activity finishes with RESULT_OK and an empty Intent so the caller can
     * tell something changed. Otherwise back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (reload){
            setResult(RESULT_OK, new Intent());finish();
        }
        else {
            super.onBackPressed();
        }
    }
}
