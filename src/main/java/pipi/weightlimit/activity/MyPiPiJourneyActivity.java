/*
 * Shows the class history of the user named by the "user_id" extra, fetched through
 * PiPiMyPiPiJourneyManager. The title differs depending on whether PiPiCurrentUserManager reports
 * that ID as the current user. A successful non-empty reply is appended to mClasses, which
 * JourneyAdapter reads directly to render each entry's date and title. An empty reply shows an
 * image in place of the list, and a loading dialog covers the time from init until the callback
 * returns.
 */
package pipi.weightlimit.activity;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.managers.PiPiCurrentUserManager;
import pipi.weightlimit.model.managers.PiPiMyPiPiJourneyManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

public class MyPiPiJourneyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in init before the adapter is attached. The adapter reads this list directly, so any
     * change to it needs notifyDataSetChanged.
     */
    private ArrayList<PiPiClass> mClasses;
    private ImageView mBackBtn, mNoJourneyLayout;
    private TextView mTitle;
    private ListView mListView;
    private JourneyAdapter mAdapter;
    private String mUserID;
    private PiPiLoadingDialog mLoadingDialog;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pipi_journey);
        init();
    }

    private void init() {
        // Null if the extra is absent. It is passed unchanged to both isMe and the journey
        // request.
        mUserID = getIntent().getStringExtra("user_id");
        mLoadingDialog = new PiPiLoadingDialog(this);
        mLoadingDialog.show();
        mClasses = new ArrayList<PiPiClass>();
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        if (PiPiCurrentUserManager.getInstance().isMe(mUserID)) {
            mTitle.setText("\u6211\u7684PiPi\u5386\u7a0b");
        } else {
            mTitle.setText("\u4ed6\u7684PiPi\u5386\u7a0b");
        }
        mNoJourneyLayout = (ImageView) findViewById(R.id.activity_my_pipi_journey_no_layout);
        mListView = (ListView) findViewById(R.id.activity_my_pipi_journey_listview);
        mAdapter = new JourneyAdapter();
        mListView.setAdapter(mAdapter);
        getData();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    private void getData() {
        PiPiMyPiPiJourneyManager.getInstance().requestMyJourney(mUserID, new PiPiMyPiPiJourneyManager.MyJourneyCallback() {
            @Override
            public void callback(ArrayList<PiPiClass> classes, PiPiResult result) {
                if (result.isSucceeded()) {
                    if (classes != null && classes.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        mNoJourneyLayout.setVisibility(View.GONE);
                        // Appends rather than replaces. getData runs only once, from init, so the
                        // list holds a single response.
                        mClasses.addAll(classes);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mListView.setVisibility(View.GONE);
                        mNoJourneyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppUtil.showToast(MyPiPiJourneyActivity.this, result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    private class ViewHolder {
        TextView date, name;
    }

    private class JourneyAdapter extends BaseAdapter {
        ViewHolder viewHolder = null;
        /**
         * Uses the default locale and time zone to turn each entry's timestamp into a year, month
         * and day string with literal separators.
         */
        SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");

        @Override
        public int getCount() {
            return mClasses != null ? mClasses.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mClasses != null ? mClasses.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its tagged holder, or inflates and tags a new one, then
         * fills in the title and date.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyPiPiJourneyActivity.this).inflate(R.layout.activity_my_journey_listview_item_layout, null);
                viewHolder.date = (TextView) convertView.findViewById(R.id.activity_my_journey_listview_item_date);
                viewHolder.name = (TextView) convertView.findViewById(R.id.activity_my_journey_listview_item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PiPiClass piPiClass = mClasses.get(position);
            String name = piPiClass.getmTitle();
            long date = piPiClass.getmTimeStamp();
            // An empty name clears the text view.
            if (!TextUtils.isEmpty(name)) {
                viewHolder.name.setText(name);
            } else {
                viewHolder.name.setText("");
            }
            // The timestamp is in seconds and Date expects milliseconds: 1500000000 becomes
            // 1500000000000. Because date is already a long, the multiplication cannot overflow
            // int.
            viewHolder.date.setText(format.format(new Date((long) date * 1000)));

            return convertView;
        }
    }
}
