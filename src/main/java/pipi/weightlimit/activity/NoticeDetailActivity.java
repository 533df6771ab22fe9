/*
 * Shows a PiPiNotice received as the serializable "notice" extra, under a fixed screen title. The
 * notice's title and content are each rendered through EmojiUtil.handlerEmojiText into their own
 * TextView. The back button finishes the activity.
 */
package pipi.weightlimit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import pipi.weightlimit.R;
import pipi.weightlimit.activity.base.BaseActivity;
import pipi.weightlimit.emoji.EmojiUtil;
import pipi.weightlimit.model.data.PiPiNotice;

public class NoticeDetailActivity extends BaseActivity {
    private TextView mTitle, mName, mContent;
    private ImageView mBackBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        init();
    }

    private void init() {
        // The caller must supply a notice under "notice". If it is absent, the getmTitle call
        // below throws a NullPointerException, which the IOException handlers do not catch.
        PiPiNotice notice = (PiPiNotice) getIntent().getSerializableExtra("notice");
        mBackBtn = (ImageView) findViewById(R.id.home_title_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.home_title_text);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("\u7fa4\u516c\u544a");
        mName = (TextView) findViewById(R.id.activity_notice_detail_title);
        mContent = (TextView) findViewById(R.id.activity_notice_detail_content);
        // Title and content use separate try blocks, so an IOException while rendering the title
        // still lets the content render.
        try {
            EmojiUtil.handlerEmojiText(mName,notice.getmTitle(),this,this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            EmojiUtil.handlerEmojiText(mContent,notice.getmContent(),this,this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
