/*
 * Shows the comment, like or share list of one photo album inside a load-more layout, with an
 * empty-state view when the total is zero. newInstance packs type, album id and total count into
 * arguments that onCreate reads back. onCreateContent attaches an InteractionListFragment to a
 * container and makes it the footer's load-more listener. onViewCreated then picks the empty-state
 * image and text from type and itemCount, and onDetach detaches the list.
 */
package com.weldalor.readmi.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.weldalor.readmi.R;
import com.weldalor.readmi.ui.fragment.userlist.BaseFragment;
import com.weldalor.readmi.ui.list.InteractionListFragment;
import com.weldalor.readmi.util.ViewUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;

public final class InteractionFragment extends BaseFragment {

    private int type;//0表示评论，1表示点赞，2表示转发

    private String photoAlbumId;

    public static InteractionFragment newInstance(final int type,
                                                  final String photoAlbumId,
                                                  final int itemCount) {
        InteractionFragment fragment = new InteractionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("photo_album_id", photoAlbumId);
        bundle.putInt("item_count", itemCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: type 0, a null id and a count of 0.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            photoAlbumId = getArguments().getString("photo_album_id");
            itemCount = getArguments().getInt("item_count");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Does nothing while the exception views are still null.
        updateExceptionView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // presenter is set only in onCreateContent, hence the null check.
        if (presenter != null) {
            presenter.detach();
        }
    }

    /**
     * Public, so a caller can change the total and call updateExceptionView. A value of 0 shows
     * the empty state.
     */
    public int itemCount;               //点赞数、评论数、转发数 等列表项的总数

    @Override
    public void onCreateContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        super.onCreateContent(layoutInflater, viewGroup);

        viewGroup.setBackgroundColor(Color.WHITE);

        //内容视图
        View contentView = layoutInflater.inflate(R.layout.fragment_interaction, viewGroup, true);

        // Because attachToRoot is true, inflate returns viewGroup itself, so this lookup and those
        // below search the whole container.
        ConstraintLayout constraintLayout = contentView.findViewById(R.id.fragment_interaction_content_container);
        // The list is built from type and album id, then attached through the child fragment
        // manager into this container.
        presenter = new InteractionListFragment(type, photoAlbumId);
        presenter.attach(getChildFragmentManager(), constraintLayout);


        refreshLayout = contentView.findViewById(R.id.fragment_interaction_refresh);

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh is off, yet an empty View is still wrapped as the header. The finish and
        // reset calls clear refresh, load-more and no-more-data state before the listener is set.
        refreshLayout.setRefreshHeader(new RefreshHeaderWrapper(new View(viewGroup.getContext()))); // 随便放一个空View
        refreshLayout.setRefreshFooter(new ClassicsFooter(viewGroup.getContext()));
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        refreshLayout.resetNoMoreData();
        // Footer pulls go straight to the presenter.
        refreshLayout.setOnLoadMoreListener(presenter);


        // The exception layout is added to the same container after the content layout.
        View exceptionView = layoutInflater.inflate(R.layout.exception_interaction, viewGroup, true);
        exceptionContainer = exceptionView.findViewById(R.id.exception_interaction_container);
        exceptionImage = exceptionView.findViewById(R.id.exception_interaction_image);
        exceptionText = exceptionView.findViewById(R.id.exception_interaction_copy_writing);
    }


    public SmartRefreshLayout refreshLayout;


    public InteractionListFragment presenter;


    private View exceptionContainer;           // 异常容器

    private ImageView exceptionImage;

    private TextView exceptionText;

    public void updateExceptionView() {
        if (exceptionImage == null || exceptionText == null) {
            return;
        }
        // Example: type 2 with itemCount 0 shows the no-share image and the copy-writing string
        // filled with 转发. With a count of 0 and a type outside 0 to 2, the view is shown with its
        // image and text unchanged, and any nonzero count hides it.
        if (itemCount == 0) {
            if (type == 0) {
                exceptionImage.setImageResource(R.mipmap.exception_interaction_no_comment);
                exceptionText.setText(getResources().getString(R.string.activity_interaction_exception_copy_writing, "评论"));
            } else if (type == 1) {
                exceptionImage.setImageResource(R.mipmap.exception_interaction_no_support);
                exceptionText.setText(getResources().getString(R.string.activity_interaction_exception_copy_writing, "点赞"));
            } else if (type == 2) {
                exceptionImage.setImageResource(R.mipmap.exception_interaction_no_share);
                exceptionText.setText(getResources().getString(R.string.activity_interaction_exception_copy_writing, "转发"));
            }
            ViewUtils.show(exceptionContainer);
        } else {
            ViewUtils.hide(exceptionContainer);
        }
    }
}
