/*
 * Polls a local database table of ContentEntry rows and offers a button that grabs the first row
 * over the network. onCreateView opens the database, hides the button and starts a daemon Timer
 * that runs every 3000 ms after a 2000 ms delay; it copies the table into contentList and posts
 * message 1 to a Handler, which installs a new adapter and shows the button. A grab request uses
 * the first row's expressId. Once the reply parses, the table is emptied, contentList is reset and
 * message 2 is posted, which installs an empty list and hides the button. onDestroyView cancels
 * the timer.
 */
package com.welbera.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.ContentEntry;
import com.welbera.entry.HurryToRobEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.widget.GrabSingleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HurryToRobFragment extends Fragment {
    //1、申明一个全局变量
    private DbUtils db;


    private View loaddata;
    private TextView message;
    private ImageView progressBar1;
    private Button referdata, grabButton;
    private ImageView img_error;
    private AnimationDrawable _animaition;

    private ListView mListView;
    private GrabSingleAdapter adapter;

    private String memberId = "";
    private String expressId = "6";

    /**
     * Replaced rather than mutated: the timer thread and the request callback assign new lists,
     * while the Handler and grabFirstOrder read whichever list is current.
     */
    List<ContentEntry> contentList =new ArrayList<>();
    private Timer timer;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grab_listview_layout, null);
        mListView=(ListView) view.findViewById(R.id.all_fastsingle_listView);
        memberId =  AppSharePreferencesUtil.getUserInfo(getActivity(), false).getUid() + "";
        //2、创建DbUtils对象
        db = DbUtils.create(getActivity(), Tmessage.DBDirectory, "welbera_kkcat.db");
        grabButton=(Button)view.findViewById(R.id.qiangdan_image);
        grabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grabFirstOrder();
            }
        });

        // Stays hidden until the first timer tick finds rows in the table.
        grabButton.setVisibility(View.GONE);
        // Each created view starts its own poll, which is stopped in onDestroyView.
        timerTask();
        return view;
    }

    /**
     * The poll started with the view ends with it; a new view starts a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }


    /**
     * Looks up the overlay views inside the given view and shows the loading state. It runs only
     * when a grab is attempted offline, or from the retry button.
     */
    private void loadDataInIt(View v) {
        loaddata = (View) v.findViewById(R.id.loaddata);
        loaddata.setVisibility(View.VISIBLE);
        img_error =(ImageView) v.findViewById(R.id.img_error);
        img_error.setVisibility(View.GONE);
        progressBar1 = (ImageView) v.findViewById(R.id.progressBar1);
        message = (TextView) v.findViewById(R.id.message);
        referdata = (Button) v.findViewById(R.id.referdata);
        referdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only shows the loading state again; it sends no request.
                loadDataInIt(getView());
            }
        });
        _animaition = (AnimationDrawable) progressBar1.getBackground();
        _animaition.start();
        progressBar1.setVisibility(View.VISIBLE);
        message.setText(getResources().getString(R.string.load_data));
        referdata.setVisibility(View.GONE);
    }

    /**
     * Error state; it needs the views that loadDataInIt looks up.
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


    private void timerTask(){
        //循环定时器
        timer=new Timer(true);
        //true代表后台线程执行
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    List<ContentEntry> mList = db.findAll(ContentEntry.class);
                    if(contentList.size()!=0)
                    {
                        contentList=new ArrayList<>();
                    }
                    // contentList was just replaced by an empty list (the one the adapter shows is
                    // not emptied off the main thread), so the size check passes and the list is
                    // replaced whenever the table has rows. An empty table leaves it empty.
                    if(mList!=null&&mList.size()>0&&contentList.size()==0)
                    {
                        contentList=mList;
                        // The check passes on every tick while the table has rows, so message 1 is
                        // posted every 3000 ms and the adapter is rebuilt each time.
                        handler.sendEmptyMessage(1);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        },2000,3000);//延时2000ms，执行一次该任务，然后每隔3000ms执行一次

    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment.
     * Timer ticks and the grab reply both reach the views through it.
     */
    private Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d("msg.what是:",msg.what+"");
            switch (msg.what) {
                // Only hides the button.
                case -1:
                    grabButton.setVisibility(View.GONE);
                    break;

                case 1:
                    // Shows the rows the timer just loaded and makes the button available.
                    adapter = new GrabSingleAdapter(getActivity(),contentList);
                    mListView.setAdapter(adapter);
                    grabButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Runs after a grab: contentList has just been reset, so the list view is
                    // emptied.
                    adapter = new GrabSingleAdapter(getActivity(),contentList);
                    mListView.setAdapter(adapter);
                    grabButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void grabFirstOrder() {
        // Guards get(0) below; an empty list only shows a toast.
        if(contentList.size()==0){
            Toast.makeText(getActivity(), "暂时没有可抢的订单", Toast.LENGTH_SHORT).show();
            return;
        }
        // When offline, the loading overlay is shown, but execution continues and the request is
        // still sent.
        if(!NetWorkUtil.isNetworkConnected(getActivity())) {
            loadDataInIt(getView());
        }
        HttpUtils http = new HttpUtils(3000);

        // The first entry of the list current at click time supplies the expressId.
        http.send(HttpRequest.HttpMethod.GET, Tmessage.HURRYTOROB.replace("{memberId}", memberId).replace("{expressId}",contentList.get(0).expressId), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Showing a toast needs getActivity, which is null once the fragment is detached.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "抢单失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                if (!isAdded()) return;
                try {
                    HurryToRobEntry hurryToRob = new HurryToRobEntry();
                    JSONObject object = new JSONObject(info.result);
                    String code = object.getString("code");
                    String message = object.getString("message");
                    hurryToRob.setCode(code);
                    hurryToRob.setMessage(message);
                    // Both branches show the server's message unchanged.
                    if (code == "000000") {
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                      try {
                          // Every row is deleted whatever the code is, so later timer ticks find
                          // an empty table and the list stays empty until new rows are stored.
                          db.deleteAll(ContentEntry.class);
                          // 删除所有ContentEntry表中的数据
                      } catch (DbException e) {
                          e.printStackTrace();
                          Log.e("抢单消息","删除失败");
                      }
                    contentList = new ArrayList<>();
                    handler.sendEmptyMessage(2);
                } catch (JSONException e) {
                    e.printStackTrace();
                      // loadDataEnd uses the overlay views, which exist only once loadDataInIt has
                      // run on this fragment (offline).
                      if (loaddata != null) loadDataEnd();
                }
            }
        });
    }


}
