/*
 * Runs a settings screen that opens the about page, calls the support number shown on screen,
 * checks for an app update and logs the user out after a confirmation popup. The update path spans
 * the Handler and onClick: a click sends request code 1, the Handler compares the server's
 * versionNo with the installed versionName and, when they differ, shows a popup whose upgrade and
 * cancel buttons feed back into onClick. Upgrade swaps that popup for a progress popup and
 * downloads to a fixed file, reporting to the same Handler. There, what 3 messages move the bar
 * and a what 2 message checks the package's signature before handing it to the installer. The
 * fields url, filepath and hrPopupWindow carry state between these steps, so the version reply has
 * to arrive before the upgrade click.
 */
package com.selvivo.qszj.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.DownLoad;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.MyToast;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.view.MyPopWindow;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class Setting extends BaseActivity {

    private RelativeLayout rl_title_fanhui;
    private TextView tv_title;
    private TextView tv_title_second;
    private LinearLayout llsetabout;
    private LinearLayout llsetkefu;
    private LinearLayout llsetgenxin;
    private TextView dialog_aboutapp_banbenhao;
    private TextView dialog_aboutapp_ll_content;
    private TextView tv_set_phone;
    private Button btn_exit;
    /**
     * Holds whichever popup is open: first the version popup, then the progress popup that
     * replaces it when upgrade is pressed; both the Handler and onClick dismiss it through this
     * field.
     */
    private PopupWindow hrPopupWindow;
    private ProgressDialog pd;
    private TextView tvprogress;
    private ProgressBar progress;
    /**
     * Set in onClick before the download starts, and read by the Handler when the what 2 message
     * arrives, both to check the package and to install it.
     */
    private String filepath;
    /**
     * Screen width in pixels, read once in initView; every popup here is three quarters of it
     * wide, e.g. 1080 px gives 810 px.
     */
    private int width;
    /**
     * The downloadURI from the last successful version reply, appended to Globle.baseUrl when the
     * download starts.
     */
    private String url;
    private MyPopWindow myPopWindow;

    @Override
    public void initDate() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting);
        // context has to be this activity, because the version popup casts it to OnClickListener
        // so that its buttons reach onClick.
        context = Setting.this;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）

        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        tv_title_second.setVisibility(View.GONE);

        llsetabout = (LinearLayout) findViewById(R.id.ll_set_about);
        llsetabout.setOnClickListener(this);
        llsetkefu = (LinearLayout) findViewById(R.id.ll_set_kefu);
        llsetkefu.setOnClickListener(this);
        llsetgenxin = (LinearLayout) findViewById(R.id.ll_set_genxin);
        llsetgenxin.setOnClickListener(this);
        tv_set_phone = (TextView) findViewById(R.id.tv_set_phone);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("设置中心");
    }

    /**
     * Handles every reply for this screen by msg.what: 0 is a network failure, 2 a finished
     * download, 3 a progress value in arg1, and any other code carries a JSON String in obj. Any
     * open loading dialog is hidden first on every message, progress updates included.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (pbDialog != null && pbDialog.isShowing())
                pbDialog.hide();
            if (pd != null && pd.isShowing())
                pd.hide();
            if (msg.what == 0) {
                Toast.makeText(context, "网络异常",
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                // The progress popup is dismissed before the file is checked, so it closes whether
                // the check passes or not.
                hrPopupWindow.dismiss();
                // A package that fails the signature check is deleted and is not handed to the
                // installer.
                if (!isSignedLikeThisApp(filepath)) {
                    new File(filepath).delete();
                    MyToast.show(context, "安装包校验失败");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filepath)),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            } else if (msg.what == 3) {
                // arg1 goes both to the bar and to the label as plain text, e.g. 42 sets the bar
                // to 42 and the label to "42".
                progress.setProgress(msg.arg1);
                tvprogress.setText(msg.arg1 + "");
            } else {
                String resulst = (String) msg.obj;
                // A null or empty body is ignored without any message.
                if (!TextUtils.isEmpty(resulst)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resulst);
                        Log.i("DDD", "resulst:" + resulst);
                        String responseCode = jsonObject
                                .optString("responseCode", "");
                        // "00000" is success, and only request code 1 has a success action here.
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    try {
                                        String versionNo = jsonObject
                                                .optString("versionNo");
                                        // 1.获取包管理者
                                        PackageManager packageManager = getPackageManager();
                                        PackageInfo packInfo = packageManager
                                                .getPackageInfo(getPackageName(), 0);
                                        String versions = packInfo.versionName;
                                        url = jsonObject.optString("downloadURI");
                                        // The match is exact string equality, and a null
                                        // versionName becomes "null" by concatenation. With "1.2"
                                        // installed, a versionNo of "1.2" gives the latest-version
                                        // toast, while "1.3", or any other text, opens the upgrade
                                        // popup.
                                        if ((versions + "").equals(versionNo)) {
                                            MyToast.show(context, "已经是最新版本");

                                        } else {
                                            LayoutInflater inflater = LayoutInflater
                                                    .from(context);
                                            final View v = inflater.inflate(
                                                    R.layout.dialog_aboutapp, null);
                                            dialog_aboutapp_banbenhao = (TextView) v
                                                    .findViewById(R.id.dialog_aboutapp_banbenhao);
                                            dialog_aboutapp_ll_content = (TextView) v
                                                    .findViewById(R.id.dialog_aboutapp_ll_content);
                                            Button dialog_aboutapp_but_shengji = (Button) v
                                                    .findViewById(R.id.dialog_aboutapp_but_shengji);
                                            Button dialog_aboutapp_but_quxiao = (Button) v
                                                    .findViewById(R.id.dialog_aboutapp_but_quxiao);
                                            // Both buttons route back into onClick by their view
                                            // ids, which works because context is this activity.
                                            dialog_aboutapp_but_shengji
                                                    .setOnClickListener((OnClickListener) context);
                                            dialog_aboutapp_but_quxiao
                                                    .setOnClickListener((OnClickListener) context);

                                            dialog_aboutapp_banbenhao.setText(versionNo);
                                            dialog_aboutapp_ll_content.setText(jsonObject
                                                    .optString("description"));
                                            // The popup is focusable (last argument true) and
                                            // three quarters of the screen wide; llsetabout serves
                                            // only as the parent view for centring it on the
                                            // screen.
                                            hrPopupWindow = new PopupWindow(v,
                                                    width * 3 / 4,
                                                    LayoutParams.WRAP_CONTENT, true);
                                            hrPopupWindow.setTouchable(true);
                                            hrPopupWindow.showAtLocation(llsetabout,
                                                    Gravity.CENTER, 0, 0);
                                            setActivityBackground();
                                            // On dismiss, closePopupWindow receives the popup the
                                            // field holds at that moment, pairing with the
                                            // setActivityBackground call made when it was shown.
                                            hrPopupWindow
                                                    .setOnDismissListener(new OnDismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            closePopupWindow(hrPopupWindow);
                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        // Catches NameNotFoundException from getPackageInfo and
                                        // any failure while the popup is built; either way the
                                        // stack trace is printed and nothing is shown.
                                        e.printStackTrace();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        } else if ("10024".equals(responseCode)) {
                            // 请重新登录
                            SharedPreferencesUtils.saveBoolean(context, "isLogin",
                                    false);
                            // After the isLogin flag is cleared, the user is told and
                            // LoginActivity is started, and this screen is not finished.
                            Toast.makeText(context, "登录时间过长，请重新登录",
                                    Toast.LENGTH_SHORT).show();
                            startActivity(
                                    new Intent(context, LoginActivity.class));
                        } else {
                            // Any other response code shows the server's responseMsg.
                            Toast.makeText(context,
                                    jsonObject.optString("responseMsg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Returns true only when the archive at path parses, has this app's package name, carries at
     * least one signature, and its signature array equals the installed app's under Arrays.equals,
     * which compares them element by element in order. Any failed condition, or the installed
     * package not being found, gives false.
     */
    private boolean isSignedLikeThisApp(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path,
                    PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Dispatches clicks for the screen's own views and for the buttons of the version popup built
     * in the Handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_set_about:
                startActivity(new Intent(context, About.class));
                break;
            case R.id.ll_set_kefu:
                // The number is whatever text tv_set_phone shows. ACTION_CALL places the call
                // directly instead of opening the dialer, and it needs the CALL_PHONE permission.
                String number = tv_set_phone.getText().toString();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + number));
                startActivity(intent);
                break;
            case R.id.ll_set_genxin:
                // 获取当前最新版本号
                map = new HashMap<String, String>();
                map.put("channel", "ac");
                map.put("appType", "ac");
                connectNet(1, handler, Globle.baseUrl+"app/getAppVersion.shtml", map);
                break;
            case R.id.btn_exit:
                // A new popup is built on each click, and its own callbacks reach it through the
                // field.
                myPopWindow = new MyPopWindow("温馨提示", "您确定要退出吗？", context,
                        new MyPopWindow.Listener() {
                            @Override
                            public void canle() {
                                myPopWindow.dismiss();
                            }

                            @Override
                            public void confirm() {
                                // Logout clears the stored login flag and Globle's state, then
                                // finishes only this activity.
                                SharedPreferencesUtils.saveBoolean(context, "isLogin",
                                        false);
                                myPopWindow.dismiss();
                                Globle.clear();
                                finish();
                            }
                        }, width * 3 / 4);
                myPopWindow.show(llsetabout, Gravity.CENTER);
                break;
            case R.id.rl_title_fanhui:
                finish();
                break;
            case R.id.dialog_aboutapp_but_shengji:
                // The version popup is closed, and the field then points to a new progress popup
                // that the Handler updates and later dismisses.
                hrPopupWindow.dismiss();
                if (pbDialog != null && pbDialog.isShowing())
                    pbDialog.hide();
                View v = LayoutInflater.from(context).inflate(
                        R.layout.dialogprogress, null);
                // These views are kept in fields because the Handler's what 3 messages update
                // them.
                tvprogress = (TextView) v.findViewById(R.id.tvprogress);
                progress = (ProgressBar) v.findViewById(R.id.pb);
                hrPopupWindow = new PopupWindow(v, width * 3 / 4,
                        LayoutParams.WRAP_CONTENT, true);
                hrPopupWindow.setTouchable(true);
                hrPopupWindow.showAtLocation(llsetabout, Gravity.CENTER, 0, 0);
                setActivityBackground();
                hrPopupWindow.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        closePopupWindow(hrPopupWindow);

                    }
                });
                // Every download uses this one fixed path in the app's own folder on external
                // storage, which other apps can't write to, so the package checked below is the one
                // installed. If the file is missing, an empty one is created first. A creation
                // failure is only logged, and the download still starts.
                filepath = getExternalFilesDir(null)
                        .getAbsolutePath() + "/qszjupdate.apk";
                File file = new File(filepath);
                if (!file.exists())
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // url is set only by the version reply, which is also what creates the upgrade
                // button, so it holds the downloadURI by the time this runs. Progress and
                // completion are reported to the same Handler.
                DownLoad.to(Globle.baseUrl+url, filepath, handler);
                break;
            case R.id.dialog_aboutapp_but_quxiao:
                // Cancel only closes the popup, and nothing is downloaded.
                hrPopupWindow.dismiss();
                break;
        }
    }
}
