/*
 * List adapter for choosing labels. Each row shows the label name and a check box whose state
 * comes from the label's selected flag on every bind. Rows are reused through a holder stored in
 * the view's tag.
 */
package pipi.weightlimit.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.LabelsActivity;
import pipi.weightlimit.bean.LabelInfo;

/**
 * 标签选择列表适配器，勾选状态取自 LabelInfo.getSelectedFlag()
 */
public class LabelListAdapter extends BaseAdapter {

    /**
     * The labels screen also serves as the Context for inflating rows.
     */
    private LabelsActivity mContext;
    private ArrayList<LabelInfo> items;

    public LabelListAdapter(LabelsActivity context, ArrayList<LabelInfo> items) {
        this.mContext = context;
        // Kept by reference, so a change to a label's flag appears after notifyDataSetChanged.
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
            convertView = View.inflate(mContext, R.layout.item_label_list, null);
            holder.label_name = convertView.findViewById(R.id.label_name);
            holder.label_check = convertView.findViewById(R.id.label_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LabelInfo labelInfo = items.get(position);
        holder.label_name.setText(labelInfo.getLabelname());
        // Set on every bind, since a recycled row keeps the check state of the label it showed
        // before.
        holder.label_check.setChecked(labelInfo.getSelectedFlag());
        return convertView;
    }

    class ViewHolder {
        private TextView label_name; // 标签名称
        private CheckBox label_check; // 是否勾选
    }
}
