/*
 * Backs a list of personal-info rows, each showing a PersonalInfo's name and value. Rows come from
 * the static PersonalInfoList.personalList field, so every instance of this adapter reads the same
 * shared list. getView reuses a recycled row through the ViewHolder kept in its tag, then sets the
 * separator and arrow visibility from two flags.
 */
package pipi.weightlimit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.bean.PersonalInfo;
import pipi.weightlimit.bean.PersonalInfoList;

public class PersonalInfoAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PersonalInfo> personalList;

    public PersonalInfoAdapter(Context context, PersonalInfoList personalInfoList) {
        mContext = context;
        personalList = PersonalInfoList.personalList;
    }

    @Override
    public int getCount() {
        return personalList.size();
    }

    @Override
    public Object getItem(int position) {
        return personalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions rather than items when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row has its child views looked up once and stored in the tag, so later reuse skips
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.personal_info_list_item, null);
            holder.personal_project_name = (TextView) convertView.findViewById(R.id.personal_project_name);
            holder.split_line_layout = (LinearLayout) convertView.findViewById(R.id.split_line_layout);
            holder.personal_project_value = (TextView) convertView.findViewById(R.id.personal_project_value);
            holder.personal_project_go = (TextView) convertView.findViewById(R.id.personal_project_go);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every visible property is set on each call, because a reused row may still carry another
        // item's state.
        PersonalInfo personalInfo = personalList.get(position);
        holder.personal_project_name.setText(personalInfo.getPersonal_name());
        holder.personal_project_value.setText(personalInfo.getPersonal_value());
        //判断是否有分割线
        if (personalInfo.isIntervalFlag()) {
            holder.split_line_layout.setVisibility(View.VISIBLE);
        } else {
            holder.split_line_layout.setVisibility(View.GONE);
        }
        //判断是否有向右箭头
        if (personalInfo.isChangeFlag()) {
            holder.personal_project_name.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.personal_project_go.setVisibility(View.VISIBLE);
        } else {
            holder.personal_project_name.setTextColor(mContext.getResources().getColor(R.color.text_color));
            holder.personal_project_go.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        //分割线
        private LinearLayout split_line_layout;
        //    项目名称
        private TextView personal_project_name;
        //    项目取值
        private TextView personal_project_value;
        //    去修改
        private TextView personal_project_go;
    }
}
