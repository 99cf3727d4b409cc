/*
 * Registers a new account and then signs the user in automatically. Tapping the sign button trims
 * the email, password and confirmation, checks them one by one, and stops with a toast at the
 * first problem. When all checks pass, httpSign posts the email and transformed password to the
 * register URL. On code "200", httpLogin posts the same credentials to the login URL, saves
 * user_id and opens MainActivity. Any other code shows the server's info text, and the back image
 * simply finishes the screen.
 */
package elvitec.com.noteandmotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class CreateAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * ButterKnife.bind in onCreate fills these fields, so each is null until then.
     */
    @Bind(R.id.back_iv)
    ImageView back_iv;//返回
    @Bind(R.id.userEmail_et)
    EditText userEmail_et;//邮箱地址
    @Bind(R.id.userPw_et)
    EditText userPw_et;//密码
    @Bind(R.id.userPwConfirm_et)
    EditText userPwConfirm_et;//确认密码
    @Bind(R.id.sign_Btn)
    Button sign_Btn;//注册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        // Binding must follow setContentView because the views are looked up in the layout it
        // inflates, and initView must follow binding because it uses the fields.
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        back_iv.setOnClickListener(this);
        sign_Btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv://返回
                finish();
                break;
            case R.id.sign_Btn: //注册
                // Trimming means a field holding only spaces counts as empty below, and " pw " is
                // validated and sent as "pw".
                final String userEmail = userEmail_et.getText().toString().trim();
                final String userPw = userPw_et.getText().toString().trim();
                final String userPwC = userPwConfirm_et.getText().toString().trim();
                // These flags are computed before the emptiness checks but read only after them,
                // so they matter only once all three fields hold text.
                boolean isSamePwd = DataUtils.isequals(userPw,userPwC);
                boolean isEmail = DataUtils.validVaule(userEmail,1);
                boolean isPwd = DataUtils.validVaule(userPw,3);
                // The checks run in this order, and the first failure returns after its toast; if
                // both password and email are blank, the user sees the password message.
                if(userPw.equals("")){//判断密码
                    Toast.makeText(this, R.string.register_password_error_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                if(userEmail.equals("")){//判断邮箱
                    Toast.makeText(this, R.string.register_email_error_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                if(userPwC.equals("")){//判断确认密码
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
                // The trimmed plain password is passed on, and each request method transforms it
                // itself.
                httpSign(userEmail,userPw);
                break;
        }
    }

    /**
     * 点击注册
     */
    private void httpSign(final String userEmail, final String userPw){
        HttpParams params = new HttpParams();
        params.put("email", userEmail);
        // The request carries the output of SHA256Encrypt.bin2hex rather than the typed text.
        params.put("password", SHA256Encrypt.bin2hex(userPw));
        params.put("phone", "999");
        // The lang field is added only when the stored chinese_version flag is false; otherwise
        // the request leaves it out.
        if(!SpUtils.getBoolean(CreateAccountActivity.this,"chinese_version")){
            params.put("lang", "en");
        }
        OkGo.<String>post(UrlManage.getRegisterUrl())
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("response", response.body() + "//");
                        try {
                            JSONObject jsonOBJ = new JSONObject(response.body());
                            // A reply without code, or one that is not JSON, throws a
                            // JSONException that is only printed, so the user gets no message.
                            String code = jsonOBJ.getString("code");
                            if (code.equals("200")) {
                               // Registration success chains into login with the same plain
                               // password, so the user reaches MainActivity without typing it
                               // again.
                               httpLogin(userEmail,userPw);
                            }else {
                                Toast.makeText(CreateAccountActivity.this, jsonOBJ.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 自动登录
     */
    private void httpLogin(String userEmail, String pwd){
        // Unlike the login in LoginActivity, this one writes only user_id and does not save
        // user_email or user_pwd.
        HttpParams params = new HttpParams();
        params.put("email", userEmail);
        params.put("password", SHA256Encrypt.bin2hex(pwd));
        params.put("app_version", "1.0.0");
        if(!SpUtils.getBoolean(CreateAccountActivity.this,"chinese_version")){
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
                                // The data object must hold an integer user_id; if it does not,
                                // the exception is caught and the screen stays open.
                                JSONObject jsonObject = jsonOBJ.getJSONObject("data");
                                SpUtils.putInt(CreateAccountActivity.this,"user_id",jsonObject.getInt("user_id"));
                                Intent intent = new Intent(CreateAccountActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Finishing removes the registration screen, so Back from
                                // MainActivity does not return to it.
                                finish();
                            }else {
                                Toast.makeText(CreateAccountActivity.this, jsonOBJ.getString("info"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
