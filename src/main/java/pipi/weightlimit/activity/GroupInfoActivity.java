/*
 * Shows one group's details (name, creation time, a mute switch and a grid of member avatars) and
 * lets the user rename the group, add or remove members and mute it. init reads group_id and an
 * optional session_id from the Intent, wires the views and calls getData. The group-info callback
 * in getData refills mMembers and calls refreshView, and the grid adapter then reads mMembers,
 * mIsCreator and mCurrentMember straight from the activity. The rename screen and the member
 * chooser are both started with REQUEST_CODE, and a RESULT_CODE reply reloads the group. A new
 * name received that way is handed back to this activity's caller when it closes.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiIdentity;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiBrocastReceiverManager;
import pipi.weightlimit.model.managers.PiPiClassInfoManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiGroupDataManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.GroupInfoGridView;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the avatar and name views of one grid cell. It is stored as the cell's tag so recycled
     * cells skip findViewById.
     */
    class ViewHolder {
        ImageView headImg;
        TextView name;
    }

    private GroupInfoGridView mGridView;
    private MemberAdapter mAdapter;
    private TextView mName;
    private TextView mTime;
    private TextView mTitle;
    private ArrayList<PiPiMember> mMembers;
    private String mGroupID;
    private String mSessionID;
    private PiPiSession mPiPiSession;
    /**
     * Set true by refreshView when the signed-in user's identity key is "creator", and nothing
     * here sets it back. It makes getCount add a second extra cell, the remove-member tile.
     */
    private boolean mIsCreator = false;
    /**
     * Chooses the adapter's layout. When true, the member cells are followed by an add tile and,
     * for creators, a remove tile. When false, getView binds every position as a member cell.
     */
    private boolean mIsAdd = true;
    /**
     * The signed-in user's member entry from the last loaded group. Its user is sent to the member
     * chooser as current_member.
     */
    private PiPiMember mCurrentMember;
    private ImageView mBackBtn;
    private CheckBox mMuteCheck;
    private PiPiLoadingDialog mLoadingDialog;
    /**
     * Raised around programmatic setChecked calls so the mute listener does not treat them as user
     * taps and send another mute request.
     */
    private boolean mRevertingMute = false;
    /**
     * IDs of every member of the last loaded group. refreshView rebuilds it, and it is passed to
     * the member chooser as user_id_list.
     */
    private ArrayList<String> mUserIDList;
    private static final int REQUEST_CODE = 1;
    private static final int RESULT_CODE = 2;
    /**
     * Result code this activity returns to its caller, with the new name under "name", after a
     * rename.
     */
    public static final int REQUEST_CODE_NEW_NAME = 68;
    public static final int RESULT_CODE_NEW_NAME = 69;
    /**
     * Name returned by the rename screen. mIsUpdate becomes true only when that name is non-empty,
     * and it decides whether closing reports the name.
     */
    private String mNewName;
    private boolean mIsUpdate = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        init();
    }

    private void init() {
        mUserIDList = new ArrayList<>();
        mMembers = new ArrayList<>();
        mLoadingDialog = new PiPiLoadingDialog(this);
        mGroupID = getIntent().getStringExtra("group_id");
        mSessionID = getIntent().getStringExtra("session_id");
        // Without a session id, mPiPiSession stays null and mute changes go only to the server,
        // not to a local session.
        if (!TextUtils.isEmpty(mSessionID)) {
            mPiPiSession = PiPiSessionManager.getInstance().getSessionInfo(mSessionID);
        }
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mName = (TextView) findViewById(R.id.activity_group_info_name);
        mTime = (TextView) findViewById(R.id.activity_group_info_date);
        mName.setOnClickListener(this);
        mGridView = (GroupInfoGridView) findViewById(R.id.activity_group_info_gridview);
        mAdapter = new MemberAdapter();
        mGridView.setAdapter(mAdapter);
        mMuteCheck = (CheckBox) findViewById(R.id.activity_group_info_mute_checkbox);
        mMuteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: the user ticks the box and requestMessageMute(true) runs. If the
                // request fails, the callback unticks the box with mRevertingMute raised, so this
                // listener skips the request it would otherwise send for false.
                if (!mRevertingMute) {
                    requestMessageMute(isChecked);
                }
            }
        });
        getData();
    }

    private void requestMessageMute(final boolean isCheck) {
        // Asks the server to set mute to isCheck. On success the box is set again; it is already
        // in that state, so the listener is not called. The session's alert flag is then updated,
        // queued for saving and broadcast. On failure the box is flipped back.
        PiPiClassInfoManager.getInstance().requestClassMute(isCheck, false, mGroupID, new PiPiClassInfoManager.PiPiClassMuteCallback() {
            @Override
            public void callback(PiPiResult result) {
                if (result.isSucceeded()) {
                    mMuteCheck.setChecked(isCheck);
                    // The session is only known when a session id was passed in
                    if (mPiPiSession != null) {
                        mPiPiSession.setAlertOn(isCheck);
                        PiPiMessageManager.getInstance().addUpdateSessionTask(mPiPiSession);
                        PiPiBrocastReceiverManager.sendUpdateSessionBrocast(mPiPiSession);
                    }
                } else {
                    mRevertingMute = true;
                    mMuteCheck.setChecked(!isCheck);
                    mRevertingMute = false;
                }
            }
        });
    }

    private void getData() {
        // The dialog is dismissed on every callback path: success with a group, success without
        // one, and failure.
        mLoadingDialog.show();
        PiPiGroupDataManager.getInstance().requestGroupInfo(mGroupID, new PiPiGroupDataManager.GroupInfoCallback() {
            @Override
            public void callback(PiPiHttpTask task, PiPIGroup group, PiPiResult result) {
                if (result.isSucceeded()) {
                    if (group != null) {
                        // mMembers is the same list the adapter reads, so it is cleared and
                        // refilled in place rather than replaced.
                        if (mMembers != null && group.getmMember() != null) {
                            mMembers.clear();
                            mMembers.addAll(group.getmMember());
                        }
                        refreshView(group);
                    } else {
                        AppUtil.showToast(GroupInfoActivity.this, result.getMessage().toString());
                    }
                    mLoadingDialog.dismiss();
                } else {
                    mLoadingDialog.dismiss();
                    AppUtil.showToast(GroupInfoActivity.this, String.valueOf(result.getMessage()));
                }

            }
        });
    }

    private void refreshView(PiPIGroup group) {
        mTitle.setText(group.getmName());
        mName.setText(group.getmName());
        mTime.setText(group.getmCreatedAt());
        // This first refresh uses the previous mIsCreator. The second notify below repeats it
        // after mIsCreator is recomputed, so getCount can add the remove tile.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        boolean checked = group.ismIsMute();
        System.out.println("ClassInfoActivity ismute = " + checked);
        // The flag keeps the server's loaded mute state from being sent back as a new mute
        // request.
        mRevertingMute = true;
        mMuteCheck.setChecked(checked);
        mRevertingMute = false;
        if (group.getmMember() != null) {
            // Cleared before refilling so a reload after adding or removing members does not keep
            // stale IDs.
            if (mUserIDList != null && mUserIDList.size() > 0) {
                mUserIDList.clear();
            }
            for (int i = 0; i < group.getmMember().size(); i++) {
                PiPiMember member = group.getmMember().get(i);
                PiPiUser user = member.getmPiPiUser();
                PiPiIdentity identity = member.getmPiPiIdentity();
                mUserIDList.add(user.getID());
                // A member whose user is the signed-in user and whose identity key is "creator"
                // makes this user the creator. Either way, that user's entry becomes
                // mCurrentMember.
                if (PiPiCurrentUserManager.getInstance().isMe(user.getID()) && identity.getmKey().equals("creator")) {
                    mIsCreator = true;
                }
                if (PiPiCurrentUserManager.getInstance().isMe(user.getID())) {
                    mCurrentMember = member;
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_group_info_name:
                Intent intent = new Intent();
                intent.setClass(this, UpdateGroupInfoActivity.class);
                intent.putExtra("group_id", mGroupID);
                // Opens the rename screen. Its reply arrives in onActivityResult under
                // REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.home_title_back:
                // The title back arrow reports the new name the same way onBackPressed does, so
                // either way of leaving gives the caller the rename.
                if (mIsUpdate) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("name", mNewName);
                    setResult(RESULT_CODE_NEW_NAME, intent1);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish closes the activity after the result has been
        // set.
        if (mIsUpdate) {
            Intent intent1 = new Intent();
            intent1.putExtra("name", mNewName);
            setResult(RESULT_CODE_NEW_NAME, intent1);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_CODE reply to a REQUEST_CODE request reloads the group, whichever screen sent
        // it. Only a reply carrying a non-empty name marks a rename.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            getData();
            if (data != null) {
                mNewName = data.getStringExtra("name");
                if (!TextUtils.isEmpty(mNewName)) {
                    mIsUpdate = true;
                }
            }

        }
    }

    /**
     * Lays out the grid as the members in mMembers order, then an add tile at index size, then,
     * for the creator only, a remove tile at size + 1.
     */
    private class MemberAdapter extends BaseAdapter {
        /**
         * One holder reference shared by all cells and reassigned on each getView call, so it is
         * only meaningful during that call.
         */
        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            // Example: with 3 members, a creator gets 5 cells (0-2 members, 3 add, 4 remove) and
            // anyone else gets 4 cells. A null list gives 0.
            return mMembers == null ? 0 : mIsCreator ? mMembers.size() + 2 : mMembers.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Indexes mMembers directly, so only member positions map to an item.
            return mMembers == null ? null : mMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(GroupInfoActivity.this).inflate(R.layout.group_info_gridview_item_layout, null);
                viewHolder.headImg = (ImageView) convertView.findViewById(R.id.group_info_gridview_item_img);
                viewHolder.name = (TextView) convertView.findViewById(R.id.group_info_gridview_item_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            PiPiMember member;
            PiPiUser user;
            if (mIsAdd) {
                // The cell right after the last member is the add tile. Its label is hidden, and a
                // tap opens ChooseUserActivity in add mode with the group id, the current user and
                // the existing member IDs.
                if (position == mMembers.size()) {
                    viewHolder.name.setVisibility(View.GONE);
                    ImageUtils.getImageLoader().displayImage("drawable://" + R.drawable.group_info_add_member, viewHolder.headImg);
                    viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("is_add", true);
                            intent.putExtra("group_id", mGroupID);
                            // mCurrentMember is set only by refreshView, so this tap relies on the
                            // group having loaded with the signed-in user among its members.
                            intent.putExtra("current_member", mCurrentMember.getmPiPiUser());
                            intent.putExtra("user_id_list", mUserIDList);
                            System.out.println("groupinfo activity userIDs = " + mUserIDList.size());
                            intent.setClass(GroupInfoActivity.this, ChooseUserActivity.class);
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    });
                } else if (position == mMembers.size() + 1) {
                    // Only reached when getCount included a second extra cell, which it does only
                    // for the creator. This tile opens the chooser with is_add false.
                    if (mIsCreator) {
                        viewHolder.name.setVisibility(View.GONE);
                        ImageUtils.getImageLoader().displayImage("drawable://" + R.drawable.group_info_remove_member, viewHolder.headImg);
                        viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("is_add", false);
                                intent.putExtra("group_id", mGroupID);
                                intent.putExtra("current_member", mCurrentMember.getmPiPiUser());
                                intent.putExtra("user_id_list", mUserIDList);
                                intent.setClass(GroupInfoActivity.this, ChooseUserActivity.class);
                                startActivityForResult(intent, REQUEST_CODE);
                            }
                        });
                    }
                } else {
                    // Member cell: the nickname is shown when non-empty and the label is hidden
                    // otherwise. The avatar loads with ClassAddCardInfoActivity's shared options,
                    // and a tap opens that user's detail screen with type 1.
                    member = mMembers.get(position);
                    user = member.getmPiPiUser();
                    if (!TextUtils.isEmpty(user.getmNickName())) {
                        // Visibility is set explicitly because a recycled cell may have been an
                        // add or remove tile with its label hidden.
                        viewHolder.name.setVisibility(View.VISIBLE);
                        viewHolder.name.setText(user.getmNickName());
                    } else {
                        viewHolder.name.setVisibility(View.GONE);
                    }
                    ImageUtils.getImageLoader().displayImage(user.getMpiPiPiImage().getmUrl(), viewHolder.headImg, ClassAddCardInfoActivity.mOptions);
                    // The listener is replaced on every bind because a recycled cell may still
                    // hold an add or remove tile's listener.
                    viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(GroupInfoActivity.this, ClassUserDetailActivity.class);
                            intent.putExtra("user_id", user.getID());
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // Same member-cell binding as above, used when mIsAdd is false.
                member = mMembers.get(position);
                user = member.getmPiPiUser();
                if (!TextUtils.isEmpty(user.getmNickName())) {
                    viewHolder.name.setVisibility(View.VISIBLE);
                    viewHolder.name.setText(user.getmNickName());
                } else {
                    viewHolder.name.setVisibility(View.GONE);
                }
                ImageUtils.getImageLoader().displayImage(user.getMpiPiPiImage().getmUrl(), viewHolder.headImg, ClassAddCardInfoActivity.mOptions);
                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(GroupInfoActivity.this, ClassUserDetailActivity.class);
                        intent.putExtra("user_id", user.getID());
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }
}
