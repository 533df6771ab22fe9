/*
 * Lists the people counted toward the user's influence and shows their total. init shows a loading
 * dialog, binds an adapter to the empty mInfluences list, then calls getData. getData asks the
 * PiPiMyInfluenceManager singleton for the data through a callback. On success the callback
 * appends the list, refreshes the adapter and shows the total; on failure it shows the result
 * message as a toast. Both branches close the dialog, and the adapter reads mInfluences directly
 * for its rows.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiInfluence;
import pipi.weightlimit.model.image.PiPiMultiMediaView;
import pipi.weightlimit.model.managers.PiPiMyInfluenceManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * Description:我的影响力
 */

public class MyInfluenceActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackBtn;
    private TextView mTitle;
    private TextView mCount;
    private ListView mListView;

    /**
     * Created in init before the adapter is bound and never replaced, so the adapter always sees
     * the same list object.
     */
    private ArrayList<PiPiInfluence> mInfluences;
    private InfluenceAdapter mAdapter;
    private PiPiLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_influence);
        init();
    }

    private void init() {
        // Shown before the request starts and dismissed only inside the callback, on success and
        // failure alike.
        mLoadingDialog = new PiPiLoadingDialog(this);
        mLoadingDialog.show();
        mInfluences = new ArrayList<>();

        mBackBtn = (ImageView)findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);

        mTitle = (TextView)findViewById(R.id.home_title_text);
        mTitle.setText("我的影响力");
        mCount = (TextView)findViewById(R.id.activity_my_influence_number);

        mListView = (ListView)findViewById(R.id.activity_my_influence_listview);
        mAdapter = new InfluenceAdapter();
        mListView.setAdapter(mAdapter);

        getData();
    }

    private void getData(){
        PiPiMyInfluenceManager.getInstance().requestMyInfluence(
                new PiPiMyInfluenceManager.MyInfluenceCallback() {
                    @Override
                    public void callback(int totalNumber, ArrayList<PiPiInfluence> list, PiPiResult result) {
                        // Only a succeeded result touches the list and count, so on failure the
                        // list stays empty and the count text keeps its layout value.
                        if(result.isSucceeded()){
                            // addAll appends rather than replaces, so each successful call adds
                            // rows; getData runs once, from init.
                            mInfluences.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            // The int is concatenated into a String because TextView.setText(int)
                            // would treat the number as a resource id.
                            mCount.setText("" + totalNumber);
                        }else{
                            AppUtil.showToast(MyInfluenceActivity.this, result.getMessage().toString());
                        }
                        mLoadingDialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_title_back:
                finish();
                break;
        }
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder{
        PiPiMultiMediaView head;
        TextView name;
        TextView className;
    }

    private class InfluenceAdapter extends BaseAdapter {
        /**
         * A single holder field is reused across calls; getView reassigns it for every row before
         * using it.
         */
        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            // Returns 0 while mInfluences is null, so the ListView shows no rows instead of
            // failing.
            return mInfluences != null ? mInfluences.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mInfluences != null ? mInfluences.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, since the items carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its holder is stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyInfluenceActivity.this).inflate(R.layout.activity_my_influence_listview_item_layout, null);
                viewHolder.head = (PiPiMultiMediaView) convertView.findViewById(R.id.activity_my_influence_listview_item_head);
                viewHolder.name = (TextView)convertView.findViewById(R.id.activity_my_influence_listview_item_name);
                viewHolder.className = (TextView)convertView.findViewById(R.id.activity_my_influence_listview_item_classname);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PiPiInfluence data = mInfluences.get(position);
            String name = data.getmClassName();
            // A null or empty class name clears the row's class text.
            if(!TextUtils.isEmpty(name)){
                viewHolder.className.setText(name);
            }else{
                // Recycled rows still show the previous item's text, so the empty case must set
                // the text explicitly.
                viewHolder.className.setText("");
            }

            return convertView;
        }
    }
}
