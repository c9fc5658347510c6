/*
 * Builds the profile tab: the signed-in user's avatar and nickname, plus two short lists, one of
 * liked resources and one of viewed resources. onCreate creates the two backing lists, and
 * onCreateView passes those same list objects to two CommonListAdapter instances, each capped at
 * three rows. onResume reads the login state and loads the user info, either from the stored JSON
 * or from the network, then requests page 1 (size 20) of each list. Each list callback refills its
 * backing list in place, notifies the adapter and calls the matching update*Visibility method.
 * That method switches between the login prompt, the no-data message and the list with an optional
 * "more" button.
 */
package com.weldalor.readmi.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.manager.LoginManager;
import com.weldalor.readmi.model.ResourceItem;
import com.weldalor.readmi.model.UserInfo;
import com.weldalor.readmi.model.response.ApiResponse;
import com.weldalor.readmi.model.response.ChannelListData;
import com.weldalor.readmi.network.RetrofitClient;
import com.weldalor.readmi.stat.EventTracker;
import com.weldalor.readmi.ui.ArticleDetailActivity;
import com.weldalor.readmi.ui.HybridResourcesActivity;
import com.weldalor.readmi.ui.LoginActivity;
import com.weldalor.readmi.ui.SettingsActivity;
import com.weldalor.readmi.ui.VideoDetailActivity;
import com.weldalor.readmi.ui.tabs.base.BaseFragment;
import com.weldalor.readmi.util.prefs.SharedPrefs;
import com.weldalor.readmi.util.time.DateFormatter;
import com.google.android.material.button.MaterialButton;
import com.google.gson.GsonBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both sections inflate the same set of view ids, fragment_me_common_list_*, inside two different
 * containers. The fields below are therefore looked up from each section's container rather than
 * from the root.
 */
public final class MeFragment extends BaseFragment {

    /**
     * Shared by reference with supportedAdapter. The like-list callback clears and refills it, and
     * updateSupportedVisibility reads its size. It can hold a whole page of up to 20 items even
     * though the adapter shows at most 3.
     */
    List<ResourceItem> supportedList;  // 支持的内容 List
    CommonListAdapter supportedAdapter;

    /**
     * Shared by reference with viewedAdapter. It is refilled by the browse-list callback and sized
     * by updateViewedVisibility, in the same way as supportedList.
     */
    List<ResourceItem> viewedList;  // 浏览过的内容 List
    CommonListAdapter viewedAdapter;

    private CircleImageView avatarImage;
    private TextView nicknameText;

    /**
     * Its text and visibility are set only from a like-list response whose total is nonzero.
     * updateSupportedVisibility hides it only when the user is logged out.
     */
    TextView supportedCountText;  // (xxx 条) 这个文字
    private RecyclerView supportedRecyclerView;
    private ConstraintLayout supportedEmptyContainer;
    private View supportedDivider;
    private MaterialButton supportedLoginButton;  // 登录按钮
    private ImageView supportedNoDataImage;
    private TextView supportedNoDataText;
    private MaterialButton supportedMoreButton;

    TextView viewedCountText;
    private RecyclerView viewedRecyclerView;
    private ConstraintLayout viewedEmptyContainer;
    private View viewedDivider;
    private MaterialButton viewedLoginButton;  // 登录按钮
    private ImageView viewedNoDataImage;
    private TextView viewedNoDataText;
    private MaterialButton viewedMoreButton;

    /**
     * Callback through which the fragment decides which detail screen opens for a tapped row. The
     * adapter only adds its own tracking event after calling it.
     */
    public static interface ItemClickListener {
        void onItemClick(ResourceItem item);
    }

    /**
     * Renders ResourceItem rows from a list it does not own. Callers change that list and then
     * call notifyDataSetChanged. A maxCount cap trims the visible rows without touching the list
     * itself.
     */
    public static final class CommonListAdapter extends RecyclerView.Adapter {
        Context context;  // 埋点使用
        /**
         * Only 0 and 1 send a tracking event on click. Any other value opens the item without
         * tracking.
         */
        int mode; // 埋点使用。用于标记是“我看过的”(1)还是“我支持过的”(0)
        public ItemClickListener itemClickListener;  // item 单击事件
        private List<ResourceItem> items; // 数据源
        private int maxCount;  // List 最多显示的 item 数量，-1 代表默认全部显示

