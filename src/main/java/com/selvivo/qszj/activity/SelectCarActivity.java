/*
 * Shows the signed-in user's cars, fetched from the server, and hands the chosen car's brand,
 * series, model and id back to the caller with result code 2; leaving without a choice returns
 * empty strings with result code 1. initDate sends the request, and handler parses the reply into
 * list, which the adapter shares. A tap on a row highlights it through adapter.carId, then mHandle
 * returns the result after a short delay. The add button opens AddCar for a result, and
 * onActivityResult reloads the list afterwards.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.SelectCarAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.CarBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.VolleyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarActivity extends BaseActivity {
    private TextView tv_title, tv_title_second;
    private RelativeLayout rl_title_fanhui;
    private ListView lvcarport;
    private Button btncarportadd;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced; that way notifyDataSetChanged sees the new rows.
     */
    private List<CarBean> list = new ArrayList<CarBean>();
    private TextView tvnocar;
    private SelectCarAdapter adapter;

    @Override
    public void initDate() {
        // The progress dialog stays up until handler runs, which hides it on every reply,
        // including failures.
        pbDialog.show();
        // Username and token come from stored preferences and default to empty strings. The final
        // argument 1 is the request code that comes back as msg.what, which selects case 1 in
        // handler.
        VolleyUtils.stringGet(context, handler, Globle.baseUrl + "carowner/getMyCars.shtml?channel=ac" + "&username="
                + SharedPreferencesUtils.getString(context, "username", "") + "&token="
                + SharedPreferencesUtils.getString(context, "token", ""), 1);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_carport);
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        tv_title_second.setVisibility(View.GONE);
        lvcarport = (ListView) findViewById(R.id.lv_carport);
        btncarportadd = (Button) findViewById(R.id.btn_carport_add);
        tvnocar = (TextView) findViewById(R.id.tvnocar);
        btncarportadd.setOnClickListener(this);
        lvcarport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // adapter.carId is the id of the highlighted row, stored as text: a car whose id
                // is 15 becomes "15".
                adapter.carId = list.get(position).id + "";
                adapter.notifyDataSetChanged();
                // the result is returned through mHandle after a short delay
                mHandle.sendEmptyMessageDelayed(position, 200);
            }
        });
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("更换车辆");
        tv_title_second.setText("选择");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // AddCar runs with request code 1; when it returns, onActivityResult fetches the list
            // again so a newly added car appears.
            case R.id.btn_carport_add:
                Intent it = new Intent(context, AddCar.class);
                startActivityForResult(it, 1);
                break;

            case R.id.rl_title_fanhui:
                // Every key is filled with an empty string, and result code 1 lets the caller tell
                // this case apart from a real choice, which uses code 2.
                Intent in = new Intent();
                in.putExtra("pinpai", "");
                in.putExtra("pinpaiId","");
                in.putExtra("chexi", "");
                in.putExtra("chexiId", "");
                in.putExtra("chexing", "");
                in.putExtra("chexingId", "");
                in.putExtra("carId", "");
                setResult(1, in);
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * msg.what here is the tapped row position, not a request code, so it must still be a valid
     * index into list when the delayed message arrives.
     */
    private Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.putExtra("pinpai", list.get(msg.what).carBrand);
            intent.putExtra("chexi", list.get(msg.what).carSeries);
            intent.putExtra("chexiId", list.get(msg.what).modelId);
            intent.putExtra("chexing", list.get(msg.what).carModel);
            intent.putExtra("carId", list.get(msg.what).id + "");
            setResult(2, intent);
            finish();
        }

    };

    /**
     * A what of 0 is treated as a network failure. Any other value expects a JSON string in obj.
     * responseCode "00000" means success and "10024" means the login has expired; for any other
     * code the server's responseMsg is shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.hide();
            }

            if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                String resulst = (String) msg.obj;
                if (!TextUtils.isEmpty(resulst)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resulst);

                        String responseCode = jsonObject.optString(
                                "responseCode", "");
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    // The old rows are dropped before the new ones are added, so a
                                    // reload never duplicates cars.
                                    list.clear();
                                    JSONArray jsonArray = jsonObject
                                            .optJSONArray("records");
                                    Gson gson = new Gson();
                                    list.addAll(gson.fromJson(jsonArray.toString(),
                                            new TypeToken<List<CarBean>>() {
                                            }.getType()));
                                    // With no cars, the list is hidden and the tvnocar message is
                                    // shown instead.
                                    if (list.size() == 0) {
                                        lvcarport.setVisibility(View.GONE);
                                        tvnocar.setVisibility(View.VISIBLE);
                                    } else {
                                        lvcarport.setVisibility(View.VISIBLE);
                                        tvnocar.setVisibility(View.GONE);
                                        // The adapter is built only on the first non-empty reply,
                                        // and its starting highlight is the "carId" extra passed
                                        // by the caller. Later reloads just refresh it.
                                        if (adapter == null) {
                                            adapter = new SelectCarAdapter(list, context);
                                            adapter.carId = getIntent().getStringExtra("carId");
                                            lvcarport.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }

                                    }
                                    break;

                                default:
                                    break;
                            }
                        } else if ("10024".equals(responseCode)) {
                            // The stored login flag is cleared before LoginActivity opens, so the
                            // app treats the user as logged out.
                            SharedPreferencesUtils.saveBoolean(context, "isLogin",
                                    false);
                            Toast.makeText(context, "登录时间过长，请重新登录",
                                    Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The back key returns the same empty result as the title-bar back button, then still passes
     * the key on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent();
            in.putExtra("pinpai", "");
            in.putExtra("pinpaiId","");
            in.putExtra("chexi", "");
            in.putExtra("chexiId", "");
            in.putExtra("chexing", "");
            in.putExtra("chexingId", "");
            in.putExtra("carId", "");
            setResult(1, in);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request codes 1 and 2 both trigger a reload, whatever the result code or data.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            initDate();
        }
        if (requestCode == 2) {
            initDate();
        }
    }
}
