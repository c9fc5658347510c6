package com.weldalor.readmi.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.activity.base.BaseActivity;
import com.weldalor.readmi.ui.list.MoneyRecordListPage;
import com.weldalor.readmi.ui.list.PageLoader;
import com.weldalor.readmi.util.NumberFormatter;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * The tips list of one album (record type 2 of MoneyRecordListPage), with the tip count and total
 * above it. Opened by the album's author and from the tip panel with the album id and the author's
 * user id.
 */
public class PariseDetailActivity extends BaseActivity implements PageLoader {
    public static final String albumKey = "album_id";
    public static final String userKey = "user_id";

    private TextView summaryText;

    @Override
    protected void initContent(LayoutInflater inflater, ViewGroup container) {
        super.initContent(inflater, container);
        setTitle(R.string.activity_parise_detail_title);
        View view = inflater.inflate(R.layout.activity_parise_detail, container, true);
        summaryText = view.findViewById(R.id.activity_parise_detail_summary);

        MoneyRecordListPage page = new MoneyRecordListPage(this, 2, getIntent().getStringExtra(albumKey));
        // The page reports the album's tip total and count through load().
        page.summaryListener = this;
        page.attach(getSupportFragmentManager(), (ViewGroup) view.findViewById(R.id.activity_parise_detail_list_container));

        SmartRefreshLayout refreshLayout = view.findViewById(R.id.activity_parise_detail_swipe_refresh);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(page);
    }

    /**
     * For record type 2 the arguments are the tip total in cents and the number of tips.
     */
    @Override
    public void load(int tipsAmount, int tipsNum, boolean hasItems, boolean isAuthor) {
        summaryText.setText(getString(R.string.activity_parise_detail_summary, tipsNum, NumberFormatter.formatPercent(tipsAmount)));
    }
}