        /**
         * @param maxCount 如果不想有最大数量限制，传入 -1
         */
        public CommonListAdapter(Context context, List<ResourceItem> items, int mode, int maxCount) {

            this.items = items;
            this.context = context;
            this.mode = mode;
            this.maxCount = maxCount;
            // Zero and negative caps are both folded into -1, so getItemCount needs to test only
            // one sentinel. For example, maxCount 0 means no cap rather than an empty list.
            if (maxCount <= 0) {
                this.maxCount = -1;
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows rather than throwing, so the adapter can be built before
            // data arrives.
            if (items == null || items.size() == 0) {
                return 0;
            }

            // Example: 20 loaded items with maxCount 3 returns 3, so only positions 0 to 2 are
            // bound. With 2 items the result is 2, and with cap -1 it is always the full size.
            if (maxCount != -1 && items.size() > maxCount) {
                return maxCount;
            }
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // 使用 Activity 详情 Activity 中通用列表的 item
            View view = inflater.inflate(R.layout.activity_detail_common_item, parent,false);
            return new CommonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates CommonViewHolder
            // instances.
            CommonViewHolder viewHolder = (CommonViewHolder) holder;
            final ResourceItem item = items.get(position);
            // 对 item 设置 OnClickListener
            if (itemClickListener != null) {

                // The listener is attached only if itemClickListener is set when the row is bound.
                // Both adapters in this fragment get their listener before setAdapter, so it is
                // present on the first bind. The item is captured per bind, so a recycled row
                // always opens its current item.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(item);

                        // Tracking runs after onItemClick, which has already started the detail
                        // activity.
                        if (mode == 0) {
                            EventTracker.track(context, "me_support_list_item");

                        } else if (mode == 1) {
                            EventTracker.track(context, "me_viewed_list_item");
                        }
                    }
                });
            }

            // 设置封面图片
            Glide.with(viewHolder.itemView).load(item.coverUrl).into(viewHolder.coverImage);
            // Holders are recycled, so the play overlay and duration are reset to hidden here
            // first. Otherwise an article row could keep the overlay left by a video row that used
            // the same holder earlier.
            viewHolder.playImage.setVisibility(View.GONE);  // 播放的中间按钮
            viewHolder.durationText.setVisibility(View.GONE);
            // 视频标题
            viewHolder.titleText.setText(item.title);
            //  点赞数
            viewHolder.supportCountText.setText(item.supportText);
            //  浏览数
            viewHolder.viewCountText.setText(item.viewText);

