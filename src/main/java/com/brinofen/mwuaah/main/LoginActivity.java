/*
 * Runs the login screen, the phone-number registration by SMS, and entry without an account. A
 * login checks the fields, then runs xAuth on a worker thread: it gets an access token, stores it
 * through ConfigHelper's data helper, and loads the user profile. A second thread then registers
 * with the media server and uploads device details, before MainActivity opens. If a failed login's
 * account is 11 digits and its password is the account's last six, a reset SMS is sent instead of
 * showing the error. The SMS result comes back through smsReceiver. That receiver uses the flags
 * isReceiveSMS, isSinaSMS and isChangePassward to choose between the auto-login prompt and the
 * timeout dialog.
 */
package com.brinofen.mwuaah.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.homepage.VoiceRecordActivity;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.OAuthConstant;

import java.util.Timer;

import zendetec.BrinofenHardInfo;
import zendetec.BrinofenUserInfo;
import zendetec.User;
import zendetec.Weibo;
import zendetec.WeiboException;
import zendetec.http.AccessToken;
import zendetec.http.RequestToken;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>类名称: LoginActivity</p>
 * <p>类描述: 登陆界面</p>
 * <p>类方法: initView() 初始化界面</p>
 * <p>类方法: onClick(View v) 界面上所有按钮的动作处理</p>
 * <p>类方法: OnBtnLogin(boolean bLoginFlag) 登陆按钮的动作处理</p>
 * <p>类方法: OnBtnAnyhow() 匿名登陆按钮的动作处理</p>
 * <p>类方法: isAllNum() 验证是否是手机号码及随机码</p>
 * <p>类方法: bCheckEditText(boolean bLoginFlag) 验证帐号和密码输入框输入数据是否有效</p>
 * <p>类方法: InitxAuth() 初始化xauth鉴权</p>
 * <p>类方法: getUserInfo(String sUserID) 拿取登陆用户的个人信息</p>
 * <p>类方法: SendHdInfo() 发送硬件信息</p>
 * <p>类方法: OnBtnRegister() 注册按钮的动作处理</p>
 * <p>类方法: registerTip() 弹出注册提示框</p>
 * <p>类方法: autoLogin() 注册成功自动登陆</p>
 * <p>类方法: haveSim() 判读是否有Sim卡</p>
 * <p>类方法: getLoadNumber() 获取本机号码</p>
 * <p>类方法: showProgressDialog() 显示等待框</p>
 * <p>类方法: sendSms() 发送短信</p>
 * <p>类方法: loginTimeOut() 登陆超时提示框</p>
 * <p>类方法: isGetNum() 是否获取注册号码的帐号和密码</p>
 * <p>类方法: setLoadNumber() 未获取本机号码动作处理</p>
 * <p>类属性: LOGTAG 当前类日志输出的数据TAG</p>
 * <p>类属性: EVENT_KEY 存放消息推送的key</p>
 * <p>类属性: SMS_SEND_ACTION 发送短消息Action的关键字</p>
 * <p>类属性: SMS_DELIVERED_ACTION 短消息到达Action的关键字</p>
 * <p>类属性: DOLAUNCHER_CODE_REGIST 普通注册的标识</p>
 * <p>类属性: DOLAUNCHER_CODE_ANYHOW  匿名登陆的标识</p>
 * <p>类属性: DOLAUNCHER_CODE_ANYHOW_LOGIN 本机号码注册的标识</p>
 * <p>类属性: DOLAUNCHER_CODE_ANYHOW_REGIST 匿名登陆后的注册标识</p>
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Static so that the static InitBrinofenAuth can log with it too.
     */
    private static final String LOGTAG="LoginActivity";

    public static final String EVENT_KEY = "event";
    /**
     * Action of the "sent" PendingIntent; onReceive acts only on this action, so delivery reports
     * arrive but are ignored.
     */
    private static String SMS_SEND_ACTION = "send_succeed";
    private static String SMS_DELIVERED_ACTION = "delivered_succeed";

    /**
     * Codes passed to SendDoLauncherInfoThread; onClick here uses only REGIST and ANYHOW.
     */
    public static final int DOLAUNCHER_CODE_REGIST = 1;
    public static final int DOLAUNCHER_CODE_ANYHOW = 2;
    public static final int DOLAUNCHER_CODE_ANYHOW_LOGIN = 3;
    public static final int DOLAUNCHER_CODE_ANYHOW_REGIST = 4;
    private final int anyhowCode = 1;

    /**
     * The "MoWaUser" preferences, holding the first-login flag and, from onStop, the last account
     * and user id.
     */
    SharedPreferences uiState;

    Intent intent = null;
    private EditText edt_Account = null;
    private EditText edt_PassWord = null;

    private Button btn_Register = null;
    private Button btn_Login = null;
    private ImageView btn_anyhow = null;

    private int MSG_TIMEOUT=1;
    private int MSG_CANCEL=2;
    /**
     * Filled with the phone's own number cut to its last 11 characters, or with the number typed
     * in setLoadNumber.
     */
    private String localNumber = "";
    /**
     * Becomes true once a reset SMS is reported sent; while it is true, a later failed login shows
     * the timeout dialog instead of sending another SMS.
     */
    private boolean isChangePassward = false;// 重置密码

    private ProgressDialog progressDialog;
    ProgressDialog dialog;
    private EditText numEditText;
    /**
     * strAccount and strPassWord are read from the edit boxes only when OnBtnLogin gets true;
     * otherwise they keep the values derived in getLoadNumber, which is how auto-login reuses the
     * phone credentials.
     */
    private String strAccount;
    private String strPassWord;
    /**
     * Written by InitxAuth on the worker thread and read by messageHandle on the main thread after
     * a failed login.
     */
    private String strErrMsg;
    /**
     * Set once smsReceiver is registered, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    boolean bSMSRegister;
    private Timer timer;

    TelephonyManager mTelephonyMgr;
    private long startTime;

    // 登陆失败时的处理：手机号码注册的帐号则发短信重置密码，否则弹出错误信息
    private Handler messageHandle = new Handler() {
        // Created during field setup on the main thread, so this runs there even though the
        // failure message is posted from the login thread. Example: account "12345678901" with
        // password "678901" has 11 and 6 characters, all digits, with the last six matching, so a
        // reset SMS is sent.
        public void handleMessage(Message msg) {
            if (strAccount.length() == 11 && strPassWord.length() == 6 && isAllNum()) {
                // Must be set before sendSms, which picks the reset branch or the timeout branch
                // from this flag together with isChangePassward.
                isSinaSMS = true;
                sendSms();
            } else {
                // Only the error path closes the login progress here; on the SMS path the receiver
                // or loginTimeOut closes it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 错误信息
                AlertDialog.Builder ab = new AlertDialog.Builder(LoginActivity.this);
                ab.setMessage(strErrMsg).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                    }
                }).create().show();
            }
        }
    };

    /**
     * Set false by registerTip; the first successful send result then calls autoLogin, and turning
     * the flag back to true stops a second prompt.
     */
    private boolean isReceiveSMS = true;
    private boolean isSinaSMS = false;

    // 负责接收短信的返回执行结果进行处理
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            // The code SmsManager put on the sent PendingIntent: RESULT_OK means the message left,
            // and any other code falls through to the error toast.
            int resultCode = getResultCode();

            if (actionName.equals(SMS_SEND_ACTION)) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Registration path: registerTip cleared both flags, so a successful send
                        // leads to the credential prompt.
                        if (!isReceiveSMS && !isChangePassward) {
                            progressDialog.dismiss();
                            autoLogin();
                            isReceiveSMS = true;
                        }
                        // Reset path: after the reset SMS leaves, the user is asked to log in
                        // again, and isChangePassward makes a further failure skip sending.
                        if (isSinaSMS) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            loginTimeOut();
                            isChangePassward = true;
                        }
                        break;

                    default:
                        // 进度对话框消失之前加判断：注册时是progressDialog，登录重置密码时是dialog
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommFunc.DisplayToast(LoginActivity.this, R.string.sms_senderr);
                        break;
                }
            }
        }
    };

    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Gates the jump to MainActivity after a successful auth; the register and anonymous buttons
     * clear it, and the login button and the retry dialogs set it.
     */
    private boolean canJump = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_login);

        uiState = this.getSharedPreferences("MoWaUser", Activity.MODE_PRIVATE);
        // 第一次登陆时记录用户行为
        if (uiState.getBoolean(getString(R.string.is_first_login), true)) {
            ConfigHelper.getDataHelper(this).SaveTUserBeHave(
                    this,
                    new TUserBeHave("1001", CommFunc.getFormatDate(), "",
                            CommFunc.getConnectionType(this), ""));
            SharedPreferences.Editor editor = uiState.edit();
            editor.putBoolean(getString(R.string.is_first_login), false);
            editor.commit();
        }

        // 取得当前上下文
        SplashActivity.curContext = this;
        initView();
        bSMSRegister = false;
        // Set when the screen is opened from anonymous mode, so the registration offer appears
        // right away.
        if (getIntent().getBooleanExtra("isAnyhow", false)) {
            registerTip();
        }

        btn_Register.setOnClickListener(this);
        btn_Login.setOnClickListener(this);
        btn_anyhow.setOnClickListener(this);

    }

    private void initView() {
        edt_Account = (EditText) findViewById(R.id.userNameEditText);
        edt_PassWord = (EditText) findViewById(R.id.passwordEditText);
        btn_Register = (Button) findViewById(R.id.regImageButton);
        btn_Login = (Button) findViewById(R.id.loginImageButton);
        btn_anyhow = (ImageView) findViewById(R.id.anyhowImageView);
        // Default error text, replaced by InitxAuth on every login attempt.
        strErrMsg = getString(R.string.nameorpwd_null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regImageButton:
                canJump = false;
                // The launcher report runs on its own thread while the dialog opens; nothing waits
                // for it.
                new SendDoLauncherInfoThread(this, DOLAUNCHER_CODE_REGIST).start();
                OnBtnRegister();
                break;
            case R.id.loginImageButton:
                canJump = true;
                // Cleared so that a manual login failure may send a reset SMS again, even after an
                // earlier one.
                isChangePassward = false;
                OnBtnLogin(true);
                break;
            case R.id.anyhowImageView:
                canJump = false;
                new SendDoLauncherInfoThread(this, DOLAUNCHER_CODE_ANYHOW).start();
                OnBtnAnyhow();
                break;
        }
    }

    // 验证是否是手机号码及随机码
    private boolean isAllNum() {
        // Callers check the lengths first (11 and 6); substring(5) would throw on an account
        // shorter than five characters.
        char[] num = strAccount.toCharArray();
        // 排除字母
        for (int i = 0; i < num.length; i++) {
            // 48 to 57 are the character codes of '0' to '9', so any other character means the
            // account is not a phone number.
            if (num[i] < 48 || num[i] > 57)
                return false;
        }
        String lastSix = strAccount.substring(5, strAccount.length());
        // 判断用户名和密码是否相同
        return strPassWord.equals(lastSix);
    }

    // 注册按钮的动作处理
    public void OnBtnRegister() {
        registerTip();// 注册提示框
    }

    /**
     * Also sets mTelephonyMgr, which getLoadNumber needs, so haveSim must run before
     * getLoadNumber.
     */
    private boolean haveSim() {
        if (mTelephonyMgr == null) {
            mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        }
        // 检测是否有SIM卡
        return mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    // 注册提示框
    private void registerTip() {
        new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.sms_regtitle))
                .setMessage(getString(R.string.sms_free))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        if (!haveSim()) {
                            CommFunc.DisplayToast(LoginActivity.this, "没有可用的SIM卡");
                            return;
                        }
                        // Sets the flags for the registration path; the password is emptied so
                        // isGetNum stays false unless getLoadNumber derives a new one.
                        isReceiveSMS = false;
                        isSinaSMS = false;
                        isChangePassward = false;
                        strPassWord = "";
                        getLoadNumber();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    // 发送短信and接收短信进行注册
    protected void sendSms() {
        // Registers the receiver on each call; SMS_RECEIVED is also in the filter but onReceive
        // ignores it.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(SMS_SEND_ACTION);
        mFilter.addAction(SMS_DELIVERED_ACTION);
        mFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, mFilter);
        // 注册广播
        bSMSRegister = true;
        try {
            // Default reset body, replaced by the derived password when one exists; only the reset
            // branch sends it.
            String sms_boty = "";
            sms_boty = getString(R.string.sms_new_body);
            // 获取短信管理器
            SmsManager smsManager = SmsManager.getDefault();
            // 创建发送意图
            Intent itSend = new Intent(SMS_SEND_ACTION);
            // 创建发送成功意图
            Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
            // 创建发送PendingIntent
            PendingIntent sendIntent = PendingIntent.getBroadcast(this, 0, itSend, 0);
            // 创建短信状态PendingIntent
            PendingIntent deliverIntent = PendingIntent.getBroadcast(this, 0, itDeliver, 0);
            // 发送短信
            if (isGetNum()) {
                sms_boty = strPassWord;
            }
            // Three cases: registration sends the fixed sms_body to the register number; the first
            // reset sends sms_boty to the reset number; after a reset, only the timeout dialog
            // appears.
            if (isSinaSMS == false) {
                smsManager.sendTextMessage(ConfigHelper.SMS_REGISTER_NUMBER, null, getString(R.string.sms_body), sendIntent, deliverIntent);
            } else if (isChangePassward == false && isSinaSMS == true) {
                smsManager.sendTextMessage(ConfigHelper.SMS_RESET_PASSWORD_NUMBER, null, sms_boty, sendIntent, deliverIntent);
            } else if (isChangePassward == true && isSinaSMS == true) {
                loginTimeOut();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries with the stored credentials (OnBtnLogin(false)), so the edit boxes are not read
     * again.
     */
    private void loginTimeOut() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // 弹出超时对话框
        new AlertDialog.Builder(this).setTitle("登陆超时").setMessage(getString(R.string.login_again))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        canJump = true;
                        OnBtnLogin(false);
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * True exactly when strPassWord is non-null and non-empty, meaning a password was derived from
     * the phone number or typed in.
     */
    private boolean isGetNum() {
        if (strPassWord == null || strPassWord.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    // 注册成功后自动登陆
    private void autoLogin() {
        // 设置默认登陆信息
        String num = getString(R.string.phone_account);
        String password = getString(R.string.phone_password);
        String buttonName = getString(R.string.login_right_away);
        if (isGetNum()) {
            num = strAccount;
            password = strPassWord;
            buttonName = getString(R.string.auto_login);
        }

        // 拼接字符串，未获取的号码信息为默认信息
        String message = getString(R.string.sms_autologintip1) + num
                + getString(R.string.sms_autologintip2) + password;
        // 给出提示
        new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.sms_sendsuc))
                .setMessage(message)
                .setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        Log.i("sms", "strAccount=" + strAccount);
                        // Logs in only when credentials were derived; otherwise the user must type
                        // the default account shown.
                        if (isGetNum()) {
                            canJump = true;
                            OnBtnLogin(false);//自动登陆
                        }
                    }
                }).show();
    }

    // 获取本机号码
    private void getLoadNumber() {
        // Relies on mTelephonyMgr set by haveSim in registerTip. Example: "0012345678901" (13
        // characters) gives localNumber "12345678901" and password "678901".
        String number = mTelephonyMgr.getLine1Number();// 获取本机号码
        Log.i("more", "本机号码：" + number);

        // With fewer than 11 characters, the registration SMS is still sent but no credentials are
        // derived, so autoLogin later shows the default texts.
        if (number == null || number.trim().length() < 11) {// 判断是否有完整的号码
            sendSms();
        } else {
            // 如果获得的本机号码是11位，直接赋值，否则提取最后11位
            if (number.length() == 11) {
                localNumber = number;
            } else {
                localNumber = number.substring(number.length() - 11, number.length());
            }
            strAccount = localNumber;
            strPassWord = localNumber.substring(5, localNumber.length());
            // 发送短信
            sendSms();
        }
        // 注册中
        showProgressDialog();
    }

    // 未获取本机号码动作处理
    private void setLoadNumber() {
        LinearLayout loginLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.more_register_key_dialog,
                null);
        numEditText = (EditText) loginLayout.findViewById(R.id.moreKeyEditText);

        new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.sms_title)).setView(loginLayout)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String numberCheck = numEditText.getText().toString().trim();
                        // Only exactly 11 characters after trimming are accepted; this sets
                        // localNumber but not strAccount or strPassWord.
                        if (numberCheck.length() != 11) {
                            CommFunc.DisplayToast(LoginActivity.this, R.string.sms_telerror);
                        } else {
                            localNumber = numberCheck;
                            sendSms();
                        }
                    }
                }).show();
    }

    // 显示等待框
    private void showProgressDialog() {
        // A new dialog each call replaces the field, so the receiver dismisses only the latest
        // one.
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage(getString(R.string.sms_sending));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    // 登陆按钮的动作处理,bLoginFlag==true表示进入登陆界面直接点击登陆的
    public void OnBtnLogin(boolean bLoginFlag) {
        if (bCheckEditText(bLoginFlag)) {
            // Cleared for a logged-in session; OnBtnAnyhow sets it true for anonymous use.
            ConfigHelper.bShowAny = false;
            // Cancelable, so the user can close it while the worker thread keeps running.
            dialog = ProgressDialog.show(this, "", getString(R.string.loging), true,
                    true);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The network auth runs off the main thread; a failure posts to messageHandle,
                    // which shows the UI for it on the main thread.
                    boolean bAuthRet = InitxAuth();// 初始化xAuth鉴权
                    // 登陆成功进入主界面
                    if (bAuthRet) {
                        dialog.dismiss();
                        intent = new Intent();
                        intent.setClass(LoginActivity.this, MainActivity.class);
                        // With canJump false, the auth data is stored but the screen stays put.
                        if (canJump) {
                            ConfigHelper.bShowAny = false;
                            startActivity(intent);
                            finish();     //finish掉
                        }
                    } else {
                        messageHandle.sendEmptyMessage(0x00);
                    }
                }
            });
            t.start();

        }
    }

    // 匿名登陆按钮的动作处理
    public void OnBtnAnyhow() {
        try {
            // Sets up the shared instance from any saved tokens; an exception only prints and
            // skips opening VoiceRecordActivity.
            InitWeiboInstInfo();// 初始化微博实例

            ConfigHelper.bShowAny = true;
            intent = new Intent();
            intent.setClass(this, VoiceRecordActivity.class);
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化微博实例
    public void InitWeiboInstInfo() {
        // The consumer is always set; the access token is applied only when a saved account
        // exists, otherwise the instance stays without a token.
        ConfigHelper.getWeiBoInst().setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);

        if (ConfigHelper.getAuthInfo(this).getUserAccount() == null)
            return;

        String token = ConfigHelper.getAuthInfo(this).getToken();
        String tokensec = ConfigHelper.getAuthInfo(this).getTokenSecret();

        ConfigHelper.getWeiBoInst().setOAuthAccessToken(token, tokensec);
    }

    // 验证帐号和密码输入框输入数据是否有效
    public boolean bCheckEditText(boolean bLoginFlag) {
        // With false, the values left by getLoadNumber or an earlier login are checked instead of
        // the edit boxes.
        if (bLoginFlag) {
            strAccount = edt_Account.getText().toString();
            strPassWord = edt_PassWord.getText().toString();
        }

        // Checks run in order: account, password, network. The first failure shows a dialog or
        // toast and returns false, so no login thread starts.
        if (strAccount == null || strAccount.length() == 0) {
            String strTip = getResources().getString(R.string.user_null);
            // 弹出有错的提示框
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage(strTip).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    dialog.cancel();
                }
            }).create().show();

            return false;
        } else if (strPassWord == null || strPassWord.length() == 0) {
            String strTip = getString(R.string.pwd_null);
            // 弹出有错的提示框
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage(strTip).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    dialog.cancel();
                }
            }).create().show();
            return false;
        } else if (!CommFunc.isNetConnect(this)) {
            CommFunc.DisplayToast(this, R.string.networkerror);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (bSMSRegister) {
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the account and user id only after a login has set LoginUserID and an account is
        // stored.
        if (ConfigHelper.LoginUserID != null && ConfigHelper.getAuthInfo(this).getUserAccount() != null) {
            SharedPreferences.Editor editor = uiState.edit();
            editor.putString("USERACCOUNT", ConfigHelper.getAuthInfo(this).getUserAccount());
            editor.putString("USERID", ConfigHelper.getAuthInfo(this).getUserId());
            editor.commit();

        }
    }

    // 初始化xAuth鉴权
    public boolean InitxAuth() {
        // Runs on the login thread. It starts true, and only the early returns or the catch make
        // it false, each also setting strErrMsg for messageHandle.
        boolean bAuthRet = false;
        try {
            bAuthRet = true;
            strErrMsg = getResources().getString(R.string.login_fail);
            // A reset instance is used, so tokens from a previous session are not carried into
            // this request.
            Weibo weiboInst = OAuthConstant.getInstance().resetWeibo();
            weiboInst.setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);
            String callbackurl = "Weibo://LoginActivity";

            RequestToken reqtoken = weiboInst.getOAuthRequestToken(callbackurl);
            if (reqtoken == null) {
                strErrMsg = getResources().getString(R.string.nameorpwd_null);
                return false;
            }
            System.setProperty("weibo4j.user", strAccount);
            System.setProperty("weibo4j.password", strPassWord);

            AccessToken acctoken = weiboInst.getXAuthAccessToken(strAccount, strPassWord,
                    "client_auth");
            if (acctoken == null) {
                strErrMsg = getResources().getString(R.string.nameorpwd_null);
                return false;
            }
            Long userId = acctoken.getUserId();
            CommFunc.PrintLog(Log.WARN, LOGTAG, "userId:"
                    + userId);
            // A user id of 0 or -1 is treated as rejected credentials.
            if (userId == 0 || userId == -1) {
                strErrMsg = getResources().getString(R.string.nameorpwd_null);
                return false;
            }
            String sUserId = userId + "";
            ConfigHelper.LoginUserID = sUserId;
            String userKey = acctoken.getToken();
            String userSecret = acctoken.getTokenSecret();

            // 保存AuthInfo
            TAuthInfo user = new TAuthInfo();
            user.setUserId(sUserId);
            user.setToken(userKey);
            user.setTokenSecret(userSecret);
            user.setUserAccount(strAccount);

            // Keyed on the user id, so logging in again refreshes the stored token instead of
            // adding a second record.
            if (ConfigHelper.getDataHelper(this).HaveAuthInfo(sUserId)) {
                ConfigHelper.getDataHelper(this).UpdateAuthInfo(user);
                CommFunc.PrintLog(Log.WARN, LOGTAG,
                        "UpdateAuthInfoaccount:" + strAccount
                                + "userid:" + sUserId);
            } else {
                CommFunc.PrintLog(Log.WARN, LOGTAG,
                        "saveuserinfoaccount:" + strAccount
                                + "userid:" + sUserId);
                ConfigHelper.getDataHelper(this).SaveAuthInfo(user);
            }

            // Runs after the auth record is saved, so the shared instance gets the stored tokens
            // before getUserInfo uses it.
            InitWeiboInstInfo();
            getUserInfo(sUserId);
            CommFunc.PrintLog(Log.WARN, LOGTAG,
                    "getUserInfo--end");

            // Media-server registration and the hardware upload run on a further thread; the login
            // result is returned without waiting for them.
            new Thread() {
                @Override
                public void run() {
                    InitBrinofenAuth(LoginActivity.this);
                    SendHdInfo();
                }

            }.start();
        } catch (WeiboException e) // 异常出错
        {
            // Status -1 gives the generic failure text; any other status is reported as a wrong
            // name or password and logged.
            if (e.getStatusCode() == -1) {
                strErrMsg = getResources().getString(R.string.login_fail);
            } else {
                strErrMsg = getResources().getString(R.string.nameorpwd_null);
                CommFunc.PrintLog(Log.WARN, LOGTAG, "exception:"
                        + e.getMessage() + "errcode:" + e.getStatusCode());
            }
            bAuthRet = false;
        }
        return bAuthRet;
    }

    // 拿取登陆用户的个人信息
    public void getUserInfo(String sUserID) {
        // Stores the profile only when its id is positive; request failures are logged and do not
        // fail the login.
        Weibo weiBoInst = ConfigHelper.getWeiBoInst();
        try {
            User weibouser = weiBoInst.showUser(sUserID);// 获取用户信息
            if (weibouser.getId() > 0) {
                ConfigHelper.getDataHelper(this).SaveUser(weibouser);
            }
        } catch (WeiboException e) {
            CommFunc.PrintLog(Log.WARN, LOGTAG, "getLoginUserInfofailed--code"
                    + e.getStatusCode() + "errmsg:" + e.getMessage());
            e.printStackTrace();
        }

    }

    // 初始化Hisun鉴权
    public static void InitBrinofenAuth(Context context) {
        // Static so that other screens can call it. It does nothing without the shared instance or
        // a logged-in user id.
        try {
            CommFunc.PrintLog(Log.WARN, LOGTAG, "InitBrinofenAuth--begin");
            BrinofenUserInfo userinfo;
            if (ConfigHelper.getWeiBoInst() == null || ConfigHelper.LoginUserID == null) {
                return;
            }

            String appver = CommFunc.getAppVersionName(context);
            userinfo = ConfigHelper.getWeiBoInst()
                    .brinofenRegisterMediaServer(context, appver);
            // Status "0" means success. The session and user ids are stored even if null, but the
            // local-register flag is set only when both are present.
            if (userinfo.Status.equals("0")) {
                if (userinfo.strSeesionId != null
                        && userinfo.strUserId != null) {
                    ConfigHelper.setLocalRegisterRet(true);
                }
                TAuthInfo info = ConfigHelper.getAuthInfo(context);
                info.setStrBrinofenSessionId(userinfo.strSeesionId);
                info.setStrBrinofenUserId(userinfo.strUserId);
                ConfigHelper.getDataHelper(context)
                        .UpdateAuthInfo(info);
                CommFunc.PrintLog(Log.WARN, LOGTAG,
                        "InitBrinofenAuth:" + userinfo.strUserId
                                + "sid:" + userinfo.strSeesionId);
            }

        } catch (WeiboException e) {
            e.printStackTrace();
        }

        CommFunc.PrintLog(Log.WARN, LOGTAG, "InitBrinofenAuth--end");

    }

    public void SendHdInfo() {
        // Called after InitBrinofenAuth on the same background thread; screen is formatted as, for
        // example, 480 by 800 pixels giving "480 x 800".
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        String screen = width + " x " + height;

        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("osver", Build.VERSION.RELEASE);
            json.put("ver", Weibo.BRINOFEN_VERSION);
            json.put("screen", screen);
            json.put("channel", Weibo.CHANNEL);
            try {
                BrinofenHardInfo hardInfo = ConfigHelper.getWeiBoInst()
                        .brinofenSendHardInfo(json.toString());
                // Only a "0" status stores the returned hdid; errors from building JSON or from
                // the request are only printed.
                if (hardInfo != null && hardInfo.status != null
                        && hardInfo.status.equals("0")) {
                    TAuthInfo info = ConfigHelper.getAuthInfo(this);
                    info.setHdid(hardInfo.hdid);
                    ConfigHelper.getDataHelper(this).SaveAuthInfo(info);
                }
            } catch (WeiboException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下BACK，弹出退出提示框
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage(getString(R.string.eixttip))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                            System.exit(0);
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
