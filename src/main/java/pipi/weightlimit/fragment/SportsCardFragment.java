/*
 * Shows, for one class, which sports check-in cards each member posted on a chosen day, and lets
 * the coach open or add those cards. On start the fragment reads the class ID, start time and
 * member list from the host activity, then requests the day's card data through
 * PiPiClassAddCardInfoManager. A successful response is stored in the manager and read back by a
 * month-day key to build two per-user maps. The outer list adapter has one row per member, and a
 * nested grid adapter has one icon per card type. Activities launched from a cell report back
 * through onActivityResult, which reloads the data or closes the host.
 */
package pipi.weightlimit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassAddCardActivity;
import pipi.weightlimit.activity.ClassAddCardInfoActivity;
import pipi.weightlimit.activity.CoachCommentCardActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiSportsCardInfo;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiClassAddCardInfoManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.PiPiSelectDateScrollView;

public class SportsCardFragment extends Fragment {

    /**
     * Inflated view kept so that init can look up child views after onCreateView returns.
     */
    private View mRootView;
    /**
     * Currently selected day in milliseconds; it starts at the current time and is replaced by
     * each date the scroll view selects.
     */
    private long mTime;
    private long mEndTime;
    private long mStartTime;
    private PiPiLoadingDialog mLoadingDialog;
    private ListView mListView;
    private SportsAdapter mSportsAdapter;
    private ArrayList<PiPiUser> mCardList;
    private ArrayList<PiPiUser> users;
    private PiPiSelectDateScrollView mScrollView;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    /**
     * User ID mapped to that user's card type strings for the selected day; rebuilt on every
     * refresh and read by each row's grid.
     */
    private HashMap<String, ArrayList<String>> mCardTable;
    /**
     * Month-day pattern whose output is the key used to fetch the selected day's cards from the
     * manager, so two days in different years give the same key.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
    /**
     * User ID mapped to the full card info, kept so a row can pass its card ID to the comment
     * screen.
     */
    private HashMap<String, PiPiSportsCardInfo> mCardInfoTable;
    private String mClassID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_sport_card, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init must run first because getData uses the loading dialog and class ID that init
        // assigns.
        init();

        String startTime = AppUtil.getStartTimeForPHP();
        String endTime = AppUtil.getEndTimeForPHP();

