/*
 * Reads the text and link handed in by the caller, takes the session list from the session manager
 * and drops the class-notification entry, then shows the rest through an inner adapter whose rows
 * pair a title with a composite avatar. Tapping a row opens a confirmation dialog. Confirming puts
 * the chosen session's ID and whichever payload is present into an intent, closes this screen and
 * the related web and chat screens, and starts the chat screen. The adapter and the dialog both
 * index into the same filtered list, so a row position always names the same session in both.
 */
package pipi.weightlimit.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.data.PiPIGroup;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiLink;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiActivityManager;
import pipi.weightlimit.model.managers.PiPiClassDataManager;
import pipi.weightlimit.model.managers.PiPiGroupDataManager;
import pipi.weightlimit.model.managers.PiPiSessionManager;
import pipi.weightlimit.model.managers.PiPiUserDataManager;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.GroupAvatarView;
import pipi.weightlimit.view.GroupAvatarViewAdapter;

/**
 * Lets the user pick a chat session to share content or a link into. The choice opens
 * ClassChatActivity with those extras.
 */
public class SessionListActivity extends BaseActivity implements View.OnClickListener{


    private ImageView mBackBtn;
    private TextView mTitle;

    private ListView mListView;
    private SessionAdapter mAdapter;

    /**
     * Filtered in init before the adapter is attached; getCount and getItem treat null as an empty
     * list.
     */
    private ArrayList<PiPiSession> mPiPiSessions = null;

    /**
     * Optional payloads from the starting intent: either may be null, and both are forwarded to
     * the chat screen only when present.
     */
    private String mContent;
    private PiPiLink mPiPiLink;

