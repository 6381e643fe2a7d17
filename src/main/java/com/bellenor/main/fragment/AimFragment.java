/*
 * Drives a daily goal check-in screen. One layout invites the user to set a goal; the other shows
 * the goal, the count of done days and a grid of day icons. The "firststart" preference picks
 * which layout shows, while ACache keys such as "aim", "alldays", "donedays" and one key per
 * calendar date hold the goal and the check-ins. onResume uses the date key and the clock to offer
 * the start button or to draw the grid. Pressing start plays an animation, then mHandler message 0
 * counts the day, saves it, sends it through upAim and redraws, and completing the goal or giving
 * up resets all of it.
 */
package com.bellenor.main.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.bellenor.ddup.R;
import com.bellenor.interfaces.Post_TargetInterfaces;
import com.bellenor.main.CreateAim_Activity;
import com.bellenor.main.DoneTarget_Activity;
import com.bellenor.util.ACache;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.ScreenShot;
import com.bellenor.util.TableDao;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AimFragment extends Fragment implements View.OnClickListener {

	/**
	 * Preferences file "firstaim". Its "firststart" flag is true by default and keeps the
	 * goal-setting layout in front; onResume switches to the goal layout only once the flag reads
	 * false.
	 */
	private SharedPreferences firstaim;
	private SharedPreferences.Editor editor;
	private Button aim_bt_certain, doaim_bt_start;
	private TextView doaim_tv_giveup, doaim_tv_share, doaim_tv_aim,
			doaim_tv_days, doaim_tv_name;
	private LinearLayout aim_ll_first, aim_ll_doaim;
	private ImageView doaim_iv_photo, doaim_iv_show;
	private View rootView;
	private AnimationDrawable anim;
	/**
	 * Count of checked-in days for the current goal. It is loaded from "donedays" once in initView
	 * and kept in step with that key by message 0 and by the two resets.
	 */
	private int days;
	private ACache mACache;
	/**
	 * Today's date as yyyy-MM-dd, set in onResume and used as the cache key for today's check-in.
	 * The key is "1" after a check-in, "0" after a reset, and absent before either.
	 */
	private String date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		firstaim = getActivity().getBaseContext().getSharedPreferences(
				"firstaim", Context.MODE_PRIVATE);
		editor = firstaim.edit();
		// Inflation and view binding happen once per fragment instance. Later calls reuse the same
		// tree, so the fields found in initView stay valid.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_aim, container, false);
			initView();
			initOnclick();
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Only the first-run case is applied here. The opposite case is applied in onResume, which
		// runs on every return to the fragment and so also picks up a flag changed while another
		// activity was in front.
		if (firstaim.getBoolean("firststart", true)) {
			aim_ll_first.setVisibility(View.VISIBLE);
			aim_ll_doaim.setVisibility(View.INVISIBLE);
		}
		return rootView;
	}

	private void initOnclick() {
		aim_bt_certain.setOnClickListener(this);
		rootView.findViewById(R.id.aim_tv_done).setOnClickListener(this);
		doaim_bt_start.setOnClickListener(this);
		doaim_tv_giveup.setOnClickListener(this);
		doaim_tv_share.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AimFragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AimFragment");
		MobclickAgent.onResume(getActivity());
		if (!firstaim.getBoolean("firststart", true)) {
			aim_ll_first.setVisibility(View.INVISIBLE);
			aim_ll_doaim.setVisibility(View.VISIBLE);
		}
		if (mACache.getAsString("avatar") != null) {
			ImageLoader.getInstance().displayImage(mACache.getAsString("avatar"), doaim_iv_photo);
		}
		doaim_tv_name
				.setText(mACache.getAsString("mobile") == null ? "未登录"
						: mACache.getAsString("mobile"));
		doaim_tv_aim.setText(mACache.getAsString("aim"));
		doaim_tv_days.setText(days + "");
		// Both times are parsed with the time-only pattern, so they fall on the same day and their
		// difference is just the time of day minus 09:00. For example, 08:30:00 gives a negative
		// value and 10:15:00 a positive one.
		SimpleDateFormat dfs = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		curDates = new Date(System.currentTimeMillis());
		date = df2.format(curDates);
		String strs = dfs.format(curDates);
		try {
			Date starttime = dfs.parse(strs);
			Date settime = dfs.parse("09:00:00");
			long between = starttime.getTime() - settime.getTime();
			// A check-in is offered only when today's key is missing or "0" and the time is
			// strictly after 09:00:00. In every other case message 1 draws the grid instead: at
			// exactly 09:00:00 or before it, after a check-in ("1"), or on a parse failure.
			if (mACache.getAsString(date) == null) {
				if (between > 0) {
					if (mACache.getAsString(date) == null) {
						doaim_bt_start.setVisibility(View.VISIBLE);
						gview.setVisibility(View.INVISIBLE);
					} else {
						if (mACache.getAsString(date).equals("0")) {
							doaim_bt_start.setVisibility(View.VISIBLE);
							gview.setVisibility(View.INVISIBLE);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				} else {
					mHandler.sendEmptyMessage(1);
				}

			} else if (mACache.getAsString(date).equals("0")) {
				if (between > 0) {
					doaim_bt_start.setVisibility(View.VISIBLE);
					gview.setVisibility(View.INVISIBLE);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			} else {
				mHandler.sendEmptyMessage(1);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(1);
		}
	}

	private void initView() {

		mACache = ACache.get(getActivity());
		doaim_bt_start = (Button) rootView.findViewById(R.id.doaim_bt_start);
		aim_bt_certain = (Button) rootView.findViewById(R.id.aim_bt_certain);
		gview = (GridView) rootView.findViewById(R.id.doaim_gv_map);
		doaim_tv_giveup = (TextView) rootView
				.findViewById(R.id.doaim_tv_giveup);
		doaim_tv_share = (TextView) rootView.findViewById(R.id.doaim_tv_share);
		doaim_iv_photo = (ImageView) rootView.findViewById(R.id.doaim_iv_photo);
		doaim_tv_name = (TextView) rootView.findViewById(R.id.doaim_tv_name);
		doaim_tv_aim = (TextView) rootView.findViewById(R.id.doaim_tv_aim);
		doaim_tv_days = (TextView) rootView.findViewById(R.id.doaim_tv_days);
		aim_ll_first = (LinearLayout) rootView.findViewById(R.id.aim_ll_first);
		aim_ll_doaim = (LinearLayout) rootView.findViewById(R.id.aim_ll_doaim);
		doaim_iv_show = (ImageView) rootView.findViewById(R.id.doaim_iv_show);
		// The background of this ImageView in the layout must be an AnimationDrawable, or this
		// cast throws.
		anim = (AnimationDrawable) doaim_iv_show.getBackground();
		data_list = new ArrayList<Map<String, Object>>();
		// A transparent selector keeps tapped cells from being highlighted.
		gview.setSelector(new ColorDrawable(0));
		// "donedays" must already hold a decimal integer string. A missing or non-numeric value
		// makes parseInt throw NumberFormatException out of onCreateView.
		days = Integer.parseInt(mACache.getAsString("donedays"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aim_bt_certain:
			startActivity(new Intent(getActivity(), CreateAim_Activity.class));
			break;
		case R.id.aim_tv_done:
			startActivity(new Intent(getActivity(), DoneTarget_Activity.class));
			break;
		case R.id.doaim_bt_start:
			doaim_iv_show.setVisibility(View.VISIBLE);
			anim.start();
			MobclickAgent.onEvent(getActivity(), "KeepSignGoalDays", "button");
			// The 1.5-second sleep lets the animation play before the check-in is applied. The
			// check-in itself goes through mHandler, so the views are updated on the handler's
			// thread and not on this worker.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1500);
						anim.stop();
						mHandler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}).start();
			break;

		case R.id.doaim_tv_giveup:
			CustomDialoGiveup giveup = new CustomDialoGiveup(getActivity());
			giveup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			giveup.show();
			break;
		case R.id.doaim_tv_share:
			Context c = getActivity();
			CustomDialogshare cdshare = new CustomDialogshare(c);
			cdshare.requestWindowFeature(Window.FEATURE_NO_TITLE);
			cdshare.show();
			break;
		}
	}

	/**
	 * Key and view-id pair for the grid cells. getData fills data_list with maps under the same
	 * "image" key.
	 */
	String[] from = { "image" };
	int[] to = { R.id.image };
	private GridView gview;
	private int numColumns;
	private List<Map<String, Object>> data_list;
	private int[] icon = { R.drawable.finished_ico, R.drawable.goon_ico,
			R.drawable.goon_ico, R.drawable.goon_ico };
	/**
	 * Time taken in onResume. Message 0 records it as the completion time when a goal is finished.
	 */
	Date curDates;

	/**
	 * Bound to the looper of the thread that creates the fragment, which is where messages from
	 * the worker threads are handled. Message 0 applies a new check-in and 1 only redraws the
	 * grid. Any other value, such as the 2 that upAim sends, is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				doaim_bt_start.setVisibility(View.GONE);
				doaim_iv_show.setVisibility(View.GONE);
				gview.setVisibility(View.VISIBLE);
				// The count is raised before upAim reads it, so the upload carries the new day
				// number. Writing "donedays" and setting today's key to "1" persists the check-in,
				// so onResume will not offer it again today.
				days++;
				upAim();
				doaim_tv_days.setText(days + "");
				mACache.put("donedays", days + "");
				mACache.put(date, "1");
				// The column count depends on days, and the cell spacing is a sixth of one
				// column's width. With a 600 px measured grid and 4 columns, the spacing is 600 /
				// 4 / 6 = 25 px. MyAdapter reads numColumns, so it must be set before the adapter
				// is built.
				numColumns = ContactUtil.getNumColumns(days);
				gview.setNumColumns(numColumns);
				gview.setHorizontalSpacing(gview.getMeasuredWidth() / numColumns
						/ 6);
				gview.setVerticalSpacing(gview.getMeasuredWidth() / numColumns
						/ 6);
				gview.setAdapter(new MyAdapter());
				System.out.println(days + ":" + mACache.getAsString("alldays"));
				// "alldays" must parse as an integer here. When the count reaches it, the goal is
				// stored through TableDao and the same reset as giving up is applied. Today's key
				// becomes "0", so a new goal can still be checked in today after 09:00.
				if (days == Integer.parseInt(mACache.getAsString("alldays"))) {
					ToastUtil.showToastLong(getActivity(), "恭喜！您完成了您的目标！");
					TableDao dao = new TableDao(getActivity());
					dao.add(curDates.toString(), mACache.getAsString("aim"),
							mACache.getAsString("alldays"));
					editor.putBoolean("firststart", true);
					editor.commit();
					days = 0;
					mACache.put("aim", "");
					mACache.put("alldays", "");
					mACache.put("donedays", "0");
					mACache.put(date, "0");
					aim_ll_first.setVisibility(View.VISIBLE);
					aim_ll_doaim.setVisibility(View.INVISIBLE);
				}
				break;
			// Redraws the grid from the current days without changing any stored state. It is used
			// by onResume and after a successful upload.
			case 1:
				doaim_bt_start.setVisibility(View.GONE);
				doaim_iv_show.setVisibility(View.GONE);
				gview.setVisibility(View.VISIBLE);
				doaim_tv_days.setText(days + "");
				numColumns = ContactUtil.getNumColumns(days);
				gview.setNumColumns(numColumns);
				gview.setHorizontalSpacing(gview.getMeasuredWidth() / numColumns
						/ 6);
				gview.setVerticalSpacing(gview.getMeasuredWidth() / numColumns
						/ 6);
				gview.setAdapter(new MyAdapter());
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Confirmation dialog for abandoning the goal. It works on the fragment's own editor, cache
	 * and days.
	 */
	class CustomDialoGiveup extends Dialog {

		public CustomDialoGiveup(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			setContentView(R.layout.dialog_doaim_giveup);
			TextView giveup = (TextView) findViewById(R.id.dialoggiveup_bt_giveup);
			giveup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the goal exactly as completion does, but records nothing in TableDao.
					editor.putBoolean("firststart", true);
					editor.commit();
					days = 0;
					mACache.put("aim", "");
					mACache.put("alldays", "");
					mACache.put("donedays", "0");
					mACache.put(date, "0");
					aim_ll_first.setVisibility(View.VISIBLE);
					aim_ll_doaim.setVisibility(View.INVISIBLE);
					MobclickAgent.onEvent(getActivity(), "GiveUpGoal", "button");
					CustomDialoGiveup.this.dismiss();
				}
			});
			TextView insist = (TextView) findViewById(R.id.dialoggiveup_bt_insist);
			insist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialoGiveup.this.dismiss();
				}
			});
		}
	}

	class CustomDialogshare extends Dialog {

		public CustomDialogshare(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			setContentView(R.layout.aimfragment_dialogshare);

			ImageView sharepic = (ImageView) findViewById(R.id.aimfragment_dialogpic);

			// Two separate screenshots are taken. One is for the preview; the other is written to
			// disk by saveCroppedImage, and the returned path is captured for the share button.
			sharepic.setImageBitmap(ScreenShot.takeScreenShot(getActivity()));
			final String uriToImage = saveCroppedImage(ScreenShot
					.takeScreenShot(getActivity()));

			TextView sharebt = (TextView) findViewById(R.id.aimfragment_dialogshare);
			sharebt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					Log.e("uri", uriToImage);
					// The saved file's absolute path string goes into EXTRA_STREAM with type
					// image/jpeg. The system chooser then lets the user pick the target app.
					shareIntent
							.putExtra(Intent.EXTRA_STREAM, uriToImage);
					shareIntent.setType("image/jpeg");
					startActivity(Intent.createChooser(shareIntent, "分享到"));
					CustomDialogshare.this.dismiss();
				}
			});
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 50 to /sdcard/myFolder/temp_cropped.jpg. The name
	 * "temp.jpg" splits at its last dot into "temp" and ".jpg", and "_cropped" goes between them.
	 * Each call overwrites the same file, and on an IOException the trace is printed and the path
	 * is still returned.
	 */
	private String saveCroppedImage(Bitmap bmp) {
		File file = new File("/sdcard/myFolder");
		if (!file.exists())
			file.mkdir();
		file = new File("/sdcard/temp.jpg".trim());
		String fileName = file.getName();
		String mName = fileName.substring(0, fileName.lastIndexOf("."));
		String sName = fileName.substring(fileName.lastIndexOf("."));

		String newFilePath = "/sdcard/myFolder/" + mName + "_cropped" + sName;
		file = new File(newFilePath);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Appends one map per icon to data_list under the "image" key and returns that same list. Each
	 * call adds four more entries rather than replacing the old ones.
	 */
	public List<Map<String, Object>> getData() {
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			data_list.add(map);
		}

		return data_list;
	}

	/**
	 * Draws numColumns × numColumns square cells, the first days of them with the finished icon.
	 * It reads numColumns and days at call time, so both must be current before the adapter is set
	 * on the grid.
	 */
	public class MyAdapter extends BaseAdapter {
		LinearLayout.LayoutParams lp;

		public MyAdapter() {
			// Cell width is the grid width minus the gaps between columns, split evenly. With a
			// width of 600 and 4 columns, the spacing of 25 gives (600 - 75) / 4 = 131 px after
			// integer division. numColumns must be positive.
			int width = (gview.getMeasuredWidth() - (gview.getMeasuredWidth()
					/ numColumns / 6) * (numColumns - 1))
					/ numColumns;
			lp = new LinearLayout.LayoutParams(width, width);
		}

		@Override
		public int getCount() {
			return numColumns * numColumns;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getActivity(), R.layout.gridview_image, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.image);
			imageView.setLayoutParams(lp);
			// Example: 4 columns and days = 5 give 16 cells, with positions 0 to 4 finished and 5
			// to 15 still to do.
			if (position < days)
				imageView.setBackgroundResource(R.drawable.finished_ico);
			else
				imageView.setBackgroundResource(R.drawable.goon_ico);
			return v;
		}

	}

	/**
	 * Posts the goal title and day count to post_target.php on a worker thread. On status "1" it
	 * asks mHandler to redraw the grid; on any other status or a parse failure it sends 2.
	 */
	private void upAim() {
		// The goal and the count are read now: reaching the goal resets them right after this call.
		final String title = mACache.getAsString("aim"), day = days + "";
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread gets its own Looper.
				Looper.prepare();
				// A time of "-1" ends the upload silently. Any other value must be an integer
				// string, since it is parsed to build the secure key.
				String time = ContactUtil.getTime(getActivity());
				if (time.equals("-1"))
					return;
				Post_TargetInterfaces obj = new Post_TargetInterfaces();
				obj.setSecure_time(time);
				obj.setSecure_key(ContactUtil.getEncoded(Integer.parseInt(time)));
				obj.setDevice_id(ContactUtil.getImei(getActivity()));
				obj.setTitle(title);
				obj.setDay(day);
				obj.setUid(mACache.getAsString("uid"));
				String jsons = GsonUtil.objectToJson(obj);
				String result = WebConnectUtil.getConnectionResult("post_target.php",
						jsons, null);
				Log.e("result:", result);
				// If checkErrorCode returns true, the thread ends without sending any message to
				// mHandler.
				if (ContactUtil.checkErrorCode(result, getActivity())) {
					return;
				}
				try {
					// 根据网络返回结果进行相应操作
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("status").equals("1")) {

						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
}
