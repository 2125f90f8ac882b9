/*
 * Signs a user in. DangNhapClick checks the two fields and sends the trimmed code and password,
 * with the Firebase instance token, on a background request. On success, handler stores the
 * returned account fields in the notes, opens HomeActivity and finishes this screen. Opening the
 * screen subscribes to the "news" topic and blanks the same five session keys that logout clears.
 * The token is also saved under Token before the request is sent.
 */
package alo360.vn.housebooking;

import alo360.vn.housebooking.utils.Funtion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.example.UrlRequestHelperLibrary.ThreadRequestHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText edtTaiKhoan,edtMatKhau;
    Button btnDangNhap;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        getControl();
        Event();
    }

    private void Event() {
        btnDangNhap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DangNhapClick();
            }
        });
    }

    private void getControl() {
        getSupportActionBar().hide();
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        edtMatKhau = (EditText) findViewById(R.id.edtMatKhau);
        edtTaiKhoan = (EditText) findViewById(R.id.edtTaiKhoan);
        btnDangNhap = (Button) findViewById(R.id.btnDangNhap);
        // Blanking these keys here means any screen reading UserID or AgentId after returning to
        // login sees empty values until the next successful login.
        Funtion.setDataNote(this,"UserID","");
        Funtion.setDataNote(this,"IsBook","");
        Funtion.setDataNote(this,"FullName","");
        Funtion.setDataNote(this,"AgentId","");
        Funtion.setDataNote(this,"AgentName","");

    }

    private void DangNhapClick() {
        hideSoftKeyboard(this);
        // If either field is empty after trimming, including spaces only, this stops with
        // thongBaoNhapDayDuCacTruong and sends no request.
        if (edtTaiKhoan.getText().toString().trim().equals("") || edtMatKhau.getText().toString().trim().equals("")){
            Funtion.showNotification(this,this.getString(R.string.titlethongbao),this.getString(R.string.thongBaoNhapDayDuCacTruong),this.getString(R.string.btnDaHieu));
        }else{
            Funtion.loadDialog(this);
            // The token read here is both sent as tokenid and saved under Token, so the stored
            // notes hold the value that was sent.
            String token = FirebaseInstanceId.getInstance().getToken();
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("code",edtTaiKhoan.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("password",edtMatKhau.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("tokenid",token));
            Funtion.setDataNote(this,"Token",token);
            ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.10:8080/housebooking/api/login",nameValuePairs,handler);
            threadRequestHelper.start();
        }
    }

    /**
     * On status 0, data is parsed as a JSON object, and its Id, IsBook, FullName, AgentId and
     * AgentName are stored, with Id under the key UserID, before HomeActivity starts. All five are
     * read before any is stored, so a missing field stores nothing and falls into the catch, which
     * shows notication_error. Any other status shows the server message.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json_str = (String)msg.obj;
            try{
                JSONObject jsonObject = new JSONObject(json_str);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                if (status == 0){
                    String data = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data);
                        String Id = jsonObject1.getString("Id");
                        String IsBook = jsonObject1.getString("IsBook");
                        String FullName = jsonObject1.getString("FullName");
                        String AgentId = jsonObject1.getString("AgentId");
                        String AgentName = jsonObject1.getString("AgentName");
                        Funtion.setDataNote(LoginActivity.this,"UserID",Id);
                        Funtion.setDataNote(LoginActivity.this,"IsBook",IsBook);
                        Funtion.setDataNote(LoginActivity.this,"FullName",FullName);
                        Funtion.setDataNote(LoginActivity.this,"AgentId",AgentId);
                        Funtion.setDataNote(LoginActivity.this,"AgentName",AgentName);

                        Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes login from the back stack, so pressing back on
                        // HomeActivity does not return here.
                        LoginActivity.this.finish();
                }else{
                    Funtion.showNotification(LoginActivity.this,LoginActivity.this.getString(R.string.titlethongbao),message,LoginActivity.this.getString(R.string.btnDaHieu));
                }
            }catch (Exception ex){
                Funtion.showNotification(LoginActivity.this,LoginActivity.this.getString(R.string.titlethongbao),LoginActivity.this.getString(R.string.notication_error),LoginActivity.this.getString(R.string.btnDaHieu));
            }
            Funtion.stopDialog();
        }
    };

    /**
     * Same as on the edit-password screen: nothing happens without a focused view; otherwise the
     * keyboard is hidden 50 ms later from that view's window.
     */
    public void hideSoftKeyboard(Activity activity) {
        final InputMethodManager inputMethodManager = (InputMethodManager) LoginActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 50);
    }
}
