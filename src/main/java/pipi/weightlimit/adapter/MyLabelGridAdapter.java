/*
 * Feeds the label grid with one cell per label, or a single grey placeholder cell when there are
 * no labels. It reads the list it was given on every call, so changes to that list appear after
 * notifyDataSetChanged.
 */
package pipi.weightlimit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pipi.weightlimit.R;
import pipi.weightlimit.bean.LabelInfo;

/**
 * 标签的gridadapter
 *
 */
public class MyLabelGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LabelInfo> labelList;
    public MyLabelGridAdapter(Context context, List<LabelInfo> labelList) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.labelList = labelList;
    }

    @Override
    public int getCount() {
        // Reports one item for an empty list so that the placeholder cell appears. For example, 0
        // labels gives a count of 1, and 3 labels give 3.
        return labelList.size() == 0 ? 1 : labelList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the LabelInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private TextView my_label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_label, null);
            holder.my_label = (TextView) convertView.findViewById(R.id.my_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text color and background are set in both branches because a recycled cell may still
        // carry the other style.
        if(labelList.size() > 0) {
            holder.my_label.setText(labelList.get(position).getLabelname());
            holder.my_label.setTextColor(context.getResources().getColor(R.color.white));
            holder.my_label.setBackgroundResource(R.drawable.round_btn);
        } else {
            holder.my_label.setText("无标签");
            holder.my_label.setTextColor(context.getResources().getColor(R.color.text_color));
            holder.my_label.setBackgroundResource(R.drawable.shape_round_text_grey);
        }
        return convertView;
    }
}
