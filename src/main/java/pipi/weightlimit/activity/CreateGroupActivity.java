/*
 * Lets the user tick contacts and create a group chat from them. Contacts come from
 * PiPiContactsManager; their selection flags are reset and the current user is filtered out before
 * they fill mAllUsers. Each row's checkbox writes its state into the user's flag, and tapping done
 * gathers flagged users into mSelectedUsers. If any are selected, createGroup sends them to
 * PiPiCreateGroupManager. On success it subscribes to the group topic through PPEMQTTManager,
 * builds and stores a PiPiSession, queues the group with PiPiMessageManager, opens
 * ClassChatActivity with the session ID and finishes this screen.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.chat.PPEMQTTManager;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiContactsManager;
import pipi.weightlimit.model.managers.PiPiCreateGroupManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * 创建群聊
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

    private static final int RESULT_CODE = 2;
    private TextView mTitle;
    private ImageView mBackBtn;
    private ImageView mRightBtn;
    private EditText mSearchEdit;
    private ListView mListView;
    private ContactsAdapter mAdapter;
    private View mSubmitLayout;
    /**
     * Rebuilt from the users' flags each time the done button is tapped; it is not kept in step
     * with the checkboxes.
     */
    private ArrayList<PiPiUser> mSelectedUsers;
    /**
     * Contacts shown in the list, excluding the current user; each user's flag holds its checkbox
     * state and is the only record of the selection.
     */
    private ArrayList<PiPiUser> mAllUsers;
    private PiPiLoadingDialog mLoadingDialog;
    private String mGroupID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        init();
    }

    private void init() {
        mGroupID = getIntent().getStringExtra("group_id");
        // Shown by getAllUsers and createGroup and dismissed in their callbacks.
        mLoadingDialog = new PiPiLoadingDialog(this);
        mAllUsers = new ArrayList<>();
        mSelectedUsers = new ArrayList<>();

        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("选择联系人");
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);

        mRightBtn = (ImageView) findViewById(R.id.home_title_img);
        mRightBtn.setVisibility(View.VISIBLE);

        mBackBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        mSubmitLayout = findViewById(R.id.home_title_done_layout);
        mSubmitLayout.setVisibility(View.VISIBLE);
        mSubmitLayout.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.activity_create_group_listview);
        mAdapter = new ContactsAdapter();
        mListView.setAdapter(mAdapter);

        // Runs after the adapter is attached, so the callback's notifyDataSetChanged reaches the
        // list.
        getAllUsers();

        mSearchEdit = (EditText) findViewById(R.id.activity_create_group_search_edit);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getAllUsers() {
        mLoadingDialog.show();

        PiPiContactsManager.getInstance().requestContacts(new PiPiContactsManager.PiPiCoachListCallback() {
            @Override
            public void callback(PiPiResult result, ArrayList<PiPiUser> users) {
                if (result.isSucceeded()) {
                    if (users != null) {
                        // Clears every flag first so all rows start unchecked, whatever flag the
                        // returned objects carried.
                        for (PiPiUser user : users) {
                            user.setmFlag(false);
                        }

                        // Skips the entry whose ID the current-user manager reports as the
                        // signed-in user, so nobody can add themselves.
                        for (int i = 0; i < users.size(); i++) {
                            if (!PiPiCurrentUserManager.getInstance().isMe(users.get(i).getID())) {
                                // Appends without clearing mAllUsers, which relies on this method
                                // running once, from init.
                                mAllUsers.add(users.get(i));
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtil.showToast(CreateGroupActivity.this, result.getMessage().toString());
                }

                mLoadingDialog.dismiss();
            }
        });

    }

    /**
     * Collects flagged users in list order, e.g. flags [true, false, true] select the users at
     * indexes 0 and 2.
     */
    private void getSelectedUsers() {
        if (mSelectedUsers != null) {
            mSelectedUsers.clear();
        }

        for (int i = 0; i < mAllUsers.size(); i++) {
            if (mAllUsers.get(i).ismFlag()) {
                mSelectedUsers.add(mAllUsers.get(i));
            }
        }
    }

    /**
     * Expects a non-empty mSelectedUsers; onClick only calls this after checking the size.
     */
    private void createGroup() {
        mLoadingDialog.show();

        PiPiCreateGroupManager.getInstance().requestCreateGroup(mSelectedUsers, new PiPiCreateGroupManager.PiPiCreateGroupCallback() {
            @Override
            public void callback(PiPiResult result, PiPIGroup group) {
                // Needs both a successful result and a non-null group; a success with a null group
                // falls through to the message toast.
                if (result.isSucceeded() && group != null) {

                    Intent intent = new Intent(CreateGroupActivity.this, ClassChatActivity.class);
                    PiPiSession session = new PiPiSession();

                    // The topic is subscribed and stored on the session only when non-empty.
                    String topic = group.getmTopicAddress();

                    if(!TextUtils.isEmpty(topic)){
                        PPEMQTTManager.getInstance().subscribe(topic);
                        session.setmTopic(topic);
                    }

                    // The session ID is the group ID with a "group" prefix, e.g. "42" becomes
                    // "group42"; if the group ID is empty, neither value is set.
                    String id = group.getID();
                    if(!TextUtils.isEmpty(id)){
                        session.setmGroupID(id);
                        session.setID("group" + id);
                    }

                    String name = group.getmName();

                    if(!TextUtils.isEmpty(name)){
                        session.setmTitle(name);
                    }

                    // Creation time in whole seconds, derived from milliseconds divided by 1000.
                    session.setmCreateTime(System.currentTimeMillis() / 1000);
                    // The chat screen gets only the session ID, so the session is inserted before
                    // that screen is started.
                    intent.putExtra("session_id", session.getID());

                    PiPiMessageManager.getInstance().addInsertGroupTask(group);
                    PiPiSessionManager.getInstance().insertSession(session);
                    startActivity(intent);
                    // Finishing removes the picker, so going back from the chat does not return
                    // here.
                    finish();

                } else {
                    AppUtil.showToast(CreateGroupActivity.this, result.getMessage().toString());
                }

                mLoadingDialog.dismiss();
            }
        });
    }

    private class ViewHolder {
        ImageView headImg;
        TextView name;
        CheckBox checkBox;
        TextView count;
    }

    private class ContactsAdapter extends BaseAdapter {

        ViewHolder viewHolder;

        /**
         * Uses the default head image while loading, for an empty URI and on failure, with memory
         * and disk caching.
         */
        private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_default_head_bg)
                .showImageForEmptyUri(R.mipmap.icon_default_head_bg)
                .showImageOnFail(R.mipmap.icon_default_head_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        private ArrayList<PiPiUser> allUsers;

        public void setData(ArrayList<PiPiUser> users) {
            allUsers = users;
        }

        @Override
        public int getCount() {
            return mAllUsers != null ? mAllUsers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAllUsers != null ? mAllUsers.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(CreateGroupActivity.this).inflate(R.layout.activity_create_group_listview_item_layout, null);

                viewHolder.headImg = (ImageView) convertView.findViewById(R.id.activity_create_group_listview_item_head);
                viewHolder.name = (TextView) convertView.findViewById(R.id.activity_create_group_listview_item_name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.activity_create_group_listview_item_checkbox);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Row data is read straight from mAllUsers by position.
            PiPiUser user = mAllUsers.get(position);
            // The listener is replaced before setChecked below, so the programmatic check change
            // goes to this row's user rather than to the user a recycled view was last bound to.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // position is final and captured, so a tap always updates the user this
                        // row was bound to.
                        mAllUsers.get(position).setmFlag(true);
                    } else {
                        mAllUsers.get(position).setmFlag(false);
                    }
                }
            });

            // Restores the checkbox from the flag, since recycled rows would otherwise show
            // another user's state.
            if (user.ismFlag()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            if (!TextUtils.isEmpty(user.getmNickName())) {
                viewHolder.name.setText(user.getmNickName());
            } else {
                viewHolder.name.setText("");
            }

            // Cancels any pending load for this ImageView and clears it, so a recycled row's
            // earlier request cannot show up on this user.
            ImageUtils.getImageLoader().cancelDisplayTask(viewHolder.headImg);
            viewHolder.headImg.setImageDrawable(null);
            if (user.getMpiPiPiImage() != null) {
                if (!TextUtils.isEmpty(user.getMpiPiPiImage().getmUrl())) {
                    ImageLoader.getInstance().displayImage(user.getMpiPiPiImage().getmUrl(), viewHolder.headImg, mOptions);
                } else {
                    // Without a URL the default head is set as the background while the drawable
                    // stays cleared.
                    viewHolder.headImg.setBackgroundResource(R.mipmap.icon_default_head_bg);
                }
            } else {
                viewHolder.headImg.setBackgroundResource(R.mipmap.icon_default_head_bg);
            }

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.home_title_back:
                finish();
                break;

            case R.id.home_title_done_layout:
                getSelectedUsers();
                // Group creation needs at least one ticked contact; otherwise only a toast is
                // shown.
                if (mSelectedUsers.size() > 0) {
                    createGroup();
                } else {
                    AppUtil.showToast(this, "请选择联系人");
                }
                break;

            default:
                break;
        }
    }


}
