/*
 * Lets a signed-in user change their password. LuuClick checks the three fields and then posts the
 * stored UserID with the old and new passwords on a background request thread. When the reply
 * arrives, handler shows the server's message. onCreate must call getControl before Event, because
 * Event attaches listeners to the views that getControl looks up. Funtion.loadDialog is opened
 * before the request, and Funtion.stopDialog is called at the end of every handler run, whether
 * parsing succeeded or not.
 */
package alo360.vn.housebooking;

import alo360.vn.housebooking.utils.Funtion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.UrlRequestHelperLibrary.ThreadRequestHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditPassActivity extends AppCompatActivity {

    RelativeLayout layoutBack;
    Button btnThayDoi;
    EditText edtMatKhau,edtMatKhau1,edtMatKhau2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_pass);
        getControl();
        Event();
    }

    private void Event() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnThayDoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LuuClick();
            }
        });
    }

    private void getControl() {
        getSupportActionBar().hide();
        layoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        btnThayDoi = (Button) findViewById(R.id.btnThayDoi);
        edtMatKhau = (EditText) findViewById(R.id.edtMatKhau);
        edtMatKhau1 = (EditText) findViewById(R.id.edtMatKhau1);
        edtMatKhau2 = (EditText) findViewById(R.id.edtMatKhau2);
    }

    /**
     * Validates before any network call. A field that is empty after trimming, so spaces alone
     * count as empty, shows thongBaoNhapDayDuCacTruong. A new password that differs from its
     * confirmation shows strX8. Trimmed values are compared and sent, so "abc " and "abc" match
     * and "abc" is what the server receives.
     */
    private void LuuClick(){
        hideSoftKeyboard(this);
        if ((!edtMatKhau.getText().toString().trim().equals("")) && (!edtMatKhau1.getText().toString().trim().equals("")) && (!edtMatKhau2.getText().toString().trim().equals(""))){
            if (!edtMatKhau1.getText().toString().trim().equals(edtMatKhau2.getText().toString().trim())){
                Funtion.showNotification(this,this.getString(R.string.titlethongbao),this.getString(R.string.strX8),this.getString(R.string.btnDaHieu));
            }else{
                Funtion.loadDialog(this);
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("idStaff",Funtion.getDataNote(this,"UserID")));
                nameValuePairs.add(new BasicNameValuePair("oldPassword",edtMatKhau.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("newPassword",edtMatKhau1.getText().toString().trim()));
                // The reply comes back to handler. Its no-argument Handler was created during
                // activity construction on the main thread, so it is bound to the main looper and
                // its UI work runs there.
                ThreadRequestHelper threadRequestHelper = new ThreadRequestHelper("http://203.0.113.10:8080/housebooking/api/changePassword",nameValuePairs,handler);
                threadRequestHelper.start();
            }
        }else{
            Funtion.showNotification(this,this.getString(R.string.titlethongbao),this.getString(R.string.thongBaoNhapDayDuCacTruong),this.getString(R.string.btnDaHieu));
        }
    }

    /**
     * Shows the server's message for any status, success or not. A null or malformed body, or a
     * missing status or message key, falls into the catch and shows notication_error instead.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json_str = (String)msg.obj;
            try{
                JSONObject jsonObject = new JSONObject(json_str);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                Funtion.showNotification(EditPassActivity.this,EditPassActivity.this.getString(R.string.titlethongbao),message,EditPassActivity.this.getString(R.string.btnDaHieu));
            }catch (Exception ex){
                Funtion.showNotification(EditPassActivity.this,EditPassActivity.this.getString(R.string.titlethongbao),EditPassActivity.this.getString(R.string.notication_error),EditPassActivity.this.getString(R.string.btnDaHieu));
            }
            Funtion.stopDialog();
        }
    };

    /**
     * Hides the keyboard only when some view has focus. The hide is posted on that view and runs
     * 50 ms later; with no focused view, nothing happens.
     */
    public void hideSoftKeyboard(Activity activity) {
        final InputMethodManager inputMethodManager = (InputMethodManager) EditPassActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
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
