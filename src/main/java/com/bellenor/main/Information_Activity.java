/*
 * Shows the cached profile (avatar, nickname, gender, profession) and lets the user change it.
 * Nickname and profession open other screens, while gender and avatar are changed through dialogs
 * here. An avatar change runs as a chain of activity results: camera capture or gallery pick, then
 * a square crop, then the cropped bitmap is written to external storage and uploaded by
 * ChangePhoto. ChangeSex and ChangePhoto post to user_profile.php on background threads, write the
 * server's answer into mACache and report through handler, where code 17 means failure, 18 means
 * avatar saved and 19 means gender saved. onResume re-reads mACache, so edits made on other
 * screens appear when the user comes back.
 */
package com.bellenor.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.ddup.R;
import com.bellenor.interfaces.UserProfileInterfaces;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.IdentityHashMap;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 个人信息修改页面
 */
public class Information_Activity extends BaseActivity implements
		View.OnClickListener {
	private TextView information_tv_back;// 返回按钮
	private LinearLayout information_ll_photo;// 头像修改
	private LinearLayout information_ll_nikename;// 昵称
	private LinearLayout information_ll_sex;// 性别
	private LinearLayout information_ll_work;// 职业
	private ImageView information_ci_photo;// 头像
	private TextView information_tv_nickname;
	private TextView information_tv_sex;
	private TextView information_tv_work;

	/**
	 * Request code for the gallery pick; its result is forwarded to the crop screen, which answers
	 * with CUT_PHOTO_REQUEST_CODE.
	 */
	private final int SELECT_PHOTO_REQUEST_CODE = 200;// 相册返回值

	private final int CUT_PHOTO_REQUEST_CODE = 201;// 剪切图片

	/**
	 * The camera result goes to resizeImage, whose crop answers with RESIZE_REQUEST_CODE; all four
	 * request codes must stay distinct so onActivityResult can tell the steps apart.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;// 拍照请求码

	private static final int RESIZE_REQUEST_CODE = 2;// 裁剪请求码
	/**
	 * Set only after a cropped bitmap has been written successfully; ChangePhoto uploads whatever
	 * file this points to.
	 */
	private File file_photo = null;// 头像文件

	@Override
	public void setView() {
		setContentView(R.layout.activity_information);
	}

	@Override
	public void initView() {
		information_tv_back = (TextView) findViewById(R.id.information_tv_back);
		information_ll_photo = (LinearLayout) findViewById(R.id.information_ll_photo);
		information_ll_nikename = (LinearLayout) findViewById(R.id.information_ll_nikename);
		information_ll_sex = (LinearLayout) findViewById(R.id.information_ll_sex);
		information_ll_work = (LinearLayout) findViewById(R.id.information_ll_work);
		information_tv_nickname = (TextView) findViewById(R.id.information_tv_nickname);
		information_tv_sex = (TextView) findViewById(R.id.information_tv_sex);
		information_tv_work = (TextView) findViewById(R.id.information_tv_work);
		information_ci_photo = (ImageView) findViewById(R.id.information_ci_photo);

		// A cached avatar is the condition for filling any field here; without it the fields stay
		// empty until onResume fills them one by one.
		if (mACache.getAsString("avatar") != null) {
			ImageLoader.getInstance().displayImage(
					mACache.getAsString("avatar"), information_ci_photo);
			information_tv_nickname.setText(mACache.getAsString("nickname"));
			// A cached "0" shows as 未填; any other value, such as the 男/女 label stored by login or
			// by ChangeSex, is shown as it is.
			information_tv_sex.setText(mACache.getAsString("gender").equals("0") ? "未填":mACache.getAsString("gender") );
			information_tv_work.setText(getProfession(mACache
					.getAsString("profession")));
		}

	}

	/**
	 * 获取职业
	 */
	private String getProfession(String profession) {
		// Maps the cached profession code to a label, e.g. "2" gives 学生党; unknown codes fall back
		// to 未定义, as "0" does. A null argument throws NullPointerException, because a switch on a
		// String calls hashCode.
		switch (profession) {
		case "0":
			return "未定义";
		case "1":
			return "上班族";
		case "2":
			return "学生党";
		case "3":
			return "小朋友";
		case "4":
			return "退休啦";
		}
		return "未定义";
	}

	@Override
	public void setListener() {
		information_tv_back.setOnClickListener(this);
		information_ll_photo.setOnClickListener(this);
		information_ll_nikename.setOnClickListener(this);
		information_ll_sex.setOnClickListener(this);
		information_ll_work.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after initView and again on every return to this screen, so values that
		// ChangeName_Activity or SelectWork_Activity saved into mACache appear without a reload;
		// each key is null-checked separately.
		if (mACache.getAsString("avatar") != null) {
			ImageLoader.getInstance().displayImage(
					mACache.getAsString("avatar"), information_ci_photo);
		}
		if (mACache.getAsString("nickname") != null) {
			information_tv_nickname.setText(mACache.getAsString("nickname"));
		}
		if (mACache.getAsString("gender") != null) {
			// Gender goes through getAge, which returns "男"/"女" unchanged and turns "0" into 未设定.
			information_tv_sex.setText(getAge(mACache.getAsString("gender")));
		}
		if (mACache.getAsString("profession") != null) {
			information_tv_work.setText(getProfession(mACache
					.getAsString("profession")));
			System.out.println("ppp" + mACache.getAsString("profession"));
		}
	}

	/**
	 * 格式化日期：八位数字转为 yyyy.MM.dd，"0" 为未设定，其余原样返回
	 */
	public String getAge(String birthday) {
		// e.g. "19900512" becomes "1990.05.12"; a string of any other length, such as "男", comes
		// back unchanged.
		if (birthday.equals("0")) {
			return "未设定";
		}
		if (birthday.length() == 8) {
			return birthday.substring(0, 4) + "." + birthday.substring(4, 6)
					+ "." + birthday.substring(6, 8);
		}
		return birthday;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.information_tv_back:
			finish();
			break;
		case R.id.information_ll_photo:
			// Both buttons in this dialog start an activity for result, and the avatar chain
			// continues in onActivityResult.
			CustomDialogphoto cdphoto = new CustomDialogphoto(this);
			cdphoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
			cdphoto.show();
			break;
		case R.id.information_ll_nikename:
			startActivity(new Intent(Information_Activity.this,
					ChangeName_Activity.class));
			break;
		case R.id.information_ll_sex:
			SexDialogphoto cgsex = new SexDialogphoto(this);
			cgsex.requestWindowFeature(Window.FEATURE_NO_TITLE);
			cgsex.show();
			break;
		case R.id.information_ll_work:
			startActivity(new Intent(Information_Activity.this,
					SelectWork_Activity.class).putExtra("from", "change"));
			break;
		}
	}

	/**
	 * 自定义弹出窗口头像选择
	 */
	class CustomDialogphoto extends Dialog {
		public CustomDialogphoto(Context context) {
			super(context);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.getWindow()
					.setBackgroundDrawableResource(android.R.color.transparent);
			setContentView(R.layout.dialog_information_selectimg);
			// 拍照
			TextView takephoto = (TextView) findViewById(R.id.dialog_information_takephoto);
			takephoto.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera writes its full-size picture to the file from getImageUri, which
					// needs mounted external storage; the dialog is dismissed in either case.
					if (isSdcardExisting()) {
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								getImageUri());
						cameraIntent.putExtra(
								MediaStore.EXTRA_VIDEO_QUALITY, 0);
						startActivityForResult(cameraIntent,
								CAMERA_REQUEST_CODE);
					} else {
						Toast.makeText(Information_Activity.this, "请插入sd卡",
								Toast.LENGTH_LONG).show();
					}
					CustomDialogphoto.this.dismiss();
				}
			});
			// 本地相册
			TextView fromphoto = (TextView) findViewById(R.id.dialog_information_fromphoto);
			fromphoto.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If no app handles ACTION_PICK, startActivityForResult throws, and a toast
					// says the phone cannot set an avatar.
					try {
						Intent pickIntent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						pickIntent.setType("image/*");
						startActivityForResult(pickIntent,
								SELECT_PHOTO_REQUEST_CODE);
					} catch (Exception e) {
						Toast.makeText(Information_Activity.this,
								"抱歉，您的手机不支持头像设置", Toast.LENGTH_LONG).show();
					}
					CustomDialogphoto.this.dismiss();
				}
			});
		}
	}

	/**
	 * 自定义弹出窗口性别选择
	 */
	class SexDialogphoto extends Dialog {
		public SexDialogphoto(Context context) {
			super(context);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.getWindow()
					.setBackgroundDrawableResource(android.R.color.transparent);
			setContentView(R.layout.dialog_information_changesex);
			// 男
			TextView man = (TextView) findViewById(R.id.dialog_information_man);
			man.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Chinese label is passed on; ChangeSex maps it to the server code and
					// caches the label itself.
					ChangeSex("男");
					SexDialogphoto.this.dismiss();
				}
			});
			// 女
			TextView felman = (TextView) findViewById(R.id.dialog_information_felman);
			felman.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeSex("女");
					SexDialogphoto.this.dismiss();
				}
			});
		}
	}
	
	/**
	 * 修改性别
	 */
	public void ChangeSex(final String sex) {
		// Network I/O runs off the UI thread; results come back through handler, which was created
		// with the activity on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread a Looper, so code on it that needs one, such as
				// building a Toast or Handler, does not throw.
				Looper.prepare();
				try {
					String time = ContactUtil.getTime(getBaseContext());

					// When the time is "-1", nothing is sent and handler gets no message.
					if (!time.equals("-1")) {
						UserProfileInterfaces obj = new UserProfileInterfaces();
						obj.setSecure_time(time);
						// The secure key is derived from the same time value, so time must parse
						// as an int; a NumberFormatException lands in the catch and posts code 17.
						obj.setSecure_key(ContactUtil.getEncoded(Integer
								.parseInt(time)));
						obj.setDevice_id(ContactUtil
								.getImei(getBaseContext()));
						obj.setUid(mACache.getAsString("uid"));
						obj.setType("2");
						// 男 is sent as "1" and anything else as "2"; Login_Activity maps these
						// codes back to the labels.
						obj.setGender(sex.equals("男")?"1":"2");
						String result = WebConnectUtil.getConnectionResult(
								"user_profile.php", GsonUtil.objectToJson(obj),
								null);
						JSONTokener jsonParser = new JSONTokener(result);
						JSONObject json = (JSONObject) jsonParser.nextValue();
						// Only status "1" counts as success, and the label rather than the code is
						// cached, so the display needs no mapping. Any other status, or a reply
						// that is not a JSON object (ClassCastException), ends in code 17.
						if (json.getString("status").equals("1")) {
							mACache.put("gender", sex);
							Message msg = new Message();
							msg.what = 19;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(17);
						}
						Log.e("result:", result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 17;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	// 更换头像
	/**************************************************************/
	/**
	 * 判断是否存在存储卡 存在返回true
	 * 
	 * @return
	 */
	private boolean isSdcardExisting() {
		// Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;

		}
		return false;
	}

	/**
	 * 获取图片的临时文件
	 * 
	 * @return
	 */
	private Uri getImageUri() {
		// The path is the same every time: the camera overwrites this file, and resizeImage reads
		// it back after the capture.
		File imgFile = new File(Environment.getExternalStorageDirectory(),
				"photo.jpg");
		return Uri.fromFile(imgFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选相册
		if (requestCode == SELECT_PHOTO_REQUEST_CODE
				&& resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				// 调用裁剪
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 100);
				intent.putExtra("outputY", 100);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
			}
		}
		// 裁剪后的图片显示
		else if (requestCode == CUT_PHOTO_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null && data.getParcelableExtra("data") != null) {
			Bitmap bitmap = data.getParcelableExtra("data");
			// Saved to a different file from the camera's photo.jpg, so the crop output never
			// overwrites its own source.
			File photoFile = new File(Environment.getExternalStorageDirectory(),
					"photos.jpg");
			// try-with-resources closes the stream even if compress fails. On an I/O error
			// file_photo keeps its previous value, yet the bitmap is still shown and ChangePhoto
			// still runs.
			try (FileOutputStream out = new FileOutputStream(photoFile)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				file_photo = photoFile;
				System.out.println("头像以保存:" + photoFile.getPath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			information_ci_photo.setImageBitmap(bitmap);
			ChangePhoto();
		}
		// 调用相机拍照
		else if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
			if (isSdcardExisting()) {
				resizeImage(getImageUri());

			} else {
				Toast.makeText(Information_Activity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_LONG).show();
			}
		}
		// 设置完头像后返回
		else if (requestCode == RESIZE_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null && data.getParcelableExtra("data") != null) {

			Bitmap bitmap = data.getParcelableExtra("data");
			File photoFile = new File(Environment.getExternalStorageDirectory(),
					"photos.jpg");
			try (FileOutputStream out = new FileOutputStream(photoFile)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				file_photo = photoFile;
				System.out.println("头像以保存");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			information_ci_photo.setImageBitmap(bitmap);
			ChangePhoto();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 */
	public void resizeImage(Uri uri) {
		// Same crop request as the gallery path, but answered with RESIZE_REQUEST_CODE so the
		// result is routed to the camera branch's handling.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}
	
	/*
	 * 头像更换
	 */
	public void ChangePhoto() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String time = ContactUtil.getTime(getBaseContext());

					if (!time.equals("-1")) {
						// IdentityHashMap compares keys by reference, so the same field name could
						// be added more than once for several files.
						IdentityHashMap<String, ContentBody> map = new IdentityHashMap<String, ContentBody>();
						// Uploads the file last written in onActivityResult.
						map.put("upload_file[]", new FileBody(file_photo));
						UserProfileInterfaces obj = new UserProfileInterfaces();
						obj.setSecure_time(time);
						obj.setSecure_key(ContactUtil.getEncoded(Integer
								.parseInt(time)));
						obj.setDevice_id(ContactUtil
								.getImei(getBaseContext()));
						obj.setUid(mACache.getAsString("uid"));
						obj.setType("2");
						String result = WebConnectUtil.getConnectionResult(
								"user_profile.php", GsonUtil.objectToJson(obj),
								map);
						Log.e("result:", result);
						JSONTokener jsonParser = new JSONTokener(result);
						JSONObject json = (JSONObject) jsonParser.nextValue();
						// On status "1" the reply carries the new avatar URL, which is cached and
						// then loaded by handler code 18.
						if (json.getString("status").equals("1")) {
							String avatar = json.getString("avatar");
							mACache.put("avatar", avatar);
							Message msg = new Message();
							msg.what = 18;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(17);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 17;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Runs on the main thread, so the worker threads' results update the UI only from here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16:
				ToastUtil.showToastLong(getApplicationContext(), "出生年月修改成功");
				break;
			case 17:
				ToastUtil.showToastLong(getApplicationContext(), "网络连接失败");
				break;
			case 18:
				ToastUtil.showToastLong(getApplicationContext(), "头像修改成功");
				ImageLoader.getInstance().displayImage(
						mACache.getAsString("avatar"), information_ci_photo);
				break;
			case 19:
				ToastUtil.showToastLong(getApplicationContext(), "性别修改成功");
				// Reads gender back from mACache, where ChangeSex has just stored the label.
				information_tv_sex.setText(getAge(mACache.getAsString("gender")));
				break;
			}
		}

	};

}
