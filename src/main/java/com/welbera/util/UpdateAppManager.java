/*
 * Checks a server-hosted XML descriptor for a newer app build and, when the installed versionCode
 * is lower, takes the user through a prompt, a download and the system installer. checkUpdateInfo
 * fetches and parses the XML asynchronously. It copies content, mustUpdate and updateUrl into the
 * message, mustUpdate and spec fields, then calls showNoticeDialog. Accepting the prompt opens the
 * progress dialog and starts a worker thread that shares curProgress and isCancel with the UI and
 * reports through handler, which moves the progress bar and finally calls installApp.
 */
package com.welbera.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.ui.R;
import com.welbera.ui.SystemInfo;
import com.welbera.view.wheel.FreeDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 版本更新管理类
 */

public class UpdateAppManager {

	private Context context;

	private FreeDialog dialog;
	private ProgressBar progressBar;
	private String message = "检测到本程序有新版本发布，建议您更新！";
	private String spec = "http://www.update-host.example/app/apk/app_update_1.0_001.apk";
	/**
	 * Compared to the exact string "false": only that value shows the cancel button, and any other
	 * value, including null from a missing element, hides it.
	 */
	private String mustUpdate = "false";
	private SystemInfo mSystemInfo;

	public UpdateAppManager(Context context) {
		super();
		this.context = context;
		mSystemInfo = SystemInfo.getInstance();
	}

