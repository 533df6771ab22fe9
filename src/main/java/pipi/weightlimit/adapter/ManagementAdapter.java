/*
 * Lists the classes a user manages, each row showing the class name and three tappable areas.
 * Every area gets a listener that records the row position and a TYPE, and a click opens the
 * matching screen with that class's id. Punch-card management also receives the class name.
 */
package pipi.weightlimit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ClassRankActivity;
import pipi.weightlimit.activity.CourseDataActivity;
import pipi.weightlimit.activity.PunchCardListActivity;
import pipi.weightlimit.bean.ClassInfo;

/**
 * 管理列表适配类
 *
 */
public class ManagementAdapter extends BaseAdapter {
    /**
     * The list is stored as passed; getCount, getView and the click listeners all read it.
     */
    private ArrayList<ClassInfo> items;

    public ManagementAdapter(Context context, ArrayList<ClassInfo> items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.managementlist_item, null);
            // 管理课程名
            holder.fat_term_value = (TextView) view
                    .findViewById(R.id.fat_term_value);
            // 打卡卡管理
            holder.punch_card_manager_layout = view
                    .findViewById(R.id.punch_card_manager_layout);
            // 课程数据
            holder.course_data_layout = view
                    .findViewById(R.id.course_data_layout);
            // 看排名
            holder.see_rankings_layout = view
                    .findViewById(R.id.see_rankings_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Listeners are rebuilt on every bind, so a recycled row never keeps a listener for its
        // old position.
        holder.fat_term_value.setText(items.get(i).getClassname());
        holder.punch_card_manager_layout.setOnClickListener(new MyOnclickListener(
                i, TYPE.PUNCH_CARD));
        holder.course_data_layout.setOnClickListener(new MyOnclickListener(i,
                TYPE.COURSE_DATA));
        holder.see_rankings_layout.setOnClickListener(new MyOnclickListener(i,
                TYPE.SEE_RANK));
        return view;
    }

    // 列表项视图
    class ViewHolder {
        private TextView fat_term_value; // 管理课程名
        private View punch_card_manager_layout; // 打卡卡管理
        private View course_data_layout; // 课程数据
        private View see_rankings_layout; // 看排名
    }

    // 点击类型
    public enum TYPE {
        /**
         * Selects which activity a row click opens.
         */
        PUNCH_CARD, COURSE_DATA, SEE_RANK
    }

    /**
     * Stores only the position; the class is looked up in items when the click happens, not when
     * the row is bound.
     */
    class MyOnclickListener implements View.OnClickListener {
        private int mPosition;
        private TYPE typeCode;

        public MyOnclickListener(int position, TYPE typeCode) {
            mPosition = position;
            this.typeCode = typeCode;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Every target receives "classId"; only the punch-card list also gets "classname".
            intent.putExtra("classId", items.get(mPosition).getClassid());
            switch (typeCode) {
                case PUNCH_CARD:
                    intent.putExtra("classname", items.get(mPosition)
                            .getClassname());
                    intent.setClass(mContext,
                            PunchCardListActivity.class);
                    break;
                case COURSE_DATA:
                    intent.setClass(mContext, CourseDataActivity.class);
                    break;
                case SEE_RANK:
                    intent.setClass(mContext, ClassRankActivity.class);
                    break;
            }
            // mContext must be able to start activities; from a non-Activity context Android
            // requires FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
            mContext.startActivity(intent);

        }
    }

    private Context mContext;
}