    /**
     * Fallback avatar image, used for any member or user with no image URL and for a class or
     * group with no members.
     */
    private static final String URL = "http://wxs.fitness-app.example/static/images/kaiqun/share.jpg";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_list);
        init();
    }

    private void init() {
        // Missing extras give null here, and showShareDialog then leaves them out of the outgoing
        // intent.
        mContent = getIntent().getStringExtra("content");
        mPiPiLink = (PiPiLink)getIntent().getSerializableExtra("link");

        mPiPiSessions = PiPiSessionManager.getInstance().getSessions();
        // remove(i--) steps the index back so the element that shifts into slot i is checked too;
        // for [A, N, N, B], removing N at 1 sets i to 0, the loop moves back to 1 and removes the
        // second N, leaving [A, B].
        for (int i = 0; i < mPiPiSessions.size(); i++) {
            if ("new_class_notification".equals(mPiPiSessions.get(i).getID()))
                mPiPiSessions.remove(i--);
        }

        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("选择");

        mListView = (ListView)findViewById(R.id.activity_session_list_listview);

        mAdapter = new SessionAdapter();
        mListView.setAdapter(mAdapter);

        // The click position indexes mPiPiSessions directly, which holds because the adapter's
        // getView and getCount read the same list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showShareDialog(position);
            }
        });
    }

    /**
     * position is final so the dialog's click listener can capture it; the session is fetched once
     * so the title and the extras refer to the same entry.
     */
    private void showShareDialog(final int position) {
        final PiPiSession session = mPiPiSessions.get(position);
        new AlertDialog.Builder(this)
                .setTitle("是否确定分享到"+session.getmTitle())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // is_send is always true here, while link and content are added only when
                        // set, so the chat screen receives exactly the payload this screen was
                        // started with.
                        Intent intent = new Intent();
                        intent.putExtra("session_id",session.getID());
                        intent.putExtra("is_send",true);
                        if(mPiPiLink!=null){
                            intent.putExtra("link",mPiPiLink);
                        }
                        if(!TextUtils.isEmpty(mContent)){
                            intent.putExtra("content",mContent);
                        }
                        intent.setClass(SessionListActivity.this, ClassChatActivity.class);
                        // The activity manager is asked to close this screen, any open
                        // PiPiWebViewActivity and any existing ClassChatActivity before a fresh
                        // ClassChatActivity is started with the new extras.
                        PiPiActivityManager.getInstance().finishActivity(SessionListActivity.this);
                        PiPiActivityManager.getInstance().finishActivity(PiPiWebViewActivity.class);
                        PiPiActivityManager.getInstance().finishActivity(ClassChatActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
        }
    }


    /**
     * Reads mPiPiSessions from the enclosing activity, so its rows follow the filtered order built
     * in init.
     */
    private class SessionAdapter extends BaseAdapter{

        /**
         * Empty or failed image loads show the app logo; images are cached in memory and on disk,
         * and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
         */
        private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.icon_logo)
                .showImageOnFail(R.mipmap.icon_logo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        /**
         * Kept as a field but reassigned on every getView call, so it only ever holds the holder
         * of the row being bound.
         */
        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            // Returns 0 when the list is null, so the ListView draws no rows rather than reading a
            // missing list.
            return mPiPiSessions!=null?mPiPiSessions.size():0;
        }

        @Override
        public Object getItem(int position) {
            return mPiPiSessions!=null?mPiPiSessions.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a new row is inflated and its child views are looked up once,
            // then stored in the tag; recycled rows reuse the tag and skip the lookups.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SessionListActivity.this).inflate(R.layout.activity_session_list_listview_item_layout,null);

                viewHolder.image = (GroupAvatarView)convertView.findViewById(R.id.activity_session_list_listview_item_layout_image);

                viewHolder.name = (TextView)convertView.findViewById(R.id.activity_session_list_listview_item_layout_name);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            PiPiSession session = mPiPiSessions.get(position);

            String name = session.getmTitle();

            // An empty or null title is set to "" explicitly so a recycled row does not keep the
            // previous session's name.
            if(!TextUtils.isEmpty(name)){
                viewHolder.name.setText(name);
            }else{
                viewHolder.name.setText("");
            }

            // The avatar is rebuilt on every bind, since the avatar view may come from a recycled
            // row.
            createAvatar(session,viewHolder.image);

            return convertView;
        }

        // Builds the avatar from up to nine member images of a class or group, or from the user's own image
        private void createAvatar(PiPiSession session,GroupAvatarView groupAvatarView){
            // The IDs are tested in order class, group, user, and the first non-empty one decides
            // the avatar; a session with none of them leaves the avatar view untouched.
            if(!TextUtils.isEmpty(session.getmClassID())){
                System.out.println("PiPiCircleFragment sessionID = 1111111111111"+session.getID());
                PiPiClass piPiClass = PiPiClassDataManager.getInstance().getClassInfo(session.getmClassID());
                ArrayList<String> urls = new ArrayList<String>();
                // A missing class or an empty member list gives a single default URL, so the
                // avatar always has at least one image.
                if(piPiClass!=null&&piPiClass.getMembers()!=null&&piPiClass.getMembers().size()>0){
                    for(int i = 0; i < piPiClass.getMembers().size(); i++){
                        // The break on i > 8 keeps indices 0 to 8, so at most nine URLs are
                        // collected; a class of 12 members yields 9 URLs and one of 4 yields 4.
                        if(i > 8){
                            break;
                        }
                        PiPiUser user = piPiClass.getMembers().get(i).getmPiPiUser();
                        // A member with no image or an empty URL gets the default URL in its slot,
                        // so the number of images still equals the number of members counted.
                        if(user.getMpiPiPiImage()==null||TextUtils.isEmpty(user.getMpiPiPiImage().getmUrl())){
                            urls.add(URL);
                        }else{
                            urls.add(piPiClass.getMembers().get(i).getmPiPiUser().getMpiPiPiImage().getmUrl());
                        }

                    }
                }else{
                    urls.add(URL);
                }
                // Each image slot loads its URL through the shared image loader with the adapter's
                // options; generateImageView only delegates to the base class.
                GroupAvatarViewAdapter<String> mAdapter = new GroupAvatarViewAdapter<String>() {
                    @Override
                    protected void onDisplayImage(Context context, ImageView imageView, String s) {


                        ImageUtils.getImageLoader().displayImage(s,imageView,mOptions);

                    }
                    @Override
                    protected ImageView generateImageView(Context context) {
                        return super.generateImageView(context);
                    }

                };
                groupAvatarView.setAdapter(mAdapter);
                groupAvatarView.setImagesData(urls);

            }else if(!TextUtils.isEmpty(session.getmGroupID())){
                System.out.println("PiPiCircleFragment sessionID = 2222222222222"+session.getID());
                PiPIGroup piPIGroup = PiPiGroupDataManager.getInstance().getGroupByID(session.getmGroupID());
                ArrayList<String> urls = new ArrayList<String>();
                if(piPIGroup!=null&&piPIGroup.getmMember()!=null&&piPIGroup.getmMember().size()>0){
                    for(int i = 0; i < piPIGroup.getmMember().size(); i++){
                        if(i > 8){
                            break;
                        }
                        PiPiUser user = piPIGroup.getmMember().get(i).getmPiPiUser();
                        if(user.getMpiPiPiImage()==null||TextUtils.isEmpty(user.getMpiPiPiImage().getmUrl())){
                            urls.add(URL);
                        }else{
                            urls.add(piPIGroup.getmMember().get(i).getmPiPiUser().getMpiPiPiImage().getmUrl());
                        }

                    }
                }else{
                    urls.add(URL);
                }
                GroupAvatarViewAdapter<String> mAdapter = new GroupAvatarViewAdapter<String>() {
                    @Override
                    protected void onDisplayImage(Context context, ImageView imageView, String s) {
                        ImageUtils.getImageLoader().displayImage(s,imageView,mOptions);
                    }
                    @Override
                    protected ImageView generateImageView(Context context) {
                        return super.generateImageView(context);
                    }

                };
                groupAvatarView.setAdapter(mAdapter);
                groupAvatarView.setImagesData(urls);
            }else if(!TextUtils.isEmpty(session.getmUserID())){
                System.out.println("PiPiCircleFragment sessionID = 333333333333"+session.getID());
                PiPiUser user = PiPiUserDataManager.getInstance().getUserByID(session.getmUserID());
                ArrayList<String> urls = new ArrayList<String>();
                if(user!=null){
                    if(user.getMpiPiPiImage()==null||TextUtils.isEmpty(user.getMpiPiPiImage().getmUrl())){
                        urls.add(URL);
                    }else{
                        urls.add(user.getMpiPiPiImage().getmUrl());
                    }
                    GroupAvatarViewAdapter<String> mAdapter = new GroupAvatarViewAdapter<String>() {
                        @Override
                        protected void onDisplayImage(Context context, ImageView imageView, String s) {
                            ImageUtils.getImageLoader().displayImage(s,imageView,mOptions);
                        }
                        @Override
                        protected ImageView generateImageView(Context context) {
                            return super.generateImageView(context);
                        }

                    };
                    groupAvatarView.setAdapter(mAdapter);
                    groupAvatarView.setImagesData(urls);
                }
            }
        }
    }

    /**
     * Holds the two child views of a row so that getView can bind them without calling
     * findViewById again.
     */
    private class ViewHolder{
        TextView name;
        GroupAvatarView image;
    }
}
