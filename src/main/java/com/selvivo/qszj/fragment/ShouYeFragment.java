/*
 * Home screen that loads three sets of records from the server and shows them as a rotating image
 * banner, a grid of services and a list of discount activities. initView fires the banner request
 * (what 2) and then, through initDate, the service request (what 1). The service reply, once
 * accepted, fires the discount request (what 3), so the discount list is only loaded after the
 * service list succeeds. Every reply lands in the one Handler, which switches on msg.what and
 * accepts a reply only when its responseCode is "00000". Click handlers later read the lists the
 * Handler filled, matching a clicked position to the record at the same index.
 */
package com.selvivo.qszj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.selvivo.qszj.R;
import com.selvivo.qszj.activity.Active;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.RegisterActivity;
import com.selvivo.qszj.activity.ServeDetailActivity;
import com.selvivo.qszj.adaper.PreferentialAdapter;
import com.selvivo.qszj.base.BaseFragment;
import com.selvivo.qszj.bean.ServerBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.Utility;
import com.selvivo.qszj.utils.VolleyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouYeFragment extends BaseFragment {
    private Context context;
    private ConvenientBanner convenientBanner;
    private List<String> imageList;
    private List<Map<String, String>> imageContentList;
    private FuWuAdapter adapter;
    private GridView gd_shouye;
    private Intent it;
    private LinearLayout llshouye, llpreferential;
    private WebView wvshouye;
    private ListView lvshouye;
    private List<String> preferential, linkUrl, titleList;
    /**
     * The progress dialog is hidden before anything else, for every message, so it never stays up
     * whatever the outcome. A message with what 0 only shows the network error toast, and an empty
     * result string does nothing further.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.hide();
            }
            if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                String resulst = (String) msg.obj;
                if (!TextUtils.isEmpty(resulst)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resulst);
                        // The empty default means a missing code also fails the "00000" check and
                        // goes to the responseMsg toast.
                        String responseCode = jsonObject.optString("responseCode", "");
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    final JSONArray jsonArray = jsonObject.optJSONArray("records");
                                    String spList = jsonArray.toString();
                                    final Gson gson = new Gson();
                                    // The list is cleared and refilled in place rather than
                                    // replaced, because FuWuAdapter and the grid click listener
                                    // both read this same serverList object. The adapter is only
                                    // created the first time, when it is still null.
                                    serverList.clear();
                                    serverList.addAll(gson.fromJson(spList, new TypeToken<List<ServerBean>>() {
                                    }.getType()));
                                    if (adapter == null) {
                                        adapter = new FuWuAdapter();
                                        gd_shouye.setAdapter(adapter);
                                    }
                                    // The dialog is shown again for the chained discount request,
                                    // whose reply comes back with what 3.
                                    pbDialog.show();
                                    VolleyUtils.stringGet(context, handler, Globle.baseUrl + "activity/getDiscountActivitys.shtml", 3);
                                    break;
                                case 2:
                                    final JSONArray records = jsonObject.optJSONArray("records");
                                    if (records.length() != 0) {
                                        // Both lists are rebuilt for each reply and filled in the
                                        // same loop, so index i of imageContentList holds the
                                        // title and url for the picture at index i of imageList.
                                        // NetworkImageHolderView depends on that pairing.
                                        imageList = new ArrayList<>();
                                        imageContentList = new ArrayList<>();
                                        for (int i = 0; i < records.length(); i++) {
                                            JSONObject imageObject = (JSONObject) records.get(i);
                                            final String url = imageObject.optString("url");
                                            final String title = imageObject.optString("title");
                                            Map<String, String> map = new Hashtable<String, String>();
                                            map.put("title", title);
                                            map.put("url", url);
                                            imageContentList.add(map);
                                            String imageUrl = imageObject.optString("img");
                                            // The img value is a relative path, so it is prefixed
                                            // with Globle.baseUrl to form the URL that is loaded.
                                            imageList.add(Globle.baseUrl + imageUrl);
                                        }
                                        if (imageList.size() != 0) {
                                            convenientBanner.setPages(
                                                    new CBViewHolderCreator<NetworkImageHolderView>() {
                                                        @Override
                                                        public NetworkImageHolderView createHolder() {
                                                            return new NetworkImageHolderView();
                                                        }
                                                    }, imageList);
                                            // The banner turns pages automatically every 4000 ms.
                                            // Rotation is only started when at least one picture
                                            // was found.
                                            convenientBanner.startTurning(4000);
                                        }

                                    }
                                    break;
                                case 3:
                                    Log.i("DDD", jsonObject.toString());
                                    final JSONArray record = jsonObject.optJSONArray("records");
                                    if (record.length() != 0) {
                                        // The discount section is only made visible when records
                                        // is non-empty. Otherwise it keeps the visibility set by
                                        // the layout.
                                        llpreferential.setVisibility(View.VISIBLE);
                                        preferential = new ArrayList<>();
                                        linkUrl = new ArrayList<>();
                                        titleList = new ArrayList<>();
                                        for (int i = 0; i < record.length(); i++) {
                                            JSONObject activityObject = (JSONObject) record.get(i);
                                            // The three lists are parallel. A tap on row i opens
                                            // Active with linkUrl.get(i) and titleList.get(i), so
                                            // all three must receive one entry per record, in the
                                            // same order.
                                            preferential.add(Globle.baseUrl + activityObject.optString("images"));
                                            linkUrl.add(activityObject.optString("linkUrl"));
                                            titleList.add(activityObject.optString("title"));
                                        }
                                        lvshouye.setAdapter(new PreferentialAdapter(preferential, context));
                                        Utility.setListViewHeightBasedOnChildren(lvshouye);
                                        lvshouye.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                Intent it = new Intent(context, Active.class);
                                                it.putExtra("url", linkUrl.get(i));
                                                it.putExtra("bannertitle", titleList.get(i));
                                                startActivity(it);
                                            }
                                        });
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Any responseCode other than "00000" shows the server's responseMsg
                            // and leaves the current data unchanged.
                            Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON gives the same toast as a failed request.
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    /**
     * serverList is shared by Handler case 1, FuWuAdapter and the grid click listener. It is
     * filled only by the what 1 reply.
     */
    private List<ServerBean> serverList = new ArrayList<ServerBean>();

    @Override
    public void onResume() {
        super.onResume();
        // Rotation is restarted only when banner pictures have already loaded. This pairs with
        // stopTurning in onPause.
        if (imageList != null && imageList.size() != 0) {
            convenientBanner.startTurning(4000);
        }

    }

    @Override
    public View initView() {
        context = getActivity();
        // The adapter is reset so that a newly inflated view gets a fresh FuWuAdapter set on its
        // own GridView when the service reply arrives.
        adapter = null;
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.fragment_shouye, null);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        gd_shouye = (GridView) view.findViewById(R.id.gd_shouye);
        llpreferential = (LinearLayout) view.findViewById(R.id.llpreferential);
        // This runs before initDate, which calls pbDialog.show().
        myDialog(context);
        // No dialog is shown for the banner request. Its reply is handled as what 2.
        VolleyUtils.stringGet(context, handler, Globle.baseUrl + "activity/getBannerList.shtml?channel=ac", 2);
        initDate();
        gd_shouye.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes serverList, the same list FuWuAdapter draws from, so grid
                // cell i sends the id, description, name and small icon of record i.
                String serverId = serverList.get(position).id;
                Intent it;
                it = new Intent(context,
                        ServeDetailActivity.class);
                it.putExtra("id", serverId);
                it.putExtra("from", "ShouYeFragment");
                it.putExtra("desc", serverList.get(position).serviceDesc);
                it.putExtra("name", serverList.get(position).serviceName);
                it.putExtra("url", serverList.get(position).serviceIconSmall);
                startActivity(it);

            }
        });
        lvshouye = (ListView) view.findViewById(R.id.lvshouye);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page rotation is stopped while the fragment is paused and resumed in onResume.
        convenientBanner.stopTurning();
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void initDate() {
        pbDialog.show();
        VolleyUtils.stringGet(context, handler, Globle.baseUrl + "service/getServiceList.shtml?defaultFlag=1", 1);
    }

    /**
     * The adapter keeps no copy of the data. Its count and rows read serverList directly, so
     * refilling that list in place changes what the grid shows.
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
            // Inflated rows keep their view references in a ViewHolder tag. Recycled rows reuse
            // those references instead of looking the views up again.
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
            // The state icon is hidden on every bind, so a recycled row never shows it either.
            viewHolder.iv_adapter_fuwu_state.setVisibility(View.GONE);
            // The icon URL is built as baseUrl + "uploadFile/serviceimg/" + serviceIcon. For
            // example, serviceIcon "a.png" gives baseUrl followed by
            // "uploadFile/serviceimg/a.png".
            ImageLoader.getInstance().displayImage(Globle.baseUrl + "uploadFile/serviceimg/" + serverList.get(position).serviceIcon, viewHolder.iv_adapter_fuwu_icon);
            viewHolder.tv_adapter_fuwu_info.setText(serverList.get(position).serviceName);
            return convertView;
        }

        public class ViewHolder {
            ImageView iv_adapter_fuwu_icon;
            ImageView iv_adapter_fuwu_state;
            TextView tv_adapter_fuwu_info;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * ConvenientBanner creates one holder per page: createView builds the ImageView, and UpdateUI
     * binds the picture URL and click behaviour for a position.
     */
    public class NetworkImageHolderView implements CBPageAdapter.Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // The default picture is set first, so a reused view shows it instead of the previous
            // page's image while the new one loads.
            imageView.setImageResource(R.mipmap.icon_moren_service);
            ImageLoader.getInstance().displayImage(data, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The banner's url field holds a JSON string, not a web link. When its type is
                    // "1", the serviceId is stored in Globle and the hosting HomeActivity shows
                    // its booking page. When its type is "3", RegisterActivity opens with from set
                    // to "shouye". Any other type, and any string that fails to parse, leaves the
                    // tap with no effect.
                    String bannerUrl = imageContentList.get(position).get("url");
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        try {
                            JSONObject urlJson = new JSONObject(bannerUrl);
                            String type = urlJson.optString("type");
                            if ("1".equals(type)) {//1.预约服务
                                Globle.isToFuwu = true;
                                Globle.fuwuId = urlJson.optString("serviceId");
                                ((HomeActivity) context).showYuyuefuwu();
                            } else if ("3".equals(type)){//从首页登陆
                                Intent it = new Intent(context, RegisterActivity.class);
                                it.putExtra("from", "shouye");
                                startActivity(it);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
