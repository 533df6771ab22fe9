/*
 * Shows a class's meal check-in cards for one day: one list row per member, each with a three-cell
 * grid for breakfast, lunch and supper. getData shows a loading dialog and asks
 * PiPiClassAddCardInfoManager for cards in a time range. Its callback stores them in the manager
 * and calls refreshView, which pulls the selected day's cards by an "MM月dd日" key and builds
 * mCardTable for the two adapters to render. Class, members and date range come from the hosting
 * ClassAddCardInfoActivity, so the fragment must live in that activity. Tapping a cell opens
 * another screen with request code 5, whose result either reloads the day or closes the host.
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
import pipi.weightlimit.model.data.PiPiCardInfo;
import pipi.weightlimit.model.data.PiPiMealCardInfo;
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.managers.PiPiClassAddCardInfoManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.PiPiSelectDateScrollView;

public class MealCardFragment extends Fragment {

    private View mRootView;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private PiPiSelectDateScrollView mScrollView;
    private ListView mListView;
    private CardAdapter mCardAdapter;
    private ArrayList<String> mType;
    /**
     * Rows shown by CardAdapter, refilled from the host's member list on each refreshView, so
     * every member gets a row even with no cards that day.
     */
    private ArrayList<PiPiUser> mCardList;
    private ArrayList<PiPiUser> users;
    /**
     * Maps a user ID to exactly three cells in breakfast, lunch, supper order; rebuilt on each
     * refreshView, and users missing from it get empty placeholders in CardAdapter.getView.
     */
    private HashMap<String, ArrayList<PiPiCardInfo>> mCardTable;
    private PiPiLoadingDialog mLoadingDialog;
    private String mClassID;
    /**
     * Selected day in milliseconds: it starts as now, date taps update it, and it feeds both the
     * lookup key and the reload after a child screen returns.
     */
    private long mTime;
    private long mStartTime;
    private long mEndTime;
    /**
     * refreshView formats mTime with this pattern and passes the text to getMealCards as the day
     * key, so a day of March 5 is looked up as "03月05日".
     */
    private static SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
    private String mSSID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meal_card, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init must run first, since it creates mLoadingDialog and reads the mClassID that getData
        // uses.
        init();
        // The first load uses range strings from AppUtil; later per-day reloads compute their
        // range from the selected time.
        String startTime = AppUtil.getStartTimeForPHP();
        String endTime = AppUtil.getEndTimeForPHP();
        getData(startTime, endTime);
    }

    private void init() {

        // The default selection is the current moment, so the first refreshView looks up today's
        // key.
        mTime = System.currentTimeMillis();
        mLoadingDialog = new PiPiLoadingDialog(getActivity());

        // This cast throws ClassCastException if the fragment is hosted by any other activity.
        ClassAddCardInfoActivity activity = (ClassAddCardInfoActivity) getActivity();

        mType = new ArrayList<>();
        mType.add("breakfast");
        mType.add("lunch");
        mType.add("supper");

        mCardList = new ArrayList<>();

        mScrollView = (PiPiSelectDateScrollView) mRootView.findViewById(R.id.fragment_meal_card_scrollview);

        mClassID = activity.mClassID;
        // The host's start time is multiplied by 1000 to match the millisecond mEndTime before
        // both bound the date strip, e.g. 1,500,000,000 becomes 1,500,000,000,000.
        mStartTime = activity.mStartTime * 1000;
        mSSID = activity.mSSID;
        users = activity.mUsers;
        mEndTime = System.currentTimeMillis();

        System.out.println("MealCardFragment time = " + mStartTime + "   " + mEndTime);

        mScrollView.setDate(mStartTime, mEndTime);
        mScrollView.setSelect(mEndTime);

        // Posting defers the scroll to a later main-thread pass instead of running it inside init.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        //点击时间获取对应饮食卡片了
        mScrollView.setOnDateSelectedListener(new PiPiSelectDateScrollView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long time) {

                // Stored so that refreshView's key and the reloads after a returned screen use the
                // tapped day.
                mTime = time;
                // time is in milliseconds and is divided by 1000 before the day-bound helpers;
                // their results are divided by 1000 again before being sent as strings.
                long startTime = PiPiUtil.getDayStartTime(time / 1000);
                long endTime = PiPiUtil.getDayEndTime(time / 1000);

                getData(String.valueOf(startTime / 1000), String.valueOf(endTime / 1000));
            }
        });

        mLeftBtn = (ImageView) mRootView.findViewById(R.id.fragment_meal_card_left_btn);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The arrow buttons only move the strip by one arrowScroll step; they do not call
                // getData themselves.
                mScrollView.arrowScroll(View.FOCUS_LEFT);
            }
        });

        mRightBtn = (ImageView) mRootView.findViewById(R.id.fragment_meal_card_right_btn);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mScrollView.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        mListView = (ListView) mRootView.findViewById(R.id.fragment_meal_card_listview);

        // The adapter is attached while empty; getCount stays 0 until refreshView fills mCardList,
        // so no row reads the still-null mCardTable.
        mCardAdapter = new CardAdapter();
        mListView.setAdapter(mCardAdapter);
    }

    /**
     * Each call shows the dialog, and the callback dismisses it on success and on failure alike.
     */
    private void getData(String startTime, String endTime) {

        mLoadingDialog.show();
        PiPiClassAddCardInfoManager.getInstance().requestMealCardInfo(mClassID, startTime, endTime,
                new PiPiClassAddCardInfoManager.MealCardInfoCallback() {
                    @Override
                    public void callback(PiPiResult result, ArrayList<PiPiMealCardInfo> cards) {

                        // A failed result or a null list keeps the previous rows and shows the
                        // server message as a toast.
                        if (result.isSucceeded() && cards != null) {

                            System.out.println("MealCardFragment cards count = " + cards.toString());
                            // The cards are kept in the manager, not here; refreshView reads them
                            // back by day key.
                            PiPiClassAddCardInfoManager.getInstance().setMealCardTable(cards);

                            // The key comes from mTime, not from the requested range, so callers
                            // set mTime before calling getData, as the date listener does.
                            refreshView(format.format(new Date(mTime)));
                        } else {
                            AppUtil.showToast(getActivity(), result.getMessage().toString());
                        }

                        mLoadingDialog.dismiss();
                    }
                });
    }

    private void refreshView(final String time) {

        // Every host member gets a row whether or not they have cards for the day.
        mCardList.clear();
        mCardList.addAll(users);

        // A new map each time, so cards from the previously viewed day do not carry over.
        mCardTable = new HashMap<>();
        ArrayList<PiPiMealCardInfo> cardInfos = PiPiClassAddCardInfoManager.getInstance().getMealCards(time);
        if (cardInfos != null) {

            for (PiPiMealCardInfo cardInfo : cardInfos) {

                PiPiUser user = cardInfo.getmUser();
                // Entries with no user, no user ID or no card list are skipped, and that user's
                // row falls back to placeholders.
                if (user != null && user.getID() != null && cardInfo.getmCardInfo() != null) {

                    ArrayList<PiPiCardInfo> infos = new ArrayList<>();

                    // Three empty cells in fixed order guarantee one slot per meal before real
                    // cards are placed.
                    for (int i = 0; i < 3; i++) {

                        PiPiCardInfo info = new PiPiCardInfo();
                        info.setmIsEmpty(true);
                        if (i == 0) {
                            info.setmType("breakfast");
                        }
                        if (i == 1) {
                            info.setmType("lunch");
                        }
                        if (i == 2) {
                            info.setmType("supper");
                        }
                        infos.add(info);
                    }

                    // Each card replaces the placeholder for its type. For cards [supper, lunch]
                    // the result is [empty breakfast, lunch, supper]. A second card of the same
                    // type overwrites the first, and cards with an empty or other type are
                    // ignored.
                    for (int i = 0; i < cardInfo.getmCardInfo().size(); i++) {

                        PiPiCardInfo info = cardInfo.getmCardInfo().get(i);
                        if (!TextUtils.isEmpty(info.getmType())) {
                            if (info.getmType().equals("breakfast")) {
                                infos.set(0, info);
                            }
                            if (info.getmType().equals("lunch")) {
                                infos.set(1, info);
                            }
                            if (info.getmType().equals("supper")) {
                                infos.set(2, info);
                            }
                        }
                    }

                    // If two entries share a user ID, the later one replaces the earlier one's
                    // cells.
                    mCardTable.put(user.getID(), infos);
                }
            }
        }

        // notifyDataSetChanged rebinds the visible rows, and each bind builds a new grid adapter
        // from mCardTable.
        if (mCardAdapter != null) {
            mCardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both cell click handlers use request code 5. Result 20 reloads the selected day,
        // recomputing its bounds from mTime as the date listener does.
        if (5 == requestCode && 20 == resultCode) {

            long startTime = PiPiUtil.getDayStartTime(mTime / 1000);
            long endTime = PiPiUtil.getDayEndTime(mTime / 1000);
            getData(String.valueOf(startTime / 1000), String.valueOf(endTime / 1000));
        }
        // Result 6 is passed up with its data through the host, which then finishes.
        if (5 == requestCode && 6 == resultCode) {

            getActivity().setResult(6, data);
            getActivity().finish();
        }
    }

    private boolean containsUser(ArrayList<PiPiMealCardInfo> cardInfos, PiPiUser user) {

        boolean flag = false;
        for (int i = 0; i < cardInfos.size(); i++) {

            if (user.getID().equals(cardInfos.get(i).getmUser().getID())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Renders one row per user: an avatar, a nickname and a grid of three meal cells.
     */
    private class CardAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView, so it only describes the row currently being bound.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {

            int count = mCardList.size();
            System.out.println("MealCardFragment cards listview count = " + count);

            return count;
        }

        @Override
        public Object getItem(int position) {

            return null == mCardList ? null : mCardList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (null == convertView) {

                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.meal_card_fragment_listview_item_layout, null);
                viewHolder.head = (ImageView) convertView.findViewById(R.id.meal_ccard_fragment_listview_item_head);
                viewHolder.name = (TextView) convertView.findViewById(R.id.meal_ccard_fragment_listview_item_name);
                viewHolder.gridView = (GridView) convertView.findViewById(R.id.meal_ccard_fragment_listview_item_gridview);

                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            PiPiUser user = mCardList.get(position);
            ArrayList<PiPiCardInfo> cardInfos = mCardTable.get(user.getID());
            // Users with no entry in mCardTable get three empty cells, the same placeholders
            // refreshView builds.
            if (cardInfos == null) {

                cardInfos = new ArrayList<PiPiCardInfo>();
                for (int i = 0; i < 3; i++) {

                    PiPiCardInfo info = new PiPiCardInfo();
                    info.setmIsEmpty(true);
                    if (i == 0) {
                        info.setmType("breakfast");
                    }
                    if (i == 1) {
                        info.setmType("lunch");
                    }
                    if (i == 2) {
                        info.setmType("supper");
                    }
                    cardInfos.add(info);
                }
            }

            // A fresh grid adapter on each bind, so a recycled row never keeps the previous user's
            // cells or user ID.
            MealAdapter adapter = new MealAdapter();
            adapter.setData(cardInfos, user.getID());
            viewHolder.gridView.setAdapter(adapter);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            String url = user.getMpiPiPiImage().getmUrl();
            String name = user.getmNickName();

            ImageUtils.getImageLoader().displayImage(url, viewHolder.head, ClassAddCardInfoActivity.mOptions);
            // Clearing the text on an empty name stops a recycled row from keeping the last user's
            // name.
            if (!TextUtils.isEmpty(name)) {
                viewHolder.name.setText(name);
            } else {
                viewHolder.name.setText("");
            }

            return convertView;
        }
    }

    /**
     * Renders one user's three meal cells and routes taps: empty cells open the add-card screen,
     * filled ones open the comment screen.
     */
    private class MealAdapter extends BaseAdapter {

        private ArrayList<PiPiCardInfo> cardInfos;
        private String userID;
        private MealViewHolder viewHolder;

        /**
         * Must be called before the adapter is attached, since getCount reads cardInfos without a
         * null check.
         */
        public void setData(ArrayList<PiPiCardInfo> cardInfos, String userID) {

            this.cardInfos = cardInfos;
            this.userID = userID;
        }

        @Override
        public int getCount() {

            int count = cardInfos.size();
            System.out.println("MealCardFragment cards gridview count = " + count);

            return count;
        }

        @Override
        public Object getItem(int position) {

            return null == cardInfos ? null : cardInfos.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                viewHolder = new MealViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.meal_card_fragment_gridview_item_layout, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.meal_card_fragment_gridview_item_img);
                viewHolder.type = (TextView) convertView.findViewById(R.id.meal_card_fragment_gridview_item_type);
                viewHolder.tag = (ImageView) convertView.findViewById(R.id.meal_card_fragment_gridview_item_tag);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MealViewHolder) convertView.getTag();
            }

            final PiPiCardInfo info = cardInfos.get(position);
            String url = info.getmUrl();
            final String type = info.getmType();

            // A commented card shows the tag, with the first icon when getmQualified() is 1 and
            // the second for any other value. Uncommented cells clear the tag's background so a
            // recycled cell drops the old icon.
            if (info.ismHasComment()) {

                viewHolder.tag.setVisibility(View.VISIBLE);
                if (info.getmQualified() == 1) {
                    viewHolder.tag.setBackgroundResource(R.mipmap.icon_qunality);
                } else {
                    viewHolder.tag.setBackgroundResource(R.mipmap.icon_unqunality);
                }
            } else {
                viewHolder.tag.setBackgroundResource(0);
                viewHolder.tag.setVisibility(View.GONE);
            }
            // Any non-empty type other than breakfast or lunch gets the third label.
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("breakfast")) {
                    viewHolder.type.setText("早餐");
                } else if (type.equals("lunch")) {
                    viewHolder.type.setText("午餐");
                } else {
                    viewHolder.type.setText("晚餐");
                }
            }

            // This branch runs after the tag block, so an empty cell hides the tag even if it
            // carries a comment flag.
            if (info.ismIsEmpty()) {

                viewHolder.image.setBackgroundResource(R.mipmap.no_card_bg);
                viewHolder.tag.setVisibility(View.GONE);

                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The extras mark a coach adding a meal card for this user and class on
                        // the selected day.
                        Intent intent = new Intent(getActivity(), ClassAddCardActivity.class);
                        intent.putExtra("is_coach", true);
                        intent.putExtra("class_id", mClassID);
                        intent.putExtra("user_id", userID);
                        intent.putExtra("card_type", 0);
                        intent.putExtra("coach_add_card", true);
                        intent.putExtra("time", mTime);

                        // The same mapping as the label: breakfast is 0, lunch is 1, anything else
                        // is 2.
                        if (type.equals("breakfast")) {
                            intent.putExtra("position", 0);
                        } else if (type.equals("lunch")) {
                            intent.putExtra("position", 1);
                        } else {
                            intent.putExtra("position", 2);
                        }

                        startActivityForResult(intent, 5);
                    }
                });
            } else {

                // A filled card with no image URL gets a fallback background instead.
                if (!TextUtils.isEmpty(url)) {
                    ImageUtils.getImageLoader().displayImage(url, viewHolder.image, ClassAddCardInfoActivity.mOptions);
                } else {
                    viewHolder.image.setBackgroundResource(R.mipmap.cardinfo_no_pic_card);
                }

                // Every filled card shows the tag; without a comment, its background was already
                // cleared above.
                viewHolder.tag.setVisibility(View.VISIBLE);

                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the comment screen for this card's ID, with type using the same 0,
                        // 1, 2 mapping as position.
                        Intent intent = new Intent(getActivity(), CoachCommentCardActivity.class);
                        intent.putExtra("ssid", mSSID);
                        intent.putExtra("is_coach", true);
                        intent.putExtra("class_id", mClassID);
                        intent.putExtra("card_id", info.getID());
                        intent.putExtra("card_type", 0);
                        if (type.equals("breakfast")) {
                            intent.putExtra("type", 0);
                        } else if (type.equals("lunch")) {
                            intent.putExtra("type", 1);
                        } else {
                            intent.putExtra("type", 2);
                        }
                        startActivityForResult(intent, 5);
                    }
                });
            }

            return convertView;
        }
    }

    private class ViewHolder {

        ImageView head;
        TextView name;
        GridView gridView;

    }

    private class MealViewHolder {

        ImageView image;
        TextView type;
        ImageView tag;
    }

    /**
     * Start and end use the same page name so the analytics library can pair them for each visible
     * span.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MealCardFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MealCardFragment");
    }
}
