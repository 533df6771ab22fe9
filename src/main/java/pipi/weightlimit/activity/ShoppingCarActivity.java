/*
 * Shows the shopping cart as a list of shops, each row holding a nested list of that shop's cart
 * items, with check boxes per item, per shop and for the whole cart, plus an edit mode. On start a
 * loading dialog opens and the cart is requested from PiPiShoppingcartManager. The callback groups
 * the items by shop ID into two TreeMaps and copies them in key order into the parallel lists
 * mShops and mProducts, so index i of one matches index i of the other. ShopAdapter and
 * ItemAdapter read these lists and the shared mIsEdit flag, and write the mIsChecked flags,
 * pushing check state down from shop to products and up from products to shop and select-all.
 */
package pipi.weightlimit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiProduct;
import pipi.weightlimit.model.data.PiPiShop;
import pipi.weightlimit.model.data.PiPiShoppingcartItem;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.image.PiPiMultiMediaView;
import pipi.weightlimit.model.managers.PiPiShoppingcartManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.view.PiPiLoadingDialog;

/**
 * Its onClick serves the back button, the edit/done text in the title bar and the submit area.
 */
public class ShoppingCarActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mBackBtn;
	private TextView mTitle, mRightText;

	private ListView mListView;
	private CheckBox mAllChckBox;
	private TextView mMoneyText;
	private View mSubmitLayout;

	private ShopAdapter mShopAdapter;
	/**
	 * When true, item rows show the count editor and delete button instead of price and count.
	 */
	private boolean mIsEdit = false;

	/**
	 * Keyed by shop ID, so the TreeMap orders shops by the ID string; a repeated ID keeps only the
	 * last shop object put.
	 */
	private TreeMap<String, PiPiShop> mShopTable = new TreeMap<String, PiPiShop>();
	/**
	 * Holds the same keys as mShopTable, each mapped to that shop's items in arrival order.
	 */
	private TreeMap<String, ArrayList<PiPiShoppingcartItem>> mProductsTable = new TreeMap<String, ArrayList<PiPiShoppingcartItem>>();

	/**
	 * mShops and mProducts are filled in the same key order, so mShops.get(i) owns
	 * mProducts.get(i); every removal must keep both lists in step.
	 */
	private ArrayList<PiPiShop> mShops = new ArrayList<PiPiShop>();
	private ArrayList<ArrayList<PiPiShoppingcartItem>> mProducts = new ArrayList<ArrayList<PiPiShoppingcartItem>>();

	private PiPiLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopping_car);

		init();
	}

	private void init() {

		mLoadingDialog = new PiPiLoadingDialog(this);
		// Dismissed in the getData callback on both success and failure.
		mLoadingDialog.show();

		mBackBtn = (ImageView) findViewById(R.id.home_title_back);
		mBackBtn.setVisibility(View.VISIBLE);

		mTitle = (TextView) findViewById(R.id.home_title_text);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("购物车");

		mRightText = (TextView) findViewById(R.id.home_title_right_text);
		mRightText.setVisibility(View.VISIBLE);
		mRightText.setText("编辑");

		mListView = (ListView) findViewById(R.id.activity_shopping_car_listview);

		mAllChckBox = (CheckBox) findViewById(R.id.activity_shopping_car_all_checkbox);

		mMoneyText = (TextView) findViewById(R.id.activity_shopping_car_money);

		mSubmitLayout = findViewById(R.id.activity_shopping_car_sunbmit);

		mBackBtn.setOnClickListener(this);
		mRightText.setOnClickListener(this);

		mSubmitLayout.setOnClickListener(this);

		mShopAdapter = new ShopAdapter();
		mListView.setAdapter(mShopAdapter);

		// Copies the select-all state onto every shop and every product, then redraws; this relies
		// on mProducts holding one list per shop.
		mAllChckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for (int i = 0; i < mShops.size(); i++) {

					mShops.get(i).mIsChecked = mAllChckBox.isChecked();

					for (PiPiShoppingcartItem item : mProducts.get(i)) {
						item.getmProduct().mIsChecked = mAllChckBox
								.isChecked();
					}
				}

				mShopAdapter.notifyDataSetChanged();
			}
		});

		getData();
	}

	private void getData() {
		PiPiShoppingcartManager.getInstance().requestShoppingCarData(
				new PiPiShoppingcartManager.PiPiShoppingCarCallback() {

					@Override
					public void callback(PiPiResult result,
							ArrayList<PiPiShoppingcartItem> data) {

						// On success with null data nothing is added, but the loading dialog still
						// closes below.
						if (result.isSucceeded()) {

							if (data != null) {

								System.out.println("ShoppingCarActivity PiPiShoppingcartItem"
										+ " = " + data.toString());

								// 解析数据
								sortData(data);

								// table to list
								map2List();
							}

						} else {
							AppUtil.showToast(ShoppingCarActivity.this, result
									.getMessage().toString());
						}

						mLoadingDialog.dismiss();
					}
				});
	}

	/**
	 * Works in two passes: collect distinct shops by ID, then for each ID scan all items for those
	 * whose product's shop matches. Example: items A (shop 2), B (shop 1), C (shop 2) give shops
	 * {1, 2} and products {1: [B], 2: [A, C]}.
	 */
	private void sortData(ArrayList<PiPiShoppingcartItem> data) {

		for (PiPiShoppingcartItem item : data) {

			PiPiShop shop = item.getmProduct().getmShop();

			mShopTable.put(shop.getID(), shop);
		}

		for (String key : mShopTable.keySet()) {

			ArrayList<PiPiShoppingcartItem> items = new ArrayList<PiPiShoppingcartItem>();

			for (PiPiShoppingcartItem item : data) {

				PiPiShop shop = item.getmProduct().getmShop();

				System.out.println("ShoppingCarActivity shop"
						+ " = " + shop.toString());
				
				if (key.equals(shop.getID())) {
					items.add(item);
				}
			}

			mProductsTable.put(key, items);
		}

		
		System.out.println("ShoppingCarActivity mShopTable"
				+ " = " + mShopTable.toString());
		System.out.println("ShoppingCarActivity mProductsTable"
				+ " = " + mProductsTable.toString());
	}

	/**
	 * Appends to the lists rather than replacing them; both tables have identical key sets, so the
	 * two keySet loops walk the same sorted order.
	 */
	private void map2List() {

		for (String key : mShopTable.keySet()) {
			mShops.add(mShopTable.get(key));
		}

		for (String key : mProductsTable.keySet()) {
			mProducts.add(mProductsTable.get(key));
		}

		if (mShopAdapter != null) {
			mShopAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.activity_shopping_car_sunbmit:

			startActivity(new Intent(this, SubmitOrderActivity.class));

			break;

		case R.id.home_title_back:

			finish();

			break;

		case R.id.home_title_right_text:

			// Redrawing the shop list rebuilds each row's ItemAdapter, which is how the item rows
			// pick up the new mIsEdit.
			if (mIsEdit) {
				mRightText.setText("编辑");
				mIsEdit = false;

			} else {
				mRightText.setText("完成");
				mIsEdit = true;

			}

			if (mShopAdapter != null) {
				mShopAdapter.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Binds one row per entry in mShops, each with its own nested list of that shop's items.
	 */
	private class ShopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShops != null ? mShops.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mShops != null ? mShops.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holder of the row being bound; each getView call overwrites it.
		 */
		ShopViewHolder viewHolder;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				viewHolder = new ShopViewHolder();

				convertView = LayoutInflater.from(ShoppingCarActivity.this)
						.inflate(
								R.layout.activity_shopping_car_shop_listview_item_layout,
								null);

				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.activity_shopping_car_shop_listview_item_checkbox);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.activity_shopping_car_shop_listview_item_name);

				viewHolder.listView = (ListView) convertView
						.findViewById(R.id.activity_shopping_car_shop_listview_item_listview);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ShopViewHolder) convertView.getTag();
			}

			final PiPiShop data = mShops.get(position);

			if (!TextUtils.isEmpty(data.getmName())) {
				viewHolder.name.setText(data.getmName());
			}

			// A fresh ItemAdapter is made on every bind over the list object held in mProducts, so
			// removals made through it change the outer list too.
			final ItemAdapter itemAdapter = new ItemAdapter(mProducts
					.get(position), position);

			viewHolder.listView.setAdapter(itemAdapter);
			refreshItemAdapter(itemAdapter);

			// The old listener is detached first, so restoring the shop's flag on a recycled box
			// does not push it down to the products.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			viewHolder.checkBox.setChecked(data.mIsChecked);

			// Checking a shop sets its flag and every one of its products' flags, redraws the
			// nested list, then recomputes select-all.
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							data.mIsChecked = isChecked;

							for (PiPiShoppingcartItem item : mProducts
									.get(position)) {
								item.getmProduct().mIsChecked = isChecked;

								refreshItemAdapter(itemAdapter);
							}

							judgeCheck();

							buttonView.setChecked(isChecked);
						}
					});

			return convertView;
		}

		/**
		 * Select-all is checked only when every shop is checked; with no shops the flag stays
		 * false, so the box ends up checked. setChecked does not run the box's click listener, so
		 * products are left untouched.
		 */
		private void judgeCheck() {

			boolean flag = false;
			for (PiPiShop item : mShops) {
				if (!item.mIsChecked) {
					flag = true;
					break;
				}
			}

			mAllChckBox.setChecked(!flag);

		}

		public void refreshItemAdapter(ItemAdapter adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	private class ShopViewHolder {

		CheckBox checkBox;
		TextView name;
		ListView listView;
	}

	/**
	 * Binds the items of the shop at mShopPosition, whose list it holds.
	 */
	private class ItemAdapter extends BaseAdapter {

		ArrayList<PiPiShoppingcartItem> mProducts;
		/**
		 * Index into mShops and mProducts at the time the adapter was made.
		 */
		int mShopPosition;

		public ItemAdapter(ArrayList<PiPiShoppingcartItem> products, int position) {

			mProducts = products;
			mShopPosition = position;
		}

		@Override
		public int getCount() {
			return mProducts != null ? mProducts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mProducts != null ? mProducts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ItemViewHolder viewHolder;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				viewHolder = new ItemViewHolder();

				convertView = LayoutInflater.from(ShoppingCarActivity.this)
						.inflate(
								R.layout.activity_shopping_car_product_listview_item_layout,
								null);

				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_checkbox);
				viewHolder.image = (PiPiMultiMediaView) convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_img);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_name);

				viewHolder.spec = (TextView) convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_spec);
				viewHolder.count = (TextView) convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_count);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_price);
				viewHolder.priceLyaout = convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_price_layout);
				viewHolder.editCountLayout = convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_edit_count_layout);

				viewHolder.delete = (ImageView) convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_delete);
				viewHolder.add = (ImageView) convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_add);
				viewHolder.remove = (ImageView) convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_remove);
				viewHolder.countLayout = convertView
						.findViewById(R.id.activity_shopping_car_product_listview_item_count_layout);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			// Edit mode swaps the price and count views for the count editor and delete button.
			if (!mIsEdit) {

				viewHolder.editCountLayout.setVisibility(View.GONE);
				viewHolder.delete.setVisibility(View.GONE);

				viewHolder.priceLyaout.setVisibility(View.VISIBLE);
				viewHolder.countLayout.setVisibility(View.VISIBLE);

			} else {

				viewHolder.priceLyaout.setVisibility(View.GONE);
				viewHolder.countLayout.setVisibility(View.GONE);

				viewHolder.editCountLayout.setVisibility(View.VISIBLE);
				viewHolder.delete.setVisibility(View.VISIBLE);

			}

			// Captured as finals so the check and delete listeners act on this row's item.
			final PiPiShoppingcartItem item = mProducts.get(position);

			final PiPiProduct product = mProducts.get(position).getmProduct();

			if (!TextUtils.isEmpty(product.getmTitle())) {
				viewHolder.name.setText(product.getmTitle());
			}

			viewHolder.price.setText("" + product.getmPrice());

			viewHolder.count.setText("" + item.getmCount());

			// Detached before restoring the flag so the previous row's listener does not fire with
			// this product.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			viewHolder.checkBox.setChecked(product.mIsChecked);

			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// Sets the product's flag, then judgeCheck updates the shop's flag and
							// select-all.
							product.mIsChecked = isChecked;

							judgeCheck();

							buttonView.setChecked(isChecked);
						}
					});

			viewHolder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows a progress dialog and asks the manager to remove the item; on success
					// the item is dropped locally by its row position, the shop is dropped if now
					// empty, and the list redraws.
					AppUtil.showDialog(ShoppingCarActivity.this);

					PiPiShoppingcartManager.getInstance()
							.requestRemoveProduct(item,
									new PiPiShoppingcartManager.PiPiRemoveShoppingcartItemCallback() {

										@Override
										public void callback(PiPiHttpTask task,
												PiPiResult result) {

											if (result.isSucceeded()) {

												// Qualified because this adapter's own mProducts
												// field shadows the activity's list of lists.
												ShoppingCarActivity.this.mProducts.get(mShopPosition)
														.remove(position);

												notifyShop(mShopPosition);

												notifyDataSetChanged();

											} else {
												AppUtil.showToast(
														ShoppingCarActivity.this,
														result
																.getMessage()
																.toString());
											}

											// Closed whether removal succeeded or not.
											AppUtil.dismissDialog();
										}
									});
				}
			});

			return convertView;
		}

		/**
		 * A shop is checked only if every product in it is checked; an empty list counts as all
		 * checked. If any product is unchecked, select-all goes off directly; otherwise
		 * ShopAdapter.judgeCheck decides it from all shops. Example: products [checked, unchecked]
		 * make the shop and select-all unchecked.
		 */
		private void judgeCheck() {

			boolean flag = false;
			for (PiPiShoppingcartItem item : ShoppingCarActivity.this.mProducts.get(mShopPosition)) {
				if (!item.getmProduct().mIsChecked) {

					flag = true;
					break;
				}
			}

			mShops.get(mShopPosition).mIsChecked = !flag;

			if (flag) {
				mAllChckBox.setChecked(false);

			} else {
				mShopAdapter.judgeCheck();
			}

			// Rebinding the shop rows shows the new shop flag; each shop box's listener is
			// detached before its state is restored.
			mShopAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the shop at position and its product list only when that list is null or empty;
	 * otherwise does nothing.
	 */
	private void notifyShop(int position) {

		if (mProducts.get(position) == null
				|| mProducts.get(position).size() <= 0) {

			mShops.remove(position);
			// keep the product lists aligned with the shops
			mProducts.remove(position);
			mShopAdapter.notifyDataSetChanged();
		}
	}

	private class ItemViewHolder {

		CheckBox checkBox;

		PiPiMultiMediaView image;

		TextView name;

		TextView spec;

		TextView count;

		TextView price;

		ImageView delete;
		ImageView add;
		ImageView remove;

		View priceLyaout;
		View editCountLayout;
		View countLayout;
	}
}
