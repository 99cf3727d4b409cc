/*
 * Resets a forgotten password in two steps by email. The send button posts the email to the
 * find-back URL, and on code "200" it starts a MyCount timer that counts down on the button for
 * sixty seconds and blocks clicks until the timer ends. The reset button validates the code, new
 * password, confirmation and email, then httpFindPwd posts them to the reset URL. On "200" it
 * shows a success toast, opens MainActivity and finishes. Other codes show the server's info text.
 */
package elvitec.com.noteandmotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import elvitec.com.noteandmotion.MainActivity;
import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.http.UrlManage;
import elvitec.com.noteandmotion.tools.DataUtils;
import elvitec.com.noteandmotion.tools.SHA256Encrypt;
import elvitec.com.noteandmotion.tools.SpUtils;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.back_iv)
    ImageView back_iv;//返回
    @Bind(R.id.userEmail_et)
    EditText userEmail_et;//邮箱地址
    @Bind(R.id.sendCode_btn)
    Button sendCode_btn;//发送验证码
    @Bind(R.id.verif_et)
    EditText verif_et;//验证码
    @Bind(R.id.userPwd_et)
    EditText userPwd_et;//新密码
    @Bind(R.id.userPwdC_et)
    EditText userPwdC_et;//确认密码
    @Bind(R.id.findPwd_Btn)
    Button findPwd_Btn;//找回密码

    /**
     * A new timer is created on each successful code request; while it runs the send button is
     * unclickable, and onFinish makes it clickable again.
     */
    private MyCount mc; //发送验证码计时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        back_iv.setOnClickListener(this);
        sendCode_btn.setOnClickListener(this);
        findPwd_Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv://返回
                finish();
                break;
            // Only emptiness is checked before sending; the email format rule is applied only in
            // the reset branch.
            case R.id.sendCode_btn: //发送验证码
                String userEmail = userEmail_et.getText().toString().trim();
                if (userEmail.equals("")) {//判断邮箱
                    Toast.makeText(this, R.string.register_email_error_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                httpSendVcode(userEmail);
                break;
            case R.id.findPwd_Btn: //找回密码
                // The email is read again here, so the reset request uses whatever the field holds
                // now, which need not be the address the code was sent to.
                String userVcode = verif_et.getText().toString().trim();
                String userPwd = userPwd_et.getText().toString().trim();
                String userPwdC = userPwdC_et.getText().toString().trim();
                String userEmail1 = userEmail_et.getText().toString().trim();
                // These flags are computed before the emptiness checks but read only after them.
                boolean isSamePwd = DataUtils.isequals(userPwd,userPwdC);
                boolean isEmail = DataUtils.validVaule(userEmail1,1);
                boolean isPwd = DataUtils.validVaule(userPwd,3);
                // The checks run in this order: password, code, email and confirmation must be
                // non-empty, then the password rule, the match and the email rule; the first
                // failure shows its toast and returns.
                if(userPwd.equals("")){//判断密码
                    Toast.makeText(this, R.string.register_password_error_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                if(userVcode.equals("")){//判断验证码
                    Toast.makeText(this, R.string.verif_not_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                if(userEmail1.equals("")){//判断邮箱
                    Toast.makeText(this, R.string.register_email_error_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                if(userPwdC.equals("")){//判断确认密码
                    Toast.makeText(this, R.string.register_confirm_password_error_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                if(!isPwd){//密码规则
                    Toast.makeText(this, R.string.register_password_rules_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                if(!isSamePwd){//密码--确认密码
                    Toast.makeText(this, R.string.register_password_different_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                if(!isEmail){//邮箱规则
                    Toast.makeText(this, R.string.register_email_rules_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                httpFindPwd(userEmail1,userVcode,userPwd);
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void httpSendVcode(String email){
        HttpParams params = new HttpParams();
        params.put("email", email);
        // lang is sent only when the stored chinese_version flag is false.
        if(!SpUtils.getBoolean(ForgotPasswordActivity.this,"chinese_version")){
            params.put("lang", "en");
        }
        OkGo.<String>post(UrlManage.getFindBackPwdUrl())
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonOBJ = new JSONObject(response.body());
                            String code = jsonOBJ.getString("code");
                            if (code.equals("200")) {
                                // A 60000 ms run with 1000 ms ticks gives about sixty onTick
                                // calls, one per second, before onFinish.
                                mc = new MyCount(60000, 1000);
                                mc.start();
                                // Clicks on the button stay blocked until MyCount.onFinish
                                // restores them; a failed or unparseable reply leaves the button
                                // clickable.
                                sendCode_btn.setClickable(false);
                            }else {
                                Toast.makeText(ForgotPasswordActivity.this, jsonOBJ.getString("info"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 找回密码
     */
    private void httpFindPwd(String email, String vcode,String pwd){
        HttpParams params = new HttpParams();
        params.put("email", email);
        // The password goes through SHA256Encrypt.bin2hex, as in registration, while the code is
        // sent trimmed but otherwise as typed.
        params.put("password", SHA256Encrypt.bin2hex(pwd));
        params.put("vcode", vcode);
        if(!SpUtils.getBoolean(ForgotPasswordActivity.this,"chinese_version")){
            params.put("lang", "en");
        }
        OkGo.<String>post(UrlManage.getResetPwdUrl())
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonOBJ = new JSONObject(response.body());
                            String code = jsonOBJ.getString("code");
                            // Success goes to MainActivity rather than back to the login screen,
                            // and this screen is finished.
                            if (code.equals("200")) {
                                Toast.makeText(ForgotPasswordActivity.this, R.string.find_pwd_success, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(ForgotPasswordActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                Toast.makeText(ForgotPasswordActivity.this, jsonOBJ.getString("info"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 计时器
     */
    class MyCount extends CountDownTimer {

        /**
         * MyCount is an inner class so that its callbacks can reach sendCode_btn of the enclosing
         * activity.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 42750 ms left shows "(42)s".
            sendCode_btn.setText("(" + millisUntilFinished / 1000 + ")s");
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button for another request.
            sendCode_btn.setText(R.string.send);
            sendCode_btn.setClickable(true);
        }
    }
}
