/*
 * Lists the user's overdue coupons and reports how many there are to the hosting
 * MyCouponsActivity. init creates an empty list, attaches the adapter and asks PiPiCouponsManager
 * for the overdue coupons. On success the callback stores the count, passes it on through
 * setOverdueCount, appends the coupons and refreshes the adapter. Rows reuse the normal coupon row
 * layout but use a muted text color and show the overdue status image.
 */
package pipi.weightlimit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.MyCouponsActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiCoupon;
import pipi.weightlimit.model.managers.PiPiCouponsManager;
import pipi.weightlimit.utils.AppUtil;

public class OverdueCouponsFragment extends Fragment {


	private View            mRootView;
	private ListView        mListView;
	private CouponsAdapter  mAdapter;
	private ArrayList<PiPiCoupon> mCoupons;
	/**
	 * Holds the size of the last successful response, and stays 0 until one arrives.
	 */
	public  int             mOverdueCount;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		// Reuses the normal coupons layout and its list id, so only the row binding differs from
		// the normal fragment. The view is inflated with no parent.
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_normal_coupons_layout,null);
		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {

		// A fresh list on each init means the later addAll starts from empty.
		mCoupons = new ArrayList<>();

		mListView = (ListView) mRootView.findViewById(R.id.fragment_normal_coupons_listview);

		mAdapter = new CouponsAdapter();

		mListView.setAdapter(mAdapter);

		// The callback can arrive after init returns. mCoupons and mAdapter are already set by
		// then, so it can fill them.
		PiPiCouponsManager.getInstance().requestOverdueCoupons(
				new PiPiCouponsManager.PiPiCouponsCallback() {
					@Override
					public void callback(PiPiResult result, ArrayList<PiPiCoupon> coupons) {
						if (result.isSucceeded() && coupons != null) {
							mOverdueCount = coupons.size();
							// The cast requires the host to be MyCouponsActivity. A null activity,
							// as when the fragment is detached, skips the count update but still
							// fills the list.
							MyCouponsActivity activity = (MyCouponsActivity) getActivity();
							if (activity != null) {
								activity.setOverdueCount(mOverdueCount);
							}
							mCoupons.addAll(coupons);
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
						else if (getActivity() != null) {
							// On failure, or on success with a null list, the result's message is
							// shown as a toast while the fragment is attached.
							AppUtil.showToast(getActivity(),result.getMessage().toString());
						}
					}
				});
	}
	
	private class CouponsAdapter extends BaseAdapter {

		/**
		 * Holds the views of the row being bound. It is reassigned on every getView call, so it is
		 * only meaningful within that call.
		 */
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			// Returns 0 while mCoupons is still null.
			return mCoupons != null ? mCoupons.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mCoupons != null ? mCoupons.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views are looked up once, then stored as the row's
			// tag. A recycled row gets its holder back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity())
				                            .inflate(R.layout.fragment_coupons_listview_item_layout,
				                                     null);

				viewHolder.money = (TextView) convertView.findViewById(
						R.id.fragment_coupons_listview_item_m);
				viewHolder.price = (TextView) convertView.findViewById(
						R.id.fragment_coupons_listview_item_money);
				viewHolder.title = (TextView) convertView.findViewById(
						R.id.fragment_coupons_listview_item_title);
				viewHolder.subTitle = (TextView) convertView.findViewById(
						R.id.fragment_coupons_listview_item_subtitle);
				viewHolder.date = (TextView) convertView.findViewById(
						R.id.fragment_coupons_listview_item_date);

				viewHolder.overdueCoupons = (ImageView) convertView.findViewById(
						R.id.fragment_coupons_listview_item_status_overdue);

				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			PiPiCoupon coupon = mCoupons.get(position);
			if (coupon != null) {
				// The colors are set on every bind because rows are recycled; 0xffcccccc is an
				// opaque ARGB value, different from the normal list's.
				viewHolder.price.setTextColor(0xffcccccc);
				viewHolder.money.setTextColor(0xffcccccc);
				viewHolder.price.setText(coupon.getmAmount());
				viewHolder.title.setText(coupon.getmName());
				viewHolder.subTitle.setText(coupon.getmSubName());
				viewHolder.date.setText(coupon.getmValidity());
				// Shows the overdue status image in place of the in-use image that the normal list
				// shows.
				viewHolder.overdueCoupons.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Caches the six views of one coupon row, so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		TextView  price;
		TextView  title;
		TextView  subTitle;
		TextView  date;
		TextView  money;
		ImageView overdueCoupons;
	}
}
