/*
 * Sets up the user's home screen as a tab bar. createViewConfig gives the tab style,
 * createProgressView supplies the page type, and addSections adds three tabs built from one
 * UserDetail. Each tab pairs a fixed title with a count field from the user and a list fragment
 * given the same user object, and the tabs are added in the order written.
 */
package com.weldalor.readmi.ui.fragment;

import com.weldalor.readmi.host.base.ViewStyle;
import com.weldalor.readmi.host.tab.TabBarPage;
import com.weldalor.readmi.host.tab.TabItem;
import com.weldalor.readmi.host.tab.TabStyle;
import com.weldalor.readmi.model.UserDetail;
import com.weldalor.readmi.ui.list.home.AlbumListPresenter;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.util.ViewUtils;

/**
 * 将User详情配置成界面进行展示
 *
 */
public class MyHomeFragment extends BaseFragment {

    @Override
    public final ViewStyle createViewConfig() {
        final TabStyle.Builder builder = new TabStyle.Builder();
        builder.showNumbers = true;
        builder.textSize = 18;
        // Both side margins are converted from 15 dp to pixels using the current context.
        builder.marginLeft = ViewUtils.dpToPx(getContext(), 15.0F);
        builder.marginRight = ViewUtils.dpToPx(getContext(), 15.0F);
        return builder.build();
    }

    @Override
    public final TabBarPage createProgressView() {
        return new AlbumListPresenter();
    }

    /**
     * 为每一个title设置界面，将界面与title组成TabItem
     *
     * @param userDetail
     */
    public final void addSections(UserDetail userDetail) {
        // showProgress runs before any tab is added. userDetail's fields are read directly, so it
        // must not be null.
        showProgress();

        //add public album list
        {
            final TabItem.Builder builder = new TabItem.Builder();
            builder.title = "公开相册";
            builder.number = userDetail.publicNum;
            builder.fragment = new LatestListFragment(userDetail);
            applyProgressConfig(builder.build());
        }

        //add square album list
        {
            final TabItem.Builder builder = new TabItem.Builder();
            builder.title = "广场相册";
            builder.number = userDetail.submitNum;
            builder.fragment = new HotListFragment(userDetail);
            applyProgressConfig(builder.build());
        }

        //add liked album list
        {
            final TabItem.Builder builder = new TabItem.Builder();
            builder.title = "我赞过的";
            builder.number = userDetail.albumLikeNum;
            builder.fragment = new ColumnListFragment(userDetail);
            applyProgressConfig(builder.build());
        }
    }
}
