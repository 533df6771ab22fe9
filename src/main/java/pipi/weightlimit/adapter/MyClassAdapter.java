/*
 * Lists the user's classes. Each row shows the class name and has two tappable areas: one opens
 * the weekly ranking list and the other the course data screen, and both pass the row's class id
 * as classId. Rows are recycled through a ViewHolder kept in the view's tag, and getView binds new
 * listeners that carry the current position.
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
import pipi.weightlimit.activity.CourseDataActivity;
import pipi.weightlimit.activity.UserrankinglistActivity;
import pipi.weightlimit.bean.ClassInfo;

/**
 * 我的排名页面 适配器
 *
 */
public class MyClassAdapter extends BaseAdapter {

    /**
     * Tells the shared listener class which screen a tap should open.
     */
    public enum TYPE {
        COURSE_DATA, SEE_WEEK;
    }

    private Context mContext;
    private ArrayList<ClassInfo> items;

    public MyClassAdapter(Context context, ArrayList<ClassInfo> classinfo) {
        this.mContext = context;
        this.items = classinfo;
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
        ViewHolder holder = null;
        ClassInfo classInfo = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_my_class, null);
            holder.class_no = (TextView) convertView.findViewById(R.id.class_no);
            holder.see_week_layout = convertView.findViewById(R.id.see_week_layout);
            holder.course_data_layout = convertView.findViewById(R.id.course_data_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.class_no.setText(classInfo.getClassname());
        // New listeners are set on every bind because a recycled row may have shown a different
        // position before.
        holder.see_week_layout.setOnClickListener(new MyOnclickListener(position,TYPE.SEE_WEEK));
        holder.course_data_layout.setOnClickListener(new MyOnclickListener(position,TYPE.COURSE_DATA));
        return convertView;
    }

    class MyOnclickListener implements View.OnClickListener {
        private int mPosition;
        private TYPE typeCode;

        public MyOnclickListener(int position,TYPE typeCode) {
            this.mPosition = position;
            this.typeCode = typeCode;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The class is looked up in items at tap time, so the id comes from the list as it is
            // then, not as it was when the row was bound.
            ClassInfo classinfo = items.get(mPosition);
            intent.putExtra("classId",classinfo.getClassid());
            // Only the target activity differs between the two cases; the classId extra is the
            // same for both.
            switch (typeCode){
                case SEE_WEEK:
                    intent.setClass(mContext,UserrankinglistActivity.class);
                    break;
                case COURSE_DATA:
                    intent.setClass(mContext,CourseDataActivity.class);
                    break;
            }
            mContext.startActivity(intent);
        }
    }

    class ViewHolder {
        private TextView class_no;
        private View see_week_layout;
        private View course_data_layout;
    }
}
