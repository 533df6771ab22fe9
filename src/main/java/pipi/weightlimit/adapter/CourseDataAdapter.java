/*
 * List adapter that shows the name of each course document in its row. Each row layout is inflated
 * once and reused through a holder kept in the view's tag.
 */
package pipi.weightlimit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pipi.weightlimit.R;
import pipi.weightlimit.bean.CourseDataInfo;

/**
 * 课程资料列表适配器
 */
public class CourseDataAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied, so callers that change the list must call
     * notifyDataSetChanged.
     */
    private List<CourseDataInfo> items;

    public CourseDataAdapter(Context context, List<CourseDataInfo> items) {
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
        // The row id is the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is none to recycle, and recycled rows carry their
        // ViewHolder as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_course_data, null);
            holder.course_data_name = convertView.findViewById(R.id.course_data_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.course_data_name.setText(items.get(position).getDocname());
        return convertView;
    }

    class ViewHolder {
        private TextView course_data_name; // 资料名称
    }
}
