/*
 * Shows the session list held by PiPiSessionManager and opens a screen for the tapped session.
 * refresh copies the manager's sessions into mSessions, which backs the adapter, and it runs on
 * resume, when the fragment is shown again and when any of four broadcast actions arrives. The
 * receiver is registered in onCreateView and unregistered in onDestroyView, so it lives exactly as
 * long as the view. The two header buttons open the contacts and create-group screens.
 */
package pipi.weightlimit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassChatActivity;
import pipi.weightlimit.activity.ContactsActivity;
import pipi.weightlimit.activity.CreateGroupActivity;
import pipi.weightlimit.activity.SystemNotificationActivity;
import pipi.weightlimit.model.data.PiPiSession;
import pipi.weightlimit.model.managers.PiPiSessionManager;

/**
 * PiPi圈: 会话列表, 点击进入聊天; 新开班通知进入系统通知; 右上角发起群聊、进入通讯录
 */
public class PiPiCircleFragment extends Fragment {

    private ListView mListView;
    /**
     * The adapter is built over this very list instance, so refresh has to change its contents in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    private final ArrayList<PiPiSession> mSessions = new ArrayList<PiPiSession>();
    private ArrayAdapter<PiPiSession> mAdapter;

    /**
     * Any of the registered actions triggers a full reload. It uses mAdapter, which is safe
     * because registration happens only after the adapter is created.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pipi_circle, container, false);
        ((TextView) view.findViewById(R.id.home_title_text)).setText("PiPi圈");
        view.findViewById(R.id.fragment_pipi_circle_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ContactsActivity.class));
            }
        });
        view.findViewById(R.id.fragment_pipi_circle_create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CreateGroupActivity.class));
            }
        });
        mListView = view.findViewById(R.id.fragment_pipi_circle_listview);
        // super.getView fills the name view with the item's toString; the override then replaces
        // that text with the session title and sets the unread count.
        mAdapter = new ArrayAdapter<PiPiSession>(getActivity(), R.layout.fragment_pipi_circle_listview_item, R.id.fragment_pipi_circle_listview_item_name, mSessions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                PiPiSession session = getItem(position);
                ((TextView) row.findViewById(R.id.fragment_pipi_circle_listview_item_name)).setText(session.getmTitle());
                TextView count = row.findViewById(R.id.fragment_pipi_circle_listview_item_count);
                // The count is blank unless positive; for example, 3 unread shows "3", and 0 shows
                // an empty label.
                count.setText(session.getmNewMessageCount() > 0 ? String.valueOf(session.getmNewMessageCount()) : "");
                return row;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position is used directly as an index into mSessions, the same list the
                // adapter draws from.
                PiPiSession session = mSessions.get(position);
                Intent intent = new Intent();
                // This one session id opens the system notification screen and passes no extra.
                // Every other session opens the class chat, with its id under "session_id".
                if ("new_class_notification".equals(session.getID())) {
                    intent.setClass(getActivity(), SystemNotificationActivity.class);
                } else {
                    intent.setClass(getActivity(), ClassChatActivity.class);
                    intent.putExtra("session_id", session.getID());
                }
                startActivity(intent);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("new_session");
        filter.addAction("update_session");
        filter.addAction("offline_message_done");
        filter.addAction("message");
        // The receiver is registered on the host activity, not on the fragment. It is paired with
        // the unregister call in onDestroyView, so a recreated view registers again only after the
        // old registration is gone.
        getActivity().registerReceiver(mReceiver, filter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is hidden and later shown, onResume does not run, so the list is
        // reloaded here to pick up changes made while it was hidden.
        if (!hidden) {
            refresh();
        }
    }

    /** The manager keeps its sessions newest first; its own threads change the list, so it is not sorted here. */
    private void refresh() {
        // clear plus addAll keeps the adapter's list instance. notifyDataSetChanged then redraws
        // the rows from the new contents.
        mSessions.clear();
        mSessions.addAll(PiPiSessionManager.getInstance().getSessions());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the registration in onCreateView.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }
}
