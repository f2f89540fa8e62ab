/*
 * Runs a settings screen for a manager account: it shows the app version, a message toggle, a
 * customer-service dial prompt, feedback and about links, and a logout flow. onCreate inflates the
 * layout, lets ViewUtils.inject fill the annotated fields, computes versionName and only then runs
 * initView, which wires every click handler. The toggle state lives in SharedPreferences through
 * readMessage and updateMessage. Logout clears the stored manager record through
 * AppSharePreferencesUtil before opening MainActivity, and both confirmations are anonymous
 * FreeDialog subclasses that bind their buttons in their own onCreate.
 */
package com.welbera.ui.shangjia;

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
import com.welbera.entry.UserManagerData;
import com.welbera.ui.AboutUsActivity;
import com.welbera.ui.MainActivity;
import com.welbera.ui.MyFeedBackActivity;
import com.welbera.ui.R;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.view.wheel.FreeDialog;

@SuppressWarnings("deprecation")
public class ManagerSettingActivity extends Activity
{

	@ViewInject(R.id.appVersionText)
	private TextView appVersionText;
	@ViewInject(R.id.acceptSwitch)
	private ImageView acceptSwitch;
	@ViewInject(R.id.messageSettings)
	private RelativeLayout messageSettings;
	@ViewInject(R.id.about_us)
	private RelativeLayout mAboutUs;
	@ViewInject(R.id.feedback)
	private RelativeLayout mFeedBack;
	@ViewInject(R.id.toptitle)
	private TextView toptitle;
	
	@ViewInject(R.id.gouback)
	private ImageView gouback;

	/**
	 * Filled by getAppVersionName; it stays empty if the package lookup throws, so the version
	 * line then reads just "V  ".
	 */
	private String versionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjmanager_setting);
		ViewUtils.inject(this);
		// Must run before initView, which copies versionName into appVersionText; the return value
		// is ignored because the method already sets the field.
		getAppVersionName(ManagerSettingActivity.this);

		initView();
	}

	/**
	 * Uses preference file "message", key "flag"; a device that has never toggled reads the
	 * default true, so the switch starts selected.
	 */
	public static boolean readMessage(Context context) {
		return AppSharePreferencesUtil.readBooleanDataSetting(
				context, "message", "flag", true);
	}

	public static void updateMessage(Context context, boolean message) {
		AppSharePreferencesUtil.writeDataBooleanSetting(context,
				"message", "flag", message);
	}

	private void initView() {
		gouback.setVisibility(View.GONE);
		
		toptitle = (TextView) findViewById(R.id.toptitle);
		toptitle.setText("系统设置");
		appVersionText.setText("V  " + versionName);

		acceptSwitch.setSelected(readMessage(this));
		acceptSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference, not the view, decides the new state: a stored true becomes
				// false, is shown on the switch, then written back.
				boolean message = !readMessage(ManagerSettingActivity.this);
				acceptSwitch.setSelected(message);
				updateMessage(ManagerSettingActivity.this, message);

			}
		});

		RelativeLayout servicePhone = (RelativeLayout) findViewById(R.id.servicePhone);
		servicePhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callPhone("联系客服", "确定要联系客服吗？", "4000000000");
			}
		});

		// Read once when the screen is built; if no manager record existed then, the logout row
		// does nothing for the life of this activity, even after a later login.
		final UserManagerData user = AppSharePreferencesUtil.getManagerInfo(this,false);
		RelativeLayout loginOut = (RelativeLayout) findViewById(R.id.loginOut);
		loginOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (user != null) {
					// Calls the no-argument overload, which shows the confirmation dialog, not the
					// annotated toast method below.
					loginOut();
				}

			}
		});

		mFeedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				directToFeedback();

			}
		});

		mAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManagerSettingActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Bound by ViewUtils.inject in onCreate; initView later sets its own OnClickListener on the
	 * same loginOut view.
	 */
	@OnClick(R.id.loginOut)
	private void loginOut(
			View v) {
		
		Toast.makeText(this, "退出登录", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the versionName field on each resume; appVersionText was set from it once in
		// initView.
		getAppVersionName(ManagerSettingActivity.this);
	}

	@SuppressWarnings("static-access")
	private void callPhone(final String title, final String content,
			final String phone) {
		// The title, message and button bindings sit in the subclass's onCreate after
		// super.onCreate, so they run when the dialog is first shown.
		FreeDialog dialog = new FreeDialog(this,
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
								// Dismisses before leaving; ACTION_DIAL with a tel: URI opens the
								// dialer with the number filled in and does not place the call
								// itself.
								dismiss();
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + phone));
								ManagerSettingActivity.this.startActivity(intent);
							}
						});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 直接跳转到反馈的ACTIVITY
	private void directToFeedback() {
		Intent intent = new Intent(this, MyFeedBackActivity.class);
		startActivity(intent);
	}

	@SuppressWarnings("static-access")
	private void loginOut() {
		FreeDialog dialog = new FreeDialog(this, R.layout.dialog_exit_login) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				findViewByID(R.id.cancelBtn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dismiss();
							}
						});

				findViewByID(R.id.okBtn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {

								// clearManagerInfo empties the whole managerInfo file and returns
								// the commit result; MainActivity is started only on success, and
								// this activity is not finished in either case.
								if (AppSharePreferencesUtil
										.clearManagerInfo(ManagerSettingActivity.this)) {
									Toast.makeText(ManagerSettingActivity.this,
											"退出成功!", Toast.LENGTH_SHORT)
											.show();

									Intent intentFresh = new Intent(
											ManagerSettingActivity.this,
											MainActivity.class);
									ManagerSettingActivity.this.startActivity(intentFresh);

								} else {
									Toast.makeText(ManagerSettingActivity.this,
											"退出失败!", Toast.LENGTH_SHORT)
											.show();
								}
								dismiss();

							}
						});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private String getAppVersionName(Context context) {

		try {
			// Looks up a fixed package name rather than context.getPackageName(); a
			// NameNotFoundException lands in the catch and leaves versionName as it was.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo("com.welbera.ui", 0);

			versionName = packageInfo.versionName;
			if (EmptyUtil.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
