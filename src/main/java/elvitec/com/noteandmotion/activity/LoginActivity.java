/*
 * Signs a user in by email and password and routes to the other entry screens. initView wires one
 * click listener to five views and prefills the form from values saved through SpUtils. onClick
 * dispatches on the view id: login checks that both fields are non-empty and calls httpLogin, and
 * the text links open account creation, password recovery, MainActivity without login, or the
 * agreement. On code "200", httpLogin saves user_id, email and password and opens MainActivity;
 * other codes show the server's info text.
 */
package elvitec.com.noteandmotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import elvitec.com.noteandmotion.tools.SHA256Encrypt;
import elvitec.com.noteandmotion.tools.SpUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.login_Btn)
    Button login_Btn;//登录
    @Bind(R.id.createAccount_tv)
    TextView createAccount_tv;//创建账户
    @Bind(R.id.forgotPwd_tv)
    TextView forgotPwd_tv;//忘记密码
    @Bind(R.id.tryMe_tv)
    TextView tryMe_tv;//试一下
    @Bind(R.id.userEmail_et)
    EditText userEmail_et;//邮箱地址
    @Bind(R.id.userPwd_et)
    EditText userPwd_et;//密码
    @Bind(R.id.agreement_tv)
    TextView agreement_tv;//使用条款

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        login_Btn.setOnClickListener(this);
        createAccount_tv.setOnClickListener(this);
        forgotPwd_tv.setOnClickListener(this);
        tryMe_tv.setOnClickListener(this);
        agreement_tv.setOnClickListener(this);
        // Prefills the form from the email and password saved by the last successful login; the ""
        // default leaves the fields blank until a login succeeds.
        userEmail_et.setText(SpUtils.getString(this,"user_email",""));
        userPwd_et.setText(SpUtils.getString(this,"user_pwd",""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_Btn: //登录
                // The email is taken as typed without trimming, unlike the password, so any
                // surrounding spaces are sent with it.
                final String userEmail = userEmail_et.getText().toString();
                final String userPwd = userPwd_et.getText().toString().trim();
                if (userEmail.equals("")){//判断邮箱
                    Toast.makeText(this,R.string.login_email_error_hint,Toast.LENGTH_LONG).show();
                    return;
                }

                if (userPwd.equals("")){//判断密码
                    Toast.makeText(this,R.string.login_pwd_error_hint,Toast.LENGTH_LONG).show();
                    return;
                }
                httpLogin(userEmail,userPwd);
                break;
            // This branch and the try-me branch finish the login screen, while forgot-password and
            // agreement leave it under the new screen.
            case R.id.createAccount_tv:  //创建账户
                startActivity(new Intent(LoginActivity.this,CreateAccountActivity.class));
                finish();
                break;
            case R.id.forgotPwd_tv: //忘记密码
                startActivity(new Intent(LoginActivity.this,ForgotPasswordActivity.class));
                break;
            case R.id.tryMe_tv: //随便看看
                startActivity(new Intent(LoginActivity.this,MainActivity.class));
                finish();
                break;
            case R.id.agreement_tv: //使用条款
                startActivity(new Intent(LoginActivity.this,AgreementActivity.class));

                break;
        }
    }

    /**
     * 登录
     */
    private void httpLogin(final String userEmail, final String pwd){
        HttpParams params = new HttpParams();
        params.put("email", userEmail);
        // The request carries the trimmed plain password after SHA256Encrypt.bin2hex has
        // transformed it.
        params.put("password", SHA256Encrypt.bin2hex(pwd));
        params.put("app_version", "1.0.0");
        // lang is included only when the chinese_version flag is false.
        if(!SpUtils.getBoolean(LoginActivity.this,"chinese_version")){
            params.put("lang", "en");
        }
            OkGo.<String>post(UrlManage.getLoginUrl())
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("response", response.body() + "//");
                        try {
                            JSONObject jsonOBJ = new JSONObject(response.body());
                            String code = jsonOBJ.getString("code");
                            if (code.equals("200")) {
                                JSONObject jsonObject = jsonOBJ.getJSONObject("data");
                                // user_id comes from the reply's data object; if the field is
                                // missing, the exception is caught and this screen stays open.
                                SpUtils.putInt(LoginActivity.this,"user_id",jsonObject.getInt("user_id"));
                                SpUtils.putString(LoginActivity.this,"user_email",userEmail);
                                // The plain password from the form is saved, not the transformed
                                // value, and initView reads both keys back the next time this
                                // screen opens.
                                SpUtils.putString(LoginActivity.this,"user_pwd",pwd);
                                Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                                startActivity(intent);
                                // Finishing keeps Back from MainActivity from reopening the login
                                // screen.
                                finish();
                            }else {
                                Toast.makeText(LoginActivity.this, jsonOBJ.getString("info"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
