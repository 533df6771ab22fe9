/*
 * Lets the user tick people and then adds them to, or removes them from, a group, depending on the
 * is_add intent extra. In add mode the full contact list is fetched, and users whose IDs arrive in
 * user_id_list are shown checked and locked; in remove mode the group's members other than the
 * current user are fetched, all unchecked. Both loaders fill mAllUsers, which ContactsAdapter
 * renders and whose per-user flag its checkboxes write back to. Tapping done gathers ticked users
 * that are not locked into mSelectedUsers and sends them in one group update; success sets result
 * code 2 and closes the screen.
 */
package pipi.weightlimit.activity;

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
import java.util.HashMap;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiMember;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiContactsManager;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiGroupDataManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * Description : 选择联系人界面
 */

public class ChooseUserActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Passed to setResult only when the member update succeeds; leaving through the back button
     * finishes without setting it.
     */
    private static final int RESULT_CODE = 2;
    private ImageView mBackBtn;
    private ImageView mRightBtn;
    private ListView mListView;
    private ContactsAdapter mAdapter;
    private TextView mTitle;
    private View mSubmitLayout;
    private boolean mIsAdd;
    private String mGroupID;
    private HashMap<String, ArrayList<PiPiUser>> mSearchTable;
    /**
     * Rebuilt from mAllUsers by getSelectedUsers each time done is tapped, then sent as a whole to
     * the group update.
     */
    private ArrayList<PiPiUser> mSelectedUsers;
    /**
     * Backing list of ContactsAdapter; each PiPiUser's flag holds its checkbox state, and its
     * enable marks an existing member in add mode.
     */
    private ArrayList<PiPiUser> mAllUsers;
    private PiPiUser mCurrentUser;
    /**
     * IDs of users already in the group, read from the intent and consulted only in add mode
     * through containsUserID.
     */
    private ArrayList<String> mUserIDList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_user);
        init();
    }


    /**
     * Reads the intent extras, wires the title bar, then starts exactly one of the two loaders.
     * The loading dialog and mAllUsers must exist before that call, because both loaders show the
     * dialog and fill the list.
     */
    private void init() {
        mUserIDList = getIntent().getStringArrayListExtra("user_id_list");
        mIsAdd = getIntent().getBooleanExtra("is_add",false);
        mGroupID = getIntent().getStringExtra("group_id");
        mCurrentUser = (PiPiUser) getIntent().getSerializableExtra("current_member");
        mLoadingDialog = new PiPiLoadingDialog(this);

        mAllUsers = new ArrayList<PiPiUser>();
        mSelectedUsers = new ArrayList<PiPiUser>();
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

        mListView = (ListView) findViewById(R.id.activity_choose_user_listview);
        mAdapter = new ContactsAdapter();
        mListView.setAdapter(mAdapter);

        if(!mIsAdd) {
            getGroupUsers();
        }else{
            getAllUsers();
        }

        mSearchEdit = (EditText) findViewById(R.id.activity_choose_user_search_edit);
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

    private PiPiLoadingDialog mLoadingDialog;
    private EditText mSearchEdit;
    /**
     * Loads the group's members asynchronously for removal. The current user is skipped, so they
     * can never be picked. Every other member is reset to flag false and enable false, so rows
     * start unchecked and none counts as locked. The dialog is dismissed on both success and
     * failure.
     */
    private void getGroupUsers() {
        mLoadingDialog.show();
        PiPiGroupDataManager.getInstance().requestGroupInfo(mGroupID, new PiPiGroupDataManager.GroupInfoCallback() {
            @Override
            public void callback(PiPiHttpTask task, PiPIGroup group, PiPiResult result) {
                if (result.isSucceeded()) {
                    for(int i = 0; i < group.getmMember().size(); i++){
                        if(!PiPiCurrentUserManager.getInstance().isMe(group.getmMember().get(i).getmPiPiUser().getID())) {
                            group.getmMember().get(i).getmPiPiUser().setmFlag(false);
                            group.getmMember().get(i).getmPiPiUser().setmEnable(false);
                            mAllUsers.add(group.getmMember().get(i).getmPiPiUser());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    AppUtil.showToast(ChooseUserActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }


    /**
     * Loads all contacts asynchronously for adding. A contact whose ID is in mUserIDList gets flag
     * and enable true, so its row is checked and disabled and getSelectedUsers ignores it;
     * everyone else starts unchecked. Example: with user_id_list [a] and contacts a and b, a is
     * locked and b is selectable. A null list on success leaves mAllUsers unchanged.
     */
    private void getAllUsers() {
        mLoadingDialog.show();
        PiPiContactsManager.getInstance().requestContacts(new PiPiContactsManager.PiPiCoachListCallback() {
            @Override
            public void callback(PiPiResult result, ArrayList<PiPiUser> usersList) {
                if (result.isSucceeded()) {
                    if(usersList != null) {
                        for (int i = 0; i < usersList.size(); i++) {
                            if(containsUserID(usersList.get(i).getID())){
                                usersList.get(i).setmFlag(true);
                                usersList.get(i).setmEnable(true);
                            }else {
                                usersList.get(i).setmFlag(false);
                                usersList.get(i).setmEnable(false);
                            }
                            mAllUsers.add(usersList.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtil.showToast(ChooseUserActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Exact string match against the IDs passed in; a duplicate ID in either list makes no
     * difference.
     */
    private boolean containsUserID(String id) {
        return mUserIDList.contains(id);
    }

    /**
     * Refills mSelectedUsers with users whose box is ticked (flag) but who are not locked existing
     * members (enable). In remove mode enable is always false, so this picks every ticked member.
     */
    private void getSelectedUsers() {
        if(mSelectedUsers != null) {
            mSelectedUsers.clear();
        }
        for(int i = 0; i < mAllUsers.size(); i++){
            if(mAllUsers.get(i).ismFlag() && !mAllUsers.get(i).ismEnable()) {
                mSelectedUsers.add(mAllUsers.get(i));
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.home_title_done_layout:
                getSelectedUsers();
                // An empty selection sends no request and only shows a prompt; otherwise mIsAdd
                // decides whether the selection is added or removed.
                if(mSelectedUsers.size() > 0){
                    if(mIsAdd) {
                        updateMembers(true);
                    }else{
                        updateMembers(false);
                    }
                }else{
                    AppUtil.showToast(this, "请选择联系人");
                }
                break;
        }
    }

    /**
     * Sends the whole selection in one add-or-remove request. On success the activity sets
     * RESULT_CODE and finishes; on failure it stays open with the ticks intact, so the user can
     * send again.
     */
    private void updateMembers(boolean isAdd) {
        mLoadingDialog.show();
        PiPiGroupDataManager.getInstance().addOrRemoveMemeber(isAdd, mGroupID, mSelectedUsers, new PiPiGroupDataManager.GroupInfoCallback() {
            @Override
            public void callback(PiPiHttpTask task, PiPIGroup group, PiPiResult result) {
                if (result.isSucceeded()) {
                    setResult(RESULT_CODE);
                    finish();
                } else {
                    AppUtil.showToast(ChooseUserActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }


    /**
     * Binds each PiPiUser in mAllUsers to a row with an avatar, a nickname and a checkbox,
     * recycling rows through ViewHolder tags.
     */
    private class ContactsAdapter extends BaseAdapter{

        private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_default_head_bg)		//设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_default_head_bg)	//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.icon_default_head_bg)		//设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)					//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)						//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_8888)	//设置图片的解码类型
                .build();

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

        /**
         * Scratch holder reused by every getView call; it only points at the row currently being
         * bound.
         */
        private ViewHolder viewHolder;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ChooseUserActivity.this).inflate(R.layout.activity_create_group_listview_item_layout, null);
                viewHolder.headImg = (ImageView) convertView.findViewById(R.id.activity_create_group_listview_item_head);
                viewHolder.name = (TextView) convertView.findViewById(R.id.activity_create_group_listview_item_name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.activity_create_group_listview_item_checkbox);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PiPiUser piPiUser = mAllUsers.get(position);
            // The listener is replaced before setChecked is called. The check state restored below
            // then fires this position's listener, which writes back the same flag, instead of the
            // recycled row's old listener for a different position.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        mAllUsers.get(position).setmFlag(true);
                    }else{
                        mAllUsers.get(position).setmFlag(false);
                    }
                }
            });
            if(piPiUser.ismFlag()){
                viewHolder.checkBox.setChecked(true);
            }else{
                viewHolder.checkBox.setChecked(false);
            }
            // In add mode locked members are forced checked and disabled. Other rows are
            // re-enabled, because a recycled row may have been disabled for a locked user.
            if(mIsAdd){
                if(piPiUser.ismEnable()) {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.checkBox.setEnabled(false);
                }else{
                    viewHolder.checkBox.setEnabled(true);
                }
            }

            if(!TextUtils.isEmpty(piPiUser.getmNickName())) {
                viewHolder.name.setText(piPiUser.getmNickName());
            }else{
                viewHolder.name.setText("");
            }
            // With no image or an empty URL, loading null makes the loader show the empty-URI
            // placeholder from mOptions. This also replaces an avatar left over from a recycled
            // row.
            if(piPiUser.getMpiPiPiImage() != null) {
                if (!TextUtils.isEmpty(piPiUser.getMpiPiPiImage().getmUrl())) {
                    ImageLoader.getInstance().displayImage(piPiUser.getMpiPiPiImage().getmUrl(), viewHolder.headImg, mOptions);
                } else {
                    viewHolder.headImg.setBackgroundResource(R.mipmap.icon_default_head_bg);
                    ImageLoader.getInstance().displayImage(null, viewHolder.headImg, mOptions);
                }
            }else{
                viewHolder.headImg.setBackgroundResource(R.mipmap.icon_default_head_bg);
                ImageLoader.getInstance().displayImage(null, viewHolder.headImg, mOptions);
            }

            return convertView;
        }
    }


    private class ViewHolder{
        ImageView headImg;
        TextView name;
        TextView count;
        CheckBox checkBox;
    }
}
