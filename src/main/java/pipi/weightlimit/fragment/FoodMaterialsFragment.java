/*
 * Shows the keywords of one food-material category as a three-column grid and loads them page by
 * page from PiPiMaterialsManager. onCreateView reads the category, student, coach and class
 * arguments. It then wraps RefreshAdapter in HeaderViewRecyclerAdapter with a load-more footer and
 * requests the first page, and each scroll to the end requests another through getData. Every
 * non-empty page is appended to the shared mKeywords list, which RefreshAdapter reads directly,
 * while an empty page hides the footer. Tapping a keyword opens a web view whose URL carries the
 * student and class, and a matching result from that screen is passed up to the host activity,
 * which then finishes.
 */
package pipi.weightlimit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.PiPiWebViewActivity;
import pipi.weightlimit.model.base.PiPiResult;
import pipi.weightlimit.model.data.PiPiMaterialsCategoryKeyword;
import pipi.weightlimit.model.managers.PiPiMaterialsManager;
import pipi.weightlimit.utils.AppUtil;
import pipi.weightlimit.utils.ImageUtils;
import pipi.weightlimit.view.PiPiLoadingDialog;
import pipi.weightlimt.recyclerview.swiperefreshendless.EndlessRecyclerOnScrollListener;

public class FoodMaterialsFragment extends Fragment {

