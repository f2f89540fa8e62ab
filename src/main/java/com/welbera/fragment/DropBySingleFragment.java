/*
 * Shows a pull-to-refresh list of orders fetched from the server for the current member and device
 * location, and lets the user grab one of them. onCreateView reads the member id and the
 * application object, wires up the loading overlay and the refresh listeners, and starts a first
 * fetch. onResume, the retry button, pull-to-refresh and a successful grab each fetch again. Every
 * successful fetch builds a fresh list of DatasEntry rows from the JSON and installs a new
 * DropBySingleAdapter. The adapter's button sends a grab request for its row's expressId and, when
 * the reply reports success, calls back into the fragment to reload the list.
 */
package com.welbera.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.DatasEntry;
import com.welbera.entry.HurryToRobEntry;
import com.welbera.entry.MyFastSingleEntry;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.ui.SystemInfo;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.util.zfb.PayZFBUtil;
import com.welbera.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropBySingleFragment  extends Fragment {
    /**
     * Not updated in place: each successful response builds a new adapter and sets it on the list
     * view.
     */
    private DropBySingleAdapter adapter;
    private View loaddata;
    private TextView message;
    private ImageView progressBar1;
    private Button referdata;
    private ImageView img_error;
    private AnimationDrawable _animaition;
    private View mview;
    private PullListView mListView;
    /**
     * Stays empty when no stored user is found, and is then substituted as an empty member id in
     * the request URL.
     */
    private String memberId = "";
    private SystemInfo syteminfo;
    /**
     * Recreated at the start of every successful response, so rows from an earlier fetch never
     * carry over.
     */
    private List<DatasEntry> dataslist;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_fastsingle_layout, null);
        mview = view;
        mListView = (PullListView) view.findViewById(R.id.all_fastsingle_listView);
        // With a null user, memberId keeps its previous value, which is the empty default on first
        // creation.
        UserData user = AppSharePreferencesUtil.getUserInfo(getActivity(), false);
        if(user != null)
            memberId = user.getUid() + "";
        // The application object is cast to SystemInfo because its location field supplies the
        // coordinates for every request.
        syteminfo = (SystemInfo) getActivity().getApplication();
        // initView must run before initData, because loadDataView uses the views and the animation
        // that initView looks up.
        initView();
        initData();
        return view;
    }

    private void initData() {
        loadDataView();
        showDropBySingleData();
    }

    private void initView() {
        loaddata = (View) mview.findViewById(R.id.loaddata);
        img_error = (ImageView) mview.findViewById(R.id.img_error);
        img_error.setVisibility(View.GONE);
        progressBar1 = (ImageView) mview.findViewById(R.id.progressBar1);
        message = (TextView) mview.findViewById(R.id.message);
        referdata = (Button) mview.findViewById(R.id.referdata);
        // Retry shows the loading overlay again before refetching, unlike pull-to-refresh, which
        // only shows the list's own indicator.
        referdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDataView();
                showDropBySingleData();
            }
        });
        // The cast requires the progress image's background to be an AnimationDrawable; this one
        // instance is started and stopped by the three load-state methods.
        _animaition = (AnimationDrawable) progressBar1.getBackground();
        mListView.setonRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showDropBySingleData();
            }
        });
    }

    /**
     * Loading state: the overlay is shown with the running animation, and the retry button is
     * hidden until an error occurs.
     */
    private void loadDataView() {
        loaddata.setVisibility(View.VISIBLE);
        _animaition.start();
        progressBar1.setVisibility(View.VISIBLE);
        message.setText(getResources().getString(R.string.load_data));
        referdata.setVisibility(View.GONE);
    }

    /**
     * Error state: the overlay stays visible, the spinner gives way to the error image and
     * message, and retry becomes available.
     */
    private void loadDataEnd(){
        progressBar1.setVisibility(View.GONE);
        img_error.setVisibility(View.VISIBLE);
        message.setText(getResources().getString(R.string.load_data_error));
        referdata.setVisibility(View.VISIBLE);
        if(_animaition.isRunning()) {
            _animaition.stop();
        }
    }
    /**
     * Success state hides the whole overlay, whichever inner views were visible.
     */
    private void loadDataEndSuess(){
        loaddata.setVisibility(View.GONE);
        if(_animaition.isRunning()) {
            _animaition.stop();
        }
    }

    /**
     * On first display, onCreateView and then onResume both call this method, so two requests are
     * sent. When the device is offline, the error state is set but the method does not return, so
     * the request is still sent and its callback sets the final state.
     */
    private void showDropBySingleData() {
        if(!NetWorkUtil.isNetworkConnected(getActivity())) {
            loadDataEnd();
        }
        // 3000 is passed to the xUtils client as its timeout in milliseconds.
        HttpUtils http = new HttpUtils(3000);
        String url = Tmessage.DROP_BY.replace("{memberId}",memberId).
                replace("{location}",syteminfo.location.getLongitude()+","+syteminfo.location.getLatitude());
        // The current time in milliseconds is appended as t, so every request URL differs from the
        // last.
        http.send(HttpRequest.HttpMethod.GET, url + "&t=" + System.currentTimeMillis(), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Replies can arrive after the fragment is detached; loadDataEnd calls
                // getResources, which needs an attached fragment.
                if (!isAdded()) return;
                loadDataEnd();
                mListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!isAdded()) return;
                // The pull-to-refresh indicator is ended here and in onFailure.
                mListView.onRefreshComplete();
                try {
                    MyFastSingleEntry fastsingle = new MyFastSingleEntry();
                    dataslist = new ArrayList<DatasEntry>();
                    JSONObject object = new JSONObject(info.result);
                    // getString throws JSONException when a key is absent; that exception is
                    // caught below.
                    String code = object.getString("code");
                    String message = object.getString("message");
                    fastsingle.setCode(code);
                    fastsingle.setMessage(message);
                    // The branch depends on the message text, not on the code field.
                    if(message.contains("数据返回成功")) {
                        JSONArray infoArray = object.getJSONArray("datas");
                        for(int i = 0; i < infoArray.length(); i++) {
                            DatasEntry datas = new DatasEntry();
                            JSONObject infoObj = infoArray.getJSONObject(i);
                            // Every element must carry all seven keys; one missing key aborts the
                            // whole parse, and the catch keeps the previous adapter.
                            String businessAddress = infoObj.getString("businessAddress");
                            String consignee = infoObj.getString("consignee");
                            String expressId = infoObj.getString("expressId");
                            String goalAddress = infoObj.getString("goalAddress");
                            String orderId = infoObj.getString("orderId");
                            String phone = infoObj.getString("phone");
                            String totalPrice = infoObj.getString("totalPrice");
                            datas.setBusinessAddress(businessAddress);
                            datas.setConsignee(consignee);
                            datas.setExpressId(expressId);
                            datas.setGoalAddress(goalAddress);
                            datas.setOrderId(orderId);
                            datas.setPhone(phone);
                            datas.setTotalPrice(totalPrice);
                            dataslist.add(datas);
                        }
                        fastsingle.setDatas(dataslist);
                        loadDataEndSuess();
                        // The adapter is given the new list, so the rows shown are exactly the
                        // rows parsed from this reply.
                        adapter = new DropBySingleAdapter(getActivity(), dataslist);
                        mListView.setAdapter(adapter);
                    } else {
                        // Here dataslist is still the empty list created above, so the list view
                        // is cleared and the server's message is shown as a toast.
                        loadDataEndSuess();
                        adapter = new DropBySingleAdapter(getActivity(), dataslist);
                        mListView.setAdapter(adapter);
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply hides the overlay but leaves the adapter untouched, so the
                    // rows from the previous fetch stay on screen.
                    loadDataEndSuess();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the fragment becomes visible again.
        showDropBySingleData();
    }

    /**
     * As a non-static inner class, the adapter can call getActivity, isAdded and
     * showDropBySingleData on the enclosing fragment.
     */
    public class DropBySingleAdapter extends BaseAdapter {
        private List<DatasEntry> list;
        private Context context;
        ProgressDialog  progress;
        /**
         * This field shadows the fragment's memberId and is filled in getView from the stored
         * user.
         */
        private String memberId = "";
        /**
         * Shared by all rows: a click writes its row's id here just before sending, so each
         * request uses the row clicked last.
         */
        private String expressId;

        public DropBySingleAdapter(Context context, List<DatasEntry> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public DatasEntry getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VeiwHolder veiwholder = null;

            // A new row view is inflated only when there is none to recycle; the holder is stored
            // as its tag so recycled rows skip the findViewById lookups.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cometo_rob_item, null);
                veiwholder = new VeiwHolder();
                veiwholder.orderName = (TextView) convertView.findViewById(R.id.cometorob_orderName);
                veiwholder.orderPhone = (TextView) convertView.findViewById(R.id.cometorob_orderPhone);
                veiwholder.orderPrice = (TextView) convertView.findViewById(R.id.cometorob_orderPrice);
                veiwholder.orderFromPlace = (TextView) convertView.findViewById(R.id.cometorob_FromPlace);
                veiwholder.orderToPlace = (TextView) convertView.findViewById(R.id.cometorob_ToPlace);
                veiwholder.orderState = (Button) convertView.findViewById(R.id.cometorob_button);
                convertView.setTag(veiwholder);
            } else {
                veiwholder = (VeiwHolder) convertView.getTag();
            }
            final DatasEntry order = list.get(position);
            veiwholder.orderName.setText(order.getConsignee());
            veiwholder.orderPhone.setText(order.getPhone());
            veiwholder.orderPrice.setText("￥" + order.getTotalPrice());
            veiwholder.orderFromPlace.setText(order.getBusinessAddress());
            veiwholder.orderToPlace.setText(order.getGoalAddress());
            veiwholder.orderState.setText("抢");
            // Read again on every bind; a null user leaves the member id from an earlier bind
            // unchanged.
            UserData user = AppSharePreferencesUtil.getUserInfo(getActivity(), false);
            if(user != null)
                memberId = user.getUid() + "";
            // The listener is reset on each bind because views are recycled, and it captures the
            // order bound at this position.
            veiwholder.orderState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expressId = order.getExpressId();
                    DropByRobData();
                }
            });
            return convertView;
        }

        /**
         * 抢单操作
         */
        private void DropByRobData() {
            // When offline, nothing is sent and no message is shown.
            if(NetWorkUtil.isNetworkConnected(context)) {
                HttpUtils http = new HttpUtils(3000);
                String url = Tmessage.DROP_BY_ROB.replace("{memberId}",memberId).replace("{expressId}",expressId);
                http.send(HttpRequest.HttpMethod.GET, url + "&t=" + System.currentTimeMillis(), new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog opened here is dismissed on failure, and after success
                        // handling even if parsing fails.
                        progress = PayZFBUtil.showProgress(context, null, "正在请求数据中...",false, true);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if(progress != null)
                            progress.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        try {
                            HurryToRobEntry hurryToRob = new HurryToRobEntry();
                            JSONObject object = new JSONObject(info.result);
                            String code = object.getString("code");
                            String message = object.getString("message");
                            hurryToRob.setCode(code);
                            hurryToRob.setMessage(message);
                            // Only a message containing the grab-success phrase triggers a list
                            // reload, while the fragment is still added.
                            if(object.getString("message").contains("抢单成功")) {
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                                if (isAdded()) showDropBySingleData();
                            } else {
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try block so that the dialog also closes after a JSON
                        // error.
                        if(progress != null)
                            progress.dismiss();
                    }
                });
            }
        }

        /**
         * Caches one row's views; it is stored as the row view's tag.
         */
        class VeiwHolder {
            TextView orderName;
            TextView orderPhone;
            TextView orderPrice;
            TextView orderFromPlace;
            TextView orderToPlace;
            Button orderState;
        }
    }
}
