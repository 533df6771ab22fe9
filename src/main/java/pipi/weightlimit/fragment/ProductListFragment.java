/*
 * Shows a titled list of index products, each as a cover image with the number of people who have
 * joined. onCreateView inflates the layout, then onActivityCreated runs init, which sets the fixed
 * title, attaches the adapter to the list and requests products from PiPiProductManager. Results
 * are appended to mProducts, which the adapter reads on every draw, and the list is redrawn.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiProduct;
import pipi.weightlimit.model.http.PiPiHttpTask;
import pipi.weightlimit.model.managers.PiPiProductManager;
import pipi.weightlimit.utils.AppUtil;

/**
 * Product list
 */
public class ProductListFragment extends Fragment {
    private View mRootView;
    private ListView mListView;
    private ArrayList<PiPiProduct> mProducts;
    private ProductAdapter mAdapter;

    private TextView mTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the returned view carries no layout params from the
        // fragment's container.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_product_list, null);

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs mRootView, which onCreateView has set by the time this runs.
        init();
    }

    private void init() {
        mProducts = new ArrayList<>();
        mTitle = (TextView) mRootView.findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        // The title view is made visible and given a fixed caption.
        mTitle.setText("PiPi线上减脂体验营");

        mListView = (ListView) mRootView.findViewById(R.id.fragment_product_listview);
        mAdapter = new ProductAdapter();
        mListView.setAdapter(mAdapter);

        // The list stays empty until this callback adds results.
        PiPiProductManager.getInstance().requestIndexProductList(new PiPiProductManager.ProductListCallback() {
            @Override
            public void callback(PiPiHttpTask task, ArrayList<PiPiProduct> products, PiPiResult result) {
                // A success that brings a null list takes the failure branch and shows the result
                // message as a toast.
                if (result.isSucceeded() && products != null) {
                    mProducts.addAll(products);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtil.showToast(getActivity(), result.getMessage().toString());
                }
            }
        });
    }

    private class ProductAdapter extends BaseAdapter {
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            // Zero rows while mProducts is null, so the list draws nothing.
            return mProducts!=null ? mProducts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mProducts!=null ? mProducts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated and their child views cached in a tag; recycled rows reuse
            // that cached holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragemnt_product_list_item_layout, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.fragemnt_product_list_item_image);
                viewHolder.buyer = (TextView) convertView.findViewById(R.id.fragemnt_product_list_item_buyer);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PiPiProduct product = mProducts.get(position);
            // A null entry is skipped, so its row keeps whatever content it last showed.
            if (product != null) {
                String imageCover = product.getmImageCover().getmUrl();
                // ImageLoader fetches the cover URL and puts the image into this row's view.
                ImageLoader.getInstance().displayImage(imageCover, viewHolder.imageView);

                // E.g. a buyer count of 5 shows "5人已参加".
                viewHolder.buyer.setText(product.getmBuyer()+"人已参加");
            }

            return convertView;
        }
    }

    /**
     * Caches the two child views of one list row, stored as that row's tag.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView buyer;
    }

}
