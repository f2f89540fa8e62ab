/*
 * Lists the shops for one service category as pages, and can switch to a paged list of nearby
 * communities. Opening the screen runs a chain of requests: the sort menu, then the second menu,
 * then the category list, then page one of shops, each step starting only after the one before it
 * succeeds. Any failure in the chain shows a retry panel that starts the chain again. The three
 * menu tabs open one shared popup whose chosen row index is stored per tab and reloads the shops
 * from page one. Both lists load more with a pull down (at most once a minute) and with two idle
 * stops at the bottom.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.BaseItem;
import com.welbera.entry.ShangJiaEntry;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.DimenUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.FileUtil;
import com.welbera.util.NetWorkUtil;
import com.welbera.view.PullListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns both lists, the loading panel and the popup menu; every callback runs on the
 * activity's fields, so the load-more flags, page indexes and selected indexes are shared state
 * between the scroll listeners and the HTTP callbacks.
 */
public class ShangJiaActivity extends FragmentActivity implements OnClickListener
{
	/**
	 * The application object; its location supplies the city name for the nearby-community
	 * request, and a null location makes that request fail at once.
	 */
	private SystemInfo sytemInfo;
	private View mSel_line, loaddata;
	private ImageView img_error;// 数据加载错误显示的图片
	private ImageView progressBar1;// 动画图片
	private TextView message;// 正在加载提示信息文本
	private Button referdata;
	private AnimationDrawable _animaition;// 获取数据加载执行动画
	private View bodymain;//pop显示的位置
	private TextView top_LeftView;//顶部显示的文字
	private TextView fenlei,paixu,fuli,fujinxq;//模拟菜单
	private List<XiaoQuEntry> xqList = new ArrayList<XiaoQuEntry>();//存放附近小区数据
	private List<ShangJiaEntry> sjList = new ArrayList<ShangJiaEntry>();//存放商家数据
	/**
	 * 0, 1 and 2 mean the category, sort and second-menu tabs and pick which adapter and which
	 * selected index the popup uses; 3 means the nearby-community list is showing.
	 */
	private int mActionStaus = 0;//用于记录下面模拟的4个选项滚动条定位判断
	private String xqName="";//小区
	private String serviceName="";//二级分类
	private String serviceID="";//二级分类ID
	/**
	 * Passed unchanged to ProductActivity as the "pd_flag" extra on every shop click.
	 */
	private String pd_flag="2";
	private PopupWindow pop;
	private ListView popListView;
	private ShaJiaAdapter sjAdapter;//中间列表,商家显示适配
	private XqAdapter xqAdapter;//附近小区列表,小区数据显示适配
	private PullListView listdata;//中间商家列表显示,不包括附近小区
	private PullListView xqlistdata;//附近小区列表显示,不包括商家列表
	/**
	 * Armed by the first idle stop at the bottom of the shop list when more shops remain; it is
	 * never cleared after being set to true, so once armed, each later idle stop at the bottom
	 * asks for the next page.
	 */
	private boolean flagLoadMore = false;
	private boolean xqflagLoadMore;
	/** A next page of the shop or the nearby list is on its way; stops at the bottom wait for it. */
	private boolean sjLoadingMore, xqLoadingMore;
	private View shFootView = null;
	private View xqFootView = null;
	private List<BaseItem> paiXuItemList = new ArrayList<BaseItem>();
	private List<BaseItem> fuliItemList = new ArrayList<BaseItem>();
	private List<BaseItem> twoLevelList = new ArrayList<BaseItem>();
	private ShaJiaTwoLevelAdapter paixuAdapter;
	private ShaJiaTwoLevelAdapter fuliAdapter;
	private ShaJiaTwoLevelAdapter twoLevelAdapter;
	private int pxSelIndex = 0;
	private int fuliSelIndex = 0;
	private int twoSelIndex = 0;
	/**
	 * Computed in onScroll so that it equals the adapter count exactly when the footer is the last
	 * visible row.
	 */
	private int lastItem;
	private int xqlastItem;
	/**
	 * Starts at 0, so the first pull always loads, because the current time is far more than 60
	 * seconds past it.
	 */
	private long referTime = 0;//用于商家列表下拉刷新,间隔时间
	private long xqreferTime = 0;//用于按附近小区自定义下拉刷新,间隔时间
	/**
	 * The page the next request will ask for; after a successful load it points one page ahead,
	 * unless the last page was just loaded.
	 */
	private int sjPageIndex = 1;
	private int xqPageIndex = 1;
	/**
	 * The server's "totalcount"; comparing it with sjList.size() is how the code decides whether
	 * more pages remain.
	 */
	private int sjAllCount = 0;
	private int xqAllCount = 0;
	/**
	 * Shared by both lists for the request size and for the page-count rounding.
	 */
	private int pageSize = 6;
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		// 获得系统数据
		sytemInfo = ((SystemInfo) getApplication());
		// The layout must be set before initView looks up its views, and initView must run before
		// initData, which writes to the title view and the loading panel.
		this.setContentView(R.layout.shangjia_layout);
		// The "url" extra is not read here but later, as the base of every shop request and as the
		// target of the community rewrite.
		xqName = this.getIntent().getStringExtra("xqname");
		serviceName = this.getIntent().getStringExtra("name");
		serviceID = this.getIntent().getStringExtra("serviceID");
		this.initView();
		initData();
	}
	private void initView()
	{
		mSel_line = this.findViewById(R.id.sel_line);
		loaddata = this.findViewById(R.id.loaddata);
		img_error = (ImageView) this.findViewById(R.id.img_error);
		img_error.setVisibility(View.GONE);
		progressBar1 = (ImageView) this.findViewById(R.id.progressBar1);
		message = (TextView) this.findViewById(R.id.message);
		referdata = (Button) this.findViewById(R.id.referdata);
		referdata.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The retry shows only when the menu chain failed, so it starts the chain again.
				loadDataView();
				requestPaiXuData();
			}
		});
		_animaition = (AnimationDrawable) progressBar1.getBackground();
		bodymain =  this.findViewById(R.id.bodymain);
		top_LeftView = (TextView) this.findViewById(R.id.top_left_text);
		top_LeftView.setVisibility(View.VISIBLE);
		TextView top_centerView = (TextView) this.findViewById(R.id.toptitle);
		top_centerView.setVisibility(View.GONE);
		ImageView m_goback = (ImageView) this.findViewById(R.id.gouback);
		m_goback.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		ImageView m_right_img = (ImageView) this.findViewById(R.id.btn_img_right);
		m_right_img.setVisibility(View.VISIBLE);
		m_right_img.setImageResource(R.drawable.main_search);
		
		fenlei = (TextView) this.findViewById(R.id.fenlei);
		fenlei.setOnClickListener(this);
		paixu = (TextView) this.findViewById(R.id.paixu);
		paixu.setOnClickListener(this);
		fuli = (TextView) this.findViewById(R.id.fuli);
		fuli.setOnClickListener(this);
		fujinxq = (TextView) this.findViewById(R.id.fujinxq);
		fujinxq.setOnClickListener(this);
		//中间商家列表显示
		listdata = (PullListView) this.findViewById(R.id.listdata);
		listdata.setonRefreshListener(new PullListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Example: a refresh 30 seconds after the last accepted one only closes the pull
				// indicator, while one 90 seconds after reloads page 1 and restarts the 60-second
				// window.
				long nowTime = System.currentTimeMillis();
				long m = nowTime - referTime;
				if(m>60000L){
					requestShangJiaData(1);
					referTime = nowTime;
				}else{
					listdata.onRefreshComplete();
				}
			}
		});
		listdata.setOnScrollListener(new OnScrollListener()
		{
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
				 // Loading more needs two idle stops at the bottom while flagLoadMore is false.
				 // The first stop only sets the flag, and only if sjList.size() differs from
				 // sjAllCount. A later stop then fetches the next page, unless one is loading.
				 if (lastItem == sjAdapter.getCount() && scrollState == this.SCROLL_STATE_IDLE && !sjLoadingMore) {
	                   if(flagLoadMore){
	                	   requestShangJiaData(2);
	                   }else { //判断是否还需加载更多数据
	                	   if(sjList.size()==sjAllCount){
	                		   flagLoadMore=false;
	                	   }
	                	   else{
	                		   flagLoadMore=true;
	                	   }
	                   }
                }
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
				// The list holds one row in front of the data and the footer after it. With 6
				// shops, rows 0 to 7 exist, and seeing rows 3 to 7 gives 3 + 5 - 2 = 6, which
				// matches getCount().
				lastItem = (firstVisibleItem-2) + visibleItemCount ;
			}
		});
		// 获得“更多”布局视图
		shFootView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.listfooter_more, null);
		// The footer is added here, before any adapter is set; ListView required that order before
		// API 19.
		listdata.addFooterView(shFootView);
		listdata.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Minus one, because position counts the row in front of the data. The
							// load-more footer after the data is no shop.
							if(position>sjList.size()){
								return;
							}
							ShangJiaEntry entry = sjList.get(position-1);
							Intent it = new Intent(ShangJiaActivity.this,ProductActivity.class);
							// The chosen shop's id and minimum order price go along with the flag,
							// so the product screen can use them without another request.
							it.putExtra("pd_flag", pd_flag);
							it.putExtra("id", entry.id);
							it.putExtra("startSendPrice", entry.startSendPrice);
							startActivity(it);
						}
			});
		//附近小区内容显示
		xqlistdata = (PullListView)this.findViewById(R.id.xqlistdata);
		xqlistdata.setonRefreshListener(new PullListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				long nowTime = System.currentTimeMillis();
				long m = nowTime - xqreferTime;
				// Same one-minute throttle as the shop list, with its own timestamp, so refreshing
				// one list does not block the other.
				if(m>60000L){
					getFuJinData(1);
					xqreferTime = nowTime;
				}else{
					xqlistdata.onRefreshComplete();
				}
			}
		});
		xqlistdata.setOnScrollListener(new OnScrollListener()
		{
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
				 // Same two-stop rule as the shop list, using the community count, flag and
				 // loading guard.
				 if (xqlastItem == xqAdapter.getCount() && scrollState == this.SCROLL_STATE_IDLE && !xqLoadingMore) {
	                   if(xqflagLoadMore){
	                	   getFuJinData(2);
	                   }else { //判断是否还需加载更多数据
	                	   if(xqList.size()==xqAllCount){
	                		   xqflagLoadMore=false;
	                	   }
	                	   else{
	                		   xqflagLoadMore=true;
	                	   }
	                   }
                }
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
				// Same derivation as lastItem: one leading row plus the footer makes the footer's
				// appearance give exactly xqAdapter.getCount().
				xqlastItem = (firstVisibleItem-2) + visibleItemCount ;
			}
		});
		// The community list stays hidden until its tab is pressed.
		xqlistdata.setVisibility(View.GONE);
		// 获得“更多”布局视图
		xqFootView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.listfooter_more, null);
		xqlistdata.addFooterView(xqFootView);
		xqlistdata.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Minus one for the row in front of the data; the footer is skipped.
								if(position>xqList.size()){
									return;
								}
								// The chosen community's shops: its name in the title, its id in the
								// list's URL.
								XiaoQuEntry entry = xqList.get(position-1);
								xqName = entry.xqname;
								// replaceFirst swaps only the first "&xqid=" value, up to the next
								// '&'; a URL without that parameter is left unchanged.
								getIntent().putExtra("url", getIntent().getStringExtra("url").replaceFirst("&xqid=[^&]*", "&xqid="+entry.xqid));
								// initData restarts the whole menu chain, so the shop list for the
								// new community is built again from page one.
								initData();
							}
				});
	}
	
	private void initData(){
		// The title joins the stored city name, the community name and the service name, for
		// example "CityA" + "CommunityB" + "-" + "Service".
		top_LeftView.setText(AppSharePreferencesUtil.getCity(this).name+xqName+"-"+serviceName);
		loadDataView();
		requestPaiXuData();
	}
	//显示数据加载中
	private void loadDataView() {
		// Shows the panel in its loading state and hides the retry button; the other three panel
		// methods each undo part of this.
		loaddata.setVisibility(View.VISIBLE);
		_animaition.start();
		progressBar1.setVisibility(View.VISIBLE);
		message.setText(this.getResources().getString(R.string.load_data));
		referdata.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	private void loadDataEnd() {
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		message.setText(this.getResources().getString(R.string.load_data_error));
		referdata.setVisibility(View.VISIBLE);
		if(_animaition.isRunning()){_animaition.stop();}
	}
	@SuppressWarnings("deprecation")
	private void loadDataNODataEnd() {
		progressBar1.setVisibility(View.GONE);
		img_error.setVisibility(View.GONE);
		message.setText(this.getResources().getString(R.string.load_data_nodata));
		message.setTextSize(14);
		referdata.setVisibility(View.VISIBLE);
		// This listener replaces the retry listener set in initView; nothing else in the activity
		// sets it again.
		referdata.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShangJiaActivity.this.finish();
			}
		});
		referdata.setText("返回");
		if(_animaition.isRunning()){_animaition.stop();}
	}
	
	@SuppressWarnings("deprecation")
	private void loadDataEndSuess() {
		loaddata.setVisibility(View.GONE);
		if(_animaition.isRunning()){_animaition.stop();}
	}
	
	//请求排序数据
	public  void requestPaiXuData()  {
		//1.判断网络是否正常
		if (!NetWorkUtil.isNetworkConnected(this))
		{
			loadDataEnd();
		}
		HttpUtils http = new HttpUtils(3000);
		final String savePath = Tmessage.WEBCache+"ShangJiaActivity"+"/paixu.json";
		final File file = new File(savePath);
		// Any earlier cached copy is removed first, so the file read in onSuccess holds only this
		// download.
		if(file.exists()){//如果以前有缓存的数据，则删除
			file.delete();
		}
		http.download(Tmessage.PAIXUURL, savePath, 
			true, true, new RequestCallBack<File>()
			{
				@Override
				public void onStart()
				{
					Log.v("IndexAvtivity", "conn...."); 
				}
				@Override
				public void onLoading(long total, long current,boolean isUploading)
				{
					Log.v("IndexAvtivity", current + "/" + total);
				}
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo)
				{
					//读取json数据
					String ncatalogJSON = FileUtil.bufferReader(savePath);
					try {
						   JSONArray array = new JSONArray(ncatalogJSON);
						   paiXuItemList.clear();
						   for (int i = 0; i < array.length(); i++)
						   {
							   JSONObject obj = array.getJSONObject(i);
							   BaseItem item = new BaseItem();
							   item.id = obj.getString("pid");
							   item.iconURL = obj.getString("imgurl");
							   item.name = obj.getString("name");
							   paiXuItemList.add(item);
						   }
						  // Type 1 makes the adapter highlight the row at pxSelIndex.
						  paixuAdapter  = new ShaJiaTwoLevelAdapter(1,paiXuItemList);
						  //继续请求副栏数据
						  requestFuLiData();
						} catch (JSONException e) {
							e.printStackTrace();
							loadDataEnd();
						}
				}
				@Override
				public void onFailure(HttpException error, String msg)
				{
					Log.v("IndexAvtivity", msg);
					loadDataEnd();
				}
			});
	}
	//请求副栏数据
	public  void requestFuLiData()  {
		// Second step of the chain; reached only from a successful sort parse, and on success it
		// starts the category request.
		HttpUtils fuliHttp = new HttpUtils();
		fuliHttp.send(HttpRequest.HttpMethod.GET,Tmessage.FULIXUURL,new RequestCallBack<String>() 
			{
				@Override
				public void onFailure(HttpException arg0, String arg1)
				{
					Log.v("TXC______", "请求失败!");
					loadDataEnd();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0)
				{
					try
					{
						JSONArray array = new JSONArray(arg0.result);
						fuliItemList.clear();
						for (int i = 0; i < array.length(); i++)
						{
						   JSONObject obj = array.getJSONObject(i);
						   BaseItem item = new BaseItem();
						   item.id = obj.getString("pid");
						   item.iconURL = obj.getString("imgurl");
						   item.name = obj.getString("name");
						   fuliItemList.add(item);
						}
						// Type 2 ties this adapter's highlight to fuliSelIndex.
						fuliAdapter = new ShaJiaTwoLevelAdapter(2,fuliItemList);
						//继续请求分类数据
						requestTwoLevelData();
					} catch (JSONException e)
					{
						e.printStackTrace();
						loadDataEnd();
					}
				}
		  });
	}
	//请求二级分类数据
	public  void requestTwoLevelData()  {
		// Third step: the "{id}" placeholder in the category URL is replaced with the serviceID
		// extra.
		HttpUtils twoLevelHttp = new HttpUtils();
		twoLevelHttp.send(HttpRequest.HttpMethod.GET,Tmessage.TWOLEVELTYPE.replace("{id}", serviceID),new RequestCallBack<String>() 
			{
				@Override
				public void onFailure(HttpException arg0, String arg1)
				{
					Log.v("TXC______", "请求失败!");
					loadDataEnd();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0)
				{
					try
					{
						JSONArray array = new JSONArray(arg0.result);
						twoLevelList.clear();
						for (int i = 0; i < array.length(); i++)
						{
						   JSONObject obj = array.getJSONObject(i);
						   BaseItem item = new BaseItem();
						   item.id = obj.getString("pid");
						   item.iconURL = obj.getString("imgurl");
						   item.name = obj.getString("name");
						   twoLevelList.add(item);
						}
						// With no categories there is no twoType to send, so the chain stops on
						// the no-data panel instead of requesting shops.
						if (twoLevelList.size()==0) {
							loadDataNODataEnd();
							return;
						}
						twoLevelAdapter = new ShaJiaTwoLevelAdapter(0,twoLevelList);
						//继续请求数据
						requestShangJiaData(0);
					} catch (JSONException e)
					{
						e.printStackTrace();
						loadDataNODataEnd();
					}
				}
		  });
	}
	
	//请求商家的数据,type为0时进行初始加载,type=1时为下拉刷新,type=2时为上拉加载
	public  void requestShangJiaData(final int type)  {
		// Load-more stops once every shop the server counted is in the list, for example 14 of 14.
		if(type==2 && sjList.size()==sjAllCount){
			return;
		}
		if(type==0 || type==1){
			// Clearing and notifying before the request removes the old rows at once, so rows from
			// a previous filter never mix with the new page.
			sjList.clear();
			if(sjAdapter!=null){
				sjAdapter.notifyDataSetChanged();
			}
			sjPageIndex=1;
		}else{
			// Set before the request and cleared in both callbacks, so the scroll listener cannot
			// send a second load-more while this one is pending.
			sjLoadingMore = true;
			setLaodMore("加载数据中...",sjAllCount);
		}
		HttpUtils shopHttp = new HttpUtils();
		// The query is built from the "url" extra plus the ids at the three selected indexes, so
		// it relies on the menu chain having filled all three lists.
		Log.v("TXC数据请求地址______", getIntent().getStringExtra("url")+"&sortType="+paiXuItemList.get(pxSelIndex).id+
				"&fuliType="+fuliItemList.get(fuliSelIndex).id+"&twoType="+twoLevelList.get(twoSelIndex).id+"&gotoPage="+sjPageIndex+"&pageSize="+pageSize);
		shopHttp.send(HttpRequest.HttpMethod.GET,getIntent().getStringExtra("url")+"&sortType="+paiXuItemList.get(pxSelIndex).id+
				"&fuliType="+fuliItemList.get(fuliSelIndex).id+"&twoType="+twoLevelList.get(twoSelIndex).id+"&gotoPage="+sjPageIndex+"&pageSize="+pageSize,
				new RequestCallBack<String>() 
			{
				@Override
				public void onFailure(HttpException arg0, String arg1)
				{
					Toast.makeText(ShangJiaActivity.this, "数据请求失败!", Toast.LENGTH_SHORT).show();
					if(type==1){
					    listdata.onRefreshComplete();
					}else if(type==2){
						sjLoadingMore = false;
						// The footer offers the same page again.
						int allPage = ( sjAllCount / pageSize)+( sjAllCount % pageSize==0 ? 0 : 1);
						setLaodMore("上拉加载更多("+sjPageIndex+"/"+allPage+")",sjAllCount);
					}
					loadDataEndSuess();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0)
				{
					Log.v("TXC列表______", arg0.result);
					if(type==2){
						sjLoadingMore = false;
					}
					try
					{
						JSONObject objitem =  new JSONObject(arg0.result);
						JSONArray array = objitem.getJSONArray("buzdata");
						for (int i = 0; i < array.length(); i++)
						{
						   JSONObject obj = array.getJSONObject(i);
						   ShangJiaEntry entry = new ShangJiaEntry();
						   entry.name = obj.getString("name");
						   // Each badge flag becomes true only when the key is present, not null,
						   // and equals "true" in any letter case; otherwise it keeps its default.
						   if(!obj.isNull("isFu") && "true".equalsIgnoreCase(obj.getString("isFu")))
						   {
							   entry.isOnLineFu = true;  
						   }
						   if(!obj.isNull("isFa") && "true".equalsIgnoreCase(obj.getString("isFa")))
						   {
							   entry.isFaPiao = true;  
						   }
						   if(!obj.isNull("peisong") && "true".equalsIgnoreCase(obj.getString("peisong")))
						   {
							   entry.m_360PeiSong = true;  
						   }
						   entry.id = obj.getString("did");
						   entry.indeximg = obj.getString("indeximg");
						   entry.desc = obj.getString("desc");
						   entry.soldcount = obj.getString("soldcount");
						   // These three fields are parsed on their own, so a bad value only logs
						   // and leaves that field at its default, while the shop is still added.
						   try {
							   entry.sendCount = Integer.parseInt(obj.getString("sendCount"));
						   } catch (Exception e) {
							   Log.e("数据格式异常", "配送数量数据错误");
						   }
						   try {
							   entry.startSendPrice =  obj.getDouble("startSendPrice");
						   } catch (Exception e) {
							   Log.e("数据格式异常", "起送价格错误");
						   }
						   // Unlike the guarded fields, a missing or bad rating, status or
						   // yhdetail throws into the outer catch and ends the page on the no-data
						   // panel, keeping the shops added before it.
						   entry.evaluate = obj.getDouble("evaluate");
						   try {
							   entry.sendPrice = obj.getDouble("sendPrice");
						   } catch (Exception e) {
							   Log.e("数据格式异常", "配送价格错误");
						   }
						   entry.status = obj.getString("status");
						   entry.yhdetail = obj.getJSONArray("yhdetail");
						   sjList.add(entry);
						}
						// The total is read after the loop, so the "all loaded" test below
						// compares the grown list with the latest count.
						sjAllCount = objitem.getInt("totalcount");
						// A fresh adapter is set for pages loaded from the top, while an appended
						// page only notifies the existing one.
						if(type==0 || type==1){
							 //表示第一次加载或刷新数据
							 sjAdapter = new ShaJiaAdapter();
							 listdata.setAdapter(sjAdapter);
							 if(type==1){
								 listdata.onRefreshComplete();
							 }else{
								 listdata.setVisibility(View.VISIBLE);
								 xqlistdata.setVisibility(View.GONE);
							 }
						}else{
							//显示的不是第一页数据,只用刷新列表并定位到新加载的数据
							sjAdapter.notifyDataSetChanged();
							// The position counts the leading row, so with 6 old and 6 new shops
							// setSelection(6) brings the sixth old shop to the top, just above the
							// new ones.
							listdata.setSelection(sjList.size() - array.length());
						}
						final int allPage = ( sjAllCount / pageSize)+( sjAllCount % pageSize==0 ? 0 : 1);
						//不是最后一页时,下次加载下一页数据
						if(sjPageIndex!=allPage){
							sjPageIndex++;
						}
						// An empty text hides the footer through setLaodMore once every counted
						// shop is shown.
						if(sjList.size()==sjAllCount){
							setLaodMore("",sjAllCount);
						}else{
							setLaodMore("上拉加载更多("+sjPageIndex+"/"+allPage+")",sjAllCount);
						}
						loadDataEndSuess();
					} catch (JSONException e)
					{
						e.printStackTrace();
						loadDataNODataEnd();
					}
				}
		});
	}
	
	/**设置加载更多
	 * @param text 要显示的文本
	 * @param allCount 总的数据量
	 */
	private void setLaodMore(String text,int allCount){
		TextView textview = (TextView) shFootView.findViewById(R.id.btn_more);
		textview.setText(text);
		// A total of 0 hides the footer even when text is given, so an empty result shows no
		// load-more row.
		if(allCount==0 || EmptyUtil.isEmpty(text)){
			  shFootView.setVisibility(View.GONE);
		}else{
			  shFootView.setVisibility(View.VISIBLE);
		 }
	}
	
	
	/**
	 * Opens the dropdown for the tab in mActionStaus, under the tab bar, and moves the selection
	 * line to that tab.
	 */
	private void showPopup(){
		 // The popup and its list are built only once and reused; only the adapter changes on each
		 // opening.
		 if(pop==null){
			    View viw = LayoutInflater.from(this).inflate(R.layout.shangjia_twolevel_layout, null);
				popListView = (ListView) viw.findViewById(R.id.listdata);
				popListView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									    pop.dismiss();
									    // The clicked position is stored in the index field of the
									    // tab that opened the popup; the adapters read those
									    // fields to highlight the chosen row.
									    if(mActionStaus==0){
									    	twoSelIndex = position;
									    }else if(mActionStaus==1){
									    	pxSelIndex = position;
									    }else if(mActionStaus==2){
									    	fuliSelIndex = position;
									    }
									    loadDataView();
									    // Any menu choice reloads shops from page one with the new
									    // filter.
									    requestShangJiaData(0);
									    setTowLevelStyle(mActionStaus,false);
								}
				});
				pop = new PopupWindow(viw, ViewGroup.LayoutParams.FILL_PARENT,600);
				pop.setAnimationStyle(R.style.popwin_anim_style);
				pop.setOnDismissListener(new OnDismissListener() {         
					 @Override         
					 public void onDismiss() {                  
						 setTowLevelStyle(mActionStaus,false);             
					 }
				 });
				// A background drawable is set so that, with outside touch enabled, a tap outside
				// the popup dismisses it.
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.setOutsideTouchable(true);
				// 使其聚集
				pop.setFocusable(true);
				// 刷新状态
				pop.update();
		 }
		// The adapters are the ones built by the menu chain; the popup shows the list matching the
		// tab.
		if (mActionStaus == 0)
		{
			// 根据选中的菜单设置弹出列表的数据
			popListView.setAdapter(twoLevelAdapter);
		} else if (mActionStaus == 1)
		{
			// 根据选中的菜单设置弹出列表的数据
			popListView.setAdapter(paixuAdapter);
		} else
		{
			// 根据选中的菜单设置弹出列表的数据
			popListView.setAdapter(fuliAdapter);
		}
		// The line is moved only after showing, to mark the tab whose menu is open.
		pop.showAtLocation(bodymain, Gravity.TOP, 0, 310);
		setTowLevelStyle(mActionStaus,true);
	}
	/**
	 * Places the selection line on a tab's bounds by calling layout directly; hiding always moves
	 * it back to the category tab.
	 */
	private void setTowLevelStyle(int action,boolean isShow){
		if(!isShow){
			mSel_line.layout(fenlei.getLeft(), fenlei.getTop(), 
					 fenlei.getRight(),fenlei.getBottom());
		}else{
			if(action==0){
				 //处理选中分类
				 mSel_line.layout(fenlei.getLeft(), fenlei.getTop(), 
						 fenlei.getRight(),fenlei.getBottom());
			}else if(action==1){
				 //处理选中排序
				 mSel_line.layout(paixu.getLeft(), paixu.getTop(), 
						 paixu.getRight(),paixu.getBottom());
			}else if(action==2){
				 //处理选中副栏
				 mSel_line.layout(fuli.getLeft(), fuli.getTop(), 
						 fuli.getRight(),fuli.getBottom());
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.fenlei:
				if (mActionStaus==3)
				{
					xqlistdata.setVisibility(View.GONE);
					listdata.setVisibility(View.VISIBLE);
					mActionStaus = 0;
					break;
				}
				mActionStaus = 0;
				showPopup();
				break;
			case R.id.paixu:
				if (mActionStaus==3)
				{
					xqlistdata.setVisibility(View.GONE);
					listdata.setVisibility(View.VISIBLE);
					mActionStaus = 1;
					break;
				}
				mActionStaus = 1;
				showPopup();
				break;
			case R.id.fuli:
				if (mActionStaus==3)
				{
					xqlistdata.setVisibility(View.GONE);
					listdata.setVisibility(View.VISIBLE);
					mActionStaus = 2;
					break;
				}
				mActionStaus = 2;
				showPopup();
				break;
			case R.id.fujinxq:
				// The community tab never opens the popup; it swaps lists and marks state 3.
				listdata.setVisibility(View.GONE);
				xqlistdata.setVisibility(View.VISIBLE);
				// Communities are fetched only when the list is empty, so returning to this tab
				// shows the pages already loaded.
				if(xqList.size()==0){
					xqlistdata.setVisibility(View.VISIBLE);
					loaddata.setVisibility(View.VISIBLE);
					getFuJinData(0);
				}
				mActionStaus = 3;
				break;
		}
	}
	
	/**
	 * Loads nearby communities by city in pages; mType 0, 1 and 2 reset, refresh and append,
	 * following the same page rules as the shop list.
	 */
	private void getFuJinData(final int mType)  {
		// Without a location there is no city to ask for, so the panel shows the failure.
		if(sytemInfo.location==null){
			loadDataEnd();
			return;
		}
		//mType为0时表示初始化加载,类型为1时表示刷新,类型为2时表示上拉加载
		if(mType==2 && xqList.size()==xqAllCount){
			return;
		}
		// A reset clears the rows at once and starts again at page 1.
		if(mType==0 || mType==1){
			xqList.clear();
			if(xqAdapter!=null){
				xqAdapter.notifyDataSetChanged();
			}
			xqPageIndex=1;
		}else{
			// Guards against a second load-more while this page is pending; both callbacks clear
			// it.
			xqLoadingMore = true;
			TextView textview = (TextView) xqFootView.findViewById(R.id.btn_more);
			textview.setText("加载数据中...");
		}
		HttpUtils http = new HttpUtils(3000);
		// The city name comes from the current location, along with the page number and the shared
		// page size.
		http.send(HttpRequest.HttpMethod.GET,
						Tmessage.REQUEST_URL+"&cityName="+sytemInfo.location.getCity()+"&gotoPage="+xqPageIndex+"&pageSize="+pageSize,
						new RequestCallBack<String>()
						{
							@Override
							public void onFailure(HttpException arg0, String arg1)
							{
								if(mType==1){
									xqlistdata.onRefreshComplete();
								}else if(mType==2){
									xqLoadingMore = false;
									// The footer offers the same page again.
									int allPage = ( xqAllCount / pageSize)+( xqAllCount % pageSize==0 ? 0 : 1);
									TextView textview = (TextView) xqFootView.findViewById(R.id.btn_more);
									textview.setText("上拉加载更多("+xqPageIndex+"/"+allPage+")");
								}
								loadDataEndSuess();
							}
							@Override
							public void onSuccess(ResponseInfo<String> arg0)
							{
								// Stays 0 if the response cannot be parsed, which later hides the
								// footer.
								int loadsize= 0;
								if(mType==2){
									xqLoadingMore = false;
								}
								try{
									  JSONObject json = new JSONObject(arg0.result);
									  JSONArray array = json.getJSONArray("buzdata");
									  // Every object of buzdata is added to xqList; loadsize counts them.
									  for(int i=0;i<array.length();i++){
												JSONObject obj = array.getJSONObject(i);
												XiaoQuEntry entry = new XiaoQuEntry();
												entry.xqid = obj.getString("xqid");
												entry.xqname = obj.getString("xqname");
												entry.pyname = obj.getString("pyname");
												entry.requrl = obj.getString("requrl");
												xqList.add(entry);
									  }
									  loadsize= array.length();
									  xqAllCount = json.getInt("totalcount");
								   } catch (JSONException e) {
										e.printStackTrace();
									}
								 // Only the initial load hides the loading panel on success; a
								 // refresh only closes its pull indicator.
								 if(mType==0 || mType==1){
									 //表示第一次加载或刷新数据
									 xqAdapter = new XqAdapter();
									 xqlistdata.setAdapter(xqAdapter);
									 if(mType==1){
										 xqlistdata.onRefreshComplete();
									 }else{
										 loadDataEndSuess();
									 }
								}else{
									//显示的不是第一页数据,只用刷新列表
									xqAdapter.notifyDataSetChanged();
								}
								// The same rounded-up page count as for shops: 7 communities at 6
								// per page give 2 pages.
								int allPage = ( xqAllCount / pageSize)+( xqAllCount % pageSize==0 ? 0 : 1);
								//不是最后一页时,下次加载下一页数据
								if(xqPageIndex!=allPage){
									xqPageIndex++;
								}
								// The footer names the next page, or says it is the last page once
								// every counted community is loaded.
								String text = "上拉加载更多("+xqPageIndex+"/"+allPage+")";
								if(xqList.size()==xqAllCount){
									text = "已经是最后一页";
								}
								TextView textview = (TextView) xqFootView.findViewById(R.id.btn_more);
								textview.setText(text);
								// With nothing counted, the list is hidden altogether.
								if(xqAllCount==0){
									xqlistdata.setVisibility(View.GONE);
								}
								// A page shorter than pageSize is taken as the end and hides the
								// footer: 7 communities load 6 and then 1, and the 1 hides it.
								if(loadsize<pageSize){
									xqFootView.setVisibility(View.GONE);
								}
							}
						});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1000:
				if (resultCode == Activity.RESULT_OK) {
					setResult(Activity.RESULT_OK,new Intent());
					ShangJiaActivity.this.finish();
				}
				break;
		}
	}
	/**
	 * Rows for the community list: the name on the title line and the community id on the second
	 * line.
	 */
	private class XqAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return xqList.size();
		}
		@Override
		public XiaoQuEntry getItem(int position)
		{
			return xqList.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled view is used only when its id marks it as this row layout; anything else
			// gets a fresh row and holder.
			if (convertView != null && convertView.getId() == R.id.newitem_layout){
				holder = (ViewHolder) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.newsitem, null);
				holder = new ViewHolder();
				holder.tvTitle =(TextView) convertView.findViewById(R.id.news_title);
				holder.tvFrom =(TextView) convertView.findViewById(R.id.news_from);
				convertView.setTag(holder);
			}
			holder.tvTitle.setText(xqList.get(position).xqname);
			holder.tvFrom.setText(xqList.get(position).xqid);
			return convertView;
		}
	}

	/**
	 * Holds the two text views of a community row, so a recycled row skips the lookups.
	 */
	private static class ViewHolder
	{
		TextView tvTitle;
		TextView tvFrom;
	}
	
	/**
	 * One adapter class serves all three popup menus; the type chosen at construction tells it
	 * which selected index to highlight.
	 */
	private class ShaJiaTwoLevelAdapter extends BaseAdapter{
		private int mType = 0;
		private List<BaseItem> items;
		private BitmapUtils bitmapUtils ;
		/**
		 * The parameter takes the tab values of mActionStaus: 0 category, 1 sort, 2 second menu.
		 */
		public ShaJiaTwoLevelAdapter(int mActionStaus,List<BaseItem> items){
			    this.mType = mActionStaus;
				this.items = items;
				// Icons are loaded through a BitmapUtils that caches under the screen's own folder
				// inside WEBCache.
				bitmapUtils = new BitmapUtils(ShangJiaActivity.this, Tmessage.WEBCache+"ShangJiaActivity");
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public BaseItem getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BaseItem entry = items.get(position);
			int mindex = 0;
			// The selected index is read on every bind, so a menu choice shows up the next time
			// the popup list is drawn.
			if(mType==0){
				mindex = twoSelIndex;
			}else if(mType==1){
				mindex = pxSelIndex;
			}else if(mType==2){
				mindex = fuliSelIndex;
			}
			ShaJiaTwoLevelHodler holder;
			if (convertView == null) {
				holder = new ShaJiaTwoLevelHodler();
				convertView = LayoutInflater.from(ShangJiaActivity.this).inflate(R.layout.shangjia_twolevel_item, null);
				holder.headimg = (ImageView) convertView.findViewById(R.id.headimg);
				holder.headtext = (TextView) convertView.findViewById(R.id.headtext);
				holder.righttext = (TextView) convertView.findViewById(R.id.righttext);
				convertView.setTag(holder);
			} else {
				holder = (ShaJiaTwoLevelHodler) convertView.getTag();
			}
			// The selected row gets blue text and a visible right label; the others are set back
			// to black with the label hidden, so recycled rows never keep an old highlight.
			if(mindex==position){
				holder.headtext.setTextColor(getResources().getColor(R.color.font_color_blue));
				holder.righttext.setTextColor(getResources().getColor(R.color.font_color_blue));
				holder.righttext.setVisibility(View.VISIBLE);
			}else{
				holder.headtext.setTextColor(getResources().getColor(R.color.font_color_black));
				holder.righttext.setTextColor(getResources().getColor(R.color.font_color_black));
				holder.righttext.setVisibility(View.GONE);
			}
			holder.headtext.setText(entry.name);
			bitmapUtils.display(holder.headimg, entry.iconURL);
			return convertView;
		}
	}

	/**
	 * View holder for popup menu rows: icon, name and the right label that marks the selection.
	 */
	class ShaJiaTwoLevelHodler {
		public ImageView headimg;
		public TextView headtext;
		public TextView righttext;
	}
	
	/**主栏数据源*/
	private class ShaJiaAdapter extends BaseAdapter {
		/**
		 * Adapter for the shop list; it reads sjList directly, so every change to sjList must be
		 * followed by a notify or a new adapter.
		 */
		private BitmapUtils bitmapUtils = new BitmapUtils(ShangJiaActivity.this, Tmessage.WEBCache+"ShangJiaActivity");
		public ShaJiaAdapter(){
		}
		@Override
		public int getCount() {
			return sjList.size();
		}
		@Override
		public ShangJiaEntry getItem(int position) {
			return sjList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShangJiaEntry entry = sjList.get(position);
			ShaJiaHodler holder;
			if (convertView == null) {
				holder = new ShaJiaHodler();
				convertView = LayoutInflater.from(ShangJiaActivity.this).inflate(R.layout.shangjia_item, null);
				holder.shop_img = (ImageView) convertView.findViewById(R.id.shop_img);
				holder.peisong_img = (ImageView) convertView.findViewById(R.id.peisong_img);
				holder.piao_img = (ImageView) convertView.findViewById(R.id.piao_img);
				holder.fu_img = (ImageView) convertView.findViewById(R.id.fu_img);
				holder.xing_img1 = (ImageView) convertView.findViewById(R.id.xing_img1);
				holder.xing_img2 = (ImageView) convertView.findViewById(R.id.xing_img2);
				holder.xing_img3 = (ImageView) convertView.findViewById(R.id.xing_img3);
				holder.xing_img4 = (ImageView) convertView.findViewById(R.id.xing_img4);
				holder.xing_img5 = (ImageView) convertView.findViewById(R.id.xing_img5);
				holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
				holder.yue_count = (TextView) convertView.findViewById(R.id.yue_count);
				holder.message_detail = (TextView) convertView.findViewById(R.id.message_detail);
				holder.youhui_detail = (TextView) convertView.findViewById(R.id.youhui_detail);
				holder.youhui_layoutTop = (LinearLayout) convertView.findViewById(R.id.youhui_layoutTop);
				holder.youhui_layout_imgs = (LinearLayout) convertView.findViewById(R.id.youhui_layout_imgs);
				holder.youhuixiangqing_left = (LinearLayout) convertView.findViewById(R.id.youhuixiangqing_left);
				holder.youhuixiangqing = (RelativeLayout) convertView.findViewById(R.id.youhuixiangqing);
				convertView.setTag(holder);
				
			} else {
				holder = (ShaJiaHodler) convertView.getTag();
			}
			// A final copy of the holder, so the click listeners below act on this row's views.
			final ShaJiaHodler mholder = holder;
			// The listeners are set again on every bind: tapping the offer summary shows the
			// detail block, and tapping the detail brings the summary back.
			holder.youhui_layoutTop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mholder.youhui_layoutTop.setVisibility(View.GONE);
					mholder.youhuixiangqing.setVisibility(View.VISIBLE);
				}
			});
			holder.youhuixiangqing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mholder.youhui_layoutTop.setVisibility(View.VISIBLE);
					mholder.youhuixiangqing.setVisibility(View.GONE);
				}
			});
			holder.text_name.setText(entry.name);
			// The sold count and the two prices come from the parsed entry; a price that failed to
			// parse prints its default value.
			holder.yue_count.setText("已售"+entry.soldcount+"份");
			holder.message_detail.setText("起送价¥"+entry.startSendPrice+"|配送费¥"+entry.sendPrice+"|60分钟到达");		
			// Each badge is set both ways, so a recycled row does not keep the previous shop's
			// badge.
			if(entry.isOnLineFu){
				holder.fu_img.setVisibility(View.VISIBLE);
			}else{
				holder.fu_img.setVisibility(View.GONE);
			}
			if(entry.isFaPiao){
				holder.piao_img.setVisibility(View.VISIBLE);
			}else{
				holder.piao_img.setVisibility(View.GONE);
			}
			if(entry.m_360PeiSong){
				holder.peisong_img.setVisibility(View.VISIBLE);
			}else{
				holder.peisong_img.setVisibility(View.GONE);
			}
			bitmapUtils.display(holder.shop_img, entry.indeximg);
			// Star k shows xing02 when the rating is at least k, xing01 when it lies strictly
			// between k - 1 and k, and xing03 otherwise; for example 3.5 gives stars 1 to 3
			// xing02, star 4 xing01 and star 5 xing03.
			double xinglevel =  entry.evaluate;
			if(xinglevel<=0 ){			
				holder.xing_img1.setImageResource((R.drawable.xing03));
			} else if(xinglevel>0 && xinglevel<1){
				holder.xing_img1.setImageResource((R.drawable.xing01));
			}else{
				holder.xing_img1.setImageResource((R.drawable.xing02));
			}
			// Stars 2 to 5 are reset to xing03 first, so only the checks below can raise them.
			holder.xing_img2.setImageResource((R.drawable.xing03));
			holder.xing_img3.setImageResource((R.drawable.xing03));
			holder.xing_img4.setImageResource((R.drawable.xing03));
			holder.xing_img5.setImageResource((R.drawable.xing03));
			if(xinglevel>1 && xinglevel<2 ){
				holder.xing_img2.setImageResource((R.drawable.xing01));
			} else if(xinglevel>=2){
				holder.xing_img2.setImageResource((R.drawable.xing02));
			}
			if(xinglevel>2 && xinglevel<3 ){
				holder.xing_img3.setImageResource((R.drawable.xing01));
			} else if(xinglevel>=3){
				holder.xing_img3.setImageResource((R.drawable.xing02));
			}
			if(xinglevel>3 && xinglevel<4 ){
				holder.xing_img4.setImageResource((R.drawable.xing01));
			} else if(xinglevel>=4){
				holder.xing_img4.setImageResource((R.drawable.xing02));
			}
			if(xinglevel>4 && xinglevel<5 ){
				holder.xing_img5.setImageResource((R.drawable.xing01));
			} else if(xinglevel>=5){
				holder.xing_img5.setImageResource((R.drawable.xing02));
			}
			// yhdetail is the JSON array stored while parsing; each of its objects supplies an
			// offer text and an icon URL.
			final JSONArray yharray = entry.yhdetail;
			if (yharray != null && yharray.length() > 0)
			{
				// Both containers are cleared before adding, because a recycled row still holds
				// the last shop's offer views, and the summary may have been hidden for a shop
				// without offers.
				holder.youhui_layoutTop.setVisibility(View.VISIBLE);
				holder.youhui_layout_imgs.removeAllViews();
				holder.youhuixiangqing_left.removeAllViews();
				// Each offer adds a 16 dp icon to the summary strip and an icon-plus-text row to
				// the detail block; a bad offer object skips only that offer.
				for (int i =0 ; i < yharray.length();i++){
					try
					{
						JSONObject objm = yharray.getJSONObject(i);
						String textitem = objm.getString("content");
						String iconurl = objm.getString("yhrul");
						ImageView imagview = new ImageView(ShangJiaActivity.this);
						int px = DimenUtil.dp2px(16, ShangJiaActivity.this);
						imagview.setLayoutParams(
									new ViewGroup.LayoutParams(
														px, px));
						imagview.setPadding(0, 0, 5, 0);
						bitmapUtils.display(imagview, iconurl);
						holder.youhui_layout_imgs.addView(imagview);
						View itemview = LayoutInflater.from(ShangJiaActivity.this).inflate(R.layout.shangjia_youhui_item, null);
						ImageView imgview = (ImageView) itemview.findViewById(R.id.yh_item_img);
						bitmapUtils.display(imgview, iconurl);
						TextView textview = (TextView) itemview.findViewById(R.id.yh_item_text);
						textview.setText(textitem);
						holder.youhuixiangqing_left.addView(itemview);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}else{
				// A shop with no offers hides the summary; the detail block keeps the visibility
				// it had before.
				holder.youhui_layoutTop.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	/**
	 * View holder for shop rows: image, badges, five stars, texts, and the offer summary and
	 * detail containers.
	 */
	class ShaJiaHodler {
		public ImageView shop_img;
		public ImageView peisong_img;
		public ImageView piao_img;
		public ImageView fu_img;
		public ImageView xing_img1;
		public ImageView xing_img2;
		public ImageView xing_img3;
		public ImageView xing_img4;
		public ImageView xing_img5;
		public TextView text_name;
		public TextView yue_count;
		public TextView message_detail;
		public TextView youhui_detail;
		public LinearLayout youhui_layoutTop;
		public LinearLayout youhui_layout_imgs;
		public LinearLayout youhuixiangqing_left;
		public RelativeLayout youhuixiangqing;
	}
}
