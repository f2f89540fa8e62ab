/*
 * Shows the settings screen: the app version, a message switch, and rows for customer service,
 * feedback, about and logout. onCreate sets the layout, then lets xUtils ViewUtils fill the
 * @ViewInject fields, then reads the version into versionName, and only then runs initView, which
 * uses both. The switch state lives in shared preferences under "message"/"flag", and readMessage
 * and updateMessage are its only readers and writers here. Phone and logout rows open a FreeDialog
 * subclass whose buttons either dismiss it or act. Logout clears the stored user and opens
 * MainActivity.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welbera.entry.UserData;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.view.wheel.FreeDialog;

/**
 * 系统设置页
 * 
 */
public class SystemSettingActivity extends Activity {

	@ViewInject(R.id.toptitle)
	private TextView toptitle;
	@ViewInject(R.id.gouback)
	private ImageView gouback;
	@ViewInject(R.id.feedback)
	private RelativeLayout mFeedBack;
	@ViewInject(R.id.about_us)
	private RelativeLayout mAboutUs;
	@ViewInject(R.id.acceptSwitch)
	private ImageView acceptSwitch;
	@ViewInject(R.id.messageSettings)
	private RelativeLayout messageSettings;
	@ViewInject(R.id.appVersionText)
	private TextView appVersionText;
	// 版本号
	private String versionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting);
		ViewUtils.inject(this);
		getAppVersionName(this);
		initView();
	}

	public static boolean readMessage(Context context) {
		// Defaults to true, so on a fresh install the switch shows as selected until the user
		// turns it off.
		return AppSharePreferencesUtil.readBooleanDataSetting(context,
				"message", "flag", true);
	}

	/**
	 * Writes the same section and key that readMessage reads, so the two stay paired.
	 */
	public static void updateMessage(Context context, boolean flag) {
		AppSharePreferencesUtil.writeDataBooleanSetting(context, "message",
				"flag", flag);
	}

	private void initView() {
		gouback.setVisibility(View.GONE);
		toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText("系统设置");
		// Relies on getAppVersionName having run in onCreate before initView; if the lookup threw,
		// versionName is still "" and the row shows only "V  ".
		appVersionText.setText("V  " + versionName);
		// The switch's selected state mirrors the stored flag, not any earlier view state.
		acceptSwitch.setSelected(readMessage(SystemSettingActivity.this));
		acceptSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new value is the inverse of the stored flag, not of the view: stored true
				// gives flag false, so the switch is deselected and false is written.
				boolean flag = false;
				if (readMessage(SystemSettingActivity.this)) {
					flag = false;
				} else {
					flag = true;
				}
				acceptSwitch.setSelected(flag);
				updateMessage(SystemSettingActivity.this, flag);

			}
		});

		// 客服电话
		RelativeLayout servicePhone = (RelativeLayout) findViewById(R.id.servicePhone);
		servicePhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the dialog title, the prompt and the number that callPhone puts into a
				// tel: URI.
				callPhone("联系客服", "确定要联系客服吗？", "4000000000");
			}

		});
		// 退出登录
		final UserData user = AppSharePreferencesUtil.getUserInfo(this, false);
		RelativeLayout loginOut = (RelativeLayout) findViewById(R.id.loginOut);
		loginOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// user was read once when initView ran in onCreate, so when no user was stored
				// then, tapping this row does nothing.
				if (user != null) {
					loginOut();
				}
			}
		});

		mFeedBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				directToFeedback();
			}
		});

		// about us
		mAboutUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * xUtils binds this to R.id.txt_exit through the annotation. It only shows a toast and is
	 * separate from the no-argument loginOut that the logout row uses.
	 */
	@OnClick(value = R.id.txt_exit)
	private void loginOut(View v) {
		Toast.makeText(this, "退出登录", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only the versionName field; appVersionText keeps the text set in initView.
		getAppVersionName(this); // 获取版本名称

	}

	/**
	 * Builds the dialog from main_activity_phone_dialog and fills its title and content in the
	 * dialog's own onCreate. OK dismisses the dialog and then opens the dialer.
	 */
	private void callPhone(String title, String content, final String phone) {
		FreeDialog dialog = new FreeDialog(SystemSettingActivity.this,
				R.layout.main_activity_phone_dialog) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				TextView titleText = (TextView) findViewByID(R.id.title);
				titleText.setText(title);
				TextView contentText = (TextView) findViewByID(R.id.content);
				contentText.setText(content);
				findViewByID(R.id.btnCancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
				findViewByID(R.id.btnOk).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
								// ACTION_DIAL only opens the dialer with the number filled in; the
								// user still has to place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + phone));
								SystemSettingActivity.this.startActivity(intent);
							}
						});
			}
		};
		// A tap outside the dialog dismisses it, the same as Cancel.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 意见反馈
	private void directToFeedback() {
		Intent intent = new Intent(SystemSettingActivity.this,
				MyFeedBackActivity.class);
		startActivity(intent);
	}

	/**
	 * Confirmation dialog from dialog_exit_login. Cancel only dismisses it; OK does the logout
	 * work before dismissing.
	 */
	private void loginOut() {
		FreeDialog dialog = new FreeDialog(SystemSettingActivity.this,
				R.layout.dialog_exit_login) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				findViewByID(R.id.cancelBtn).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
				findViewByID(R.id.okBtn).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads the user again when OK is pressed, rather than using the
								// value captured in initView.
								UserData currentUser = AppSharePreferencesUtil
										.getUserInfo(SystemSettingActivity.this,
												true);
								if (currentUser != null) {
									String userid = currentUser.getUid() + "";
									if (userid != null || !userid.equals("")) {
										// Clears the stored user, then starts MainActivity; this
										// activity itself is not finished.
										AppSharePreferencesUtil
												.clearUserInfo(SystemSettingActivity.this);
										Toast.makeText(
												SystemSettingActivity.this,
												"退出成功!", Toast.LENGTH_SHORT)
												.show();
										Intent intentFresh = new Intent(
												SystemSettingActivity.this,
												MainActivity.class);
										startActivity(intentFresh);
									}
								} else {
									// Runs when no user is stored at confirm time.
									Toast.makeText(SystemSettingActivity.this,
											"退出失败!", Toast.LENGTH_SHORT).show();
								}
								// The dialog is dismissed on both the success and the failure
								// path.
								dismiss();
							}
						});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * 获取版本名称
	 */
	private String getAppVersionName(Context context) {
		// Looks up the fixed package "com.welbera.ui" with no flags and stores its versionName in
		// the field as a side effect; callers ignore the return value. A failed lookup is only
		// printed and leaves the field at its previous value.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"com.welbera.ui", 0);
			versionName = pi.versionName;
			if (EmptyUtil.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
