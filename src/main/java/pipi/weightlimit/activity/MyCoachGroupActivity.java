/*
 * Lists the current user's coach groups and opens a group chat when one is tapped. init shows the
 * loading dialog, attaches the adapter, which reads mGroups and shows nothing until the request
 * returns, and calls getData. getData's callback replaces mGroups and refreshes the list. A tap
 * builds a session from the group, subscribes to its topic through PPEMQTTManager, queues the
 * group for insertion and stores the session. It then finishes ContactsActivity and this screen
 * and opens ClassChatActivity with the session id.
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

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.managers.PiPiActivityManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiMyCoachGroupManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.NoDoubleClickListener;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class MyCoachGroupActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private ImageView mRightBtn;
    private TextView mTitle;

    /**
     * Null until the first successful response with a list; the adapter treats null as an empty
     * list.
     */
    private ArrayList<PiPIGroup> mGroups;

    private ListView mListView;
    private GroupAdapter mAdapter;

    private PiPiLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coach_group_layout);
        init();
    }

    private void init() {
        mLoadingDialog = new PiPiLoadingDialog(this);
        // Shown before the request starts; getData's callback closes it on both success and
        // failure.
        mLoadingDialog.show();
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("我的教练组");

        mListView = (ListView) findViewById(R.id.activity_my_coach_group_listview);
        mAdapter = new GroupAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mGroups directly, which matches the order the adapter
                // displays.
                PiPIGroup group = mGroups.get(position);
                PiPiSession session = new PiPiSession();
                String topic = group.getmTopicAddress();
                // Each field is copied only when non-empty. The session id is "group" plus the
                // group id, so group id "42" gives "group42". With an empty group id no id is set,
                // and the extra below carries whatever getID then returns.
                if (!TextUtils.isEmpty(topic)) {
                    PPEMQTTManager.getInstance().subscribe(topic);
                    session.setmTopic(topic);
                }
                String groupID = group.getID();
                if (!TextUtils.isEmpty(groupID)) {
                    session.setmGroupID(groupID);
                    session.setID("group" + groupID);
                }
                String name = group.getmName();
                if (!TextUtils.isEmpty(name)) {
                    session.setmTitle(name);
                }
                // Both timestamps are whole seconds: milliseconds divided by 1000, with the
                // remainder dropped.
                session.setmCreateTime(System.currentTimeMillis() / 1000);
                session.setmLastUpdateTime(System.currentTimeMillis() / 1000);
                PiPiMessageManager.getInstance().addInsertGroupTask(group);
                PiPiSessionManager.getInstance().insertSession(session);

                // Both screens are finished through the activity manager before the chat is
                // launched.
                PiPiActivityManager.getInstance().finishActivity(ContactsActivity.class);
                PiPiActivityManager.getInstance().finishActivity(MyCoachGroupActivity.this);
                Intent intent = new Intent(MyCoachGroupActivity.this, ClassChatActivity.class);
                intent.putExtra("session_id", session.getID());
                startActivity(intent);

            }
        });
        getData();
    }

    private void getData() {
        PiPiMyCoachGroupManager.getInstance().requestCoachGroup(new PiPiMyCoachGroupManager.MyCoachGroupCallback() {
            @Override
            public void callback(ArrayList<PiPIGroup> groups, PiPiResult result) {
                if (result.isSucceeded()) {
                    // A successful response with a null list keeps the previous list, and the
                    // dialog is still closed.
                    if (groups != null) {
                        mGroups = groups;
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtil.showToast(MyCoachGroupActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    /**
     * Rows are recycled through a ViewHolder stored in the view tag. getCount returns 0 while
     * mGroups is null, so getView is not asked for rows before data arrives.
     */
    private class GroupAdapter extends BaseAdapter {
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            return mGroups != null ? mGroups.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mGroups != null ? mGroups.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent, so layout parameters declared on the row's root are
                // not applied.
                convertView = LayoutInflater.from(MyCoachGroupActivity.this).inflate(R.layout.activity_my_coach_group_listview_item_layout, null);
                viewHolder.content = convertView.findViewById(R.id.activity_my_coach_group_listview_item_whole);
                viewHolder.name = (TextView) convertView.findViewById(R.id.activity_my_coach_group_listview_item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PiPIGroup group = mGroups.get(position);
            String name = group.getmName();
            if (!TextUtils.isEmpty(name)) {
                viewHolder.name.setText(name);
            } else {
                // Clearing the text stops a recycled row from keeping the previous group's name.
                viewHolder.name.setText("");
            }
            return convertView;
        }
    }

    private class ViewHolder {
        View content;
        TextView name;
    }
}
