/*
 * Drives a combined sign-in and sign-up screen. One form validates an account and password and
 * sends a login request. A second form requests an SMS verification code for a phone number and
 * then submits a registration. All three requests go through the single commonHttpRequest
 * instance, whose success and error callbacks dispatch on the request id to save credentials and
 * leave the screen. Registration depends on call order: the code request must succeed first,
 * because its response supplies the sessionId that doRege checks and sends.
 */
package cn.com.do1.idouzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.do1.common.util.JsonUtil;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.common.CmccDSActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.util.CommonHttpRequest;
import cn.com.do1.idouzi.util.ViewUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CmccDSActivity implements OnClickListener
{
    private ImageView btLogin;

    private ImageView btRege;

    private ImageView btCode;

    private EditText txUserName;

    private EditText txPassword;

    /**
     * These ids are passed back to success as requestId, so each value selects one branch of the
     * switch there.
     */
    private static final int REQUEST_CODE = 1;// 验证码

    private static final int REQUEST_LOGIN = 2;// 登陆

    private static final int REQUEST_REGE = 3;// 注册

    /**
     * Set only by a successful verification-code response and checked by doRege, so it stays null
     * and blocks registration until a code has been requested.
     */
    private String sessionId;

    private String userName;

    /**
     * Holds the registration password from the last registration click; the REQUEST_REGE success
     * branch saves this value, so it reflects what was submitted rather than the current field
     * text.
     */
    private String pwd;

    private String reNum;

    private EditText txRege;

    private EditText txUserNamep;

    private EditText txPwd;

    private EditText txRepwd;

    private EditText txCode;

    private String code;

    private String rePwd;

    private String reUserName;
    
    private ImageView homeBt;
    private ImageView amusementBt;
    private ImageView meetingBt;
    private ImageView settingBt;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initit(this);
        // prepareView runs after setContentView because every findViewById in it needs the login
        // layout already inflated.
        prepareView();
    }

    private void prepareView()
    {
        txUserName = (EditText) this.findViewById(R.id.userName);
        txPassword = (EditText) this.findViewById(R.id.password);

        // Prefills the account field with the mobile number kept in preferences, which the login
        // and registration success branches write.
        txUserName.setText(constants.getMobileFromPreferences());
        txRege = (EditText) this.findViewById(R.id.phone);
        txUserNamep = (EditText) this.findViewById(R.id.userNamep);
        txPwd = (EditText) this.findViewById(R.id.pwd);
        txRepwd = (EditText) this.findViewById(R.id.rePwd);
        txCode = (EditText) this.findViewById(R.id.codeText);

        btLogin = (ImageView) this.findViewById(R.id.login);
        btCode = (ImageView) this.findViewById(R.id.codeSubmit);
        btRege = (ImageView) this.findViewById(R.id.regeSubmit);
        
        homeBt = (ImageView) this.findViewById(R.id.con_1);
        amusementBt = (ImageView) this.findViewById(R.id.con_2);
        meetingBt = (ImageView) this.findViewById(R.id.con_3);
        settingBt = (ImageView) this.findViewById(R.id.con_4);

        txPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置输入密码为黑点
        txPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置输入密码为黑点
        txRepwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置输入密码为黑点
        
        // The listener fields have initializers, so they are assigned during construction, before
        // onCreate runs, and are not null here.
        btLogin.setOnClickListener(login);
        btRege.setOnClickListener(rege);
        btCode.setOnClickListener(codeListent);

    }

    private OnClickListener login = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            ViewUtil.hideInputMethod(LoginActivity.this);
            userName = txUserName.getText().toString().trim();

            // Checks run in order and stop at the first failure: empty account, empty password,
            // then a password shorter than six characters; for example "abc12" shows the length
            // message and no request is sent.
            if (userName == null || "".equals(userName))
            {
                showMsg("账号不能为空，请重新输入！");
                return;
            }

            String password = txPassword.getText().toString().trim();

            if (password == null || "".equals(password))
            {
                showMsg("密码不能为空，请确认密码是否输入！");
                return;
            }
            if (password.length() < 6)
            {
                showMsg("密码不能小于6位，请重新输入");
                return;
            }
            doLogon();
        }
    };

    /**
     * 手机号码验证
     */
    private String _mobile;

    /**
     * Stores the raw field text in _mobile as a side effect, which the REQUEST_REGE branch later
     * saves as the account. The text is not trimmed here, so surrounding spaces fail the match.
     * The pattern needs a 13, 15 or 18 prefix, one allowed third character and exactly eight more
     * digits; 13812345678 passes, while the ten-digit 1381234567 fails.
     */
    private boolean validMoble(EditText edt)
    {
        _mobile = edt.getText().toString();
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(_mobile);
        return m.matches();
    }

    /**
     * One instance serves all three requests, so each request method sets its own progress tip and
     * turns caching off right before sending.
     */
    private CommonHttpRequest commonHttpRequest = new CommonHttpRequest(this)
    {
        @Override
        public void error(int requestId, String desc)
        {
            // Error replies are parsed the same way as successes, so a server info message can
            // still be shown.
            detailStatic(desc);
        }

        @Override
        public void success(int requestId, String desc)
        {
            // Parsing runs before the switch, so on registration the name stored from user_name is
            // then replaced by the typed nickname in that branch.
            detailStatic(desc);
            switch (requestId)
            {
                case REQUEST_CODE: //验证码

                    try
                    {
                        // If sessionid is absent, the call throws before the assignment and the
                        // exception is only logged, so sessionId keeps its previous value.
                        sessionId = JsonUtil.json2Map(desc).get("sessionid")
                                .toString();
                        showMsg(JsonUtil.json2Map(desc).get("info").toString());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_LOGIN://登陆

                    // Clears stored data first, then saves the account and password read again
                    // from the fields at the time the response arrives.
                    constants.cleanSharedPreferencesData();
                    constants.setMobile(txUserName.getText().toString().trim());
                    constants.setPassword(txPassword.getText().toString().trim());
                    constants
                            .saveMobile(txUserName.getText().toString().trim());
                    constants.savePassword(txPassword.getText()
                            .toString().trim());
                    // When this screen was launched with ACTION_PICK, RESULT_OK tells the caller
                    // that login succeeded; otherwise the screen simply closes.
                    if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
                        setResult(RESULT_OK);
                    }
                    
                    finish();

                    break;
                case REQUEST_REGE://注册

                    constants.cleanSharedPreferencesData();
                    // _mobile was last set by validMoble on the registration phone field during
                    // the click handler, so it holds the registered number.
                    constants.setMobile(_mobile);
                    constants.setPassword(pwd);
                    constants.setName(reUserName);
                    constants.saveMobile(_mobile);
                    constants.savePassword(pwd);

                    // Unlike login, which returns to its caller, registration opens HomeActivity
                    // and then closes this screen.
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }

        private void detailStatic(String data)
        {
            try
            {
                // Line breaks become spaces before parsing; a parse failure is only logged, so no
                // message is shown for that reply.
                JSONObject object = new JSONObject(data.replaceAll("\r|\n", " "));
                Map<String, Object> map = JsonUtil.json2Map(object);
                constants.setName((String) map.get("user_name"));
                showMsg((String) map.get("info"));

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private OnClickListener codeListent = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            doDynPsd();
        }
    };

    /**
     * 登陆请求操作
     */
    private void doLogon()
    {
        String url = SERVICE_URL + getString(R.string.login_url);
        commonHttpRequest.setTip("温馨提示", "正在登录中，请稍后...");
        commonHttpRequest.setUseCache(false);

        commonHttpRequest
                .doGetRequest(REQUEST_LOGIN, url,
                        REQUEST_LOGIN, 1, "login",
                        txUserName.getText().toString().trim(), txPassword
                                .getText().toString().trim());
    }

    /**
     * 获取验证码请求操作
     */
    private void doDynPsd()
    {
        // Only the phone format is checked here; a valid number sends the SMS code request, whose
        // success branch stores sessionId.
        if (!validMoble(txRege))
        {
            showMsg("手机号码输入有误，请重新输入！");
        }
        else
        {
            commonHttpRequest.setTip("温馨提示", "正在获取验证码，请稍后...");
            commonHttpRequest.setUseCache(false);
            String url = SERVICE_URL + getString(R.string.code_url);
            commonHttpRequest.doGetRequest(REQUEST_CODE, url, REQUEST_CODE, 1,
                    "sendsms", "sysverify", txRege.getText().toString().trim());
        }

    }

    /**
     * 注册请求操作
     */
    private void doRege()
    {
        commonHttpRequest.setTip("温馨提示", "正在注册中，请稍后...");
        commonHttpRequest.setUseCache(false);
        String url = SERVICE_URL + getString(R.string.rege_url);
        // Pressing register before any code request has succeeded shows a failure message without
        // contacting the server.
        if (sessionId != null)
        {
            commonHttpRequest.doGetRequest(REQUEST_REGE, url, REQUEST_REGE, 1,
                    "register", txRege.getText().toString().trim(), txPwd
                            .getText().toString().trim(), txUserNamep.getText().toString().trim(), 
                            txCode
                            .getText().toString(), sessionId);
        }
        else
        {
            showMsg("注册失败，请重新注册");
        }
    }

    private OnClickListener rege = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ViewUtil.hideInputMethod(LoginActivity.this);
            reNum = txRege.getText().toString().trim();
            code = txCode.getText().toString().trim();
            pwd = txPwd.getText().toString().trim();
            rePwd = txRepwd.getText().toString().trim();
            reUserName = txUserNamep.getText().toString().trim();

            if (reNum == null || "".equals(reNum))
            {
                showMsg("账号不能为空，请重新输入！");
                return;
            }

            // Checks stop at the first failure. For example, password "abc123" with confirmation
            // "abc124" passes the empty and length checks and stops at the match check. The
            // verification code is checked last.
            if (!validMoble(txRege))
            {
                showMsg("手机号码格式错误，请重新输入！");
                return;
            }
            
            if (reUserName == null || "".equals(reUserName))
            {
                showMsg("昵称不能为空，请确认昵称是否输入！");
                return;
            }

            if (pwd == null || "".equals(pwd))
            {
                showMsg("密码不能为空，请确认密码是否输入！");
                return;
            }
            if (pwd.length() < 6)
            {
                showMsg("服务密码不能小于6位，请重新输入");
                return;
            }
            if (!pwd.equals(rePwd))
            {
                showMsg("两次密码输入不相同，请重新输入");
                return;
            }
            if (code == null || "".equals(code))
            {
                showMsg("验证码不能为空，请确认密码是否输入！");
                return;
            }
            doRege();
        }
    };
}