	/**
	 * Returns at once with no result; all parsing and the decision to prompt happen later in the
	 * callback.
	 */
	public void checkUpdateInfo() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"http://www.update-host.example/app/update_apk.xml",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("-----uptate-APP----", "获取更新内容失败!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						boolean empty = EmptyUtil.isEmpty(result);
						try {
							if (!empty) {
								InputStream inStr = getStringStream(result);
								if (inStr != null) {
									DocumentBuilderFactory factory = DocumentBuilderFactory
											.newInstance();
									// Asks the parser to reject any DOCTYPE declaration; a parser
									// that does not know the feature throws, and parsing then
									// continues without it.
									try {
										factory.setFeature(
												"http://apache.org/xml/features/disallow-doctype-decl",
												true);
									} catch (ParserConfigurationException e) {
										// 解析器不支持该特性
									}
									DocumentBuilder builder = factory
											.newDocumentBuilder();
									Document doc = builder.parse(inStr);
									Element rootElement = doc
											.getDocumentElement();
									// Only direct children of the root are read; whitespace text
									// nodes are named #text and match no branch, so element order
									// does not matter and unknown elements are ignored.
									NodeList items = rootElement
											.getChildNodes();
									UpdateEntry upEntry = new UpdateEntry();
									for (int i = 0; i < items.getLength(); i++) {
										Node item = items.item(i);
										String nodeName = item.getNodeName();

										if ("appName".equals(nodeName)) {
											// Each branch takes the element's first child as its
											// text; an empty element has none, so the null
											// dereference throws and the catch below abandons the
											// check.
											upEntry.appName = item.getFirstChild()
													.getNodeValue();
										} else if ("versionCode".equals(nodeName)) {
											// A non-numeric versionCode throws and is caught
											// below; if the element is absent the field stays 0
											// and no update is offered.
											upEntry.versionCode = Integer
													.parseInt(item
															.getFirstChild()
															.getNodeValue());
										} else if ("versionName"
												.equals(nodeName)) {
											upEntry.versionName = item
													.getFirstChild()
													.getNodeValue();
										} else if ("mustUpdate".equals(nodeName)) {
											upEntry.mustUpdate = item
													.getFirstChild()
													.getNodeValue();
										} else if ("content".equals(nodeName)) {
											upEntry.content = item
													.getFirstChild()
													.getNodeValue();
										} else if ("updateUrl".equals(nodeName)) {
											upEntry.updateUrl = item
													.getFirstChild()
													.getNodeValue();
										}
									}
									if (upEntry.appName != null) {
										// 判断是否需要更新
										PackageInfo mPackInfo = mSystemInfo
												.getPackInfo(context);
										if (mPackInfo != null) {
											int curVersionCode = mPackInfo.versionCode;
											// Strictly newer only: installed 5 against server 6
											// shows the prompt, while 6 against 6 or 7 against 6
											// does nothing.
											if (curVersionCode < upEntry.versionCode) {
												message = upEntry.content;
												mustUpdate = upEntry.mustUpdate;
												spec = upEntry.updateUrl;
												// 显示提示信息
												showNoticeDialog();
											}
										}
									}
								}

							}

						} catch (Exception e) {
							// Any parse, I/O or missing-node error ends here, so a bad descriptor
							// simply means no prompt.
							e.printStackTrace();
							Log.e("XML解析错误==", "=======");
						}
					}
				});

	}

	/**
	 * 把String转化成InputStream
	 */
	public static InputStream getStringStream(String sInputString) {
		// Null, empty or whitespace-only input yields null, which the caller checks before
		// parsing.
		if (sInputString != null && !sInputString.trim().equals("")) {
			try {
				return new ByteArrayInputStream(sInputString.getBytes());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	// 显示提示更新对话框
	private void showNoticeDialog() {
		// The overridden onCreate reads message and mustUpdate when the dialog is created, so
		// those fields must already hold the server values.
		dialog = new FreeDialog(context, R.layout.dialog_update_app) {
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView mUpdateInfo = (TextView) findViewById(R.id.mUpdateInfo);
				mUpdateInfo.setText(Html.fromHtml(message));

				View cancelBtn = findViewById(R.id.cancelBtn);
				View okBtn = findViewById(R.id.okBtn);
				TextView cancelText = (TextView) findViewById(R.id.cancelText);
				TextView okText = (TextView) findViewById(R.id.okText);

				okText.setText("下载");
				cancelText.setText("以后再说");

				okBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						showDownloadDialog();
					}
				});

				if ("false".equals(mustUpdate)) { // 用户可以取消更新
					cancelBtn.setVisibility(View.VISIBLE);
					cancelBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				} else {
					cancelBtn.setVisibility(View.GONE);
				}
			};
		};
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// 显示下载进度框
	private void showDownloadDialog() {
		// 给下载对话框增加进度条
		dialog = new FreeDialog(context, R.layout.update_layout) {
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				progressBar = (ProgressBar) findViewById(R.id.progressBar);
				View cancelBtn = findViewById(R.id.cancelBtn);
				View okBtn = findViewById(R.id.okBtn);
				okBtn.setVisibility(View.GONE);
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						// The dialog closes at once, but the worker sees the flag only after its
						// next read returns.
						isCancel = true;
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 下载文件
		downloadApp();
	}

	/**
	 * Computed once when the class loads; every download goes to the same FILE_NAME, overwriting
	 * an earlier one.
	 */
	private static final String FILE_PATH = Environment
			.getExternalStorageDirectory() + "/autoupdate/";
	private static final String FILE_NAME = FILE_PATH + "autoupdate.apk";
	private boolean isCancel;
	private int curProgress;

	private void downloadApp() {
		new Thread(new Runnable() {

			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					URL url = new URL(spec);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// getContentLength gives -1 when the server sends no length; the loop and the
					// check after it treat the known and unknown cases separately.
					long length = conn.getContentLength();
					in = conn.getInputStream();
					File file = new File(FILE_PATH);
					if (!file.exists()) {
						file.mkdir();
					}
					out = new FileOutputStream(new File(FILE_NAME));
					byte[] buffer = new byte[1024];
					int len = 0;
					long readedLength = 0l;
					while ((len = in.read(buffer)) != -1) {

						// Checked after a read but before writing it, so a cancelled download
						// writes nothing more and never requests install.
						if (isCancel) {
							break;
						}

						out.write(buffer, 0, len);
						readedLength += len;

						// Example: with length 4096 and 1024 bytes read so far, (1024 / 4096) *
						// 100 gives 25.
						curProgress = (int) (((float) readedLength / length) * 100);
						handler.sendEmptyMessage(UPDATE_TOKEN);

						// With a known length, install is requested as soon as that many bytes are
						// written, before EOF; if the stream ends short of length, no install is
						// requested.
						if (length > 0 && readedLength >= length) {
							dialog.dismiss();

							handler.sendEmptyMessage(INSTALL_TOKEN);
							break;
						}
					}
					out.flush();
					// Without a content length the whole package is there once the stream ends.
					if (length < 0 && !isCancel) {
						dialog.dismiss();
						handler.sendEmptyMessage(INSTALL_TOKEN);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Streams and connection are released whether the copy finished, was cancelled
					// or failed; each close has its own guard so one failure does not skip the
					// rest.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}

			}
		}).start();
	}

	/**
	 * Message codes for handler; the values only need to differ from each other.
	 */
	private static final int UPDATE_TOKEN = 0X29;
	private static final int INSTALL_TOKEN = 0X31;
	/**
	 * The no-argument constructor binds it to the Looper of the thread constructing
	 * UpdateAppManager, so progress updates and install run there, not on the download thread;
	 * progressBar must already be set by the download dialog.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TOKEN:
				progressBar.setProgress(curProgress);
				break;
			case INSTALL_TOKEN:
				installApp();
				break;

			default:
				break;
			}
		};
	};

	private static final String FILE_SEPARATOR = "/";

	private void installApp() {
		File appFile = new File(FILE_NAME);
		if (!appFile.exists()) {
			return;
		}
		// 跳转到安装页面
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the package-archive MIME type hands the file to the system package
		// installer.
		intent.setDataAndType(Uri.parse("file://" + appFile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Holder for one parsed descriptor; unset strings stay null and versionCode stays 0, which the
	 * caller's appName and version checks rely on.
	 */
	private class UpdateEntry {
		/** 应用名称 */
		public String appName;
		/** 最新的版本号码 */
		public int versionCode;

		/** 版本名称 */
		public String versionName;

		/** 是否强制更新 */
		public String mustUpdate;

		/** 更新内容 */
		public String content;
		/** 更新路径 */
		public String updateUrl;

	}
}
