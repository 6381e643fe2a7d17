/*
 * Lists the articles of one tag, named and identified by the tag_name and tag_id Intent extras,
 * loaded ten at a time from get_tag_content_list.php. getTaglist sends the request from a new
 * worker thread and posts the parsing to myHandler on the UI thread, where a header pull replaces
 * taglist and a footer pull extends it, as isUp decides. The fromid field carries the last loaded
 * nid from one page to the next. A skipped or failed request ends in message 2, which shows a
 * toast and closes both pull indicators.
 */
package com.bellenor.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.ddup.R;
import com.bellenor.interfaces.ContentList;
import com.bellenor.interfaces.GetContentListInterfaces;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;
import com.bellenor.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Tags_Activity extends BaseActivity{
	private MyBaseAdapter myAdapter;
	private TextView tags_tv_back_tv_title;
	private String tag_name;
    /**
     * Sent as tag_id with every request.
     */
    private String tag_id;
    /**
     * Paging cursor: the nid of the last item in taglist after each successful load, sent as
     * from_nid on a footer pull.
     */
    private String fromid;
    private ListView tags_lv_taglist;
    private PullDownView activity_dynamic_pdv;
    /**
     * True replaces taglist and refreshes the cache, false appends a page and sends fromid; each
     * pull listener sets it just before getTaglist reads it.
     */
    private boolean isUp = true;// 是否是下拉刷新
    /**
     * Backing data for myAdapter; a header refresh reassigns it, which the adapter sees because it
     * reads this field on every call.
     */
    List<ContentList> taglist = new ArrayList<ContentList>();
    /**
     * Created inside the activity without a Looper argument, so it runs on the UI thread; what 1
     * reports a finished load, what 2 a failure, and both close the header and footer indicators.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    myAdapter.notifyDataSetChanged();
                    activity_dynamic_pdv.onFooterRefreshComplete();
                    activity_dynamic_pdv.onHeaderRefreshComplete(true);
                    break;
                case 2:
                    ToastUtil.showToastLong(Tags_Activity.this, "网络连接失败");
                    activity_dynamic_pdv.onFooterRefreshComplete();
                    activity_dynamic_pdv.onHeaderRefreshComplete(false);
                    break;
                default:
                    break;
            }
        }

        ;
    };
	@Override
	public void setView() {
		setContentView(R.layout.activity_tags);
		tag_name = getIntent().getStringExtra("tag_name");
		tag_id = getIntent().getStringExtra("tag_id");
		// The first load runs with isUp still true, so it replaces the list.
		getTaglist();
	}

	@Override
	public void initView() {
        myAdapter = new MyBaseAdapter();
        tags_lv_taglist = (ListView)findViewById(R.id.tags_lv_favorite);
        tags_tv_back_tv_title = (TextView)findViewById(R.id.tags_tv_back_tv_title);
        tags_tv_back_tv_title.setText(tag_name);
        // The adapter is attached before any data arrives, so the list starts with zero rows.
        tags_lv_taglist.setAdapter(myAdapter);
        tags_lv_taglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Opens the article whose nid sits at the clicked position of taglist.
                Intent intent = new Intent(Tags_Activity.this,
                        ArticleDetail_Activity.class).putExtra("nid",
                        taglist.get(position).getNid());
                startActivity(intent);
            }
        });
        activity_dynamic_pdv = (PullDownView)findViewById(R.id.activity_tags_pdv);
        activity_dynamic_pdv.setOnHeaderRefreshListener(new PullDownView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullDownView view) {
                // The load starts one second after the pull, and isUp is set inside the delayed
                // runnable so it is current when getTaglist reads it.
                activity_dynamic_pdv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isUp = true;
                        getTaglist();
                    }
                }, 1000);
            }
        });
        activity_dynamic_pdv.setOnFooterRefreshListener(new PullDownView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullDownView view) {
                activity_dynamic_pdv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isUp = false;
                        getTaglist();
                    }
                }, 1000);
            }
        });
	}

	@Override
	public void setListener() {

	}
	
    /**
     * Loads one page on a worker thread with a time-based key and the device id; a non-error
     * answer is parsed on the UI thread and the thread returns, while any other outcome falls
     * through to the failure message.
     */
    private void getTaglist(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // A time of "-1" skips the request; any other value must be an integer string,
                // since Integer.parseInt throws otherwise and ends this thread.
                String time = ContactUtil.getTime(Tags_Activity.this);
                if (!time.equals("-1")) {
                    GetContentListInterfaces obj = new GetContentListInterfaces();
                    obj.setSecure_time(time);
                    obj.setSecure_key(ContactUtil.getEncoded(Integer
                            .parseInt(time)));
                    obj.setDevice_id(ContactUtil.getImei(Tags_Activity.this));
                    obj.setTag_id(tag_id);
                    obj.setNumber("10");
                    // A header pull sends no from_nid, so the request carries no paging cursor.
                    if(!isUp){
                        obj.setFrom_nid(fromid);
                    }
                    String result = WebConnectUtil
                            .getConnectionResult(
                                    "get_tag_content_list.php",
                                    GsonUtil.objectToJson(obj), null);
                    Log.e("result:", result);
                    if (!ContactUtil.checkErrorCode(result, Tags_Activity.this)) {
                        // The answer is applied on the UI thread, where the adapter reads the list and is
                        // told of the change at once.
                        myHandler.post(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    if (json.getString("status").equals("1")) {
                                        if(isUp){
                                            taglist = GsonUtil.getInstance().fromJson(
                                                    json.getString("list"),
                                                    new TypeToken<List<ContentList>>() {
                                                    }.getType());
                                            //缓存请求数据
                                            mACache.put("default", result);
                                        }else{
                                            List<ContentList> list = GsonUtil.getInstance().fromJson(
                                                    json.getString("list"),
                                                    new TypeToken<List<ContentList>>() {
                                                    }.getType());
                                            // A footer page is added after the existing items.
                                            taglist.addAll(list);
                                        }
                                        // Leaves fromid at the last item's nid; for nids 21, 22,
                                        // 23 it becomes "23". An empty list leaves fromid as it
                                        // was.
                                        for(int i=0;i<taglist.size();i++){
                                            fromid=taglist.get(i).getNid();
                                            System.out.println("fromid"+fromid);
                                        }
                                        myAdapter.notifyDataSetChanged();
                                        myHandler.sendEmptyMessage(1);
                                    } else {
                                        myHandler.sendEmptyMessage(2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    myHandler.sendEmptyMessage(2);
                                }
                            }
                        });
                        return;
                    }
                }
                time.equals(mACache.getAsString("time"));
                // No answer to show: the failure closes the pull indicators.
                myHandler.sendEmptyMessage(2);
            }
        }).start();
    }
    //适配器
    private class MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads taglist at call time, so a reassigned list is counted after the next notify.
            return taglist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the ContentList; the click listener reads taglist itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View view;
            ViewHolder mHolder = null;
            // Only a new row is inflated and gets a ViewHolder; a recycled convertView brings its
            // holder back through the tag.
            if (convertView == null) {
                view = View
                        .inflate(Tags_Activity.this, R.layout.item_subscribe_list, null);
                mHolder = new ViewHolder();
                mHolder.simage = (ImageView) view.findViewById(R.id.item_main_pic);
                mHolder.stitle = (TextView) view.findViewById(R.id.item_subscribe_title);
                mHolder.vnum = (TextView) view.findViewById(R.id.item_subscribe_readnum);
                mHolder.sauthor = (TextView) view.findViewById(R.id.item_subscribe_author);
                view.setTag(mHolder);
            } else {
                view = convertView;
                mHolder = (ViewHolder) view.getTag();
            }
            ImageLoader.getInstance().displayImage(WebConnectUtil.getImgUrl("get_image.php", "1", taglist.get(position).getImage_id()), mHolder.simage);
            mHolder.stitle.setText(taglist.get(position).getTitle());
            // The view count is turned into a string first, because an int passed to setText on
            // its own would be taken as a string resource id.
            mHolder.vnum.setText(taglist.get(position).getView_count()+"");
            mHolder.sauthor.setText(taglist.get(position).getAuthor());
            notifyDataSetChanged();
            return view;
        }
        class ViewHolder {
            ImageView  simage;// 图文图片
            TextView stitle,vnum,sauthor;// 图文标题,阅读数,图文作者
        }

    }

}
