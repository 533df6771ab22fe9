/*
 * Lists the members of a class or a group so the user can pick one, then returns that member's
 * nickname to the caller under "nickname" with ClassChatActivity.RESULT_CODE_AT. class_id is
 * checked first, and group_id only when class_id is empty. In each case the manager's cached copy
 * is used, and the server is asked only when there is no cached copy or its member list is empty.
 * Lists fetched from the server leave out the signed-in user and reset each remaining user's flag
 * to false, while cached lists are shown as stored. The activity and its adapter share one member
 * list, so callbacks update it in place and then notify the adapter.
 */
package pipi.weightlimit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiClassDataManager;
import pipi.weightlimit.model.managers.PiPiClassInfoManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiGroupDataManager;
import pipi.weightlimit.utils.ImageUtils;

public class GroupUserListActivity extends BaseActivity {
    private PiPiGroupUserMemberListAdapter mAdapter;
    private ArrayList<PiPiMember> mMembers;
    private ListView mListview;
    private View mDoneLayout;
    private boolean mIsCoachAddCard = false;
    private static final int REQUEST_CODE = 1;
    private static final int RESULT_CODE = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        ImageView backView = (ImageView) findViewById(R.id.home_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.home_title_text);
        titleView.setText(R.string.group_member_list_title);
        mDoneLayout = findViewById(R.id.home_title_done_layout);
        // The shared title bar's done button is hidden, since choosing is done by tapping a row.
        mDoneLayout.setVisibility(View.GONE);
        mMembers = new ArrayList<>();
        Intent intent = getIntent();
        String classID = intent.getStringExtra("class_id");
        String groupID = intent.getStringExtra("group_id");
        mIsCoachAddCard = intent.getBooleanExtra("coach_add_card", false);
        // A class id takes precedence; a group id is only looked at when no class id was passed.
        if (!TextUtils.isEmpty(classID)) {
            PiPiClass piPiClass = PiPiClassDataManager.getInstance().getClassInfo(classID);
            if (piPiClass == null) {
                // No cached class, so it is fetched, and mMembers is rebuilt without the signed-in
                // user, with each remaining user's flag cleared before the list is shown.
                PiPiClassInfoManager.getInstance().requestClassInfo(classID, new PiPiClassInfoManager.PiPiClassInfoCallback() {
                    @Override
                    public void callback(PiPiResult result, PiPiClass classInfo) {
                        if (result.isSucceeded()) {
                            if (classInfo != null) {
                                mMembers.clear();
                                for (int i = 0; i < classInfo.getMembers().size(); i++) {
                                    if (!PiPiCurrentUserManager.getInstance().isMe(classInfo.getMembers().get(i).getmPiPiUser().getID())) {
                                        classInfo.getMembers().get(i).getmPiPiUser().setmFlag(false);
                                        mMembers.add(classInfo.getMembers().get(i));
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else {
                mMembers.addAll(piPiClass.getMembers());
                // mMembers was created above, so this holds only when the cached class has no
                // members. In that case the class is fetched just as in the uncached case.
                if (mMembers == null || mMembers != null && mMembers.size() <= 0) {
                    PiPiClassInfoManager.getInstance().requestClassInfo(classID, new PiPiClassInfoManager.PiPiClassInfoCallback() {
                        @Override
                        public void callback(PiPiResult result, PiPiClass classInfo) {
                            if (result.isSucceeded()) {
                                if (classInfo != null) {
                                    mMembers.clear();
                                    for (int i = 0; i < classInfo.getMembers().size(); i++) {
                                        if (!PiPiCurrentUserManager.getInstance().isMe(classInfo.getMembers().get(i).getmPiPiUser().getID())) {
                                            classInfo.getMembers().get(i).getmPiPiUser().setmFlag(false);
                                            mMembers.add(classInfo.getMembers().get(i));
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        } else if (!TextUtils.isEmpty(groupID)) {
            // The group path mirrors the class path: the cached group is used first, and the
            // server is asked when the group is missing or has no members.
            PiPIGroup mPiPIGroup = PiPiGroupDataManager.getInstance().getGroupByID(groupID);
            if (mPiPIGroup == null) {
                PiPiGroupDataManager.getInstance().requestGroupInfo(groupID, new PiPiGroupDataManager.GroupInfoCallback() {
                    @Override
                    public void callback(PiPiHttpTask task, PiPIGroup group, PiPiResult result) {
                        if (result.isSucceeded()) {
                            if (group != null) {
                                mMembers.clear();
                                for (int i = 0; i < group.getmMember().size(); i++) {
                                    if (!PiPiCurrentUserManager.getInstance().isMe(group.getmMember().get(i).getmPiPiUser().getID())) {
                                        group.getmMember().get(i).getmPiPiUser().setmFlag(false);
                                        mMembers.add(group.getmMember().get(i));
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else {
                mMembers.addAll(mPiPIGroup.getmMember());
                if (mMembers == null || mMembers != null && mMembers.size() <= 0) {
                    PiPiGroupDataManager.getInstance().requestGroupInfo(groupID, new PiPiGroupDataManager.GroupInfoCallback() {
                        @Override
                        public void callback(PiPiHttpTask task, PiPIGroup group, PiPiResult result) {
                            if (result.isSucceeded()) {
                                if (group != null) {
                                    mMembers.clear();
                                    for (int i = 0; i < group.getmMember().size(); i++) {
                                        if (!PiPiCurrentUserManager.getInstance().isMe(group.getmMember().get(i).getmPiPiUser().getID())) {
                                            group.getmMember().get(i).getmPiPiUser().setmFlag(false);
                                            mMembers.add(group.getmMember().get(i));
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        }
        // The adapter receives this same list object, so the clear and add calls in the callbacks
        // above are what it displays after notifyDataSetChanged.
        mAdapter = new PiPiGroupUserMemberListAdapter(this, mMembers);
        mListview = (ListView) findViewById(R.id.activity_group_member_list_listview);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check maps the tapped row onto mMembers. A member with an empty
                // nickname is ignored and the screen stays open.
                if (position >= 0 && position < mMembers.size()) {
                    PiPiMember piPiMember = mMembers.get(position);
                    Intent result = new Intent();
                    String nickName = piPiMember.getmPiPiUser().getmNickName();
                    if (!TextUtils.isEmpty(nickName)) {
                        result.putExtra("nickname", nickName);
                        // Returns the picked nickname with ClassChatActivity's result code and
                        // closes.
                        setResult(ClassChatActivity.RESULT_CODE_AT, result);
                        finish();

                    }
                }

            }
        });
        mListview.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private class PiPiGroupUserMemberListAdapter extends BaseAdapter {
        /**
         * Shows the default head while loading, for empty URLs and on failure. Images are cached
         * in memory and on disk and decoded as RGB_565, two bytes per pixel with no alpha.
         */
        private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_default_head_bg)
                .showImageForEmptyUri(R.mipmap.icon_default_head_bg)
                .showImageOnFail(R.mipmap.icon_default_head_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        /**
         * The same list object as the activity's mMembers, not a copy, so the activity's in-place
         * updates appear here.
         */
        private ArrayList<PiPiMember> mMembers;
        private Context mContext;

        public PiPiGroupUserMemberListAdapter(Context context, ArrayList<PiPiMember> members) {
            mMembers = members;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mMembers != null ? mMembers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A null list or an out-of-range position gives null, and getView then binds nothing
            // for that row.
            return mMembers != null && position >= 0 && position < mMembers.size() ? mMembers.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position, not this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberListViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new MemberListViewHolder();
                convertView = LayoutInflater.from(GroupUserListActivity.this).inflate(R.layout.activity_create_group_listview_item_layout, null);
                viewHolder.mAvatarView = (ImageView) convertView.findViewById(R.id.activity_create_group_listview_item_head);
                viewHolder.mNicknameView = (TextView) convertView.findViewById(R.id.activity_create_group_listview_item_name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.activity_create_group_listview_item_checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MemberListViewHolder) convertView.getTag();
            }
            PiPiMember piPiMember = (PiPiMember) getItem(position);
            // The row layout has a checkbox this list does not use, so it is hidden on every bind.
            viewHolder.checkBox.setVisibility(View.GONE);
            if (piPiMember != null) {
                PiPiUser user = piPiMember.getmPiPiUser();
                System.out.println("111111url = " + (user.getMpiPiPiImage() != null ? user.getMpiPiPiImage().getmUrl() : null));
                viewHolder.mNicknameView.setText(user.getmNickName());
                // Any pending load for this recycled row is cancelled and its image cleared first,
                // so a slow load for the row's previous member cannot land on it.
                ImageUtils.getImageLoader().cancelDisplayTask(viewHolder.mAvatarView);
                viewHolder.mAvatarView.setImageDrawable(null);
                // With no image object or an empty URL, the default head is set as the background
                // instead of loading anything.
                if (user.getMpiPiPiImage() != null) {
                    if (!TextUtils.isEmpty(user.getMpiPiPiImage().getmUrl())) {
                        ImageLoader.getInstance().displayImage(user.getMpiPiPiImage().getmUrl(), viewHolder.mAvatarView, mOptions);
                    } else {
                        viewHolder.mAvatarView.setBackgroundResource(R.mipmap.icon_default_head_bg);
                    }
                } else {
                    viewHolder.mAvatarView.setBackgroundResource(R.mipmap.icon_default_head_bg);
                }
            }
            return convertView;
        }

    }

    /**
     * Views of one list row, kept as the row's tag so recycled rows skip findViewById.
     */
    private class MemberListViewHolder {
        ImageView mAvatarView;
        TextView mNicknameView;
        CheckBox checkBox;
    }
}
