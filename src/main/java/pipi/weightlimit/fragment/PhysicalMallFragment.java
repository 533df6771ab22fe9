/*
 * Shows a grid of physical products fetched from PiPiProductManager, and opens
 * ProductDetailActivity for a tapped cell. onCreateView inflates the layout, then
 * onActivityCreated runs init, which wires the empty list, the adapter and the click listener
 * before it calls getData. Fetched products are appended to mProducts, which the adapter reads on
 * every draw, and the adapter is then told to redraw. onResume and onPause report this page's
 * start and end to MobclickAgent.
 */
package pipi.weightlimit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.ProductDetailActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiProduct;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.image.PiPiMultiMediaView;
import pipi.weightlimit.model.managers.PiPiProductManager;
import pipi.weightlimit.utils.AppUtil;

/**
 * 实物fragment
 */
public class PhysicalMallFragment extends Fragment {
    /**
     * Kept from onCreateView so that init, which runs later, can look up the grid inside it.
     */
    private View mRootView;
    private GridView mGridView;
    /**
     * One list is shared by the adapter, the click listener and the request callback; it must
     * exist before getData so the callback has somewhere to add results.
     */
    private ArrayList<PiPiProduct> mProducts;
    private ProductAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_physicalmall, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mRootView is already set when init calls findViewById on it.
        init();
    }

    private void init() {
        mProducts = new ArrayList<>();
        mGridView = (GridView) mRootView.findViewById(R.id.fragment_physicalmall_gridview);
        mAdapter = new ProductAdapter();
        mGridView.setAdapter(mAdapter);
        // The adapter shows mProducts in order, so a clicked position is the same index into
        // mProducts.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ProductDetailActivity.class);
                // The detail screen gets only the product's URL, under the key "detail_url".
                intent.putExtra("detail_url", mProducts.get(position).getmURL());
                startActivity(intent);
            }
        });

        getData();
    }

    private void getData() {
        // Until this callback fires, mProducts is empty and the grid shows no cells.
        PiPiProductManager.getInstance().requestProductList(new PiPiProductManager.ProductListCallback() {
            @Override
            public void callback(PiPiHttpTask task, ArrayList<PiPiProduct> products, PiPiResult result) {
                if (result.isSucceeded()) {
                    // Results are appended, not swapped in, so each getData call adds to what is
                    // already listed.
                    mProducts.addAll(products);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the list is left as it was and the server message is shown as a
                    // toast.
                    AppUtil.showToast(getActivity(), result.getMessage().toString());

                }
                System.out.println("PhysicalMallFragment products = " + products.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible span of the page is reported under the
        // same name.
        MobclickAgent.onPageStart("PhysicalMallFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhysicalMallFragment");
    }

    private class ProductAdapter extends BaseAdapter {
        /**
         * Reassigned on each getView call; it only ever holds the holder of the cell being bound.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            // Reports zero cells while mProducts is null, so the grid draws nothing instead of
            // failing.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated and its child views are cached in a tag once; a recycled cell
            // reuses that tag and skips findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_physicalmall_gridview_item_layout, null);
                viewHolder.image = (PiPiMultiMediaView) convertView.findViewById(R.id.fragment_physicalmall_gridview_item_img);
                viewHolder.name = (TextView) convertView.findViewById(R.id.fragment_physicalmall_gridview_item_name);
                viewHolder.price = (TextView) convertView.findViewById(R.id.fragment_physicalmall_gridview_item_price);
                viewHolder.sale = (TextView) convertView.findViewById(R.id.fragment_physicalmall_gridview_item_sale);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PiPiProduct product = mProducts.get(position);
            String url = product.getmThumbnail().getmUrl();
            String name = product.getmTitle();
            float price = product.getmPrice();
            int saleCount = product.getmSaleCount();

            // An empty URL or title leaves that view unchanged, so a recycled cell keeps what it
            // last showed.
            if (!TextUtils.isEmpty(url)) {
                viewHolder.image.setUrl(url);
            }
            if (!TextUtils.isEmpty(name)) {
                viewHolder.name.setText(name);
            }
            // Float to string concatenation, e.g. 12.5f shows "12.5" and 12f shows "12.0".
            viewHolder.price.setText(price+"");
            // E.g. a sale count of 30 shows "月销量 30 份".
            viewHolder.sale.setText("月销量 "+saleCount+" 份");


            return convertView;
        }
    }

    /**
     * Holds the four child views of one grid cell, stored as that cell's tag.
     */
    private class ViewHolder {
        PiPiMultiMediaView image;
        TextView name;
        TextView price;
        TextView sale;
    }
}
