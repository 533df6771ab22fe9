/*
 * List adapter that shows the real name of each user in the list. Row views are reused through a
 * holder stored in the view's tag. MyInfluence2Adapter inherits all of this unchanged.
 */
package pipi.weightlimit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.bean.InfluenceUserInfo;

/**
 * 我的影响力（我邀请的人）列表适配器
 */
public class MyInfluenceAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Shared by reference with the caller, so update it and then call notifyDataSetChanged.
     */
    private ArrayList<InfluenceUserInfo> items;

    public MyInfluenceAdapter(Context context, ArrayList<InfluenceUserInfo> items) {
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when none is recycled. Otherwise the holder saved in the tag
        // gives the text view without another lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_my_influence, null);
            holder.influence_name = convertView.findViewById(R.id.influence_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.influence_name.setText(items.get(position).getRealname());
        return convertView;
    }

    class ViewHolder {
        private TextView influence_name; // 真实姓名
    }
}
