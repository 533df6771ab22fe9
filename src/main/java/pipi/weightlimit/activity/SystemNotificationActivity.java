/*
 * Lists new-class invitations and lets the coach accept or decline each. init registers a query
 * with PiPiMessageManager; its result is appended to mNotifications and the list is redrawn on the
 * UI thread. The adapter reads each message's notification and class: a pending state shows agree
 * and refuse buttons, and an accepted or declined state shows a status label instead. Agree and
 * refuse call requestAgreement with 1 or 0. On success the notification state is changed in place
 * and saved through addUpdateNewClassNotificationTask; an accept also requests the class info,
 * which sets mIsNew.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import pipi.weightlimit.model.data.PiPiClass;
import pipi.weightlimit.model.data.PiPiMessage;
import pipi.weightlimit.model.data.PiPiNewClassNotification;
import pipi.weightlimit.model.managers.PiPiClassAgreementManager;
import pipi.weightlimit.model.managers.PiPiClassInfoManager;
import pipi.weightlimit.model.managers.PiPiMessageManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.PiPiUtil;

/**
 * 系统消息
 */

public class SystemNotificationActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackBtn;
    private TextView mTitle;
    private ListView mListView;

    private NotificationAdapter mAdapter;
    private static final int RESULT_CODE = 2;
    /**
     * Backing list for the adapter; it is only appended to, never cleared or reordered.
     */
    private ArrayList<PiPiMessage> mNotifications;
    /**
     * Set by the class-info reply after an accept: true on success, false on failure.
     */
    private boolean mIsNew = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification);
        init();
    }

    private void init() {
        mNotifications = new ArrayList<>();

        PiPiMessageManager.getInstance().addQueryNewClassNotificationTask(new PiPiMessageManager.QueryNewClassNotificationCallback() {

            @Override
            public void callback(final ArrayList<PiPiMessage> piPiNewClassNotifications) {
                // 数据在后台线程读出, 回到界面线程刷新列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(piPiNewClassNotifications != null) {
                            // A null result leaves the list unchanged, but the adapter is still
                            // told to redraw.
                            mNotifications.addAll(piPiNewClassNotifications);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("带班提醒");

        mListView = (ListView) findViewById(R.id.activity_system_notification_listview);

        mAdapter = new NotificationAdapter();
        mListView.setAdapter(mAdapter);
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_title_back:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * The title back button and the system back key both end here, so the screen closes the same
     * way from either.
     */
    private void goBack() {
        Intent intent = new Intent();
        finish();
    }

    /**
     * Routed through goBack instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }


    private class NotificationAdapter extends BaseAdapter {

        /**
         * Kept as a field and reassigned on every getView call, so it holds only the holder of the
         * row bound most recently.
         */
        private ViewHolder viewHolder;
        @Override
        public int getCount() {
            // Treats a null list as empty.
            return mNotifications != null  ? mNotifications.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mNotifications != null ? mNotifications.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated only when the list has none to recycle; a recycled view
            // brings its holder back through its tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(SystemNotificationActivity.this).inflate(R.layout.activity_system_notification_listview_item_layout, null);
                viewHolder.content = (TextView) view.findViewById(R.id.activity_system_notification_listview_item_title);
                viewHolder.status = (TextView) view.findViewById(R.id.activity_system_notification_listview_item_status);
                viewHolder.agreeLayout = view.findViewById(R.id.activity_system_notification_listview_item_agree);
                viewHolder.refuseLayout = view.findViewById(R.id.activity_system_notification_listview_item_refuse);
                viewHolder.time = (TextView) view.findViewById(R.id.activity_system_notification_listview_item_time);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Each message is expected to carry a new-class notification with class info; the row
            // text, the buttons and the requests all depend on them.
            final PiPiMessage message = mNotifications.get(i);
            final PiPiClass piPiClass = mNotifications.get(i).getmNewClassNotification().getmClassInfo();
            final PiPiNewClassNotification notification  = mNotifications.get(i).getmNewClassNotification();

            // A state other than the three checked here leaves the button and label visibility as
            // a recycled row last had it.
            if (notification.getmState() == PiPiNewClassNotification.ClassNotificationState.STATE_TBD) {
                viewHolder.agreeLayout.setVisibility(View.VISIBLE);
                viewHolder.refuseLayout.setVisibility(View.VISIBLE);
                viewHolder.status.setVisibility(View.GONE);
            }
            else if(notification.getmState() == PiPiNewClassNotification.ClassNotificationState.STATE_ACCEPTED) {
                viewHolder.agreeLayout.setVisibility(View.GONE);
                viewHolder.refuseLayout.setVisibility(View.GONE);
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText("已同意");
            }
            else if(notification.getmState() == PiPiNewClassNotification.ClassNotificationState.STATE_DECLINED) {
                viewHolder.agreeLayout.setVisibility(View.GONE);
                viewHolder.refuseLayout.setVisibility(View.GONE);
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText("已拒绝");
            }
            System.out.println("SystemNotificationActivity class = " + piPiClass.toString() + "     title = " + piPiClass.getmTitle());
            viewHolder.content.setText("您已成为PiPi减脂营" + piPiClass.getmTitle() + "主教练，是否接受？");
            // The send time is formatted through PiPiUtil.getTime.
            viewHolder.time.setText("" + PiPiUtil.getTime(message.getmSendTime()));
            // Listeners are set again on every bind so that a recycled row acts on its current
            // message through the captured finals.
            viewHolder.agreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1 marks acceptance; the refuse handler below sends 0 for the same class.
                    PiPiClassAgreementManager.getInstance().requestAgreement(piPiClass.getID(), 1, new PiPiClassAgreementManager.PiPiClassAgreeMentCallback() {
                        @Override
                        public void callback(PiPiResult result) {
                            if(result.isSucceeded()) {
                                getClassInfo(piPiClass.getID());
                                // The state is changed on the object held in mNotifications, so
                                // the redraw below turns the buttons into the "已同意" label.
                                message.getmNewClassNotification().setmState(PiPiNewClassNotification.ClassNotificationState.STATE_ACCEPTED);
                                PiPiMessageManager.getInstance().addUpdateNewClassNotificationTask(message);

                            }
                            else {
                                AppUtil.showToast(SystemNotificationActivity.this, result.getMessage().toString());
                            }
                            // Redraws on both outcomes; after a failure the state is unchanged, so
                            // the row still offers agree and refuse.
                            NotificationAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            });

            viewHolder.refuseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PiPiClassAgreementManager.getInstance().requestAgreement(piPiClass.getID(), 0, new PiPiClassAgreementManager.PiPiClassAgreeMentCallback() {
                        @Override
                        public void callback(PiPiResult result) {
                            if(result.isSucceeded()) {
                                // Same in-place update as for accept, giving the "已拒绝" label; no
                                // class info is requested for a refusal.
                                message.getmNewClassNotification().setmState(PiPiNewClassNotification.ClassNotificationState.STATE_DECLINED);
                                PiPiMessageManager.getInstance().addUpdateNewClassNotificationTask(message);
                            }
                            else {
                                AppUtil.showToast(SystemNotificationActivity.this, result.getMessage().toString());
                            }
                            NotificationAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            });

            return view;
        }
    }

    /**
     * Only records whether the class-info request succeeded in mIsNew; the returned class info is
     * not stored, and a failure also shows the server message.
     */
    private void getClassInfo(String classID) {
        PiPiClassInfoManager.getInstance().requestClassInfo(classID, new PiPiClassInfoManager.PiPiClassInfoCallback() {
            @Override
            public void callback(PiPiResult result, PiPiClass classInfo) {
                if(result.isSucceeded()) {
                    mIsNew = true;
                }
                else {
                    mIsNew = false;
                    AppUtil.showToast(SystemNotificationActivity.this, result.getMessage().toString());
                }
            }
        });
    }

    /**
     * Cached child views of one list row, stored in the row's tag so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        TextView content;
        TextView status;
        View agreeLayout;
        View refuseLayout;
        TextView time;
    }
}
