/*
 * Shows the notices of one class in a list and lets the user open each one. The class comes from
 * the class_id extra, and PiPiMessageManager loads its notices in the background while a loading
 * dialog covers the screen. Tapping a row opens NoticeDetailActivity for a result, marks that
 * notice read and queues a state update; when the detail screen returns, the list redraws so the
 * row loses its unread style. When the is_coach extra is set, the title image opens
 * SendNotificationActivity. If that screen answers 0x43, this screen passes the answer up and
 * closes.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.emoji.EmojiUtil;
import pipi.weightlimit.model.data.PiPiNotice;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class ClassNoticeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackBtn;
    private TextView mTitle;
    private ImageView mRightImage;
    private TextView mNoNotice;
    private ListView mListView;
    private String mClassID;
    private PiPiLoadingDialog mLoadingDialog;
    /**
     * Starts as an empty list so the adapter can draw before the query ends; the query callback
     * then replaces it with the loaded list, which may be null.
     */
    private ArrayList<PiPiNotice> mNotices;
    private NoticeAdapter mAdapter;
    /**
     * Marks results coming back from NoticeDetailActivity, kept apart from the 0x42 request used
     * for SendNotificationActivity.
     */
    private final static int REQUEST_CODE = 0x1;
    /**
     * Sent back to the caller on every back path, from the title button or the hardware key.
     */
    public final static int RESULT_CODE = 0x02;

    /**
     * Read from the is_coach extra, false when absent; only decides whether the send-notice image
     * in the title bar is shown.
     */
    private boolean mIsCoach;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        init();
    }

    private void init(){
        mIsCoach =  getIntent().getBooleanExtra("is_coach", false);
        mClassID = getIntent().getStringExtra("class_id");
        mLoadingDialog = new PiPiLoadingDialog(this);
        // Shown before the query starts and dismissed only inside its callback, so it stays up for
        // the whole load.
        mLoadingDialog.show();
        mNotices = new ArrayList<>();
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("群公告");
        mRightImage = (ImageView) findViewById(R.id.home_title_img);
        if (mIsCoach) {
            mRightImage.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the image's space in the title bar, so the bar lays out the same for
            // both roles while non-coaches can't tap it.
            mRightImage.setVisibility(View.INVISIBLE);
        }
        mRightImage.setBackgroundResource(R.mipmap.update_info_icon);
        mRightImage.setOnClickListener(this);
        mNoNotice = (TextView) findViewById(R.id.activity_group_notice_text);
        mListView = (ListView) findViewById(R.id.activity_group_notice_listtview);
        mAdapter = new NoticeAdapter();
        mListView.setAdapter(mAdapter);
        // The callback swaps in the loaded list. It refreshes the adapter only for a non-null
        // list; a null list leaves the adapter drawing zero rows.
        PiPiMessageManager.getInstance().addQueryNoticesTask(mClassID,new PiPiMessageManager.QueryNoticeCallback(){
            @Override
            public void callback(ArrayList<PiPiNotice> notices) {
                mNotices = notices;
                if (mNotices != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mLoadingDialog.dismiss();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mNotices directly, the same list the adapter draws
                // from, so positions line up.
                PiPiNotice notice = mNotices.get(position);
                Intent intent = new Intent(ClassNoticeActivity.this,NoticeDetailActivity.class);
                intent.putExtra("notice",notice);
                startActivityForResult(intent, REQUEST_CODE);
                // The list entry itself is flagged read. The redraw in onActivityResult then shows
                // it without the unread background and dot.
                notice.setmIsRead(true);
                // Queues the read state for this class so it is recorded beyond this screen.
                PiPiMessageManager.getInstance().addUpdateNotifiationStateTask(mClassID,notice);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                setResult(RESULT_CODE);
                finish();
                break;
            case R.id.home_title_img:
                Intent intent = new Intent();
                intent.putExtra("class_id", mClassID);
                intent.setClass(this, SendNotificationActivity.class);
                // Request code 0x42 pairs with the 0x43 result checked in onActivityResult.
                startActivityForResult(intent, 0x42);
                break;
        }
    }

    /**
     * 重写手机返回键
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CODE);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the detail screen triggers a redraw so a notice marked read shows its
        // new style.
        if(REQUEST_CODE ==requestCode && mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        // Only a 0x43 answer to the 0x42 request closes this screen; the result code and data are
        // passed up unchanged.
        if (0x42 == requestCode&&0x43==resultCode) {
            setResult(0x43, data);
           finish();
        }
    }

    private class NoticeAdapter extends BaseAdapter{
        /**
         * One holder field shared by all getView calls; each call sets it again from a new inflate
         * or the recycled view's tag.
         */
        ViewHolder viewHolder = null;
        @Override
        public int getCount() {
            // Null-safe count, so a null list from the query shows as an empty list instead of
            // failing.
            return mNotices!=null?mNotices.size():0;
        }

        @Override
        public Object getItem(int position) {
            return mNotices!=null?mNotices.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; no notice field is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and tags a holder only for a new row; recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ClassNoticeActivity.this).inflate(R.layout.group_notice_listview_item_layout,null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.group_notice_listview_item_title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.group_notice_listview_item_content);
                viewHolder.date = (TextView) convertView.findViewById(R.id.group_notice_listview_item_time);
                viewHolder.newPoint = convertView.findViewById(R.id.group_notice_listview_item_new_point);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PiPiNotice notice = mNotices.get(position);
            String title = notice.getmTitle();
            String content = notice.getmContent();
            // sessionTime formats the notice time for display. An empty result clears the date
            // view.
            String date = AppUtil.sessionTime(notice.getmTime());
            // Both branches set the background and the dot, so a recycled row never keeps the
            // unread look of the notice it last showed.
            if (!notice.ismIsRead()) {
            convertView.setBackgroundResource(R.drawable.class_notice_unread_bg);
                viewHolder.newPoint.setVisibility(View.VISIBLE);
            }else {
                viewHolder.newPoint.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.class_notice_bg);
            }

            // Title and content go through EmojiUtil. An IOException is only logged, and the view
            // keeps its earlier text. Empty text is cleared so recycled rows show nothing stale.
            if(!TextUtils.isEmpty(title)){
                try {
                    EmojiUtil.handlerEmojiText(viewHolder.title,title,ClassNoticeActivity.this,ClassNoticeActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                viewHolder.title.setText("");
            }
            if(!TextUtils.isEmpty(content)){
                try {
                    EmojiUtil.handlerEmojiText(viewHolder.content,content,ClassNoticeActivity.this,ClassNoticeActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                viewHolder.content.setText("");
            }
            // An empty formatted time clears the date view, the same way empty titles and contents
            // are handled.
            if(!TextUtils.isEmpty(date)){
                viewHolder.date.setText(date);
            }else{
                viewHolder.date.setText("");
            }
            return convertView;
        }
    }

    /**
     * Caches one row's views so getView skips findViewById on recycled rows; newPoint is the
     * unread dot.
     */
    class ViewHolder{
         TextView title;
         TextView content;
        TextView date;
        View newPoint;
    }
}
