/*
 * Lists the user's delivery addresses fetched through PiPiAddressManager and lets the user delete
 * one or go add a new one. Fetched addresses are copied into mAddresses, which AddressAdapter
 * renders with name, phone, address and a default marker. A delete button asks for confirmation,
 * sends the removal request and reloads the list on success, while the footer row opens
 * AddNewAddressActivity and onRestart reloads the list.
 */
package pipi.weightlimit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import pipi.weightlimit.model.data.PiPiAddress;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiAddressManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * @explain 收货信息
 */

public class ReceivingInformationActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBackBtn;
    private TextView mTitle;
    private ListView mListView;
    private View mNewAddress;
    private AddressAdapter mAdapter;
    /**
     * The one list the adapter reads; it is refilled in place rather than replaced, so the adapter
     * always sees current data.
     */
    private ArrayList<PiPiAddress> mAddresses;
    private ImageView mRightBtn;
    private PiPiLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_information);
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This reload shows no loading dialog, so the dismiss in getData's callback has nothing to
        // close.
        getData();
    }

    private void init(){
        mLoadingDialog = new PiPiLoadingDialog(this);
        // Shown here and closed in getData's callback on both success and failure.
        mLoadingDialog.show();
        mAddresses = new ArrayList<>();
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setText("收货信息");
        mListView = (ListView) findViewById(R.id.activity_receiving_infomation_new_listvew);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_receiving_information_footer_layout,null);
        // The footer is attached before setAdapter, an order that older ListView versions require.
        mListView.addFooterView(view);
        mNewAddress = view.findViewById(R.id.activity_receiving_infomation_footer_view);
        mNewAddress.setOnClickListener(this);
        mAdapter = new AddressAdapter();
        mListView.setAdapter(mAdapter);
        getData();
    }

    private void getData(){
        // On success with a non-null list, the contents are replaced and the list refreshed; on
        // success with null, the old rows stay; on failure, the server message is toasted. The
        // loading dialog is dismissed in every case.
        PiPiAddressManager.getInstance().requestAddressList(new PiPiAddressManager.PiPiAddressListCallback() {
            @Override
            public void callback(PiPiHttpTask task, ArrayList<PiPiAddress> addresses, PiPiResult result) {
                if(result.isSucceeded()){
                    if(addresses != null){
                        // Clearing before addAll keeps repeated loads from duplicating rows.
                        if(mAddresses.size() > 0){
                            mAddresses.clear();
                        }
                        mAddresses.addAll(addresses);
                        mAdapter.notifyDataSetChanged();
                    }
                }else{
                    AppUtil.showToast(ReceivingInformationActivity.this,result.getMessage().toString());
                }
                mLoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_title_back:
                finish();
                break;
            case R.id.activity_receiving_infomation_footer_view:
                // The list is reloaded in init, after deletes, and in onRestart when returning
                // from this screen.
                startActivity(new Intent(this,AddNewAddressActivity.class));
                break;
        }
    }

    /**
     * Reads mAddresses directly, and its shared viewHolder field is reassigned on every getView
     * call.
     */
    private class AddressAdapter extends BaseAdapter{

        ViewHolder viewHolder;
        @Override
        public int getCount() {
            return mAddresses != null ? mAddresses.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAddresses != null ? mAddresses.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // On first use the child views are looked up once and cached in a ViewHolder tag,
            // which recycled rows then reuse.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ReceivingInformationActivity.this).inflate(R.layout.activity_receiving_information_listview_item_layout,null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.activity_receiving_information_listview_item_name);
                viewHolder.number = (TextView) convertView.findViewById(R.id.activity_receiving_information_listview_item_number);
                viewHolder.address = (TextView) convertView.findViewById(R.id.activity_receiving_information_listview_item_address);
                viewHolder.check = (ImageView) convertView.findViewById(R.id.activity_receiving_information_listview_item_check);
                viewHolder.editLayout = convertView.findViewById(R.id.activity_receiving_information_listview_item_edit_layout);
                viewHolder.defaultLayout = convertView.findViewById(R.id.activity_receiving_information_listview_item_default_layout);
                viewHolder.edit = convertView.findViewById(R.id.activity_receiving_information_listview_item_edit);
                viewHolder.delete = convertView.findViewById(R.id.activity_receiving_information_listview_item_delete);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PiPiAddress address = mAddresses.get(position);
            // Empty fields are set to empty text so that a recycled row never keeps the previous
            // address's values.
            if(!TextUtils.isEmpty(address.getmName())){
                viewHolder.name.setText(address.getmName());
            }else{
                viewHolder.name.setText("");
            }
            if(!TextUtils.isEmpty(address.getmCellPhone())){
                viewHolder.number.setText(address.getmCellPhone());
            }else{
                viewHolder.number.setText("");
            }
            if(!TextUtils.isEmpty(address.getmAddress())){
                viewHolder.address.setText(address.getmAddress());
            }else{
                viewHolder.address.setText("");
            }
            // Visibility is set in both branches for the same recycling reason.
            if(address.ismIsDefault()){
                viewHolder.defaultLayout.setVisibility(View.VISIBLE);
            }else{
                viewHolder.defaultLayout.setVisibility(View.GONE);
            }
            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The listener is rebound on every bind so it captures this row's address, not the one
            // the recycled view showed before.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(address.getID());
                }
            });
            return convertView;
        }
    }

    private class ViewHolder{
        TextView name;
        TextView number;
        TextView address;
        ImageView check;
        View editLayout;
        View defaultLayout;
        View edit;
        View delete;
        TextView isdefault;
    }

    /**
     * Confirm closes the dialog and then removes the address by id; cancel only closes the dialog.
     */
    private void showDialog(final String id){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除该地址吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteAddress(id);
            }
        });
        builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * On success, shows a toast and refetches the whole list rather than dropping the row locally;
     * on failure, shows the server message and keeps the list as it is.
     */
    private void deleteAddress(String id){
        PiPiAddressManager.getInstance().requestRemoveAddress(id, new PiPiAddressManager.PiPiRemoveAddressCallback() {
            @Override
            public void callback(PiPiHttpTask task, PiPiResult result) {
                if(result.isSucceeded()){
                    AppUtil.showToast(ReceivingInformationActivity.this,"删除成功");
                    getData();
                }else{
                    AppUtil.showToast(ReceivingInformationActivity.this,result.getMessage().toString());
                }
            }
        });
    }

}
