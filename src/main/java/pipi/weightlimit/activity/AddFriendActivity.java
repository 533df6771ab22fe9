/*
 * Lists users fetched from the contacts manager, filters them as the user types, and sends friend
 * requests. init shows a loading dialog, wires the search box and list, then calls getData, whose
 * callback fills mUsers, builds mSearchTable and dismisses the dialog. mSearchTable maps each
 * single character of a user's nickname or mobile to the users containing it, and the text watcher
 * narrows that bucket before handing a list to UserAdapter. The adapter shows only the list it was
 * last given, so every filter branch calls setData and then notifyDataSetChanged.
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
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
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
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiContactsManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private TextView mTitle;
    private ListView mListView;
    private UserAdapter mAdapter;
    private ArrayList<PiPiUser> mUsers;
    private EditText mSearchEdit;
    private ArrayList<PiPiUser> mSearchResult;
    private ArrayList<PiPiUser> mSearchList;
    private HashMap<String,ArrayList<PiPiUser>> mSearchTable;
    private PiPiLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        init();
    }

    private void init() {
        // Shown before the request and dismissed in the getData callback on success and failure
        // alike.
        mLoadingDialog = new PiPiLoadingDialog(this);
        mLoadingDialog.show();
        mUsers = new ArrayList<>();
        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("添加好友");
        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        // Both collections must exist before getData's callback indexes users into mSearchTable.
        mSearchList = new ArrayList<>();
        mSearchTable = new HashMap<>();
        mSearchEdit = (EditText)findViewById(R.id.activity_add_friend_search_edit);
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("ClassChatActivity onTextChanged" + s +"   start=" + start +"   before=" + before +"   count=" + count);
                CharSequence tmpStr = s;
                // An empty box restores the full list held in mUsers.
                if (tmpStr != null && tmpStr.length() > 0) {
                    // Candidates are the users indexed under the first typed character
                    String key = ""+tmpStr.charAt(0);
                    ArrayList<PiPiUser> resultArray = mSearchTable.get(key);
                    // A single character shows its bucket as is; if no user has that character the
                    // bucket is null and the adapter's getCount reports 0, giving an empty list.
                    if (tmpStr.length() == 1) {
                        mAdapter.setData(resultArray);
                        mAdapter.notifyDataSetChanged();
                    }
                    else {
                        // For longer input the bucket of the first character narrows the
                        // candidates, then the whole text must appear in the nickname or the
                        // mobile; e.g. typing "13" checks only users indexed under "1" and keeps
                        // those whose nickname or mobile contains "13". The continue stops a user
                        // matching both fields from being added twice.
                        if (resultArray != null) {
                            ArrayList<PiPiUser> tmpArray = new ArrayList<>();
                            for (PiPiUser user : resultArray) {
                                String nickname = user.getmNickName();
                                String mobile = user.getmMobile();
                                if (nickname.indexOf(""+tmpStr) != -1) {
                                    tmpArray.add(user);
                                    continue;
                                }
                                if (mobile.indexOf(""+tmpStr) != -1) {
                                    tmpArray.add(user);
                                }
                            }
                            mAdapter.setData(tmpArray);
                        }
                        else {
                            ArrayList<PiPiUser> tmpArray = new ArrayList<>();
                            mAdapter.setData(tmpArray);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    mAdapter.setData(mUsers);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListView = (ListView)findViewById(R.id.activity_add_friend_listview);
        mAdapter = new UserAdapter();
        mListView.setAdapter(mAdapter);
        // Called last so mAdapter exists when the callback hands it data.
        getData();
    }

    private void getData() {
        PiPiContactsManager.getInstance().requestCoachList(new PiPiContactsManager.PiPiCoachListCallback() {
            @Override
            public void callback(PiPiResult result, ArrayList<PiPiUser> users) {
                // On success mUsers is replaced with the new list and each user is indexed; a null
                // list leaves mUsers cleared and the adapter unchanged.
                if(result.isSucceeded()) {
                    if (mUsers != null) {
                        mUsers.clear();
                    }
                    if (users != null) {
                        mUsers.addAll(users);
                        for (PiPiUser user : mUsers) {
                            setupSearchIndex(user);
                        }
                        if (mAdapter != null) {
                            // The adapter gets the callback's list, whose users are the same
                            // objects held in mUsers.
                            mAdapter.setData(users);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }else {
                    // Failure keeps whatever mUsers held and shows the server message.
                    AppUtil.showToast(AddFriendActivity.this,result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:
                this.finish();
                break;
        }
    }

    // Indexes the user under every single character of the nickname and mobile
    private void setupSearchIndex(PiPiUser user) {
        if (user != null) {
            String nickname = user.getmNickName();
            String mobile = user.getmMobile();
            // Keys are one-character strings, matching the charAt(0) lookup in the text watcher.
            for (int index = 0;index < nickname.length();index ++) {
                String character = nickname.substring(index,index + 1);
                ArrayList<PiPiUser> tmpArray = mSearchTable.get(character);
                if (tmpArray == null) {
                    tmpArray = new ArrayList<>();
                    mSearchTable.put(character,tmpArray);
                }
                // Checking contains keeps a user once per key even when a character repeats or
                // appears in both fields; e.g. nickname "aa" and mobile "12" put the user under
                // "a", "1" and "2" once each.
                if (!tmpArray.contains(user)) {
                    tmpArray.add(user);
                }
            }

            for (int index = 0;index < mobile.length();index ++) {
                String character = mobile.substring(index,index + 1);
                ArrayList<PiPiUser> tmpArray = mSearchTable.get(character);
                if (tmpArray == null) {
                    tmpArray = new ArrayList<>();
                    mSearchTable.put(character,tmpArray);
                }
                if (!tmpArray.contains(user)) {
                    tmpArray.add(user);
                }
            }
        }
    }

    private class  ViewHolder {
        ImageView headImg;
        TextView name;
        TextView phone;
        ImageView add;
        TextView status;
    }

    private class UserAdapter extends BaseAdapter {
        /**
         * Shared holder reassigned on each getView call; each row keeps its own holder in its tag.
         */
        ViewHolder viewHolder;
        /**
         * The default head image shows while loading, for an empty URI and on failure; loaded
         * images are cached in memory and on disk.
         */
        private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_default_head_bg)
                .showImageForEmptyUri(R.mipmap.icon_default_head_bg)
                .showImageOnFail(R.mipmap.icon_default_head_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        private ArrayList<PiPiUser> mDatas;

        /**
         * Stores the reference without copying, so later changes to the passed list show up on the
         * next refresh; null is allowed and counts as empty.
         */
        public void setData(ArrayList<PiPiUser> users) {
            mDatas = users;
        }
        @Override
        public int getCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDatas != null ? mDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(AddFriendActivity.this).inflate(R.layout.activity_add_friend_listview_item_layout, null);
                viewHolder.headImg = (ImageView) convertView.findViewById(R.id.activity_add_friend_listview_item_head);
                viewHolder.name = (TextView) convertView.findViewById(R.id.activity_add_friend_listview_item_name);
                viewHolder.phone = (TextView) convertView.findViewById(R.id.activity_add_friend_listview_item_phone);
                viewHolder.add = (ImageView) convertView.findViewById(R.id.activity_add_friend_listview_item_add);
                viewHolder.status = (TextView) convertView.findViewById(R.id.activity_add_friend_listview_item_status);

                convertView.setTag(viewHolder);
            }
            else
                viewHolder = (ViewHolder) convertView.getTag();

            final PiPiUser user = mDatas.get(position);
            // Hidden first because recycled rows may carry the previous user's state; it is set
            // again from the flag below.
            viewHolder.status.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(user.getmNickName())) {
                viewHolder.name.setText(user.getmNickName());
            } else {
                viewHolder.name.setText("");
            }
            if (user.getMpiPiPiImage() != null) {
                if (!TextUtils.isEmpty(user.getMpiPiPiImage().getmUrl())) {
                    ImageLoader.getInstance().displayImage(user.getMpiPiPiImage().getmUrl(),viewHolder.headImg,mOptions);
                }else {
                    // With no URL the loader is given null, so its empty-URI image applies, and
                    // the default head is also set as background.
                    ImageUtils.getImageLoader().displayImage(null,viewHolder.headImg,mOptions);
                    viewHolder.headImg.setBackgroundResource(R.mipmap.icon_default_head_bg);
                }
            }else {
                ImageUtils.getImageLoader().displayImage(null,viewHolder.headImg,mOptions);
                viewHolder.headImg.setBackgroundResource(R.mipmap.icon_default_head_bg);
            }
            if (!TextUtils.isEmpty(user.getmMobile())) {
                String mobile = user.getmMobile();
                // Masks an 11-digit number, e.g. 13812345678 becomes 138****5678; a number too
                // short for these substrings throws inside the try and is shown unmasked.
                try{
                    mobile = mobile.substring(0,3)+"****"+mobile.substring(7,11);
                }catch (Exception e) {

                }

                viewHolder.phone.setText("电话：" + mobile);
            } else {
                viewHolder.phone.setText("");
            }
            // A flagged user shows the status text instead of the add button; the flag is set
            // locally once a request succeeds.
            if (user.ismFlag()) {
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.add.setVisibility(View.GONE);
            }else{
                viewHolder.add.setVisibility(View.VISIBLE);
                viewHolder.status.setVisibility(View.GONE);
            }

            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success the user object is flagged and the list refreshed, which swaps
                    // this row's add button for the status text; a failure only shows the message.
                    PiPiContactsManager.getInstance().requestAddFriend(user.getID(), new PiPiContactsManager.PiPiAddFriendCallback() {
                        @Override
                        public void callback(PiPiResult result) {
                            if (result.isSucceeded()) {
                                user.setmFlag(true);
                                AppUtil.showToast(AddFriendActivity.this,"添加成功");
                                UserAdapter.this.notifyDataSetChanged();
                            } else {
                                AppUtil.showToast(AddFriendActivity.this,result.getMessage().toString());
                            }
                        }
                    });
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddFriendActivity.this,ClassUserDetailActivity.class);
                    intent.putExtra("user_id",user.getID());
                    // The detail screen receives type 0 for a flagged user and 2 otherwise.
                    if (user.ismFlag()) {
                        intent.putExtra("type",0);
                    }
                    else {
                        intent.putExtra("type",2);
                    }
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
