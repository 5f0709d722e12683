/*
 * Shows a grid of services downloaded from the server, lets the user toggle them into a shared
 * selection, and keeps a car for the booking. The selection lives in Globle.serverIdList and the
 * chosen car in other Globle fields, so other screens and this fragment's lifecycle methods read
 * the same state. serviceDeialNum is a 1-based pointer into that selection; the detail pane and
 * the left and right arrows show and move it. Server replies reach the handler, keyed by the
 * request code given in initDate. Next either opens ServerList or first sends the user to pick a
 * car, and onActivityResult then continues.
 */
package com.selvivo.qszj.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.activity.LoginActivity;
import com.selvivo.qszj.activity.SelectCarActivity;
import com.selvivo.qszj.activity.SelectDetailCar;
import com.selvivo.qszj.activity.ServeDetailActivity;
import com.selvivo.qszj.activity.ServerList;
import com.selvivo.qszj.base.BaseFragment;
import com.selvivo.qszj.bean.ServerBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.VolleyUtils;
import com.selvivo.qszj.view.MyGrideView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ***************************************
 * 预约服务
 */
public class YuYueFuWuFragment extends BaseFragment {

    /**
     * Set from getActivity() in initView and used for toasts, preferences, inflating and building
     * intents.
     */
    private Context context;
    private TextView tvyuyuefuwuchexing;
    private Button btnyuyuefuwugenhuang;
    private MyGrideView gdyuyuefuwu;
    private TextView tvyuyuefuwuxiangqing;
    private TextView tvyuyuefuwunext;
    /**
     * Stays null until the first successful service list reply, which creates it and binds it to
     * the grid.
     */
    private FuWuAdapter adapter;
    private List<Bitmap> bmList = new ArrayList<Bitmap>();
    /**
     * Catalogue from the last successful list reply; grid positions index straight into it, while
     * the selected beans are kept in Globle.serverIdList.
     */
    private List<ServerBean> serverList = new ArrayList<ServerBean>();
    private LinearLayout ll_yuyuefuwu_car;
    private ArrayList<ServerBean> selectService;
    private int[] icon;
    private String[] names;
    private TextView tv_yuyuefuwu_des;
    private LinearLayout ll_yuyuefuwu_jianjie_select;
    private RelativeLayout iv_yuyuefuwu_jianjie_select_zuo;
    private RelativeLayout iv_yuyuefuwu_jianjie_select_you;
    private TextView tv_yuyuefuwu_jianjie_select_neirong;
    /**
     * 1-based position in Globle.serverIdList of the service shown in the detail pane, with 0
     * meaning nothing is shown. For example, with three services selected and a value of 2, the
     * pane shows the element at index 1.
     */
    private int serviceDeialNum = 0;
    /**
     * Set when Next is pressed with no car shown; onActivityResult uses it to go on to ServerList
     * after a car is picked, then clears it.
     */
    private boolean isnext = false;

