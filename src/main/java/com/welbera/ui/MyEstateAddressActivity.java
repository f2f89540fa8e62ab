/*
 * Lists the signed-in member's payment addresses fetched from the server. Tapping a row makes that
 * address the default, and the add/edit screen opens for a new or existing address. onCreate
 * builds the title bar and resolves userID. onResume then calls initData, which resets the loading
 * panel and calls loadDataAddress, so the list is fetched again each time the screen returns to
 * the foreground, including after the add/edit screen closes. The parsed rows live in addressList,
 * which both the adapter and the row click handler read. Network failures and rejected responses
 * turn the loading panel into an error state with a retry button.
 */
package com.welbera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welbera.entry.PaymentAddressEntry;
import com.welbera.repair.activity.EstateAddAddress;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的缴费地址
 * 
 */
public class MyEstateAddressActivity extends Activity {

    /**
     * Shared client for the list request; setAddressDefult builds its own client instead.
     */
    private HttpUtils http = new HttpUtils();
    @ViewInject(R.id.listView)
    private ListView listview;

    private AddressAdapter adapter;
    /**
     * Placeholder until onCreate replaces it with the stored user's uid; only the request methods
     * read it, and they run from onResume, after onCreate.
     */
    private String userID = "123";
    /**
     * Replaced, not cleared, on each successful load, so the row click handler reads this field at
     * click time and always indexes into the list the adapter currently shows.
     */
    private List<PaymentAddressEntry> addressList = new ArrayList<PaymentAddressEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_list);
        // Injection must run after setContentView so that listview can be found in the inflated
        // layout.
        ViewUtils.inject(this);
        initView();
        // Concatenating with an empty string turns the numeric uid into text for URL placeholder
        // substitution.
        userID = AppSharePreferencesUtil.getUserInfo(MyEstateAddressActivity.this, false).getUid() + "";
    }

    private void initView() {
        SuperTitleBar bar = new SuperTitleBar(MyEstateAddressActivity.this);
        bar.setTitle("我的缴费地址");
        bar.setRightBorderText("新增", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing null opens the add/edit screen with no extras, which is the add case.
                toAddressAddAndEdit(null);
            }
        });
    }

    /**
     * Views of the loading panel; every initData call looks them up again and resets them.
     */
    private View loaddata;
    private ImageView progressBar1;
    private AnimationDrawable _animaition;
    private TextView message;
    private Button referdata;
    private ImageView img_error;

    /**
     * Turns the loading panel into its error state: spinner hidden, error image, error message and
     * retry button shown, and the animation stopped if it is still playing.
     */
    private void loadDataEnd() {
        progressBar1.setVisibility(View.GONE);
        img_error.setVisibility(View.VISIBLE);
        message.setText(getResources().getString(R.string.load_data_error));
        referdata.setVisibility(View.VISIBLE);
        if (_animaition.isRunning()) {
            _animaition.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * With an entry, each of its fields is copied into a same-named extra so the next screen can
     * prefill an edit; when no entry is given, the intent carries no extras.
     */
    private void toAddressAddAndEdit(PaymentAddressEntry entry) {
        Intent intent = new Intent(MyEstateAddressActivity.this, EstateAddAddress.class);
        if (!EmptyUtil.isEmpty(entry)) {
            intent.putExtra("hmid", entry.hmid);
            intent.putExtra("UnitNo", entry.UnitNo);
            intent.putExtra("builde", entry.builde);
            intent.putExtra("houseNo", entry.houseNo);
            intent.putExtra("nickName", entry.nickName);
            intent.putExtra("phone", entry.phone);
            intent.putExtra("wyName", entry.wyName);
            intent.putExtra("xhid", entry.xhid);
            intent.putExtra("xqName", entry.xqName);
            intent.putExtra("xqid", entry.xqid);
            intent.putExtra("wyBranchcode", entry.wyBranchcode);
            intent.putExtra("isDefault", entry.isDefault);
        }
        // When the started screen closes, onResume runs here and reloads the list.
        startActivity(intent);
    }

    /**
     * Resets the loading panel to its busy state, starts the request and rebinds the row click
     * handler; it is also the retry button's action, so each retry repeats this whole sequence.
     */
    private void initData() {
        // 初始化加载数据载入动画，id为根布局
        loaddata = findViewById(R.id.loaddata);
        loaddata.setVisibility(View.VISIBLE);
        img_error = (ImageView) findViewById(R.id.img_error);
        img_error.setVisibility(View.GONE);
        progressBar1 = (ImageView) findViewById(R.id.progressBar1);
        message = (TextView) findViewById(R.id.message);
        referdata = (Button) findViewById(R.id.referdata);
        referdata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initData();
            }
        });
        // The progress view's background must be an AnimationDrawable, otherwise this cast throws.
        _animaition = (AnimationDrawable) progressBar1.getBackground();
        _animaition.start();
        progressBar1.setVisibility(View.VISIBLE);
        message.setText(getResources().getString(R.string.load_data));
        referdata.setVisibility(View.GONE);

        // 加载数据
        loadDataAddress();

        // Tapping a row sets that address as default; tapping its edit icon is handled separately
        // in the adapter.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setAddressDefult(addressList.get(position).hmid);
            }
        });

    }

    @SuppressLint("ResourceAsColor")
    private void loadDataAddress() {
        // Fills {memberID} in the template and appends the current time in milliseconds as t, so
        // every request URL differs and no earlier cached response for the same URL is reused.
        http.send(HttpRequest.HttpMethod.GET, Tmessage.MYPAYADDRESS.replace("{memberID}", userID) + "&t="
                + System.currentTimeMillis(), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadDataEnd();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject obj = new JSONObject(arg0.result);
                    String code = obj.getString("code");
                    // Only the code "000000" counts as success; any other code shows the error
                    // panel and a toast.
                    if ("000000".equals(code)) {
                        addressList = new ArrayList<PaymentAddressEntry>();

                        JSONArray array = obj.getJSONArray("datas");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject objm = array.getJSONObject(i);
                            PaymentAddressEntry entry = new PaymentAddressEntry();
                            // getString throws JSONException when a key is missing, which sends
                            // the whole response to the error panel; xqid and wyBranchcode use
                            // optString and become empty strings instead.
                            entry.UnitNo = objm.getString("UnitNo");
                            entry.builde = objm.getString("builde");
                            entry.hmid = objm.getString("hmid");
                            entry.houseNo = objm.getString("houseNo");
                            entry.isDefault = objm.getString("isDefault");
                            entry.nickName = objm.getString("nickName");
                            entry.phone = objm.getString("phone");
                            entry.wyName = objm.getString("wyName");
                            entry.xhid = objm.getString("xhid");
                            entry.xqName = objm.getString("xqName");
                            entry.xqid = objm.optString("xqid");
                            entry.wyBranchcode = objm.optString("wyBranchcode");
                            addressList.add(entry);
                        }
                        // A new adapter over the new list replaces the old one, so the ListView
                        // redraws from scratch.
                        adapter = new AddressAdapter(addressList);
                        listview.setAdapter(adapter);
                        if (_animaition.isRunning()) {
                            _animaition.stop();
                        }
                        loaddata.setVisibility(View.GONE);
                        // Returning here skips the failure handling below, which is reached only
                        // for a non-success code.
                        return;
                    }
                    loadDataEnd();
                    Toast.makeText(MyEstateAddressActivity.this, "获取地址数据失败!", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadDataEnd();
                }
            }
        });
    }

    /**
     * Fills both {memberID} and {hmid}, adds a timestamp, and closes this screen on any successful
     * HTTP response without reading its body; a failure only shows a toast and leaves the list as
     * it was.
     */
    private void setAddressDefult(String ID) {
        String req_path = Tmessage.PAYMENT_ADDRESS_SET_DEFAULT.replace("{memberID}", userID).replace("{hmid}", ID)
                + "&t=" + System.currentTimeMillis();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, req_path, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(MyEstateAddressActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                finish();
            }
        });
    }

    /**
     * Binds addressList rows to address_item views, keeping each row's child views in a holder
     * stored in the view tag.
     */
    private class AddressAdapter extends BaseAdapter {

        List<PaymentAddressEntry> sjList;

        public AddressAdapter(List<PaymentAddressEntry> sjList) {
            this.sjList = sjList;
        }

        @Override
        public int getCount() {
            return sjList.size();
        }

        @Override
        public PaymentAddressEntry getItem(int position) {
            return sjList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PaymentAddressEntry entry = sjList.get(position);
            AddressHolder holder = null;
            Log.v("索引值适配:====================", sjList.size() + "===========" + position);
            if (convertView == null) {
                holder = new AddressHolder();
                convertView = LayoutInflater.from(MyEstateAddressActivity.this).inflate(R.layout.address_item, null);

                holder.headinfo = (TextView) convertView.findViewById(R.id.headinfo);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.img_edit = (ImageView) convertView.findViewById(R.id.img_edit);
                convertView.setTag(holder);

            } else {
                holder = (AddressHolder) convertView.getTag();
            }
            // 每次绑定当前行的数据，避免复用的行打开错误的地址
            holder.img_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toAddressAddAndEdit(entry);
                }
            });
            holder.headinfo.setText(entry.nickName + "  " + "  " + entry.phone + " " + entry.wyName);
            // Example: xqName "A", builde "3", UnitNo "2" and houseNo "501" display as "A
            // 3楼/栋2单元501号".
            holder.address.setText(entry.xqName + "   " + entry.builde + "楼/栋" + entry.UnitNo + "单元" + entry.houseNo
                    + "号");
            // Rows whose isDefault is exactly "Y" get dark green text on both lines.
            if ("Y".equals(entry.isDefault)) {
                holder.headinfo.setTextColor(Color.parseColor("#006400"));
                holder.address.setTextColor(Color.parseColor("#006400"));
            }
            return convertView;
        }
    }

    /**
     * Caches the three child views of one row so getView skips findViewById on reused rows.
     */
    class AddressHolder {
        public TextView headinfo;
        public TextView address;
        public ImageView img_edit;
    }
}
