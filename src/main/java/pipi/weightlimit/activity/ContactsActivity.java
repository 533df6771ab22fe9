/*
 * Shows the user's contacts in a list with one fixed entry on top that opens the coach group
 * screen, while every other row opens a user detail screen. On creation it shows a loading dialog,
 * wires the title bar and the adapter, then asks PiPiContactsManager for contacts. The callback
 * refills mUsers, stores the same list back in the manager, refreshes the adapter and dismisses
 * the dialog. Coming back from the add-friend screen with REQUEST_CODE runs the same request
 * again.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.image.PiPiMultiMediaView;
import pipi.weightlimit.model.managers.PiPiContactsManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * 通讯录
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the add-friend screen; onActivityResult reloads the contacts whenever it
     * sees this code, whatever the result code is.
     */
    private static final int REQUEST_CODE = 6;
    private TextView mTitle;
    private TextView mRightText;
    private ImageView mBackBtn;
    private ListView mListView;
    private ContactsAdapter mAdapter;
    /**
     * Backing list for the adapter; the fixed top row is not in it, so list row n shows mUsers
     * index n - 1.
     */
    private ArrayList<PiPiUser> mUsers;
    private PiPiLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);

        init();
    }

    private void init() {

        mLoadingDialog = new PiPiLoadingDialog(this);
        // The dialog is dismissed only inside getData's callback, on success and on failure alike.
        mLoadingDialog.show();

        mUsers = new ArrayList<>();

        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("通讯录");

        mRightText = (TextView) findViewById(R.id.home_title_right_text);
        mRightText.setText("添加好友");
        mRightText.setVisibility(View.VISIBLE);

        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);

        mBackBtn.setOnClickListener(this);
        mRightText.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.activity_contacts_listview);
        mAdapter = new ContactsAdapter();
        mListView.setAdapter(mAdapter);

        // Called after the adapter is attached, so notifyDataSetChanged in the callback reaches
        // the list.
        getData();
    }

    private void getData() {
        PiPiContactsManager.getInstance().requestContacts(new PiPiContactsManager.PiPiCoachListCallback() {
            @Override
            public void callback(PiPiResult result, ArrayList<PiPiUser> users) {
                // On success the list is cleared before adding, so a reload replaces entries
                // rather than appending; if users is null the list stays empty and the adapter is
                // not notified. On failure the old list is kept and only the message is shown.
                if (result.isSucceeded()) {
                    if (mUsers != null) {
                        mUsers.clear();
                    }

                    if (users != null) {
                        mUsers.addAll(users);

                        // Also hands the fetched list to the shared manager instance.
                        PiPiContactsManager.getInstance().setMyContacts(users);

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    AppUtil.showToast(ContactsActivity.this, result.getMessage().toString());
                }

                mLoadingDialog.dismiss();
            }
        });
    }

    private class ViewHolder {
        PiPiMultiMediaView headImg;
        TextView name;
    }

    private class ContactsAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView call and only meaningful within that call.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            // One extra row for the fixed coach group entry, e.g. 3 contacts give 4 rows.
            return mUsers != null ? mUsers.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            // Uses the same one-row offset as getView: row n maps to mUsers index n - 1.
            return mUsers != null ? mUsers.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when there is no recycled view; otherwise reuses the holder
            // stored in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ContactsActivity.this).inflate(R.layout.activity_contact_listview_item_layout, null);

                viewHolder.headImg = (PiPiMultiMediaView) convertView.findViewById(R.id.activity_contact_listview_item_head);
                viewHolder.name = (TextView) convertView.findViewById(R.id.activity_contact_listview_item_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Row 0 is always the fixed coach group entry with its own icon and title.
            if (position == 0) {
                viewHolder.name.setText(ContactsActivity.this.getString(R.string.my_coach_group_title));
                viewHolder.headImg.setImgResouceForGifView(R.mipmap.icon_coach_group);

                // The click listener is set on every bind because a recycled view may still carry
                // a listener for a contact row.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ContactsActivity.this, MyCoachGroupActivity.class));
                    }
                });

            } else {
                // Declared final so the click listener below captures this row's user.
                final PiPiUser user = mUsers.get(position - 1);

                if (!TextUtils.isEmpty(user.getmNickName())) {
                    viewHolder.name.setText(user.getmNickName());
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous contact's
                    // name.
                    viewHolder.name.setText("");
                }

                // Loads the avatar from its URL, or falls back to the default head image when the
                // URL is empty.
                if (!TextUtils.isEmpty(user.getMpiPiPiImage().getmUrl())) {
                    viewHolder.headImg.setUrl(user.getMpiPiPiImage().getmUrl());
                } else {
                    viewHolder.headImg.setImgResouceForGifView(R.mipmap.icon_default_head_bg);
                    viewHolder.headImg.setBackgroundResource(R.mipmap.icon_default_head_bg);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ContactsActivity.this, ClassUserDetailActivity.class);
                        // Passes the contact's ID as "user_id" and a "type" value of 1 to the
                        // detail screen.
                        intent.putExtra("user_id", user.getID());
                        intent.putExtra("type", 1);

                        startActivity(intent);
                    }
                });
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

            case R.id.home_title_right_text:
                // Started for a result so that returning from it reloads the contact list.
                startActivityForResult(new Intent(this, AddFriendActivity.class), REQUEST_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads on any result code, including a cancelled add-friend screen.
        if (REQUEST_CODE == requestCode) {
            getData();
        }
    }
}
