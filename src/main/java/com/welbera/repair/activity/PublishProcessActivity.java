/*
 * Builds a repair request in a local HTML editor hosted in an XWalkView. The user inserts photos,
 * camera shots, videos and voice recordings into the editor. Each is saved in the app cache
 * directory, shown through a local path, and its name is kept in fileHashSet. On submit, every
 * cached file is uploaded under one shared uuid, and each server URL is passed into the page. When
 * the last upload finishes, the page returns its HTML through the aliasInHtml bridge with
 * isReplace set. endSubmit then sends that HTML with the reservation time and the chosen address.
 * The address list is loaded in onCreate and again in every onResume.
 */
package com.welbera.repair.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welbera.entry.AddressEntry;
import com.welbera.entry.RepairDatasEntry;
import com.welbera.entry.UserData;
import com.welbera.entry.XiaoQuEntry;
import com.welbera.repair.engine.CommMethods;
import com.welbera.repair.engine.netUtils;
import com.welbera.repair.engine.netUtils.UpListener;
import com.welbera.repair.uitls.Utils;
import com.welbera.system.Tmessage;
import com.welbera.ui.MyAddressActivity;
import com.welbera.ui.OrderAddAddress;
import com.welbera.ui.R;
import com.welbera.ui.RepairDetailActivity;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.DateTimePickDialogUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.zfb.PayZFBUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class PublishProcessActivity extends Activity implements OnClickListener {
	@ViewInject(R.id.tv_page_name)
	private TextView mTitle;
	@ViewInject(R.id.iv_img_right2)
	private TextView mSubmit;
	@ViewInject(R.id.iv_img_left)
	private ImageView mImageLeft;
	@ViewInject(R.id.xwv_write_note)
	private XWalkView mXWalkView;
	@ViewInject(R.id.tenment_editAdressView)
	RelativeLayout mEditAddress;
	@ViewInject(R.id.repair_add_layout)
	LinearLayout mAddAddress;
	@ViewInject(R.id.layout_start_mic)
	private LinearLayout layoutMic;
	@ViewInject(R.id.layout_engine)
	private LinearLayout layoutEngine;
	@ViewInject(R.id.repair_selcet_time)
	LinearLayout mSelectTime;
	@ViewInject(R.id.inputDate)
	EditText mMeetingTime;
	@ViewInject(R.id.iv_notes_camear)
	private ImageView botCamera;
	@ViewInject(R.id.iv_notes_video)
	private ImageView botVideo;
	@ViewInject(R.id.iv_notes_mic)
	private ImageView botMic;
	@ViewInject(R.id.iv_notes_photo)
	private ImageView botPhoto;
	@ViewInject(R.id.iv_onling_notes_mic_ok)
	private ImageView imgOK;
	@ViewInject(R.id.iv_onling_notes_mic_end)
	private ImageView imgEnd;
	@ViewInject(R.id.iv_onling_notes_mic_start)
	private ImageView imgStart;
	@ViewInject(R.id.iv_onling_notes_mic_bar)
	private ProgressBar micProBar;
	@ViewInject(R.id.tv_onling_notes_mic_time)
	private TextView textTime;
	@ViewInject(R.id.pb_onling_bar)
	private ProgressBar waitingBar;
	private String conData;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;

	private TextView headinfo, address;

	/**
	 * fileNameMic is the full cache path of the current recording, used for recording, playback
	 * and the audio tag; fileNameMic0 is the bare name that goes into the upload set.
	 */
	private String fileNameMic, fileNameMic0;
	private String type_mp3 = ".mp3", type_mp4 = ".mp4", type_png = ".png";
	/**
	 * Set by overMic, so the start button plays audio only after a recording has been stopped at
	 * least once.
	 */
	private boolean isOver = false;
	private Intent intent;
	/**
	 * Static recording-clock state: min1/min2 are minute digits, sec1/sec2 are second digits,
	 * number counts ticks since the last rollover, and max holds the latest amplitude sample.
	 */
	public static int min1 = 0, min2 = 0, sec1 = 0, sec2 = 0, max = 10,
			number;
	private boolean isStart = false;
	/**
	 * Replaced with a new Timer in overMic, because a cancelled Timer cannot schedule again.
	 */
	private Timer mTimer = new Timer();
	private HttpUtils http = new HttpUtils();
	private File cachePath;
	/**
	 * Prefix for img src in insertHtml; pictures are written to cachePath, so this must point at
	 * the same directory for them to show.
	 */
	private String ResourcesPath = "/data/data/com.welbera.ui/cache/";
	/**
	 * A set keeps names unique: pressing end and then OK calls overMic twice, and both calls add
	 * the same fileNameMic0, but it is uploaded once.
	 */
	private Set<String> fileHashSet = new HashSet<String>();
	private List<String> fileHashList = new ArrayList<String>();
	private String uuid, repairContent, classification, baseType,
			reservationTime, encode;
	/**
	 * Both defaults are overwritten in onCreate, from the stored user when one exists and from the
	 * stored community.
	 */
	private String userID="", xqid="86420010000011";

	/**
	 * isClick is set and cleared within the same call to init, so the guarded block always runs.
	 */
	private boolean isClick = false;
	/**
	 * Uploads not yet confirmed; set in initSubmit and decremented in replaceSrc, where zero
	 * starts the final submission.
	 */
	private int upLeft;
	private ProgressDialog progress;
	private netUtils net;
	private RequestParams params;
	/**
	 * Runs on the Timer thread once a second; it posts message 0 so the UI update happens on the
	 * handler, then samples the recorder amplitude with a floor of 7.
	 */
	Runnable mTimerTask = new Runnable() {
		public void run() {
			mHandler.sendEmptyMessage(0);
			max = mRecorder.getMaxAmplitude();
			if (max < 7)
				max = 7;
		}
	};
	/**
	 * Created during construction on the main thread, so handleMessage runs where views may be
	 * touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (isStart) {
					// The clock reads min1 min2 : sec1 (sec2+number); after 5 ticks from zero it
					// shows 00:05.
					textTime.setText(min1 + "" + min2 + ":" + sec1 + ""
							+ (sec2 + number));
					// From 10 seconds on, the two-digit sum replaces the sec1 digit, e.g. 00:12.
					if ((sec2 + number) > 9) {
						textTime.setText(min1 + "" + min2 + ":" + (sec2 + number));
					}
					// At 60 the minute digit advances and the seconds reset, so 00:59 is followed
					// by 01:00.
					if ((sec2 + number) > 59) {
						min2++;
						sec1 = 0;
						sec2 = 0;
						number = 0;
						textTime.setText(min1 + "" + min2 + ":" + sec1 + ""
								+ (sec2 + number));
					}
					if (min2 > 9) {
						min1++;
						min2 = 0;
						textTime.setText(min1 + "" + min2 + ":"
								+ (sec2 + number));
					}
					if (min2 == 10) {
						overMic();
						Toast.makeText(PublishProcessActivity.this, "10分钟限制",
								Toast.LENGTH_LONG).show();
					}
					// getMaxAmplitude reports the peak since the last call, up to 32767, so
					// dividing by 500 gives progress 0 to 65; a peak of 16000 gives 32.
					micProBar.setProgress(max / 500);
				}
				// Counts on every tick, recording or not; startMic resets it to 0.
				number++;
			}
		};
	};
	
	/**
	 * Present only when the activity was started with a "repair_add" extra; it then supplies
	 * classification and baseType.
	 */
	private RepairDatasEntry repairData;
	private List<AddressEntry> addressList=new ArrayList<AddressEntry>();
	/**
	 * ID of the address on screen; null when the user has none, which makes endSubmit stop before
	 * sending.
	 */
	private String addressId;
	private String haveMidItemIdName;
	/**
	 * Tells getHTML that the next HTML it receives is the final content to submit.
	 */
	private boolean isReplace;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onling_course_video_index_01_page02_write);
		headinfo = (TextView) findViewById(R.id.headinfo);
		address = (TextView) findViewById(R.id.address);
		// Must run before anything else touches views, since it injects the annotated fields.
		initData();
		Intent intent=getIntent();
		// classification and baseType come either from plain string extras or from a
		// RepairDatasEntry passed as "repair_add".
		if(intent.getExtras().get("repair_add")==null){
			classification=intent.getStringExtra("classification");
			baseType=intent.getStringExtra("baseType");
		}else{
			repairData=(RepairDatasEntry) intent.getExtras().get("repair_add");
			classification=repairData.getClassification();
			baseType=repairData.getValue();
		}
		UserData user=AppSharePreferencesUtil.getUserInfo(PublishProcessActivity.this, false);
		if(user!=null){
			userID=user.getUid()+"";
		}
		XiaoQuEntry xiaoqu=AppSharePreferencesUtil.getXQCity(PublishProcessActivity.this);
		xqid=xiaoqu.xqid;
		loadDataAddress();
	}

	private void init() {
		ViewUtils.inject(this);
		// Captured media is saved here, and upFile reads the files back from the same directory.
		cachePath = getCacheDir();
		net = new netUtils();
		params = new RequestParams();
		// 机身拍照
		botCamera.setOnClickListener(this);
		// 视频录制
		botVideo.setOnClickListener(this);
		// 语音录制
		botMic.setOnClickListener(this);
		// 相册上传
		botPhoto.setOnClickListener(this);
		// 返回
		mImageLeft.setOnClickListener(this);
		// 右上角，提交
		mSubmit.setOnClickListener(this);
		imgEnd.setOnClickListener(this);
		imgStart.setOnClickListener(this);
		imgOK.setOnClickListener(this);
		mAddAddress.setOnClickListener(this);
		mEditAddress.setOnClickListener(this);
		mSelectTime.setOnClickListener(this);
		if(!isClick){
			isClick=true;
			// Read once here, so every picker opens at the same initial value; the chosen time is
			// written into mMeetingTime and parsed later in endSubmit.
			final String currentTime=DateTimePickDialogUtil.initDateTime;
			mMeetingTime.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							PublishProcessActivity.this,currentTime);
					dateTimePicKDialog.dateTimePicKDialog(mMeetingTime);
				}
			});
			isClick=false;
		}
	}

	/**
	 * 初始化方法
	 */
	private void initData() {
		// Order matters: views are injected in init before setNames and initWalkView use them.
		init();
		setNames();
		initWalkView();
	}
	//======================WEBVIEW设置==================================
	/**
	 * 设置webview
	 */
	private void initWalkView() {
		// Later javascript: calls invoke setValue, fun and setContentType and read the element
		// idEdit, so they rely on this page providing them.
		mXWalkView.load("file:///android_asset/index.html", null);
		mXWalkView.buildLayer();
		mXWalkView.load("javascript:document.body.contentEditable=true;", null);
		mXWalkView.setResourceClient(new XWalkResourceClient(mXWalkView) {
			@Override
			public void onLoadFinished(XWalkView view, String url) {
				super.onLoadFinished(view, url);
				System.out.println("onLoadFinished=" + url);
			}

			@Override
			public void onLoadStarted(XWalkView view, String url) {
				super.onLoadStarted(view, url);
				System.out.println("onLoadStarted=" + url);
			}
		});
		// Page scripts call window.aliasInHtml.getHTML to hand the editor's innerHTML back to
		// JsInterface.
		mXWalkView.addJavascriptInterface(new JsInterface(), "aliasInHtml");
	}
	
	public class JsInterface {
		@JavascriptInterface
		public void sayHello() {

		}

		@JavascriptInterface
		public void getHTML(String html) {
			conData = html;
			if(isReplace){
				endSubmit(html);
				System.out.println("替换后的html===="+html);
				isReplace=false;
			}
		}
	}

	public void setNames() {
		mTitle.setText("维修发布");
		mSubmit.setVisibility(View.VISIBLE);
		mImageLeft.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_img_left:
			finish();
			break;
		case R.id.iv_img_right2:
			initSubmit();
			break;
		case R.id.repair_add_layout:
		    // onResume reloads the address list when this screen returns, so a new or edited
		    // address appears.
		    startActivity(new Intent(PublishProcessActivity.this,OrderAddAddress.class));
			break;
		case R.id.tenment_editAdressView:
			startActivity(new Intent(PublishProcessActivity.this,MyAddressActivity.class));
			break;
		case R.id.iv_notes_camear:
			initCamera();
			break;
		case R.id.iv_notes_video:
			initVideo();
			break;
		case R.id.iv_notes_mic:
			initSound();
			break;
		case R.id.iv_notes_photo:
			initPhoto();
			break;
		case R.id.iv_onling_notes_mic_start:
			// Playback is ignored until a recording has been stopped.
			if (isOver) {
				playMic();
			}
			break;
		case R.id.iv_onling_notes_mic_end:
			// Stops recording and swaps the end button for the OK button.
			overMic();
			imgEnd.setVisibility(View.GONE);
			imgOK.setVisibility(View.VISIBLE);
			imgStart.setImageResource(R.drawable.ic_video_start);
			break;
		case R.id.iv_onling_notes_mic_ok:
			// Returns to the media toolbar, stops any running recording, then inserts the audio
			// tag for fileNameMic.
			layoutEngine.setVisibility(View.VISIBLE);
			layoutMic.setVisibility(View.GONE);
			overMic();
			insertSoundToHTML();
			break;

		default:
			break;
		}
	}
	
	//得到地址列表
	private void loadDataAddress() {
		http.send(HttpMethod.GET,
				Tmessage.ORDER_ADDRESS.replace("{userid}",userID) + "&t="+System.currentTimeMillis(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						Toast.makeText(PublishProcessActivity.this,
								"获取地址列表数据失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject obj = new JSONObject(response.result);
							String code = obj.getString("code");
							if("000000".equals(code)){
								//成功
								AddressEntry nentry=null;
								addressList.clear();
								JSONArray array = obj.getJSONArray("datas");
								for(int i=0;i<array.length();i++){
									JSONObject objm = array.getJSONObject(i);
									AddressEntry entry=new AddressEntry();
									entry.address=objm.getString("address");
									entry.xqName=objm.getString("xqName");
									entry.ID=objm.getString("ID");
									entry.isDefault=objm.getString("isDefault");
									entry.memberID=objm.getString("memberID");
									entry.name=objm.getString("name");
									entry.phone=objm.getString("phone");
									entry.sex=objm.getString("sex");
									if("Y".equals(entry.isDefault)){
										// The loop keeps going, so if several entries are marked
										// "Y" the last one wins.
										nentry=entry;
									}
									addressList.add(entry);
								}
								if(nentry==null){
									//没有设置默认
									if(addressList.size()>0){
										nentry=addressList.get(0);
									}
								}
								if(nentry!=null){
									mAddAddress.setVisibility(View.GONE);
									mEditAddress.setVisibility(View.VISIBLE);
									headinfo.setText(nentry.name+"  "+nentry.sex+"     "+nentry.phone);
									address.setText(nentry.address+"  "+nentry.xqName);
									addressId=nentry.ID;
								}else{
									mAddAddress.setVisibility(View.VISIBLE);
									mEditAddress.setVisibility(View.GONE);
									addressId=null;
								}
							}else{
								Toast.makeText(PublishProcessActivity.this, "获取地址数据失败!",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PublishProcessActivity.this, "地址数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 语音录制
	 */
	private void insertSoundToHTML() {
		String fileName = thisTime + ".mp3";
		String url2 = "<br /><audio \tcontrols=\"controls\" autostart=\"false\"  type=\"audio/mp3\"\t\tsrc=\""
				+ fileNameMic + "\"></audio><p></p>";
		mXWalkView.load("javascript:setValue('" + url2 + "')", null);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 11:
			requestPhoto(data);
			break;
		case 12:
			requestCamera(data);
			break;
		case 13:
			requestVideo(data);
			break;
		default:
			break;
		}
	}
	// 录像
	private void requestVideo(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			String fileNameVideo = haveMidItemIdName
					+ System.currentTimeMillis() + type_mp4;
			boolean isCopy = CommMethods.copyMP4(uri, fileNameVideo, cachePath,getContentResolver());
			if (isCopy) {
				String s = "<video src=\"" + cachePath + "/" + fileNameVideo
						+ "\"></video>";
				String url2 = "<p><video controls=\"controls\"  src=\""
						+ cachePath + "/" + fileNameVideo
						+ "\"\twidth=\"320px\"></video></p>";
				mXWalkView.load("javascript:setValue('" + url2 + "')", null);
				fileHashSet.add(fileNameVideo);
			}
		}
	}

	/**
	 * An IMAGE_CAPTURE intent without an output URI returns a small bitmap in the "data" extra; it
	 * is saved as a .png and inserted with insertHtml.
	 */
	private void requestCamera(Intent data) {
		if (data != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			String fileNameCamera = haveMidItemIdName
					+ System.currentTimeMillis() + type_png;
			boolean isSave = CommMethods.saveBitmap2file(cachePath, bitmap,fileNameCamera);
			if (!isSave) {
				Utils.showToast(this, "获取图片错误，请重试");
			} else {
				insertHtml(fileNameCamera);
			}
		}
	}

	/**
	 * Decodes the picked image and saves it into the cache as a .png. Any exception while opening
	 * or decoding is only printed, and nothing is inserted.
	 */
	private void requestPhoto(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			String fileNameBitmap = System.currentTimeMillis() + type_png;
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(uri));
				boolean isSave = CommMethods.saveBitmap2file(cachePath, bitmap,
						fileNameBitmap);
				if (!isSave) {
					Utils.showToast(this, "获取图片错误，请重试");
				} else {
					// The HTML is read before and after the insert; isReplace is normally false
					// here, so these reads only refresh conData.
					mXWalkView.load("javascript:window.aliasInHtml.getHTML(document.getElementById('idEdit').innerHTML);", null);
					insertHtml(fileNameBitmap);
					mXWalkView.load("javascript:window.aliasInHtml.getHTML(document.getElementById('idEdit').innerHTML);", null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * A fresh uuid for each submit ties all uploads and the final request together. The set is
	 * copied to a list so the last index can be marked: with 3 files, upLeft is 3 and num is 0, 0,
	 * 1. Completion is detected through upLeft, not num.
	 */
	private void initSubmit() {
		uuid = UUID.randomUUID().toString();
		fileHashList.clear();
		Iterator<String> it = fileHashSet.iterator();
		while (it.hasNext()) {
			String str = it.next();
			fileHashList.add(str);
		}
		// Set before any upload starts, so every callback counts down from the full total.
		upLeft = fileHashList.size();
		for (int i = 0; i < fileHashList.size(); i++) {
			if (i == fileHashList.size() - 1) {
				upFile(fileHashList.get(i), 1, uuid);
			} else {
				upFile(fileHashList.get(i), 0, uuid);
			}
		}
		
		// With nothing to upload, the HTML is read right away with isReplace set, which goes
		// straight to endSubmit.
		if(fileHashList.size()<=0){
			//没有上传文件
			isReplace=true;
			mXWalkView.load("javascript:window.aliasInHtml.getHTML(document.getElementById('idEdit').innerHTML);", null);
		}
	}

	/**
	 * Sends one cached file with the uuid as multipart. On code "000000" the returned fileUrl goes
	 * to replaceSrc, and other codes show the server message. A failed upload does not decrement
	 * upLeft, so the final submission does not start.
	 */
	public void upFile(String str, final int num, String uuid) {
		// Rebuilt on each call so every upload carries only its own file.
		params = new RequestParams();
		params.addBodyParameter("file", new File(cachePath + "/" + str));
		params.addBodyParameter("uuid", uuid);
		String urlUp = "http://api.repair-service.example/portal/serviceServlet?serviceName=PropertyService&medthodName=uploadAccessory2";
		net.uploadMethod(params, urlUp, new UpListener() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject obj = new JSONObject(json);
					String code = obj.getString("code");
					String message = obj.getString("message");
					if (!code.equals("000000")) {
						Utils.showToast(message, Toast.LENGTH_SHORT);
					} else {
						String fileurl = obj.getString("fileUrl");
						replaceSrc(fileurl, num);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast("上传异常,稍后再试", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(String error) {
				Utils.showToast("上传异常,稍后再试", Toast.LENGTH_SHORT);
			}
		});
	}

	private void replaceSrc(String fileurl, int num) {
		String type = CommMethods.getType(fileurl);
		String path = fileurl.substring(0, fileurl.lastIndexOf("/") + 1);
		String fileName = fileurl.substring(fileurl.lastIndexOf("/") + 1);
		mXWalkView.load("javascript:fun(" + JSONObject.quote(type) + ","
				+ JSONObject.quote(path) + ","
				+ JSONObject.quote(fileName) + ")", null);
		// The callback that brings the counter to zero reads the HTML with isReplace set, which
		// triggers endSubmit.
		if (--upLeft == 0) {
			isReplace=true;
			mXWalkView.load("javascript:window.aliasInHtml.getHTML(document.getElementById('idEdit').innerHTML);", null);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void endSubmit(String conData) {
		reservationTime = mMeetingTime.getText().toString();
		SimpleDateFormat s = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		Date date1;
        String finalTime = null;
		try {
			date1 = s.parse(reservationTime);
			finalTime=date1.getTime()+"";
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		try {
			// URLEncoder turns spaces into '+' and other reserved characters into %XX.
			encode = URLEncoder.encode(conData, "UTF-8");
			if (EmptyUtil.isEmpty(finalTime)) {
				Toast.makeText(this, "请查看预约时间是否选择了！", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (EmptyUtil.isEmpty(encode)) {
				Toast.makeText(this, "提交内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			} else if (EmptyUtil.isEmpty(addressId)) {
				Toast.makeText(this, "请先添加地址！", Toast.LENGTH_SHORT).show();
				return;
			}
			HttpUtils http = new HttpUtils(3000);
			String url = Tmessage.PUBLIC.replace("{classification}", classification)
					.replace("{baseType}", baseType).replace("{memberId}", userID)
					.replace("{reservationTime}", finalTime).replace("{uuid}", uuid)
					.replace("{xqid}", xqid).replace("{repairContent}", encode)
					.replace("{addressId}", addressId);
			http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// The progress dialog opened here is dismissed only in onFailure.
					progress = PayZFBUtil.showProgress(
							PublishProcessActivity.this, null,
							"正在请求数据中...", false, true);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (progress != null) {
						progress.dismiss();
					}
					Utils.showToast("提交错误，稍后再试", Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(ResponseInfo<String> resultJSON) {
					// getString throws when "pbId" is missing, so a response without it ends in
					// the catch. A response with it opens the detail screen and finishes this one.
					parseJson(resultJSON.result);
					try {
						JSONObject obj = new JSONObject(resultJSON.result);
						String pbId = obj.getString("pbId");
						if (pbId != null) {
							Intent intent = new Intent(
									PublishProcessActivity.this,
									RepairDetailActivity.class);
							intent.putExtra("pbId", pbId);
							startActivity(intent);
							PublishProcessActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.showToast("上传异常,稍后再试", Toast.LENGTH_SHORT);
						waitingBar.setVisibility(View.VISIBLE);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println("=============================trycatch11===================");
		}
	}

	/**
	 * Acts only on a response that is a quoted string. If the unquoted text is numeric, the submit
	 * button is hidden and the editor is made read-only; a JSON object response only hides
	 * waitingBar.
	 */
	protected void parseJson(String result) {
		waitingBar.setVisibility(View.GONE);
		if (result.startsWith("\"") && result.endsWith("\"")) {
			result = result.substring(1, result.length() - 1).trim();
			if (CommMethods.isNumbers(result)) {
				waitingBar.setVisibility(View.GONE);
				mSubmit.setVisibility(View.GONE);
				mXWalkView.load("javascript:setContentType('false')",
						null);// webView里面的编辑框可编辑状态false
			} else {
				Utils.showToast("提交错误，稍后再试", Toast.LENGTH_SHORT);
				waitingBar.setVisibility(View.GONE);
			}
		}
	}

	// 录制语音

	private long thisTime;

	/**
	 * Swaps the media toolbar for the recording panel and starts recording at once.
	 */
	private void initSound() {
		layoutEngine.setVisibility(View.GONE);
		layoutMic.setVisibility(View.VISIBLE);
		startMic();
	}

	private void initVideo() {
		intent = new Intent("android.media.action.VIDEO_CAPTURE");
		startActivityForResult(intent, 13);
	}

	private void initCamera() {
		intent = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(intent, 12);
	}

	private void initPhoto() {
		// Reads the editor HTML before the picker opens, so conData holds the current content.
		mXWalkView.load("javascript:window.aliasInHtml.getHTML(document.getElementById('idEdit').innerHTML);", null);
		try {
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 11);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	@SuppressWarnings("unused")
	private String getResourcesName(String str) {
		int one = str.lastIndexOf("/");
		return str.substring(one + 1, str.length());
	}

	/**
	 * 插入图片到html
	 * 
	 * @param imgName
	 */
	public void insertHtml(String imgName) {
		String url2 = "<p><img src=\"" + ResourcesPath + imgName
				+ "\" width=\"80%\"></p>";
		mXWalkView.load("javascript:setValue('" + url2 + "')", null);
		fileHashSet.add(imgName);
	}

	/**
	 * 开启录音
	 */
	private void startMic() {
		thisTime = System.currentTimeMillis();
		fileNameMic0 = haveMidItemIdName + thisTime + type_mp3;
		fileNameMic = cachePath + "/" + fileNameMic0;
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从话筒录音
	
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 录制文件的输出格式
		mRecorder.setOutputFile(fileNameMic);

		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频编码
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			mRecorder.release();
			mRecorder = null;
			layoutMic.setVisibility(View.GONE);
			layoutEngine.setVisibility(View.VISIBLE);
			Utils.showToast(this, "录音失败，请重试");
			return;
		}
		mRecorder.start();
		isStart = true;
		number = 0;
		layoutMic.setVisibility(View.VISIBLE);
		mTimer.schedule(new TimerTask() {
			public void run() {
				mTimerTask.run();
			}
		}, 0, 1000);
	}

	/**
	 * 播放录音
	 */
	public void playMic() {
		imgStart.setImageResource(R.drawable.ic_video_pause);
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(fileNameMic);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
		}
	}

	/**
	 * 录音完成
	 */
	private void overMic() {
		imgStart.setImageResource(R.drawable.ic_video_start);
		isOver = true;
		isStart = false;
		fileHashSet.add(fileNameMic0);
		if (mRecorder != null) {
			// 停止录制
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			mTimer.cancel();
			mTimer = new Timer();
			// 停止动画
			micProBar.setProgress(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		mTimer = null;
		if (mRecorder != null) {
			mRecorder.release();
		}
		mRecorder = null;
		mPlayer = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNames();
		loadDataAddress();
	}
}
