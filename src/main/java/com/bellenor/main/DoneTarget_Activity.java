/*
 * Lists completed goals. initView loads them once from TableDao and hands them to an adapter that
 * shows each item's aim and day count in a recycled row. When nothing has been completed, the
 * divider line is hidden.
 */
package com.bellenor.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.util.Items;
import com.bellenor.util.TableDao;

import java.util.ArrayList;
import java.util.List;

public class DoneTarget_Activity extends BaseActivity implements View.OnClickListener {
	private TextView donetarget_tv_back, donetarget_tv_line;
	private ListView donetarget_lv_doneitem;
	private MyBaseAdapter myAdapter;
	/**
	 * Replaced by the DAO result in initView; the adapter reads this field for both its count and
	 * its rows.
	 */
	List<Items> sitems = new ArrayList<Items>();
	@Override
	public void setView() {
		setContentView(R.layout.activity_done_target);
	}

	@Override
	public void initView() {
		myAdapter = new MyBaseAdapter();
		donetarget_tv_back = (TextView) findViewById(R.id.donetarget_tv_back);
		donetarget_tv_line = (TextView) findViewById(R.id.donetarget_tv_line);
		donetarget_lv_doneitem = (ListView) findViewById(R.id.donetarget_lv_doneitem);
		TableDao dao = new TableDao(this);
		// Loaded only once, when the view is set up, so goals completed while the screen is open
		// do not appear.
		sitems = dao.searchItems();
		if (sitems.size() == 0) {
			// INVISIBLE hides the line but keeps its space in the layout.
			donetarget_tv_line.setVisibility(View.INVISIBLE);
		}
		System.out.println(sitems.toString());
		donetarget_lv_doneitem.setAdapter(myAdapter);
	}

	@Override
	public void setListener() {
		donetarget_tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.donetarget_tv_back:
			finish();
			break;
		}
	}

	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sitems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; getView reads sitems directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder mHolder;
			// Rows are inflated only when no recycled view is offered, and the holder in the tag
			// saves repeated lookups.
			if (convertView == null) {
				view = View.inflate(DoneTarget_Activity.this, R.layout.item_donetarget_list, null);
				mHolder = new ViewHolder();
				mHolder.aim = (TextView) view.findViewById(R.id.item_donetarget_aim);
				mHolder.days = (TextView) view.findViewById(R.id.item_donetarget_days);
				view.setTag(mHolder);
			} else {
				view = convertView;
				mHolder = (ViewHolder) view.getTag();
			}
			mHolder.aim.setText(sitems.get(position).getAim());
			mHolder.days.setText(sitems.get(position).getDays());
			return view;
		}

		class ViewHolder {
			TextView aim,days;
		}
	}
}
