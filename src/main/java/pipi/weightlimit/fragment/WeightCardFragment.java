/*
 * Shows, for a class, every member's weight and body-fat card for one chosen day, and lets a coach
 * add or comment on those cards. onActivityCreated calls init, which reads the class ID, start
 * time and member list from the hosting ClassAddCardInfoActivity and sets up the date strip; it
 * then loads cards. getData asks PiPiClassAddCardInfoManager for the cards in a time range and
 * stores them in the manager. refreshView then reads back the selected day's cards by a month-day
 * string and keys them by user ID for WeightAdapter. Taps open ClassAddCardActivity or
 * CoachCommentCardActivity with request code 5, and onActivityResult reloads the day or closes the
 * host depending on the result code.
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
import pipi.weightlimit.model.data.PiPiUser;
import pipi.weightlimit.model.data.PiPiWeightCardInfo;
import pipi.weightlimit.model.managers.PiPiClassAddCardInfoManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.utils.PiPiUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimit.view.PiPiSelectDateScrollView;

public class WeightCardFragment extends Fragment {

    /**
     * Builds the day key passed to getWeightCards, so it must match how the manager groups the
     * stored cards.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("MM月dd日");

    private View mRootView;
    private String mClassID;
    /**
     * Class start in milliseconds; it is the left end of the date strip.
     */
    private long mStartTime;
    /**
     * Class members from the host activity; each one always gets a row, whether or not it has a
     * card.
     */
    private ArrayList<PiPiUser> users;
    private long mEndTime;

    private PiPiSelectDateScrollView mScrollView;
    private PiPiLoadingDialog mLoadingDialog;
    private ListView mListView;
    private ArrayList<PiPiUser> mDataList;
    /**
     * User ID to that day's card; it is rebuilt on every refresh and read by getView.
     */
    private HashMap<String, PiPiCardInfo> mCardTable;
    private WeightAdapter mAdapter;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    /**
     * Selected day in milliseconds, starting at now. It sets the lookup key, the reload range and
     * the time sent to the add-card screen.
     */
    private long mTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_weight_card, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
        // The first request uses AppUtil's range, while mTime is still now, so refreshView looks
        // up today's cards.
        getData(AppUtil.getStartTimeForPHP(), AppUtil.getEndTimeForPHP());

    }

    private void init() {

        mTime = System.currentTimeMillis();
        mLoadingDialog = new PiPiLoadingDialog(getActivity());
        mDataList = new ArrayList<>();
        mScrollView = (PiPiSelectDateScrollView) mRootView.findViewById(R.id.fragment_weight_card_scrollview);
        // The cast requires the host to be ClassAddCardInfoActivity; any other host throws
        // ClassCastException.
        ClassAddCardInfoActivity activity = (ClassAddCardInfoActivity) getActivity();
        mClassID = activity.mClassID;
        // The host keeps seconds and the strip needs milliseconds, so 1500000000 becomes
        // 1500000000000.
        mStartTime = activity.mStartTime * 1000;
        users = activity.mUsers;
        mEndTime = System.currentTimeMillis();
        mScrollView.setDate(mStartTime, mEndTime);
        mScrollView.setSelect(mEndTime);
        // Posting to the main looper runs the scroll after the current main-thread work, such as
        // laying out the strip, so the rightmost, latest date is brought into view.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        mScrollView.setOnDateSelectedListener(new PiPiSelectDateScrollView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(long time) {
                mTime = time;
                // The selected time is in milliseconds and is passed in seconds; the returned
                // bounds are divided by 1000 again before being sent as strings.
                long startTime = PiPiUtil.getDayStartTime(time / 1000);
                long endTime = PiPiUtil.getDayEndTime(time / 1000);

                getData(String.valueOf(startTime / 1000), String.valueOf(endTime / 1000));
            }
        });

        mLeftBtn = (ImageView) mRootView.findViewById(R.id.fragment_weight_card_left_btn);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow moves the strip by one arrowScroll step, not by a whole day range.
                mScrollView.arrowScroll(View.FOCUS_LEFT);
            }
        });

        mRightBtn = (ImageView) mRootView.findViewById(R.id.fragment_weight_card_right_btn);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScrollView.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        mListView = (ListView) mRootView.findViewById(R.id.fragment_weight_card_listview);
        mAdapter = new WeightAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void getData(String startTime, String endTime) {

        // The dialog is dismissed in the callback on both success and failure.
        mLoadingDialog.show();
        PiPiClassAddCardInfoManager.getInstance().requestWeightCardInfo(startTime, endTime, mClassID,
                new PiPiClassAddCardInfoManager.WeightCardInfoCallback() {
                    @Override
                    public void callback(PiPiResult result, ArrayList<PiPiWeightCardInfo> cards) {

                        // A success with a null list is handled like a failure, and the server
                        // message is shown in a toast.
                        if (result.isSucceeded() && cards != null) {
                            PiPiClassAddCardInfoManager.getInstance().setWeightCardTable(cards);
                            // The rows reflect mTime's day, which must fall inside the range just
                            // requested.
                            refreshView(format.format(new Date(mTime)));

                        } else {
                            AppUtil.showToast(getActivity(), result.getMessage().toString());
                        }
                        mLoadingDialog.dismiss();
                    }
                });
    }

    private void refreshView(String time) {

        // Rows come from the member list, not from the cards, so members with no card still
        // appear.
        mDataList.clear();

        mDataList.addAll(users);
        // A fresh map keeps an earlier day's cards from showing. Only cards with a user, a user ID
        // and card info are added, and a later card for the same ID replaces an earlier one.
        mCardTable = new HashMap<>();
        ArrayList<PiPiWeightCardInfo> cardInfos = PiPiClassAddCardInfoManager.getInstance().getWeightCards(time);
        if (cardInfos != null) {

            for (PiPiWeightCardInfo cardInfo : cardInfos) {

                PiPiUser user = cardInfo.getmUser();
                if (user != null && user.getID() != null) {

                    if (cardInfo.getmCardInfo() != null) {
                        PiPiCardInfo info = cardInfo.getmCardInfo();
                        mCardTable.put(user.getID(), info);
                    }

                }
            }

        }

        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns true at the first card whose user ID equals the given user's. The
     * user's ID and each card's user must be non-null, or it throws.
     */
    private boolean containsUser(ArrayList<PiPiWeightCardInfo> infos, PiPiUser user) {

        for (int i = 0; i < infos.size(); i++) {
            if (user.getID().equals(infos.get(i).getmUser().getID())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the cards of the selected day when a card was added or commented
        if (5 == requestCode
                && 22 == resultCode) {

            long startTime = PiPiUtil.getDayStartTime(mTime / 1000);
            long endTime = PiPiUtil.getDayEndTime(mTime / 1000);

            getData(String.valueOf(startTime / 1000), String.valueOf(endTime / 1000));
        }

        // Result 8 from the child screen is handed to the host with the same data, and the host is
        // closed.
        if (5 == requestCode
                && 8 == resultCode) {

            getActivity().setResult(8, data);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start here and page-end in onPause bracket the visible time for Umeng analytics.
        MobclickAgent.onPageStart("WeightCardFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WeightCardFragment");
    }

    private class WeightAdapter extends BaseAdapter {

        /**
         * One holder field is shared by all rows and reassigned on every getView call before it is
         * used.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList == null ? null : mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            if (view == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent and cached through the tag, so recycled rows skip the
                // findViewById lookups.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.weight_card_fragment_listview_item_layout, null);
                viewHolder.head = (ImageView) view.findViewById(R.id.weight_card_fragment_listview_item_head);
                viewHolder.name = (TextView) view.findViewById(R.id.weight_card_fragment_listview_item_name);
                viewHolder.weightLayout = view.findViewById(R.id.weight_card_fragment_listview_item_weight_layout);
                viewHolder.fatLayout = view.findViewById(R.id.weight_card_fragment_listview_item_fat_layout);
                viewHolder.weight = (TextView) view.findViewById(R.id.weight_card_fragment_listview_item_weight);
                viewHolder.fat = (TextView) view.findViewById(R.id.weight_card_fragment_listview_item_fat);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            PiPiUser user = mDataList.get(position);
            final String userID = user.getID();
            String name = user.getmNickName();
            // The user's image object must be non-null, or binding the row throws.
            String url = user.getMpiPiPiImage().getmUrl();

            // Null when the member has no card that day, so weight and fat stay empty and show as
            // not checked in.
            final PiPiCardInfo info = mCardTable.get(user.getID());

            String weight = "";
            String fat = "";
            if (info != null) {
                weight = info.getmWeight();
                fat = info.getmFat();
            }

            if (!TextUtils.isEmpty(name)) {
                viewHolder.name.setText(name);
            } else {
                viewHolder.name.setText("");
            }

            ImageUtils.getImageLoader().displayImage(url, viewHolder.head, ClassAddCardInfoActivity.mOptions);

            // A value counts as missing when it is empty, contains "null" or equals "0.0". "0.0"
            // shows 未打卡 and opens the add screen, while "62.5" shows "62.5 kg" and opens the
            // comment screen. Listeners are set on every bind because recycled rows keep their old
            // ones.
            if (TextUtils.isEmpty(weight) || weight.contains("null") || weight.equals("0.0")) {
                viewHolder.weight.setText("未打卡");
                viewHolder.weight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCard(userID);
                    }
                });
            }else {
                viewHolder.weight.setText(weight + " kg");
                viewHolder.weight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getActivity(), CoachCommentCardActivity.class);
                        intent.putExtra("class_id", mClassID);
                        // info is non-null here, since a non-empty weight only comes from a card.
                        intent.putExtra("card_id", info.getID());
                        intent.putExtra("card_type", 2);
                        intent.putExtra("is_coach", true);
                        // Request code 5 sends the comment screen's result to onActivityResult for
                        // a reload or close.
                        startActivityForResult(intent, 5);
                    }
                });

            }

            // Fat is checked separately from weight, so a card with a weight but fat "0.0" links
            // weight to comments and fat to adding.
            if (TextUtils.isEmpty(fat) || fat.contains("null") || fat.equals("0.0")) {
                viewHolder.fat.setText("未打卡");
                viewHolder.fat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCard(userID);
                    }
                });
            }else {
                viewHolder.fat.setText(fat + " %");
                viewHolder.fat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CoachCommentCardActivity.class);
                        intent.putExtra("class_id", mClassID);
                        intent.putExtra("card_id", info.getID());
                        intent.putExtra("card_type", 2);
                        intent.putExtra("is_coach", true);
                        startActivityForResult(intent, 5);
                    }
                });
            }

            return view;
        }

        /**
         * Opens the add-card screen as a coach for the member and the selected day, passing mTime
         * in milliseconds. Request code 5 lets a result of 22 reload that day.
         */
        private void addCard(String userID) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ClassAddCardActivity.class);
            intent.putExtra("user_id", userID);
            intent.putExtra("class_id", mClassID);
            intent.putExtra("card_type", 2);
            intent.putExtra("coach_add_card", true);
            intent.putExtra("time", mTime);
            intent.putExtra("is_coach", true);
            startActivityForResult(intent, 5);
        }

        private class ViewHolder {
            ImageView head;
            TextView name;
            View weightLayout;
            View fatLayout;
            TextView weight;
            TextView fat;
        }
    }

}
