/*
 * List adapter for a class's members that shows each member's nickname. A row is inflated only
 * when none is recycled, and its text view is kept in a holder in the tag.
 */
package pipi.weightlimit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pipi.weightlimit.R;
import pipi.weightlimit.bean.MemberInfo;

/**
 * 班级成员打卡列表适配器
 */
public class PunchCardAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Used by reference, so refresh with notifyDataSetChanged after editing the list.
     */
    private List<MemberInfo> items;

    public PunchCardAdapter(Context context, List<MemberInfo> items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_punch_card, null);
            holder.member_name = convertView.findViewById(R.id.member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on each bind because a recycled row still shows the previous member's name.
        holder.member_name.setText(items.get(position).getNickname());
        return convertView;
    }

    class ViewHolder {
        private TextView member_name; // 昵称
    }
}
