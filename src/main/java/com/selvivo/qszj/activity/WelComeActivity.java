/*
 * Startup screen that asks the server for the current app version, then either moves on to
 * HomeActivity or offers an upgrade. initView sends request 1, and the handler compares the
 * returned versionNo with the installed versionName; when they differ it shows a popup whose
 * buttons call back into onClick. Choosing upgrade swaps that popup for a progress popup and
 * passes the same handler to DownLoad.to. The handler treats what 3 as progress and what 2 as a
 * finished file, which it installs only if hasSameSigner passes. The popup field, url and filepath
 * are shared across these steps, so the upgrade click must happen before any what 2 or 3 message
 * is handled.
 */
package com.selvivo.qszj.activity;

import android.content.Context;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.DownLoad;
import com.selvivo.qszj.utils.Globle;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelComeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Download path taken from downloadURI in the version reply; onClick appends it to
     * Globle.baseUrl, so it is relative to that base.
     */
    private String url;
    /**
     * Set only in the upgrade branch of onClick, and the what 2 branch reads it, so that branch
     * depends on the click having run first.
     */
    private String filepath;
    /**
     * Holds the upgrade dialog first, then is replaced by the progress popup in onClick; whichever
     * is current is the one the handler dismisses.
     */
    private PopupWindow hrPopupWindow;
    private TextView dialog_aboutapp_banbenhao;
    private TextView dialog_aboutapp_ll_content;
    /**
     * Screen width in pixels from initView; both popups use three quarters of it, e.g. 1080 gives
     * 810.
     */
    private int width;
    /**
     * Set to this in initView; the dialog buttons cast it to View.OnClickListener, which this
     * class implements.
     */
    private Context context;
    /**
     * Bound only when the progress popup is built in onClick; the what 3 branch writes into these
     * views.
     */
    private TextView tvprogress;
    private ProgressBar progress;
    /**
     * Root layout used as the anchor for showAtLocation of both popups.
     */
    private LinearLayout ll;

    /**
     * Dispatches on msg.what: 0, 2 and 3 are handled directly, and any other value is read as a
     * JSON reply string in msg.obj, of which only request 1 is acted on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs for every message, including each progress update.
            if (pbDialog != null && pbDialog.isShowing())
                pbDialog.hide();
            if (msg.what == 0) {
                startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                finish();
            } else if (msg.what == 2) {
                hrPopupWindow.dismiss();
                // The downloaded package goes to the installer only when its package name and
                // signature set match this app; otherwise the file is deleted and startup
                // continues to HomeActivity.
                if (hasSameSigner(filepath)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A file Uri with the package archive MIME type hands the file to the system
                    // installer; finish is not called, so this screen stays behind it.
                    intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    new File(filepath).delete();
                    startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                    finish();
                }
            } else if (msg.what == 3) {
                // arg1 is shown both on the bar and as text, e.g. 42 sets the bar to 42 and the
                // label to "42".
                progress.setProgress(msg.arg1);
                tvprogress.setText(msg.arg1+"");
            } else {
                try {
                    String resulst = (String) msg.obj;
                    // An empty or null reply skips the version check and goes straight on to
                    // HomeActivity.
                    if (TextUtils.isEmpty(resulst)) {
                        startActivity(new Intent(WelComeActivity.this,HomeActivity.class));
                        finish();
                    } else {
                        JSONObject jsonObject = new JSONObject(resulst);
                        Log.i("DDD", "resulst:" + resulst);
                        String responseCode = jsonObject.optString("responseCode", "");
                        // Only the code 00000 counts as success; any other code just shows
                        // responseMsg and does not navigate.
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    try {
                                        String versionNo = jsonObject.optString("versionNo");
                                        int updateType = jsonObject.optInt("updateType");
                                        PackageManager pm = getPackageManager();
                                        PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
                                        String versions = packInfo.versionName;
                                        url = jsonObject.optString("downloadURI");
                                        Log.i("DDD", "url:"+url);
                                        // Plain string comparison, so any difference counts as an
                                        // update, including a lower server version or "1.2"
                                        // against "1.2.0"; a null versionName becomes the text
                                        // "null".
                                        if (!(versions+"").equals(versionNo)) {
                                            LayoutInflater inflater = LayoutInflater.from(context);
                                            View v = inflater.inflate(R.layout.dialog_aboutapp, null);
                                            dialog_aboutapp_banbenhao = (TextView) v.findViewById(R.id.dialog_aboutapp_banbenhao);
                                            dialog_aboutapp_ll_content = (TextView) v.findViewById(R.id.dialog_aboutapp_ll_content);
                                            Button dialog_aboutapp_but_shengji = (Button) v.findViewById(R.id.dialog_aboutapp_but_shengji);
                                            Button dialog_aboutapp_but_quxiao = (Button) v.findViewById(R.id.dialog_aboutapp_but_quxiao);
                                            // updateType 1 hides the cancel button, leaving only
                                            // the upgrade button in the dialog.
                                            if (updateType == 1) {
                                                dialog_aboutapp_but_quxiao.setVisibility(View.GONE);
                                            }
                                            // Both buttons route to onClick of this activity
                                            // through the context field.
                                            dialog_aboutapp_but_shengji.setOnClickListener((View.OnClickListener) context);
                                            dialog_aboutapp_but_quxiao.setOnClickListener((View.OnClickListener) context);
                                            dialog_aboutapp_banbenhao.setText(versionNo);
                                            dialog_aboutapp_ll_content.setText(jsonObject.optString("description"));
                                            // Focusable popup three quarters of the screen wide
                                            // with height fitted to its content, shown centred
                                            // over ll.
                                            hrPopupWindow = new PopupWindow(v, width * 3 / 4, LayoutParams.WRAP_CONTENT, true);
                                            hrPopupWindow.setTouchable(true);
                                            hrPopupWindow.showAtLocation(ll, Gravity.CENTER, 0, 0);
                                            setActivityBackground();
                                            hrPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    closePopupWindow(hrPopupWindow);
                                                }
                                            });
                                        } else {
                                            startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }else {
                            Toast.makeText(context,jsonObject.optString("responseMsg"),Toast.LENGTH_SHORT).show();}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                    finish();
                }
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_welcome);
        ll = (LinearLayout) findViewById(R.id.ll);
        // Must be set before myDialog and before any reply arrives, since the handler inflates
        // with it and casts it to the click listener.
        context = this;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        myDialog(context);
        Map<String, String> map = new HashMap<>();
        // Both parameters are fixed strings; the first argument 1 is the request code that the
        // handler's case 1 matches.
        map.put("channel", "ac");
        map.put("appType", "ac");
        connectNet(1, handler, Globle.baseUrl + "app/getAppVersion.shtml", map);
    }

    /**
     * True only when the archive parses, carries at least one signature, has this app's package
     * name, and its signature set equals the installed one; e.g. archive {A} against installed {A,
     * B} is false. Any exception also gives false.
     */
    private boolean hasSameSigner(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing as sets ignores order and duplicates, so the same signatures listed in
            // another order still match.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void initDate() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_aboutapp_but_quxiao://取消版本更新
                // Cancel closes the dialog and continues startup as if no update existed.
                hrPopupWindow.dismiss();
                startActivity(new Intent(this,HomeActivity.class));
                finish();
                break;
            case R.id.dialog_aboutapp_but_shengji:
                // The upgrade dialog is closed before hrPopupWindow is pointed at the progress
                // popup, so the later what 2 dismisses the progress one.
                hrPopupWindow.dismiss();
                if (pbDialog != null && pbDialog.isShowing())
                    pbDialog.hide();
                View v = LayoutInflater.from(context).inflate(R.layout.dialogprogress, null);
                tvprogress= (TextView) v.findViewById(R.id.tvprogress);
                progress = (ProgressBar) v.findViewById(R.id.pb);
                hrPopupWindow = new PopupWindow(v, width * 3 / 4, LayoutParams.WRAP_CONTENT, true);
                hrPopupWindow.setTouchable(true);
                hrPopupWindow.showAtLocation(ll, Gravity.CENTER, 0, 0);
                setActivityBackground();
                hrPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        closePopupWindow(hrPopupWindow);
                    }
                });
                // Fixed file name in the app's own folder on external storage, which other apps can't
                // write to, so the package checked is the one installed. A file left by an earlier run
                // is reused, and a failed createNewFile is only logged.
                filepath = getExternalFilesDir(null).getAbsolutePath() + "/qszjupdate.apk";
                File file = new File(filepath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The handler passed here is the one whose what 2 and 3 branches install the file
                // and show progress.
                DownLoad.to(Globle.baseUrl + url, filepath, handler);
                break;
            default:
                break;
        }
    }
}