    /**
     * These four argument values stay null or false when the fragment has no arguments Bundle, and
     * they are later concatenated into the web view URL as they are.
     */
    private String mCategoryID;
    private String mStudentSSID;
    private PiPiLoadingDialog mLoadingDialog;
    private ArrayList<PiPiMaterialsCategoryKeyword> mKeywords;
    private RecyclerView mRecyclerView;
    private HeaderViewRecyclerAdapter mAdapter;
    /**
     * Page number sent with the next request; starts at 1 and advances only after a page returns
     * at least one keyword, so a failed or empty reply leaves it unchanged and the next load asks
     * for the same page again.
     */
    private int mIndex = 1;
    private boolean mIsCoach;
    private String mClassID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_food_materials, null);
        mLoadingDialog = new PiPiLoadingDialog(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategoryID = bundle.getString("category_id");
            mStudentSSID = bundle.getString("student_ssid");
            mIsCoach = bundle.getBoolean("is_coach", false);
            mClassID = bundle.getString("class_id");
        }

        // Created before the adapters so that RefreshAdapter and the request callback hold the
        // same list instance; appending to it is what makes new items visible.
        mKeywords = new ArrayList<>();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_recycleview);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        RefreshAdapter refreshAdapter = new RefreshAdapter(mKeywords, getActivity());
        mAdapter = new HeaderViewRecyclerAdapter(refreshAdapter);

        // Must run after mAdapter exists, because it adds the footer to it, and before setAdapter,
        // because addFooterView sends no change notification.
        createLoadMoreView();
        mRecyclerView.setAdapter(mAdapter);

        // Only the last position, which is the load-more footer, spans the full width. For
        // example, 6 keywords plus 1 footer give 7 items, so position 6 takes all 3 columns and
        // positions 0 to 5 take one each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemCount() - 1 == position ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                getData();
            }
        });

        getData();

        return view;
    }

    /**
     * Shows the loading dialog and requests page mIndex; the callback dismisses the dialog on
     * every path, whether the request succeeded with items, succeeded empty, or failed.
     */
    private void getData() {
        mLoadingDialog.show();
        PiPiMaterialsManager.getInstance().
                requestMaterialsCategoryKeywords(mCategoryID, mIndex, new PiPiMaterialsManager.RecogniseMaterialsCallback() {

                    @Override
                    public void callback(PiPiResult result, ArrayList<PiPiMaterialsCategoryKeyword> materialsCategoryKeywords) {
                        if (result.isSucceeded()) {
                            if (materialsCategoryKeywords != null && materialsCategoryKeywords.size() > 0) {
                                // Advance the page only when items arrived, then append and
                                // refresh the whole wrapped list.
                                mIndex = mIndex + 1;
                                mKeywords.addAll(materialsCategoryKeywords);
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            } else {
                                AppUtil.showToast(getActivity(), "已加载全部");
                                removeFooterView();
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        } else AppUtil.showToast(getActivity(), result.getMessage().toString());
                        mLoadingDialog.dismiss();
                    }
                });
    }


    /**
     * Binds keywords to grid cells that show an image, a text and a recommended tag, and opens the
     * keyword's web page on tap.
     */
    public class RefreshAdapter extends RecyclerView.Adapter<RefreshAdapter.ViewHolder> {
        List<PiPiMaterialsCategoryKeyword> mList;
        Context context;
        /**
         * One placeholder image covers the loading, empty-URL and failed states, and loaded images
         * are cached in memory and on disk.
         */
        private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.icon_default_head_bg)
                .showImageForEmptyUri(R.mipmap.icon_default_head_bg)
                .showImageOnFail(R.mipmap.icon_default_head_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        public RefreshAdapter(List<PiPiMaterialsCategoryKeyword> mList, Context context) {
            this.mList = mList;
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView textView;
            View view;
            ImageView tag;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_gridview_item_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.textView = (TextView) view.findViewById(R.id.fragment_gridview_item_text);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.fragment_gridview_item_image);
            viewHolder.tag = (ImageView) view.findViewById(R.id.fragment_gridview_item_tag);
            viewHolder.view = view.findViewById(R.id.fragment_gridview_item_layout);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder keywordViewHolder, final int position) {
            // Reads the outer mKeywords rather than mList; here both refer to the same list passed
            // in from onCreateView.
            PiPiMaterialsCategoryKeyword keyword = mKeywords.get(position);
            keywordViewHolder.textView.setText(keyword.getmKeyword());
            if (keyword.getmImage() != null) {
                ImageUtils.getImageLoader().displayImage(keyword.getmImage().getmUrl(), keywordViewHolder.imageView, mOptions);
            } else {
                // A keyword without an image still goes through the loader with a null URL, so a
                // recycled cell shows the placeholder instead of a previous keyword's picture.
                ImageUtils.getImageLoader().displayImage(null, keywordViewHolder.imageView, mOptions);
            }

            // A new listener is attached on every bind; it captures the bound position and looks
            // the keyword up again at click time.
            keywordViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PiPiWebViewActivity.class);
                    // The student SSID, and the class ID when one is set, are appended with "&"
                    // directly, with no "?" added. For example, URL "u?k=1", SSID "s" and class
                    // "c" give "u?k=1&ssid=s&class_id=c".
                    if (!TextUtils.isEmpty(mClassID))
                        intent.putExtra("url", mKeywords.get(position).getmUrl() + "&ssid=" + mStudentSSID + "&class_id=" + mClassID);
                    else
                        intent.putExtra("url", mKeywords.get(position).getmUrl() + "&ssid=" + mStudentSSID);
                    intent.putExtra("materials", true);
                    intent.putExtra("is_coach", mIsCoach);
                    // Request code 70 is the one onActivityResult checks for.
                    getActivity().startActivityForResult(intent, 70);
                }
            });

            // The tag is shown or hidden explicitly on both branches, so a recycled cell never
            // keeps a previous keyword's tag state.
            if (keyword.ismIsRecommended()) {
                keywordViewHolder.tag.setVisibility(View.VISIBLE);

            } else {
                keywordViewHolder.tag.setVisibility(View.GONE);
            }
        }

        public int getItemCount() {
            // A null list counts as empty.
            return null != mList ? mList.size() : 0;
        }
    }

    /**
     * Wraps another adapter and places header views before its items and footer views after them,
     * translating both positions and view types. Changes in the wrapped adapter are forwarded
     * through mDataObserver with positions shifted past the headers.
     */
    public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // View types: headers, then footers, then the wrapped adapter's types, each in its own range
        private static final int HEADERS_START = Integer.MIN_VALUE;
        /**
         * With these ranges, header types are MIN_VALUE to MIN_VALUE+9, footer types are
         * MIN_VALUE+10 to MIN_VALUE+19, and wrapped types start at MIN_VALUE+20, so at most 10
         * headers and 10 footers fit.
         */
        private static final int FOOTERS_START = HEADERS_START + 10;
        private static final int ITEMS_START = FOOTERS_START + 10;
        private static final int ADAPTER_MAX_TYPES = 100;

        private RecyclerView.Adapter mWrappedAdapter;
        /**
         * Each wrapped-adapter event is re-sent on this adapter with its start position moved down
         * by the current header count.
         */
        private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                int headerCount = getHeaderCount();
                notifyItemRangeChanged(fromPosition + headerCount, toPosition + headerCount + itemCount);
            }
        };
        private List<View> mHeaderViews = new ArrayList<>();
        private List<View> mFooterViews = new ArrayList<>();
        /**
         * Type offset per wrapped adapter class, assigned in first-seen order so that different
         * adapter classes never share view types.
         */
        private Map<Class, Integer> mItemTypesOffset = new HashMap<>();

        public HeaderViewRecyclerAdapter(RecyclerView.Adapter wrappedAdapter) {
            setWrappedAdapter(wrappedAdapter);
        }

        /**
         * Announces removal of the old adapter's items and insertion of the new ones at the header
         * boundary, so the RecyclerView does not need a full refresh.
         */
        public void setAdapter(RecyclerView.Adapter wrappedAdapter) {
            if (mWrappedAdapter != null && mWrappedAdapter.getItemCount() > 0) {
                notifyItemRangeRemoved(getHeaderCount(), mWrappedAdapter.getItemCount());
            }
            setWrappedAdapter(wrappedAdapter);
            notifyItemRangeInserted(getHeaderCount(), mWrappedAdapter.getItemCount());
        }

        @Override
        public int getItemViewType(int position) {

            // Example with 0 headers, 4 items and 1 footer, where RefreshAdapter uses its default
            // type 0: positions 0 to 3 get MIN_VALUE+20 + 0, and position 4 gets FOOTERS_START + 4
            // - 0 - 4 = MIN_VALUE+10.
            int headerCount = getHeaderCount();
            int itemViewType;
            if (position < headerCount) {
                itemViewType = HEADERS_START + position;
            } else {
                int wrapperedItemCount = mWrappedAdapter.getItemCount();
                if (position < headerCount + wrapperedItemCount) {
                    itemViewType = getAdapterTypeOffset() + mWrappedAdapter.getItemViewType(position - headerCount);
                } else {
                    itemViewType = FOOTERS_START + position - headerCount - wrapperedItemCount;
                }
            }

            return itemViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Decodes the type ranges above. With 1 footer, type MIN_VALUE+10 is below
            // FOOTERS_START+1, so it becomes footer 0. Type MIN_VALUE+20 fails both checks and is
            // passed to the wrapped adapter as 0.
            if (viewType < getHeaderCount() + HEADERS_START) {
                viewHolder = new StaticViewHolder(mHeaderViews.get(viewType - HEADERS_START));
            } else if (viewType < getFooterCount() + FOOTERS_START) {
                viewHolder = new StaticViewHolder(mFooterViews.get(viewType - FOOTERS_START));
            } else {
                viewHolder = mWrappedAdapter.onCreateViewHolder(parent, viewType - getAdapterTypeOffset());
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int headerCount = getHeaderCount();
            // Header and footer views are fixed views with nothing to bind, so only wrapped
            // positions are forwarded, shifted back by the header count.
            if (position < headerCount || position >= headerCount + mWrappedAdapter.getItemCount()) {
                return;
            }
            mWrappedAdapter.onBindViewHolder(holder, position - headerCount);
        }

        /**
         * These three methods change the lists without notifying; call them before setAdapter or
         * refresh afterwards.
         */
        public void addHeaderView(View headerView) {
            mHeaderViews.add(headerView);
        }

        public void addFooterView(View footerView) {
            mFooterViews.add(footerView);
        }

        public void removeFooterView(View footerView) {
            mFooterViews.remove(footerView);
        }

        public int getItemCount() {
            return getHeaderCount() + getFooterCount() + getWrappedItemCount();
        }

        public int getWrappedItemCount() {
            return mWrappedAdapter.getItemCount();
        }

        public int getHeaderCount() {
            return mHeaderViews.size();
        }

        public int getFooterCount() {
            return mFooterViews.size();
        }

        /**
         * Moves the observer from the old adapter to the new one so events are never forwarded
         * from a replaced adapter, and gives a class its type offset the first time it is seen.
         */
        private void setWrappedAdapter(RecyclerView.Adapter wrappedAdapter) {
            if (mWrappedAdapter != null) {
                mWrappedAdapter.unregisterAdapterDataObserver(mDataObserver);
            }
            mWrappedAdapter = wrappedAdapter;
            Class adapterClass = mWrappedAdapter.getClass();
            if (!mItemTypesOffset.containsKey(adapterClass)) {
                putAdapterTypeOffset(adapterClass);
            }
            mWrappedAdapter.registerAdapterDataObserver(mDataObserver);
        }

        private void putAdapterTypeOffset(Class adapterClass) {
            // The first class gets MIN_VALUE+20, the second MIN_VALUE+120, and so on, leaving each
            // class 100 view types.
            mItemTypesOffset.put(adapterClass, ITEMS_START + mItemTypesOffset.size() * ADAPTER_MAX_TYPES);
        }

        private int getAdapterTypeOffset() {
            return mItemTypesOffset.get(mWrappedAdapter.getClass());
        }

        /**
         * Holder for header and footer views, which are created once by the caller and reused as
         * they are.
         */
        private class StaticViewHolder extends RecyclerView.ViewHolder {

            public StaticViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 70 with result code 26 is handled: the result data is passed to the host
        // activity, which then finishes. Other results are left to the default handling.
        if (70 == requestCode && 26 == resultCode) {
            getActivity().setResult(26, data);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The single load-more footer; it is inflated once and hidden, never removed, when the data
     * runs out.
     */
    private View mLoadMoreView;

    private void createLoadMoreView() {
        mLoadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.view_load_more, mRecyclerView, false);
        mAdapter.addFooterView(mLoadMoreView);
    }

    private void removeFooterView() {
        // Uses INVISIBLE rather than GONE, so the footer still takes up its row.
        if (mLoadMoreView != null)
            mLoadMoreView.setVisibility(View.INVISIBLE);
    }

}
