/*
 * List adapter for a class ranking. When the list is empty it reports one row, which shows an
 * empty-state layout instead of content. Non-empty rows give the first three positions medal
 * backgrounds and later positions their number. The value column and its unit depend on the
 * rankType string set through setRankType. The list is stored as passed, not copied.
 */
package pipi.weightlimit.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassRankActivity;
import pipi.weightlimit.bean.RankingInfo;

/**
 * 班级排名列表适配类
 *
 */
public class ClassRankAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as is, so later changes to it show up on the next redraw.
     */
    public ClassRankAdapter(ClassRankActivity ctx,
                            ArrayList<RankingInfo> items) {
        this.mContext = ctx;
        this.items = items;
    }

    /**
     * Expected values are "0", "1" or "2"; rows already drawn keep the old column until the list
     * redraws them.
     */
    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    private String rankType = "0";

    @Override
    public int getCount() {
        // An empty list still yields one row, so the empty-state layout can be drawn.
        return items.size() > 0 ? items.size() : 1;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag, avoiding another inflate and
        // lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_class_rank, null);
            // 列表显示内容
            holder.layout_content = (RelativeLayout) view
                    .findViewById(R.id.layout_content);
            // 空列表显示
            holder.layout_empty = (RelativeLayout) view
                    .findViewById(R.id.layout_empty);
            // 排名
            holder.rank = (TextView) view.findViewById(R.id.rank);
            // 姓名
            holder.name = (TextView) view.findViewById(R.id.name);
            // 排名值
            holder.value = (TextView) view.findViewById(R.id.value);
            // 排名值单位
            holder.value_unit = (TextView) view.findViewById(R.id.value_unit);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (items.size() > 0) {
            holder.layout_content.setVisibility(View.VISIBLE);
            holder.layout_empty.setVisibility(View.GONE);
            RankingInfo mRanking = items.get(i);
            // 排名
            holder.rank.setBackgroundResource(R.color.transparent);
            holder.rank.setText("");
            switch (i) {
                case 0:
                    holder.rank.setBackgroundResource(R.drawable.rank_first);
                    break;
                case 1:
                    holder.rank.setBackgroundResource(R.drawable.rank_second);
                    break;
                case 2:
                    holder.rank.setBackgroundResource(R.drawable.rank_third);
                    break;
                default:
                    // From the fourth row on, the rank is position plus one; position 3 shows "4".
                    holder.rank.setText("" + (i + 1));
                    break;
            }
            // 排名值
            // 0 减脂速度 ; 1 减脂比例 ; 2 上课次数达标人数
            switch (rankType) {
                // 减脂速度
                case "0":
                    holder.value.setText(mRanking.getWeightlose());
                    holder.value_unit.setText(mContext.getResources().getString(
                            R.string.weight_value_unit));
                    break;
                // 减脂比例
                case "1":
                    holder.value.setText(mRanking.getWeightlosepercent());
                    holder.value_unit.setText(mContext.getResources().getString(
                            R.string.percent_value_unit));
                    break;
                // 上课次数达标人
                case "2":
                    holder.value.setText(mRanking.getTruecount());
                    holder.value_unit.setText(mContext.getResources().getString(
                            R.string.attend_value_unit));
                    break;
            }

            // 姓名
            holder.name.setText(mRanking.getNickname());
        } else {
            // Only reached for the single placeholder row that getCount reports when the list is
            // empty.
            holder.layout_content.setVisibility(View.GONE);
            holder.layout_empty.setVisibility(View.VISIBLE);
        }
        return view;
    }

    // 排名内容类
    class ViewHolder {
        private RelativeLayout layout_content; // 列表显示内容
        private RelativeLayout layout_empty; // 空列表显示
        private TextView rank; // 排名
        private TextView name; // 姓名
        private TextView value; // 排名值
        private TextView value_unit; // 排名值单位
    }

    private ClassRankActivity mContext;
    private ArrayList<RankingInfo> items;

}