            // Type 1 marks a video. Every other type value, including unknown ones, takes the
            // article branch with no play overlay.
            if (item.type == 1) {  // 视频类型

                viewHolder.playImage.setVisibility(View.VISIBLE);  // 播放的中间按钮
                viewHolder.durationText.setVisibility(View.VISIBLE);
                // 时长，传入的是秒，这里转成毫秒
                viewHolder.durationText.setText(DateFormatter.format(item.duration * 1000, "mm:ss"));
                // viewCountText 的左侧 icon
                Drawable icon = viewHolder.viewCountText.getResources().getDrawable(R.mipmap.common_play_count_gray);
                // 这一步必须要做,否则不会显示.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                // Each branch sets its own icon, so a recycled row never keeps the previous row's
                // play-count or view-count icon. The duration passed above is in seconds, so 75
                // seconds becomes 75000 before formatting.
                viewHolder.viewCountText.setCompoundDrawables(icon, null, null, null);

            } else {  // 图文类型
                // viewCountText 的左侧 icon
                Drawable icon = viewHolder.viewCountText.getResources().getDrawable(R.mipmap.common_view_count_gray);
                // 这一步必须要做,否则不会显示.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                // Same icon setup as the video branch, using the view-count icon for articles.
                viewHolder.viewCountText.setCompoundDrawables(icon, null, null, null);
            }
        }

        /**
         * Looks each child view up once per holder, so that binding does not call findViewById for
         * every row. The ids come from the shared item layout, so that layout must keep all six of
         * them.
         */
        public final class CommonViewHolder extends RecyclerView.ViewHolder {

            ImageView coverImage;  // 封面图片
            ImageView playImage;  // 播放的中间按钮
            TextView durationText;  // 时长字体
            TextView titleText;  // 标题字体
            TextView viewCountText;  // 浏览次数字体
            TextView supportCountText;  // 点赞次数字体
            CommonViewHolder(View itemView) {
                super(itemView);
                // 封面图片
                coverImage = itemView.findViewById(R.id.activity_detail_common_item_cover_image);
                // 播放的中间按钮
                playImage = itemView.findViewById(R.id.activity_detail_common_item_play_image);
                // 时长字体
                durationText = itemView.findViewById(R.id.activity_detail_common_item_duration);
                // 标题字体
                titleText = itemView.findViewById(R.id.activity_detail_common_item_title);
                // 浏览次数字体
                viewCountText = itemView.findViewById(R.id.activity_detail_common_item_page_view_count_or_play_count);
                // 点赞次数字体
                supportCountText = itemView.findViewById(R.id.activity_detail_common_item_support_count);
            }
        }
    }

    /**
     * The null checks keep the lists when onCreate runs again on the same instance. The adapters
     * built in onCreateView must receive these exact objects, because the network callbacks later
     * fill these same lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		// 下面的两个字段都只初始化一次
		if (this.supportedList == null) {
			// Must exist before onCreateView, which hands this list to supportedAdapter.
			this.supportedList = new ArrayList<>();
		}

		if (this.viewedList == null) {
			this.viewedList = new ArrayList<>();
		}
    }

    /**
     * Wires both sections once per view creation. Visibility is not set here, so each section
     * shows the layout defaults until onResume calls the update methods or a callback fills a
     * list.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_me, container, false);

        this.avatarImage = root.findViewById(R.id.fragment_me_user_avatar_image);
        this.nicknameText = root.findViewById(R.id.fragment_me_user_nickname);

        // 设置按钮
        ConstraintLayout settingsContainer = root.findViewById(R.id.fragment_me_settings_container);
        // The click is tracked even when the fragment is detached. The activity is started only if
        // getActivity is non-null.
        settingsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(getActivity(), "me_setting_button");
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
                }
            }
        });

        // Liked section. Its adapter uses mode 0, and its "more" screen uses which_hybrid_resource
        // 0.
        if (root != null) {

            // 准备好“我支持过的”列表数据
            View contentContainer = root.findViewById(R.id.fragment_me_supported_container);
            ((TextView) contentContainer.findViewById(R.id.fragment_me_common_list_title)).setText(
                    "我赞过的");

            // (xxx 条) 这个文字
            this.supportedCountText = contentContainer
                    .findViewById(R.id.fragment_me_common_list_count);

            // Looked up inside contentContainer because the viewed section uses the same id.
            this.supportedRecyclerView = contentContainer
                    .findViewById(R.id.fragment_me_common_list_recycler_view);

            this.supportedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // With nested scrolling off, the three-row list does not scroll by itself and moves
            // with the enclosing page.
            this.supportedRecyclerView.setNestedScrollingEnabled(false);

            // Mode 0 tags clicks as liked-list events. The cap of 3 limits the rows shown even
            // when the callback loads up to 20 items.
            this.supportedAdapter = new CommonListAdapter(getActivity(), supportedList,
                    0, 3);
            // Assigned before setAdapter, so the first bind already sees a non-null listener.
            this.supportedAdapter.itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(ResourceItem item) {
                    if (getActivity() != null) {
                        // The same type rule as in the adapter. Type 1 opens the video screen, and
                        // anything else opens the article screen, each keyed by "resource_id".
                        if (item.type == 1) {
                            // 视频
                            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                            intent.putExtra("resource_id", item.id);
                            getActivity().startActivity(intent);
                        } else {
                            // 图文
                            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                            intent.putExtra("resource_id", item.id);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            };
            this.supportedRecyclerView.setAdapter(this.supportedAdapter);

            // View.VISIBLE 为显示分割线
            this.supportedDivider = contentContainer
                    .findViewById(R.id.fragment_me_common_list_divider);
            // 登录或者未登录状态容器
            this.supportedEmptyContainer = contentContainer.findViewById(
                    R.id.fragment_me_common_list_login_or_no_data_container);
            // 登录按钮
            this.supportedLoginButton = contentContainer.findViewById(
                    R.id.fragment_me_common_list_login);
            // Shown only when logged out, by updateSupportedVisibility. After login, the next
            // onResume reloads this section.
            this.supportedLoginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.track(getActivity(), "me_we_chat_login_button");

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }
            });
            // 没有数据显示的图片
            this.supportedNoDataImage = contentContainer.findViewById(
                    R.id.fragment_me_common_list_no_data_image);
            // The liked section uses its own no-data image and text. The shared container reaches
            // them by the same ids as in the viewed section.
            this.supportedNoDataImage
                    .setImageDrawable(getResources()
                            .getDrawable(R.mipmap.fragment_me_common_list_no_data_image_supported));
            // 没有数据显示的文案
            this.supportedNoDataText = contentContainer.findViewById(
                    R.id.fragment_me_common_list_no_data_copy_writing);
            this.supportedNoDataText.setText("你还没有赞过任何内容哦～");

            // “查看更多”按钮
            this.supportedMoreButton = contentContainer.findViewById(
                    R.id.fragment_me_common_list_view_more_item);
            // Made visible only when supportedList holds more than 3 items. It opens the full list
            // screen.
            this.supportedMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), HybridResourcesActivity.class);
                        // 0 selects the liked list, matching the adapter mode. The viewed section
                        // passes 1.
                        intent.putExtra("which_hybrid_resource",
                                0);
                        getActivity().startActivity(intent);
                    }

                }
            });
        }

        // Viewed section. It mirrors the liked section step by step, with mode 1, its own no-data
        // image and text, and which_hybrid_resource 1.
        if (root != null) {

            // 准备好“我看过的”列表数据
            View contentContainer = root.findViewById(R.id.fragment_me_viewed_container);
            ((TextView) contentContainer.findViewById(R.id.fragment_me_common_list_title)).setText(
                    "我看过的");

            // (xxx 条) 这个文字
            this.viewedCountText = contentContainer
                    .findViewById(R.id.fragment_me_common_list_count);

            this.viewedRecyclerView = contentContainer
                    .findViewById(R.id.fragment_me_common_list_recycler_view);

            this.viewedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            this.viewedRecyclerView.setNestedScrollingEnabled(false);

            // Mode 1 tags clicks as viewed-list events. It has the same cap of 3 as the liked
            // adapter.
            this.viewedAdapter = new CommonListAdapter(getActivity(), viewedList,
                    1, 3);
            // This listener has the same routing as the liked list. Type 1 opens the video detail
            // screen, and any other type opens the article detail screen.
            this.viewedAdapter.itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(ResourceItem item) {
                    if (getActivity() != null) {
                        if (item.type == 1) {
                            // 视频
                            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                            intent.putExtra("resource_id", item.id);
                            getActivity().startActivity(intent);
                        } else {
                            // 图文
                            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                            intent.putExtra("resource_id", item.id);
                            getActivity().startActivity(intent);
                        }
                    }
                }
            };
            this.viewedRecyclerView.setAdapter(this.viewedAdapter);

            // View.VISIBLE 为显示分割线
            this.viewedDivider = contentContainer
                    .findViewById(R.id.fragment_me_common_list_divider);

            // 登录或者未登录状态容器
            this.viewedEmptyContainer = contentContainer.findViewById(
                    R.id.fragment_me_common_list_login_or_no_data_container);

            // 登录按钮
            this.viewedLoginButton = contentContainer
                    .findViewById(R.id.fragment_me_common_list_login);
            // Tracks the same event name as the liked section's login button, so the two buttons
            // are not told apart in tracking.
            this.viewedLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track(getActivity(), "me_we_chat_login_button");

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }
            });

            // 没有数据显示的图片
            this.viewedNoDataImage = contentContainer.findViewById(
                    R.id.fragment_me_common_list_no_data_image);
            this.viewedNoDataImage
                    .setImageDrawable(getResources()
                            .getDrawable(R.mipmap.fragment_me_common_list_no_data_image_viewed));
            // 没有数据显示的文案
            this.viewedNoDataText = contentContainer.findViewById(
                    R.id.fragment_me_common_list_no_data_copy_writing);
            this.viewedNoDataText.setText("你还没有看过任何内容哦～");

            // “查看更多”按钮
            this.viewedMoreButton = contentContainer
                    .findViewById(R.id.fragment_me_common_list_view_more_item);
            // Visible only when viewedList has more than 3 items.
            this.viewedMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), HybridResourcesActivity.class);
						// 1 selects the viewed list for the full list screen.
						intent.putExtra("which_hybrid_resource", 1);
						getActivity().startActivity(intent);
                    }
                }
            });
        }

        return root;
    }

    /**
     * Runs on every resume, so coming back from LoginActivity or a detail screen refreshes the
     * profile and both lists. Nothing is cached between resumes apart from the two lists and the
     * stored user_info JSON.
     */
    @Override
    public void onResume() {

        super.onResume();
        // 判断登录状态
        LoginManager loginManager = LoginManager.getInstance(this.getContext());
        // Logged in: load the user info and start both list requests. Logged out: reset the views
        // without clearing either list.
        if (loginManager.isLoggedIn()) {

            // 确保用户信息显示出来
            String userInfoString = SharedPrefs.getPrefs(LoginManager.getInstance(this.getContext()).context)
                    .getString("user_info");

            UserInfo userInfo = null;
            // An empty or missing stored string skips parsing and leaves userInfo null, which
            // leads to the network fetch below.
            if (!TextUtils.isEmpty(userInfoString)) {
                userInfo = new GsonBuilder().create().fromJson(userInfoString, UserInfo.class);
            }

            // The stored JSON is preferred. The network is asked only when nothing usable was
            // stored.
            if (userInfo == null) {  // 如果本地不存在用户信息, 从网络获取
                Context context = this.getContext();
                // The request is made only if login info is present. Without it, the avatar and
                // nickname keep whatever they showed before.
                if (LoginManager.getInstance(context).getLoginInfo() != null) {
                    UserApi userApi = RetrofitClient.create(context, UserApi.class);
                    Call<ApiResponse<UserInfo>> call = userApi.getUserInfo();
                    // Retrofit on Android delivers enqueue callbacks on the main thread, so the
                    // views can be updated directly in them.
                    call.enqueue(new Callback<ApiResponse<UserInfo>>() {

                        @Override
                        public void onResponse(Call<ApiResponse<UserInfo>> call,
                                               Response<ApiResponse<UserInfo>> response) {

                            ApiResponse<UserInfo> body = response.body();
                            if (body != null && body.data != null) {
                                // bindUserInfo checks the login state again, in case it changed
                                // while the request was in flight.
                                bindUserInfo(body.data);
                            }
                        }

                        // On failure nothing changes, and the header keeps its previous contents.
                        @Override
                        public void onFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {

                        }
                    });
                }
            } else {
                bindUserInfo(userInfo);
            }

            // 网络获取每个模块的 list
            // 我赞过的内容
            Context context = this.getContext();
            // Each list request checks for login info separately. Each builds its own UserApi
            // instance.
            if (LoginManager.getInstance(context).getLoginInfo() != null) {
                UserApi userApi = RetrofitClient.create(context, UserApi.class);
                // Page 1, 20 items. This is more than the 3 rows shown, so the list size can tell
                // whether the "more" button is needed.
                Call<ApiResponse<ChannelListData<ResourceItem>>> call =
                        userApi.getLikeList(1, 20);
                call.enqueue(new Callback<ApiResponse<ChannelListData<ResourceItem>>>() {

                    @Override
                    public void onResponse(Call<ApiResponse<ChannelListData<ResourceItem>>> call,
                                           Response<ApiResponse<ChannelListData<ResourceItem>>> response) {

                        ApiResponse<ChannelListData<ResourceItem>> body = response.body();
                        // A response with no body or no data leaves the list, adapter and
                        // visibility exactly as they were.
                        if (body != null && body.data != null && body.data.items != null) {
                            List<ResourceItem> items = body.data.items;
                            // The list is replaced by whatever comes back. An empty page clears
                            // the earlier items, so updateSupportedVisibility shows the no-data state.
                            supportedList.clear();
                            if (items != null && items.size() != 0) {
                                supportedList.addAll(items);
                            }

                            // Example: total 45 sets the text to "(45 条)" and makes it visible. A
                            // total of 0 skips this, so any earlier count text stays on screen.
                            int total = body.data.total;
                            if (total != 0) {
                                if (supportedCountText != null) {
                                    // 例如：（xxx条），这里(xxx)从 data.total 获得
                                    supportedCountText.setText(String.format("(%s 条)", total));

                                    if (supportedCountText.getVisibility() != View.VISIBLE) {
                                        supportedCountText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // The adapter reads supportedList directly, so it has to be notified
                            // after the clear and refill. The visibility update then runs with the
                            // new size.
                            if (supportedAdapter != null) {
                                supportedAdapter.notifyDataSetChanged();
                            }

                            // 更新显示内容
                            updateSupportedVisibility();
                        }
                    }

                    // Failure leaves the previous list contents and visibility in place.
                    @Override
                    public void onFailure(Call<ApiResponse<ChannelListData<ResourceItem>>> call,
                                          Throwable t) {

                    }
                });
            }

            // 我看过的内容
            Context context2 = this.getContext();
            if (LoginManager.getInstance(context2).getLoginInfo() != null) {
                UserApi userApi = RetrofitClient.create(context2, UserApi.class);

                // The same page and size as the liked request. The two requests are independent
                // and can finish in either order.
                Call<ApiResponse<ChannelListData<ResourceItem>>> call2 =
                        userApi.getBrowseList(1, 20);
                call2.enqueue(new Callback<ApiResponse<ChannelListData<ResourceItem>>>() {

                    @Override
                    public void onResponse(Call<ApiResponse<ChannelListData<ResourceItem>>> call,
                                           Response<ApiResponse<ChannelListData<ResourceItem>>> response) {

                        ApiResponse<ChannelListData<ResourceItem>> body = response.body();
                        if (body != null && body.data != null && body.data.items != null) {
                            List<ResourceItem> items = body.data.items;
                            // Same rules as the liked list: items are replaced by what is
                            // returned, and a zero total leaves the count text unchanged.
                            viewedList.clear();
                            if (items != null && items.size() != 0) {
                                viewedList.addAll(items);
                            }

                            // Example: total 8 shows "(8 条)". A total of 0 leaves the earlier text
                            // unchanged.
                            int total = body.data.total;
                            if (total != 0) {
                                if (viewedCountText != null) {
                                    // 例如：（xxx条），这里(xxx)从 data.total 获得
                                    viewedCountText.setText(String.format("(%s 条)", total));

                                    if (viewedCountText.getVisibility() != View.VISIBLE) {
                                        viewedCountText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Notify before updateViewedVisibility, so a list that becomes visible
                            // already holds the new rows.
                            if (viewedAdapter != null) {
                                viewedAdapter.notifyDataSetChanged();
                            }

                            // 更新显示内容
                            updateViewedVisibility();
                        }
                    }

                    // Failure keeps the previous viewed contents on screen.
                    @Override
                    public void onFailure(Call<ApiResponse<ChannelListData<ResourceItem>>> call,
                                          Throwable t) {

                    }

                });
            }

        } else {
            // With a null argument, bindUserInfo shows the default avatar and the placeholder
            // nickname, because it checks the login state itself.
            this.bindUserInfo(null);

            // Both lists keep their items while logged out. Only their views are hidden behind the
            // login prompt.
            this.updateSupportedVisibility();
            this.updateViewedVisibility();

        }
    }

    // 给页面的控件设置参数值
    final void bindUserInfo(UserInfo userInfo) {

        // 判断登录状态
        LoginManager loginManager = LoginManager.getInstance(this.getContext());
    
        // The login state decides what is shown, not the argument. Logged out always shows the
        // default avatar and nickname. Logged in with null returns early and keeps what is on
        // screen. The view fields are null until onCreateView has run, hence the checks.
        if (!loginManager.isLoggedIn()) {
            if (this.avatarImage != null) {
                this.avatarImage.setImageDrawable(
                        this.getResources()
                                .getDrawable(R.mipmap.fragment_me_user_avatar_image));
            }

            if (this.nicknameText != null) {
                this.nicknameText.setText("用户");
            }
        } else {
            // Covers a logged-in user with no stored info whose network fetch has not yet
            // finished.
            if (userInfo == null) {
                return;
            }

            if (this.avatarImage != null) {
                // Glide is bound to the avatar view, so the load follows that view's lifecycle.
                Glide.with(this.avatarImage).load(userInfo.avatarUrl).into(this.avatarImage);

            }

            if (this.nicknameText != null) {
                this.nicknameText.setText(userInfo.nickname);
            }
        }
    }

    // 用于动态显示“我看过的”板块的内容
    final void updateViewedVisibility() {

        // The three visible states depend on the login state and then on viewedList size. Logged
        // out shows the login prompt. Logged in with an empty list shows the no-data message.
        // Logged in with 1 to 3 items shows just the list, and more than 3 also shows the divider
        // and the "more" button.
        LoginManager loginManager = LoginManager.getInstance(this.getContext());

        // Logged out hides every element except the empty container, and inside it only the login
        // button. The count text is hidden too.
        if (!loginManager.isLoggedIn()) {
            if (this.viewedCountText != null) {
                this.viewedCountText.setVisibility(View.GONE);
            }
            if (this.viewedRecyclerView != null) {
                this.viewedRecyclerView.setVisibility(View.GONE);
            }
            if (this.viewedEmptyContainer != null) {
                this.viewedEmptyContainer.setVisibility(View.VISIBLE);
            }
            if (this.viewedLoginButton != null) {
                this.viewedLoginButton.setVisibility(View.VISIBLE);
            }
            if (this.viewedNoDataImage != null) {
                this.viewedNoDataImage.setVisibility(View.GONE);
            }
            if (this.viewedNoDataText != null) {
                this.viewedNoDataText.setVisibility(View.GONE);
            }
            if (this.viewedDivider != null) {
                this.viewedDivider.setVisibility(View.GONE);
            }
            if (this.viewedMoreButton != null) {
                this.viewedMoreButton.setVisibility(View.GONE);
            }

        } else {
            // Only the empty container, login button and no-data views are switched here. The
            // list and count keep the visibility they already had.
            if (this.viewedList.size() == 0) {
                // The same container used for the login prompt now shows the no-data image and
                // text, with the login button hidden.
                if (this.viewedEmptyContainer != null) {
                    this.viewedEmptyContainer.setVisibility(View.VISIBLE);
                }
                if (this.viewedLoginButton != null) {
                    this.viewedLoginButton.setVisibility(View.GONE);
                }
                if (this.viewedNoDataImage != null) {
                    this.viewedNoDataImage.setVisibility(View.VISIBLE);
                }
                if (this.viewedNoDataText != null) {
                    this.viewedNoDataText.setVisibility(View.VISIBLE);
                }
            } else {
                // 超过 3 个，则尾部出现“查看更多”字样
                if (this.viewedList.size() <= 3) {
                    // For 1 to 3 items, all rows fit, so the divider and "more" button are hidden.
                    // The login and no-data children are not reset, but they sit inside the hidden
                    // container.
                    if (this.viewedEmptyContainer != null) {
                        this.viewedEmptyContainer.setVisibility(View.GONE);
                    }
                    if (this.viewedRecyclerView != null) {
                        this.viewedRecyclerView.setVisibility(View.VISIBLE);
                    }
                    if (this.viewedDivider != null) {
                        this.viewedDivider.setVisibility(View.GONE);
                    }
                    if (this.viewedMoreButton != null) {
                        this.viewedMoreButton.setVisibility(View.GONE);
                    }
                } else {
                    // For more than 3 items, for example 5, the adapter shows 3 rows and the
                    // "more" button is shown to open the full list.
                    if (this.viewedEmptyContainer != null) {
                        this.viewedEmptyContainer.setVisibility(View.GONE);
                    }
                    if (this.viewedRecyclerView != null) {
                        this.viewedRecyclerView.setVisibility(View.VISIBLE);
                    }
                    if (this.viewedDivider != null) {
                        this.viewedDivider.setVisibility(View.VISIBLE);
                    }
                    if (this.viewedMoreButton != null) {
                        this.viewedMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    // 用于动态显示“我赞过的”板块的内容
    final void updateSupportedVisibility() {

        // Same state rules as updateViewedVisibility, applied to supportedList and the liked
        // section's views.
        LoginManager loginManager = LoginManager.getInstance(this.getContext());

        // Also hides the count text, which only a like-list response with a nonzero total can show
        // again.
        if (!loginManager.isLoggedIn()) {  // 未登录
            if (this.supportedCountText != null) {
                this.supportedCountText.setVisibility(View.GONE);
            }
            if (this.supportedRecyclerView != null) {
                this.supportedRecyclerView.setVisibility(View.GONE);
            }
            if (this.supportedEmptyContainer != null) {
                this.supportedEmptyContainer.setVisibility(View.VISIBLE);
            }
            if (this.supportedLoginButton != null) {
                this.supportedLoginButton.setVisibility(View.VISIBLE);
            }
            if (this.supportedNoDataImage != null) {
                this.supportedNoDataImage.setVisibility(View.GONE);
            }
            if (this.supportedNoDataText != null) {
                this.supportedNoDataText.setVisibility(View.GONE);
            }
            if (this.supportedDivider != null) {
                this.supportedDivider.setVisibility(View.GONE);
            }
            if (this.supportedMoreButton != null) {
                this.supportedMoreButton.setVisibility(View.GONE);
            }

        } else {
            // As in the viewed section, only the empty container, login button and no-data views
            // change for an empty list. The list and count are left as they were.
            if (this.supportedList.size() == 0) {
                // An empty liked list reuses the prompt container for the liked-specific no-data
                // image and text.
                if (this.supportedEmptyContainer != null) {
                    this.supportedEmptyContainer.setVisibility(View.VISIBLE);
                }
                if (this.supportedLoginButton != null) {
                    this.supportedLoginButton.setVisibility(View.GONE);
                }
                if (this.supportedNoDataImage != null) {
                    this.supportedNoDataImage.setVisibility(View.VISIBLE);
                }
                if (this.supportedNoDataText != null) {
                    this.supportedNoDataText.setVisibility(View.VISIBLE);
                }
            } else {
                // 超过 3 个，则尾部出现“查看更多”字样
                if (this.supportedList.size() <= 3) {
                    // From 1 to 3 items, the recycler view is shown again after any earlier
                    // logged-out state, and the divider and "more" button are hidden.
                    if (this.supportedEmptyContainer != null) {
                        this.supportedEmptyContainer.setVisibility(View.GONE);
                    }
                    if (this.supportedRecyclerView != null) {
                        this.supportedRecyclerView.setVisibility(View.VISIBLE);
                    }
                    if (this.supportedDivider != null) {
                        this.supportedDivider.setVisibility(View.GONE);
                    }
                    if (this.supportedMoreButton != null) {
                        this.supportedMoreButton.setVisibility(View.GONE);
                    }
                } else {
                    // Above 3 items, the adapter still shows only 3 rows, so the divider and
                    // "more" button appear to reach the rest.
                    if (this.supportedEmptyContainer != null) {
                        this.supportedEmptyContainer.setVisibility(View.GONE);
                    }
                    if (this.supportedRecyclerView != null) {
                        this.supportedRecyclerView.setVisibility(View.VISIBLE);
                    }
                    if (this.supportedDivider != null) {
                        this.supportedDivider.setVisibility(View.VISIBLE);
                    }
                    if (this.supportedMoreButton != null) {
                        this.supportedMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
