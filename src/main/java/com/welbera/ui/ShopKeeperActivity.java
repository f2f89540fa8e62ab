/*
 * Collects a shop owner's ID card number and a cropped photo of the card, then posts both as a
 * multipart form. Tapping the image opens a dialog that chooses camera or gallery. The result
 * comes back in onActivityResult, goes to the system crop activity, and the cropped bitmap is
 * written to a file whose path is kept in saveFilePath. Submit checks the number against a 15- or
 * 18-character pattern and requires saveFilePath to name an existing file. It then uploads with
 * memberId, shows progress in a dialog, and closes the activity on success.
 */
package com.welbera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.UserData;
import com.welbera.system.Tmessage;
import com.welbera.util.AppSharePreferencesUtil;
import com.welbera.util.EmptyUtil;
import com.welbera.util.ImageTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 店主身份证信息上传
 * 
 */
public class ShopKeeperActivity extends Activity implements View.OnClickListener {

	private EditText mCardNumber;
	private ImageView iv_image = null;
	private Button mCommitButton;
	public static String HTTP_CLIENT_FAIL = "http_client_fail";
	/**
	 * Keeps this initial value when no stored user info is found in onCreate.
	 */
	private String memberId = "123";
	private SystemInfo syteInfo;
	private String id_CardNumber;
	private ImageView imageBack;
	// 上传进度对话框
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.express_shopkeeper_layout);
		// The cast requires the application object to be a SystemInfo, or onCreate throws.
		syteInfo = (SystemInfo) getApplication();
		// getUserInfo can return null; memberId then stays unchanged.
		UserData userda = AppSharePreferencesUtil.getUserInfo(this, false);
		if (userda != null) {
			memberId = userda.getUid() + "";
		}
		mCardNumber = (EditText) this.findViewById(R.id.card_number);
		// 添加图像按钮事件
		iv_image = (ImageView) this.findViewById(R.id.express_load_person);
		// 提交按钮事件
		mCommitButton = (Button) this.findViewById(R.id.submit_apply);
		mCommitButton.setOnClickListener(this);

		imageBack = (ImageView) findViewById(R.id.community_gouback);
		// 获取用户ID
		UserData user = AppSharePreferencesUtil.getUserInfo(this, false);
		if (user != null) {
			memberId = user.getUid() + "";
		}
		iv_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPicturePicker(ShopKeeperActivity.this, true);
			}
		});
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
	}

	/**
	 * Request codes 0 to 3 (camera, gallery, crop, CROP_PICTURE) are each dispatched by the switch
	 * in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	// 给photo的剪切处理
	private static final int REQUEST_CODE_CROP = 2;
	/**
	 * Set just before launching the camera, which writes there through EXTRA_OUTPUT; read back
	 * when TAKE_PICTURE returns.
	 */
	private String mFileToTakePicture = "";
	private static final int REQUEST_CHOOSE_PICTURE = 1;

	// 存储表单中的用户身份证图像
	private String saveFilePath = "";
	/**
	 * Must match the whole input: 14 digits plus one digit or letter (15 characters), or 17 digits
	 * plus one (18 characters). For example, 17 digits followed by X passes, and 16 digits alone
	 * fail.
	 */
	private static final Pattern idNumPattern = Pattern
			.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A camera launched with EXTRA_OUTPUT can return null data, so only that request code may
		// pass without data; every other result needs data.
		if (!((data != null) || (requestCode == TAKE_PICTURE))) {
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case TAKE_PICTURE: {
			// 当taskid是照相是否，将照相保持的图片转成file后裁剪
			Uri uri = Uri.fromFile(new File(mFileToTakePicture));
			imgToCROP(uri);
			break;
		}
		case REQUEST_CHOOSE_PICTURE: {
			imgToCROP(data.getData());
			break;
		}
		case REQUEST_CODE_CROP: {
			// RESULT_OK was already checked above.
			if (RESULT_OK == resultCode) {
				// The bitmap arrives in the "data" extra because the crop was requested with
				// return-data true.
				Bitmap bitmap = data.getParcelableExtra("data");

				if (bitmap != null) {

					// A fixed file name is used (its folder made if missing, as a gallery pick never
					// makes it) and any old copy is deleted first, so each crop overwrites the
					// previous upload image.
					File tmpFile = new File(Tmessage.TEMPCache, "up_image.jpg");
					tmpFile.getParentFile().mkdirs();
					if (tmpFile.exists()) {
						tmpFile.delete();
					}

					try {
						FileOutputStream tmpOutputStream = new FileOutputStream(
								tmpFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								tmpOutputStream);

						// Forces the bytes to disk before the existence check below and the later
						// upload read the file.
						tmpOutputStream.getFD().sync();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The path is recorded and the preview shown only when the file exists;
					// otherwise saveFilePath keeps its earlier value.
					if (tmpFile.exists()) {
						saveFilePath = tmpFile.getAbsolutePath();
						iv_image.setImageBitmap(bitmap);
					}

				}

			}
			break;
		}
		// Decodes the file at the returned URI's path first and falls back to the "data" bitmap
		// extra. The result is saved under a millisecond-timestamp name in WEBCache, and
		// saveFilePath is built by joining that directory string and the name.
		case CROP_PICTURE: {
			Bitmap photo;
			Uri uri = data.getData();
			if (uri != null) {
				photo = BitmapFactory.decodeFile(uri.getPath());
			}else {
				photo = null;
			}
			if (photo == null) {
				Bundle extra = data.getExtras();
				if (extra != null) {
					photo = (Bitmap) extra.get("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
			}

			iv_image.setImageBitmap(photo);

			/** 将bitmap保存在本地 **/
			String filename = System.currentTimeMillis() + "";
			ImageTools.savePhotoToSDCard(photo, Tmessage.WEBCache, filename);
			saveFilePath = Tmessage.WEBCache + filename;

			break;
		}
		}
	}

	/**
	 * 图片从相机或者相册中获得后，做裁剪
	 */
	private void imgToCROP(Uri image) {

		Log.d("身份证上传", "image uri:" + image.toString());

		// Asks for a 1:1 selection scaled to a 300 by 200 output, returned as a bitmap; the result
		// comes back under REQUEST_CODE_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(image, "image/*");
		intent.putExtra("crop", "true");
		// x,y是剪切的比例,outputX,outputY是剪切的大小
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * 提供添加图像的Dialog
	 * 
	 * @param context
	 *            屏幕环境
	 */
	public void showPicturePicker(final Context context, boolean isCrop) {

		// Item index 0 starts the camera and index 1 the gallery; both results come back through
		// onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("图片来源");

		builder.setNegativeButton("取消", null);

		builder.setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {

					// 长度为2： 0即为拍照，1即为相册

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {

						case 0:

							Intent imageCaptureIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							String fileName = String.valueOf(System
									.currentTimeMillis()) + ".jpg";

							// The name is the current time in milliseconds plus .jpg inside
							// TEMPCache; the folder is created first so the camera has somewhere
							// to write.
							mFileToTakePicture = Tmessage.TEMPCache + fileName;

							if (!new File(mFileToTakePicture).getParentFile()
									.exists()) {

								new File(mFileToTakePicture).getParentFile()
										.mkdirs();

							}

							imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(mFileToTakePicture)));

							startActivityForResult(imageCaptureIntent,
									TAKE_PICTURE);

							break;

						case 1:

							Intent imageFileIntent = new Intent(
									Intent.ACTION_GET_CONTENT);

							// Picks any image from external media; the chosen URI comes back in
							// data and goes straight to cropping.
							imageFileIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");

							startActivityForResult(imageFileIntent,
									REQUEST_CHOOSE_PICTURE);

							break;

						default:
							break;

						}

					}

				});

		builder.create().show();

	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {

		// A general crop request with the size and request code chosen by the caller, which sets
		// how onActivityResult handles the result.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, requestCode);

	}

	/**
	 * 校验15位或18位身份证号码格式
	 */
	public static boolean isCorrectIDnumber(String number) {
		// matches() needs the whole string to fit the pattern, so extra leading or trailing
		// characters fail.
		Matcher matcher = idNumPattern.matcher(number);
		return matcher.matches();

	}

	private void applySubmit() {
		// Checks run in order, and each failure shows a toast and returns: empty number, bad
		// format, then missing photo file. Only after all three does the POST start.
		id_CardNumber = mCardNumber.getText().toString();

		// 判断应用信息
		if (EmptyUtil.isEmpty(id_CardNumber)) {

			Toast.makeText(this, "身份证不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isCorrectIDnumber(id_CardNumber)) {
			Toast.makeText(this, "身份证输入有误，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		}

		File saveFile = new File(saveFilePath);
		if (!"".equals(saveFilePath) && saveFile.exists()) {
			// 实现表单的提交内容，提交
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberId", memberId);
			params.addBodyParameter("sfzCode", id_CardNumber);
			// The card photo goes as the multipart file part "data1", alongside memberId and
			// sfzCode.
			params.addBodyParameter("data1", new File(saveFile.getPath()));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, Tmessage.KDY_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							pd.dismiss();
							Toast.makeText(ShopKeeperActivity.this, "上传失败!",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onStart() {
							super.onStart();
							// The dialog is created in onStart, so pd exists before onLoading,
							// onFailure or onSuccess use it.
							pd = new ProgressDialog(ShopKeeperActivity.this);
							pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pd.setCancelable(false);
							pd.show();

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Percentage of bytes sent; for example, 512 of 2048 bytes gives 0.25
							// times 100, which is 25.
							pd.setProgress((int) ((float) current / total * 100));
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							pd.dismiss();
							Log.e("txc----", responseInfo.result);
							Toast.makeText(ShopKeeperActivity.this, "提交成功!",
									Toast.LENGTH_SHORT).show();

							// The activity closes only after a successful upload; on failure the
							// form stays so the user can try again.
							finish();
						}
					});
		} else {
			Toast.makeText(this, "请先上传身份证照片！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Code handled by the CROP_PICTURE branch; cropImage can start a crop with this code.
	 */
	private static final int CROP_PICTURE = 3;

	@Override
	public void onClick(View v) {
		// Only the submit button routes through here; the image and back views have their own
		// listeners.
		switch (v.getId()) {
		// 点击提交
		case R.id.submit_apply:
			applySubmit();

			break;

		default:
			break;

		}

	}

}