        // The first load uses the range from AppUtil rather than the selected-day range the date
        // listener computes.
        getData(startTime, endTime);
    }

    private void init() {
        mTime = System.currentTimeMillis();
        mLoadingDialog = new PiPiLoadingDialog(getActivity());
        mCardList = new ArrayList<>();

        mScrollView = (PiPiSelectDateScrollView) mRootView.findViewById(R.id.fragment_sport_card_scrollview);
        // The cast requires the host to be ClassAddCardInfoActivity; any other host throws
        // ClassCastException here.
        ClassAddCardInfoActivity activity = (ClassAddCardInfoActivity) getActivity();
        mClassID = activity.mClassID;

        // The activity's start time is in seconds, so it is multiplied by 1000 to match the
        // millisecond times the scroll view and mTime use.
        mStartTime = activity.mStartTime * 1000L;
        users = activity.mUsers;

        mEndTime = System.currentTimeMillis();
        // The selectable range runs from the class start to now, and the newest day is
        // preselected.
        mScrollView.setDate(mStartTime, mEndTime);
        mScrollView.setSelect(mEndTime);

        // The scroll is posted so it runs after the pending layout pass; scrolling before the
        // children are measured would have no width to move through, and the newest date would
        // stay off screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        mScrollView.setOnDateSelectedListener(new PiPiSelectDateScrollView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long time) {
                // Stored so that a later refresh, the add-card intent and the reload in
                // onActivityResult all use this day.
                mTime = time;

                //通过选择的年月日得起始时间和结束时间戳
                long startTimestamp = PiPiUtil.getDayStartTime(time / 1000);
                // PiPiUtil takes seconds here, and its result is divided by 1000 before sending,
                // so the request gets second-based bounds for the whole selected day.
                long endTimestamp = PiPiUtil.getDayEndTime(time / 1000);

                getData(String.valueOf(startTimestamp / 1000), String.valueOf(endTimestamp / 1000));
            }
        });

        mLeftBtn = (ImageView) mRootView.findViewById(R.id.fragment_sport_card_left_btn);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScrollView.arrowScroll(View.FOCUS_LEFT);
            }
        });

        mRightBtn = (ImageView) mRootView.findViewById(R.id.fragment_sport_card_right_btn);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScrollView.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        mListView = (ListView) mRootView.findViewById(R.id.fragment_sport_card_listview);
        mSportsAdapter = new SportsAdapter();
        mListView.setAdapter(mSportsAdapter);
    }

    private void getData(String startTime, String endTime) {
        mLoadingDialog.show();
        // The callback both stores the response in the manager singleton and refreshes from it, so
        // the table is replaced before refreshView reads it.
        PiPiClassAddCardInfoManager.getInstance().requestSportsCardInfo(startTime, endTime, mClassID, new PiPiClassAddCardInfoManager.SportsCardInfoCallback() {
            @Override
            public void callback(PiPiResult result, ArrayList<PiPiSportsCardInfo> sportInfos) {
                if (!result.isSucceeded()){
                    // On failure the existing list is left as it was, and only the message is
                    // shown.
                    AppUtil.showToast(getActivity(), result.getMessage().toString());
                }else{
                    if (sportInfos != null) {
                        PiPiClassAddCardInfoManager.getInstance().setSportsCardTable(sportInfos);
                        // A success with a null list skips the refresh, so the screen keeps the
                        // previous day's cards.
                        refreshView(format.format(new Date(mTime)));
                    }
                }
                // The dialog is dismissed on every path, failure included.
                mLoadingDialog.dismiss();
            }
        });

    }

    /**
     * Every class member gets a row whether or not they posted a card, so a member with no card
     * shows the add-card placeholder.
     */
    private void refreshView(String time) {

        mCardList.clear();
        mCardList.addAll(users);

        // New maps are built instead of clearing the old ones, so nothing from the previously
        // selected day remains.
        mCardTable = new HashMap<String, ArrayList<String>>();
        mCardInfoTable = new HashMap<>();
        ArrayList<PiPiSportsCardInfo> cardInfos = PiPiClassAddCardInfoManager.getInstance().getSportsCards(time);
        if(cardInfos != null){
            for (PiPiSportsCardInfo cardInfo : cardInfos) {
                PiPiUser user = cardInfo.getmUser();
                // Cards with no user, user ID or type list are skipped, and a second card for the
                // same user overwrites the first in both maps.
                if (user != null && user.getID() != null && cardInfo.getmType() != null) {
                    mCardTable.put(user.getID(), cardInfo.getmType());
                    System.out.println("sportscard refreshView cardinfo = " + cardInfo.toString());
                    mCardInfoTable.put(user.getID(), cardInfo);
                }
            }
        }
        // The null check covers a refresh that arrives before init has created the adapter.
        if (mSportsAdapter != null) {
            mSportsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan matching by user ID; the loop dereferences every card's user, so a card with a
     * null user throws NullPointerException.
     */
    private boolean containsUser(ArrayList<PiPiSportsCardInfo> sportInfos, PiPiUser user) {
        for (int i = 0; i < sportInfos.size(); ++i) {
            if (user.getID().equals(sportInfos.get(i).getmUser().getID())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs around the visible period under the same page
        // name.
        MobclickAgent.onPageStart("SportsCardFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SportsCardFragment");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both launches in ItemAdapter use request code 5; result 21 reloads the currently
        // selected day so a new or changed card appears.
        if (5 == requestCode && 21 == resultCode) {

            //通过选择的年月日得起始时间和结束时间戳
            long startTimestamp = PiPiUtil.getDayStartTime(mTime / 1000);
            long endTimestamp = PiPiUtil.getDayEndTime(mTime / 1000);

            getData(String.valueOf(startTimestamp / 1000), String.valueOf(endTimestamp / 1000));
        }
        if (5 == requestCode && 7 == resultCode) {
            // Result 7 is passed up unchanged to the host's caller, and the host then closes.
            getActivity().setResult(7, data);
            getActivity().finish();
        }
    }

    private class SportsAdapter extends BaseAdapter {

        /**
         * One holder field is reused across calls, but getView reassigns it before each use, so
         * rows do not share state.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            // Counts the member list, not the cards, so the row count equals the class size.
            return mCardList == null ? 0 : mCardList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCardList == null ? null : mCardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sports_card_fragment_listview_item_layout, null);

                viewHolder.head = (ImageView) convertView.findViewById(R.id.sports_ccard_fragment_listview_item_head);
                viewHolder.name = (TextView) convertView.findViewById(R.id.sports_card_fragment_listview_item_name);
                viewHolder.keep = (ImageView) convertView.findViewById(R.id.sports_card_fragment_listview_item_keep);
                viewHolder.seven = (ImageView) convertView.findViewById(R.id.sports_card_fragment_listview_item_seven);
                viewHolder.run = (ImageView) convertView.findViewById(R.id.sports_card_fragment_listview_item_run);
                viewHolder.other = (ImageView) convertView.findViewById(R.id.sports_card_fragment_listview_item_other);
                viewHolder.none = (ImageView) convertView.findViewById(R.id.sports_card_fragment_listview_item_none);
                viewHolder.gridView = (GridView) convertView.findViewById(R.id.sports_card_fragment_listview_item_gridview);
                viewHolder.gridViewLayout = (RelativeLayout) convertView.findViewById(R.id.sports_card_fragment_listview_item_gridview_layout);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PiPiUser user = mCardList.get(position);

            if (!TextUtils.isEmpty(user.getmNickName())) {
                viewHolder.name.setText(user.getmNickName() + "");
            } else {
                viewHolder.name.setText("");
            }

            String url = user.getMpiPiPiImage().getmUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageUtils.getImageLoader().displayImage(url, viewHolder.head, ClassAddCardInfoActivity.mOptions);
            } else {
                viewHolder.head.setImageResource(R.mipmap.icon_default_head_bg);
            }

            ArrayList<String> type = mCardTable.get(user.getID());
            PiPiSportsCardInfo cardInfo = mCardInfoTable.get(user.getID());

            // A new grid adapter is made on every bind, so a recycled row never keeps another
            // user's ID or card ID.
            ItemAdapter adapter = new ItemAdapter(user.getID());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.gridViewLayout.getLayoutParams();
            if (type != null && type.size() > 0) {
                // Each card type gets a 45 dp column; a member with three types gets a 135 dp grid
                // in three columns.
                layoutParams.width = PiPiUtil.dip2px(getActivity(), type.size() * 45);
                viewHolder.gridView.setNumColumns(type.size());
            } else {
                // With no types the grid still gets one 45 dp column, for the placeholder cell.
                layoutParams.width = PiPiUtil.dip2px(getActivity(), 45);
                viewHolder.gridView.setNumColumns(1);
            }

            viewHolder.gridViewLayout.setLayoutParams(layoutParams);

            viewHolder.gridView.setAdapter(adapter);
            // Without a card the adapter's card ID stays null, and only the add-card path uses
            // that cell.
            if (cardInfo != null) {
                adapter.setCardID(cardInfo.getID());
            }
            adapter.setData(type);
            adapter.notifyDataSetChanged();

            return convertView;
        }
    }

    private class ViewHolder {
        ImageView head;
        TextView name;
        ImageView keep;
        ImageView seven;
        ImageView run;
        ImageView other;
        ImageView none;
        GridView gridView;
        RelativeLayout gridViewLayout;
    }

    private class ItemAdapter extends BaseAdapter {

        /**
         * A null list means the user has no card for the day; getCount then reports one
         * placeholder cell.
         */
        private ArrayList<String> mItems;
        private ItemViewHolder thViewHolder;
        private String userID;
        private String cardID;

        public ItemAdapter(String userID) {
            this.userID = userID;
        }

        public void setCardID(String cardID) {
            this.cardID = cardID;
        }

        public void setData(ArrayList<String> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            // A non-null but empty list reports zero cells, so the grid shows nothing rather than
            // the placeholder.
            return mItems != null ? mItems.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return mItems != null ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sports_card_items_layout, null);
                thViewHolder = new ItemViewHolder();
                thViewHolder.image = (ImageView) convertView.findViewById(R.id.fragment_sports_card_items_layout_image);
                convertView.setTag(thViewHolder);
            } else {
                thViewHolder = (ItemViewHolder) convertView.getTag();
            }

            if (mItems != null) {

                String item = mItems.get(position);
                // Each type matches one of two exact spellings, compared with case.
                if(item.equals("Keep")||item.equals("keep")){
                       thViewHolder.image.setBackgroundResource(R.mipmap.icon_sports_keep);
                }else if (item.equals("Seven") || item.equals("seven")) {
                    thViewHolder.image.setBackgroundResource(R.mipmap.icon_sports_seven);
                } else if (item.equals("跑步") || item.equals("running")) {
                    thViewHolder.image.setBackgroundResource(R.mipmap.icon_sports_run);
                } else if (item.equals("其他") || item.equals("other")) {
                    thViewHolder.image.setBackgroundResource(R.mipmap.icon_sports_other);
                }

                // Card cells open the coach comment screen for this card; its result comes back to
                // the fragment's onActivityResult under code 5.
                thViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CoachCommentCardActivity.class);
                        intent.putExtra("class_id", mClassID);
                        intent.putExtra("card_id", cardID);
                        intent.putExtra("card_type", 1);
                        intent.putExtra("is_coach", true);
                        startActivityForResult(intent, 5);
                    }
                });
            } else {
                // The placeholder cell opens the add-card screen for this row's user.
                thViewHolder.image.setBackgroundResource(R.mipmap.no_card_bg);
                thViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCard();
                    }
                });
            }

            return convertView;
        }

        private void addCard() {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ClassAddCardActivity.class);
            intent.putExtra("user_id", userID);
            intent.putExtra("class_id", mClassID);
            intent.putExtra("card_type", 1);
            intent.putExtra("coach_add_card", true);
            // Passes the selected day in milliseconds so the new card is dated on the day the
            // coach is viewing.
            intent.putExtra("time", mTime);
            startActivityForResult(intent, 5);
        }

    }

    private class ItemViewHolder {
        ImageView image;
    }
}
