/*
 * Emoji keyboard fragment: a grid with one cell per emoji from EmojiUtil plus a final delete cell,
 * forwarding taps to a listener. The listener comes from setListener. If none was set before
 * attach, the host activity is used when it implements OnEmojiClickListener. The adapter and the
 * click handler share mEmojis and one rule: the position equal to its size is the delete cell.
 */
package pipi.weightlimit.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import pipi.weightlimit.R;
import pipi.weightlimit.utils.PiPiUtil;

/**
 * 表情键盘: 表情格子加最后一个删除键. 点击回调给 setListener 设的监听;
 * 没有设置时, 宿主 Activity 实现了 OnEmojiClickListener 就回调给它.
 */
public class FaceFragment extends Fragment {

    /**
     * Cell size in dp, converted to pixels when a cell is created.
     */
    private static final int ITEM_SIZE = 32;

    private OnEmojiClickListener mListener;

    private ArrayList<Emoji> mEmojis;

    /**
     * Plain factory that sets no arguments.
     */
    public static FaceFragment Instance() {
        return new FaceFragment();
    }

    public void setListener(OnEmojiClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set through setListener takes precedence over the host activity.
        if (mListener == null && context instanceof OnEmojiClickListener) {
            mListener = (OnEmojiClickListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.face_fragment, container, false);
        mEmojis = EmojiUtil.getEmojiList();
        GridView gridView = view.findViewById(R.id.face_fragment_grid);
        gridView.setAdapter(new FaceAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, taps are ignored.
                if (mListener == null) {
                    return;
                }
                // With one emoji, position 0 sends that emoji and position 1 sends delete.
                if (position == mEmojis.size()) {
                    mListener.onEmojiDelete();
                } else {
                    mListener.onEmojiClick(mEmojis.get(position));
                }
            }
        });
        return view;
    }

    /**
     * 表情格子, 最后一格是删除键
     */
    private class FaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for delete, so one emoji gives two cells.
            return mEmojis.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no emoji, so it returns null.
            return position < mEmojis.size() ? mEmojis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are; only new cells get their size and scale type
            // set.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                int size = PiPiUtil.dip2px(parent.getContext(), ITEM_SIZE);
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Image and description are set on each bind because a recycled cell may have shown
            // the delete key.
            if (position < mEmojis.size()) {
                imageView.setImageResource(mEmojis.get(position).getImageRes());
                imageView.setContentDescription(mEmojis.get(position).getContent());
            } else {
                imageView.setImageResource(android.R.drawable.ic_input_delete);
                imageView.setContentDescription("删除");
            }
            return imageView;
        }
    }

    public interface OnEmojiClickListener {
        void onEmojiDelete();

        void onEmojiClick(Emoji emoji);
    }
}