    /**
     * Receives the VolleyUtils replies. msg.what is the request code passed in initDate (1 for the
     * service list, 2 for the default car), and 0 is treated as a failed request. The progress
     * dialog is hidden first for every message, whatever its outcome.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.hide();
            }
            if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                String resulst = (String) msg.obj;
                // A null or empty body with a nonzero code does nothing beyond hiding the dialog.
                if (!TextUtils.isEmpty(resulst)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resulst);
                        String responseCode = jsonObject.optString("responseCode", "");
                        // Only "00000" counts as success; the request code then chooses how the
                        // records are used.
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    // The records array is parsed by Gson into ServerBean objects,
                                    // and these replace the whole catalogue.
                                    JSONArray jsonArray = jsonObject.optJSONArray("records");
                                    Gson gson = new Gson();
                                    serverList.clear();
                                    serverList.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<ServerBean>>() {
                                    }.getType()));

                                    // Rebuilds the selection from the fresh catalogue, in the
                                    // order of the old selection, matching by id. The stored beans
                                    // become the catalogue's own instances, so the grid click's
                                    // contains and remove calls find them. Example: selected ids
                                    // [A, C] against catalogue [A, B] leave only A selected.
                                    List<ServerBean> mmlist = new ArrayList<>();
                                    for (ServerBean b : Globle.serverIdList) {
                                        for (int i = 0; i < serverList.size(); i++) {
                                            if (b.id.equals(serverList.get(i).id)) {
                                                mmlist.add(serverList.get(i));

                                            }

                                        }

                                    }
                                    Globle.serverIdList.clear();
                                    Globle.serverIdList.addAll(mmlist);
                                    // The pointer and pane follow the rebuilt selection, which
                                    // may have lost the services they showed.
                                    serviceDeialNum = Math.min(serviceDeialNum, Globle.serverIdList.size());
                                    if (serviceDeialNum > 0) {
                                        tv_yuyuefuwu_jianjie_select_neirong.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceName);
                                        tv_yuyuefuwu_des.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceDesc);
                                    } else {
                                        ll_yuyuefuwu_jianjie_select.setVisibility(View.GONE);
                                        tv_yuyuefuwu_des.setText("");
                                    }
                                    // The first reply binds a new adapter to the grid; later
                                    // replies only redraw it.
                                    if (adapter == null) {
                                        adapter = new FuWuAdapter();
                                        gdyuyuefuwu.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Preselect services from the comma-separated Globle.fuwuId.
                                    // The matches replace the selection; an id no longer offered
                                    // leaves it empty. The flag is cleared by this first load, so
                                    // a later load keeps what the user chose since.
                                    if (Globle.isToFuwu) {
                                        Globle.serverIdList.clear();
                                        Globle.isToFuwu = false;
                                        serviceDeialNum = 0;
                                        ll_yuyuefuwu_jianjie_select.setVisibility(View.GONE);
                                        tv_yuyuefuwu_des.setText("");
                                        for (int i = 0; i < serverList.size(); i++) {
                                            // Globle.fuwuId is split again for each catalogue
                                            // entry, and its element count decides which branch
                                            // runs.
                                            String[] ids = Globle.fuwuId.split(",");
                                            // A single id replaces the selection with its match
                                            // and points the pane at it, so the pointer becomes 1.
                                            if (ids.length == 1) {
                                                if (serverList.get(i).id.equals(ids[0])) {
                                                    Globle.serverIdList.clear();
                                                    Globle.serverIdList.add(serverList.get(i));

                                                    adapter.notifyDataSetChanged();
                                                    Globle.isToFuwu = false;

                                                    serviceDeialNum = 1;
                                                    ll_yuyuefuwu_jianjie_select.setVisibility(View.VISIBLE);
                                                    tv_yuyuefuwu_jianjie_select_neirong.setText(serverList.get(i).serviceName);
                                                    tv_yuyuefuwu_des.setText(serverList.get(i).serviceDesc);

                                                }
                                            } else {
                                                // With several ids, each matching catalogue entry is
                                                // appended in catalogue order. The pointer equals
                                                // the number of matches so far, so the pane ends on
                                                // the last match. Example: fuwuId "3,7" against
                                                // catalogue ids [7, 5, 3] selects [7, 3], sets the
                                                // pointer to 2 and shows the bean with id 3.
                                                for (int j = 0; j < ids.length; j++) {
                                                    if (serverList.get(i).id.equals(ids[j])) {
                                                        Globle.serverIdList.add(serverList.get(i));

                                                        adapter.notifyDataSetChanged();
                                                        Globle.isToFuwu = false;
                                                        serviceDeialNum = Globle.serverIdList.size();
                                                        ll_yuyuefuwu_jianjie_select.setVisibility(View.VISIBLE);
                                                        tv_yuyuefuwu_jianjie_select_neirong.setText(serverList.get(i).serviceName);
                                                        tv_yuyuefuwu_des.setText(serverList.get(i).serviceDesc);

                                                    }
                                                }
                                            }

                                        }


                                    }
                                    break;
                                case 2:
                                    JSONArray jsonArray1 = jsonObject.optJSONArray("records");
                                    // Only the first record is used. An empty array leaves the car
                                    // row and Globle untouched.
                                    if (!(jsonArray1.length() == 0)) {
                                        JSONObject jsonObject1 = (JSONObject) jsonArray1.get(0);
                                        // The car fields go into Globle, so onResume and initDate
                                        // can show this car without asking the server again.
                                        Globle.carId = jsonObject1.optString("id");
                                        Globle.pinpai = jsonObject1.optString("carBrand");
                                        Globle.chexi = jsonObject1.optString("carSeries");
                                        Globle.chexing = jsonObject1.optString("carModel");
                                        tvyuyuefuwuchexing.setText(jsonObject1.optString("carBrand") + "  " + jsonObject1.optString("carSeries") + "  " + jsonObject1.optString("carModel"));
                                        Globle.chexiId = jsonObject1.optString("modelId");
                                        btnyuyuefuwugenhuang.setText("更换");
                                        ll_yuyuefuwu_car.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                        } else if ("10024".equals(responseCode)) {
                            SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
                            Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            // Any other code shows the server's message. Unparseable JSON gets the
                            // network failure toast, and the UI keeps its previous state.
                            Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Handles clicks on the change-car button, the two arrows, the details link and Next; they all
     * share this one listener.
     */
    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            // A logged-in user picks from their own cars (request 2, with the current car id
            // passed in). Anyone else picks a model (request 1). onActivityResult handles both
            // codes.
            case R.id.btn_yuyuefuwu_genhuang:
                if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
                    in = new Intent(context, SelectCarActivity.class);
                    in.putExtra("carId", Globle.carId);
                    startActivityForResult(in, 2);
                } else {
                    startActivityForResult(new Intent(context, SelectDetailCar.class), 1);
                }

                break;
            //说明左点击
            case R.id.iv_yuyuefuwu_jianjie_select_zuo:

                // The single-element check runs first, so with one selection the user gets the
                // "only one" toast before the edge check. Otherwise the pointer steps back until
                // it reaches 1. Example: three selected with the pointer at 2 moves to 1 and shows
                // the first service.
                if (Globle.serverIdList.size() == 1) {
                    Toast.makeText(context, "只有一个", Toast.LENGTH_SHORT).show();
                } else if (serviceDeialNum == 1) {
                    Toast.makeText(context, "已经是最前面", Toast.LENGTH_SHORT).show();
                } else {
                    serviceDeialNum--;
                    tv_yuyuefuwu_jianjie_select_neirong.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceName);
                    tv_yuyuefuwu_des.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceDesc);
                }
                break;
            //说明右点击
            case R.id.iv_yuyuefuwu_jianjie_select_you:
                // Mirrors the left arrow and stops when the pointer equals the selection size.
                // Example: three selected with the pointer at 2 moves to 3.
                if (Globle.serverIdList.size() == 1) {
                    Toast.makeText(context, "只有一个", Toast.LENGTH_SHORT).show();
                } else if (Globle.serverIdList.size() == serviceDeialNum) {
                    Toast.makeText(context, "已经是最后面", Toast.LENGTH_SHORT).show();
                } else {
                    serviceDeialNum++;
                    tv_yuyuefuwu_jianjie_select_neirong.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceName);
                    tv_yuyuefuwu_des.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceDesc);
                }
                break;
            case R.id.tv_yuyuefuwu_xiangqing:

                // Opens the detail screen for the service under the pointer, passing its id, name,
                // description, small icon and a source tag. The pointer must lie between 1 and the
                // selection size.
                if (Globle.serverIdList.size() == 0) {
                    Toast.makeText(context, "请选择服务", Toast.LENGTH_SHORT).show();
                } else {

                    String id = Globle.serverIdList.get(serviceDeialNum - 1).id;
                    Intent it = new Intent(context, ServeDetailActivity.class);
                    it.putExtra("id", id);
                    it.putExtra("from", "YuYueFuWuFragment");
                    it.putExtra("desc", Globle.serverIdList.get(serviceDeialNum - 1).serviceDesc);
                    it.putExtra("name", Globle.serverIdList.get(serviceDeialNum - 1).serviceName);
                    it.putExtra("url", Globle.serverIdList.get(serviceDeialNum - 1).serviceIconSmall);
                    startActivity(it);

                }

                break;
            case R.id.tv_yuyuefuwu_next:
                // Next needs at least one selected service. The car check reads the text view
                // rather than Globle, so a car only counts once it has been displayed.
                if (Globle.serverIdList.size() == 0) {
                    Toast.makeText(context, "请选择服务", Toast.LENGTH_SHORT).show();
                } else {
                    selectService = new ArrayList<>();
                    String car = tvyuyuefuwuchexing.getText().toString();
                    if (TextUtils.isEmpty(car)) {
                        // Remembers that Next started the car pick, so the result handler goes
                        // straight on to ServerList.
                        isnext = true;
                        if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
                            in = new Intent(context, SelectCarActivity.class);
                            in.putExtra("carId", Globle.carId);
                            startActivityForResult(in, 2);
                        } else {
                            startActivityForResult(new Intent(context, SelectDetailCar.class), 1);
                        }
                    } else {
                        Intent it1 = new Intent(context, ServerList.class);
                        it1.putExtra("modelId", Globle.chexiId);
                        // carName here separates brand, series and model with four spaces; the
                        // other fields pass the Globle car values one by one.
                        it1.putExtra("carName", Globle.pinpai + "    " + Globle.chexi + "    " + Globle.chexing);
                        it1.putExtra("pinpai", Globle.pinpai);
                        it1.putExtra("chexi", Globle.chexi);
                        it1.putExtra("chexing", Globle.chexing);
                        it1.putExtra("carId", Globle.carId);
                        startActivity(it1);
                    }
                }

                break;

            default:
                break;
        }

    }

    /**
     * Rebuilds the pane from Globle.serverIdList on every resume and points at the last selected
     * service. Example: two selected gives a pointer of 2 and shows the second service. It also
     * clears the Globle paySucess and shengchengOrder flags and shows the car text whenever a
     * brand is set.
     */
    @Override
    public void onResume() {
        super.onResume();

        serviceDeialNum = Globle.serverIdList.size();
        Globle.paySucess = false;
        Globle.shengchengOrder = false;
        if (!TextUtils.isEmpty(Globle.pinpai)) {
            tvyuyuefuwuchexing.setText(Globle.pinpai + "  " + Globle.chexi + "  " + Globle.chexing);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (Globle.serverIdList.size() != 0) {
            serviceDeialNum = Globle.serverIdList.size();
            ll_yuyuefuwu_jianjie_select.setVisibility(View.VISIBLE);
            tv_yuyuefuwu_des.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceDesc);
            tv_yuyuefuwu_jianjie_select_neirong.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceName);
        } else {
            // With nothing selected, the pane is hidden and both its texts are emptied.
            ll_yuyuefuwu_jianjie_select.setVisibility(View.GONE);
            tv_yuyuefuwu_des.setText("");
            tv_yuyuefuwu_jianjie_select_neirong.setText("");
        }


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Inflates the layout, finds the views and attaches this fragment as click listener. It calls
     * myDialog before initDate, whose first step is pbDialog.show(), and returns the root view.
     */
    @Override
    public View initView() {
        context = getActivity();
        // Cleared so the first list reply binds a new adapter to the newly inflated grid instead
        // of redrawing an old one.
        adapter = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_yuyuefuwu, null);
        tvyuyuefuwuchexing = (TextView) view.findViewById(R.id.tv_yuyuefuwu_chexing);
        btnyuyuefuwugenhuang = (Button) view.findViewById(R.id.btn_yuyuefuwu_genhuang);
        gdyuyuefuwu = (MyGrideView) view.findViewById(R.id.gd_yuyuefuwu);
        tvyuyuefuwuxiangqing = (TextView) view.findViewById(R.id.tv_yuyuefuwu_xiangqing);
        tvyuyuefuwunext = (TextView) view.findViewById(R.id.tv_yuyuefuwu_next);
        tvyuyuefuwuxiangqing.setOnClickListener(this);
        btnyuyuefuwugenhuang.setOnClickListener(this);
        tvyuyuefuwuxiangqing.setOnClickListener(this);

        tvyuyuefuwunext.setOnClickListener(this);
        ll_yuyuefuwu_car = (LinearLayout) view.findViewById(R.id.ll_yuyuefuwu_car);

        icon = new int[]{
                R.mipmap.fuwu_luntai, R.mipmap.fuwu_neishi, R.mipmap.fuwu_dianping, R.mipmap.fuwu_shache, R.mipmap.fuwu_anquanjiance,
                R.mipmap.fuwu_dabaoyang, R.mipmap.fuwu_fadongjiyanghu, R.mipmap.fuwu_boliyanghu, R.mipmap.fuwu_kongtiaoqingli, R.mipmap.fuwu_xiaobaoyang,
                R.mipmap.fuwu_luntailungu, R.mipmap.fuwu_lungugaise
        };
        names = getResources().getStringArray(R.array.fuwunames);
        tv_yuyuefuwu_des = (TextView) view.findViewById(R.id.tv_yuyuefuwu_des);
        ll_yuyuefuwu_jianjie_select = (LinearLayout) view.findViewById(R.id.ll_yuyuefuwu_jianjie_select);
        iv_yuyuefuwu_jianjie_select_zuo = (RelativeLayout) view.findViewById(R.id.iv_yuyuefuwu_jianjie_select_zuo);
        iv_yuyuefuwu_jianjie_select_you = (RelativeLayout) view.findViewById(R.id.iv_yuyuefuwu_jianjie_select_you);
        iv_yuyuefuwu_jianjie_select_you.setOnClickListener(this);
        iv_yuyuefuwu_jianjie_select_zuo.setOnClickListener(this);
        tv_yuyuefuwu_jianjie_select_neirong = (TextView) view.findViewById(R.id.tv_yuyuefuwu_jianjie_select_neirong);
        // Toggles the tapped catalogue entry in the selection. On removal the pointer steps back
        // one unless it is already 1, and empties to 0 when nothing is left. Example: [A, B, C]
        // with the pointer at 3, removing A, gives [B, C] with the pointer at 2, so C is still
        // shown.
        gdyuyuefuwu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (Globle.serverIdList.contains(serverList.get(position))) {
                    Globle.serverIdList.remove(serverList.get(position));
                    if (Globle.serverIdList.size() > 0) {
                        if (serviceDeialNum != 1) {
                            serviceDeialNum = serviceDeialNum - 1;
                        }
                        ll_yuyuefuwu_jianjie_select.setVisibility(View.VISIBLE);
                        tv_yuyuefuwu_des.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceDesc);
                        tv_yuyuefuwu_jianjie_select_neirong.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceName);
                    } else {
                        serviceDeialNum = 0;
                        tv_yuyuefuwu_des.setText("");
                        ll_yuyuefuwu_jianjie_select.setVisibility(View.GONE);
                    }
                } else {
                    // The new service is appended at the end, and the pointer moves to it.
                    Globle.serverIdList.add(serverList.get(position));
                    serviceDeialNum = Globle.serverIdList.size();
                    ll_yuyuefuwu_jianjie_select.setVisibility(View.VISIBLE);
                    tv_yuyuefuwu_jianjie_select_neirong.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceName);
                    tv_yuyuefuwu_des.setText(Globle.serverIdList.get(serviceDeialNum - 1).serviceDesc);
                }
                // Redraws the grid so the check mark of the toggled cell follows the selection.
                adapter.notifyDataSetChanged();
            }
        });
        myDialog(context);
        initDate();
        return view;
    }

    @Override
    public void setTitle() {

    }

    /**
     * Always requests the first page of 12 services with code 1. When no brand is held in Globle
     * and the user is logged in, it also requests the default car with the stored token under code
     * 2. A brand that is already held is shown directly instead.
     */
    @Override
    public void initDate() {

        pbDialog.show();
        // Only one page is fetched, so the grid shows at most the number of records the server
        // returns for pageSize=12.
        VolleyUtils.stringGet(context, handler, Globle.baseUrl + "service/getServiceList.shtml?pageNo=1&pageSize=12", 1);
        if (TextUtils.isEmpty(Globle.pinpai)) {
            if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {

                VolleyUtils.stringGet(context, handler, Globle.baseUrl + "carowner/getMyDefualtCar.shtml?channel=ac&isdefault=y&token=" + SharedPreferencesUtils.getString(context, "token", ""), 2);
            }
        } else {
            tvyuyuefuwuchexing.setText(Globle.pinpai + "  " + Globle.chexi + "  " + Globle.chexing);
            btnyuyuefuwugenhuang.setText("更换");
            ll_yuyuefuwu_car.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both request codes accept a result only when an intent comes back with a non-empty brand.
     * Any other result, such as a cancelled pick, changes nothing. The car fields are copied into
     * Globle and shown as brand, series and model joined without separators. When isnext is set,
     * the flow goes on to ServerList with that text as carName.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent it1;
        String car;
        if (requestCode == 1 && data != null && !TextUtils.isEmpty(data.getStringExtra("pinpai"))) {
            Globle.pinpai = data.getStringExtra("pinpai");
            Globle.chexi = data.getStringExtra("chexi");
            Globle.chexing = data.getStringExtra("chexing");
            Globle.chexiId = data.getStringExtra("chexiId");
            Globle.carId = data.getStringExtra("carId");
            tvyuyuefuwuchexing.setText(Globle.pinpai + Globle.chexi + Globle.chexing);
            ll_yuyuefuwu_car.setVisibility(View.VISIBLE);
            // Clearing isnext after starting ServerList keeps a later car change from the button
            // from opening ServerList again.
            if (isnext) {
                selectService = new ArrayList<>();
                car = tvyuyuefuwuchexing.getText().toString();
                it1 = new Intent(context, ServerList.class);
                it1.putExtra("modelId", Globle.chexiId);
                it1.putExtra("carName", car);
                it1.putExtra("pinpai", Globle.pinpai);
                it1.putExtra("chexi", Globle.chexi);
                it1.putExtra("chexing", Globle.chexing);
                it1.putExtra("carId", Globle.carId);
                startActivity(it1);
                isnext = false;
            }
        }
        if (requestCode == 2 && data != null && !TextUtils.isEmpty(data.getStringExtra("pinpai"))) {
            Globle.carId = data.getStringExtra("carId");
            Globle.pinpai = data.getStringExtra("pinpai");
            Globle.chexi = data.getStringExtra("chexi");
            Globle.chexing = data.getStringExtra("chexing");
            Globle.chexiId = data.getStringExtra("chexiId");
            tvyuyuefuwuchexing.setText(Globle.pinpai + Globle.chexi + Globle.chexing);
            ll_yuyuefuwu_car.setVisibility(View.VISIBLE);
            if (isnext) {
                selectService = new ArrayList<>();
                car = tvyuyuefuwuchexing.getText().toString();
                it1 = new Intent(context, ServerList.class);
                it1.putExtra("modelId", Globle.chexiId);
                it1.putExtra("carName", car);
                it1.putExtra("pinpai", Globle.pinpai);
                it1.putExtra("chexi", Globle.chexi);
                it1.putExtra("chexing", Globle.chexing);
                it1.putExtra("carId", Globle.carId);
                startActivity(it1);
                isnext = false;
            }
        }
    }


    /**
     * One grid cell per catalogue entry; a cell's position doubles as its item id.
     */
    class FuWuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return serverList.size();
        }

        @Override
        public Object getItem(int position) {
            return serverList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New cells inflate the layout and cache their child views in a ViewHolder tag;
            // recycled cells reuse the cached views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_fuwu, null);
                viewHolder.iv_adapter_fuwu_icon = (ImageView) convertView.findViewById(R.id.iv_adapter_fuwu_icon);

                viewHolder.iv_adapter_fuwu_state = (ImageView) convertView.findViewById(R.id.iv_adapter_fuwu_state);
                viewHolder.tv_adapter_fuwu_info = (TextView) convertView.findViewById(R.id.tv_adapter_fuwu_info);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The check mark is hidden first because a recycled cell may still show the previous
            // entry's state. It is then shown if any selected bean has the same id; ids are
            // compared, not object identity.
            viewHolder.iv_adapter_fuwu_state.setVisibility(View.GONE);
            viewHolder.tv_adapter_fuwu_info.setText(serverList.get(position).serviceName);
            // The icon URL is the base URL plus uploadFile/serviceimg/ plus the bean's
            // serviceIcon, loaded asynchronously by the shared ImageLoader.
            ImageLoader.getInstance().displayImage(Globle.baseUrl + "uploadFile/serviceimg/" + serverList.get(position).serviceIcon, viewHolder.iv_adapter_fuwu_icon);

            for (ServerBean b : Globle.serverIdList) {

                if (b.id.equals(serverList.get(position).id)) {
                    viewHolder.iv_adapter_fuwu_state.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Holds the three child views of a cell so getView can skip findViewById on recycled
         * cells.
         */
        public class ViewHolder {
            ImageView iv_adapter_fuwu_icon;
            ImageView iv_adapter_fuwu_state;
            TextView tv_adapter_fuwu_info;
        }


    }

}
