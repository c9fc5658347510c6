/*
 * Shows a bottom-sheet panel for tipping the author of one album, loading the panel data for the
 * album id passed in the arguments and filling in the author's avatar and name, a three-column
 * grid of preset amounts and a horizontal row of earlier tippers' avatars. Picking a preset, or
 * entering a custom amount that is converted to cents and checked against the maximum, starts a
 * balance lookup handled by PayInfoCallback. That callback either opens an in-app confirmation
 * screen or orders WeChat payment parameters through PayCallback. PayCallback registers this
 * fragment as a WeChat response listener, so the payment result returns to onPayResponse, which
 * shows the outcome and notifies the RewardListener. rewardInfo stays null until the panel
 * response arrives, and the click handlers and both callbacks read it and albumId from this
 * fragment.
 */
package com.weldalor.readmi.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mediaselector.util.ViewUtils;
import com.weldalor.readmi.R;
import com.weldalor.readmi.api.OrderApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.model.MoneyOption;
import com.weldalor.readmi.model.TipsInfo;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.MyHomeActivity;
import com.weldalor.readmi.ui.activity.PariseDetailActivity;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.widget.PraiseInputDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.shehuan.niv.NiceImageView;
import com.tencent.mm.opensdk.wrapper.WeChatSdk;
import com.tencent.mm.opensdk.wrapper.listener.OnWeChatSdkResponseListener;
import com.tencent.mm.opensdk.wrapper.manager.WeChatSdkResponseListenerManager;
import com.tencent.mm.opensdk.wrapper.model.launch.LaunchMiniProgramResponse;
import com.tencent.mm.opensdk.wrapper.model.login.LoginResponse;
import com.tencent.mm.opensdk.wrapper.model.pay.PayResponse;
import com.tencent.mm.opensdk.wrapper.model.share.ShareResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public final class BottomPariseFragment extends BottomSheetDialogFragment implements OnWeChatSdkResponseListener {
    /**
     * Implemented by the host to learn that a WeChat payment started from this panel succeeded;
     * called only from onPayResponse.
     */
    public interface RewardListener {
        void onRewardSuccess();
    }

    /**
     * Set by the host; when null, a successful payment still shows the success toast but nothing
     * else is notified.
     */
    public RewardListener listener;
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private final static String ALBUM_ID_KEY = "photo_album_id";
    /**
     * Album id from the arguments, or null when none were set; sent with the panel request, the
     * detail screens and the tip order.
     */
    String albumId;
    /**
     * Panel data from getTipsIndex; null until a response with code 0 arrives, which is why the
     * click handlers test it before use.
     */
    TipsInfo rewardInfo;
    /**
     * Grid adapter with one cell per preset amount; a tap starts the balance check for that cell's
     * amount.
     */
    public final class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardViewHolder> {
        /**
         * The same list instance as the fragment's rewardItems, so the fragment's addAll followed
         * by notifyDataSetChanged is enough to refresh the grid.
         */
        private List<MoneyOption> items;
        public RewardAdapter(final List<MoneyOption> items) {
            this.items = items;
        }

        @Override
        public RewardViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_parise_item, parent, false);
            return new RewardViewHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull final RewardViewHolder holder, final int position) {
            final MoneyOption item = this.items.get(position);
            holder.name.setText(item.mark);
            // item.money is handed unchanged to PayInfoCallback below, so it is in the same cents
            // unit as the custom amount.
            final String priceString = NumberFormatter.formatPercent(item.money);
            final SpannableString spannableString = new SpannableString(priceString);
            // indexOf returns -1 when there is no dot, but the index is only used inside the
            // contains branch.
            final int index = priceString.indexOf(".");
            // shrink the decimal part of the price
            if (priceString.contains(".")) {
                // For a string such as "12.50" the dot is at index 2, so ".50" is drawn at 0.75 of
                // the normal size.
                spannableString.setSpan(new RelativeSizeSpan(0.75f), index, priceString.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // The yuan sign is joined outside the spannable, so it keeps the full size.
            holder.amount.setText(TextUtils.concat("¥", spannableString));
            // The listener is set again on every bind so that it captures the item now shown in
            // this recycled holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.onEvent(getContext(), "rewardPanelRewardAmountButtonClicked");
                    // PayInfoCallback keeps the fragment and the amount and chooses the payment
                    // route once the balance arrives.
                    ApiClient.create(getActivity(), OrderApi.class)
                        .getUserBalance()
                        .enqueue(new PayInfoCallback(BottomPariseFragment.this, item.money));
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public final class RewardViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView amount;

            public RewardViewHolder(@NonNull final View itemView) {
                super(itemView);
                this.name = itemView.findViewById(R.id.name);
                this.amount = itemView.findViewById(R.id.amount);
            }
        }
    }

    /**
     * Backing list for RewardAdapter, created with the fragment so it is never null; filled from
     * the panel response.
     */
    List<MoneyOption> rewardItems = new ArrayList<>();
    /**
     * Keeps albumId in the arguments Bundle so that the no-argument constructor the framework uses
     * on recreation can restore it in onCreate.
     */
    public static BottomPariseFragment newInstance(final String albumId) {
        final BottomPariseFragment bottomFragment = new BottomPariseFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(ALBUM_ID_KEY, albumId);
        bottomFragment.setArguments(bundle);
        return bottomFragment;
    }

    public BottomPariseFragment() {
    }

    /**
     * setStyle has to run here, before the dialog is created, for the custom bottom-sheet theme to
     * apply.
     */
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        if (this.getArguments() != null) {
            this.albumId = this.getArguments()
                .getString(ALBUM_ID_KEY);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_parise, container, false);
    }

    /**
     * View references are assigned in onViewCreated and are null before it runs.
     */
    private ImageView closeButton;
    CircleImageView avatarView;
    TextView nameView;
    private TextView othersAmountView;
    TextView peopleCountView;
    TextView titleView;
    private RecyclerView rewardList;
    private RecyclerView iconList;
    /**
     * Backing list for IconAdapter, holding the avatar URLs of earlier tippers from the panel
     * response.
     */
    List<String> iconUrls = new ArrayList<>();
    RewardAdapter rewardAdapter;
    IconAdapter iconAdapter;

    /**
     * Horizontal adapter with one avatar per earlier tipper; a tap opens the tip detail screen for
     * this album and author.
     */
    public final class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {
        private List<String> urls;

        public IconAdapter(final List<String> urls) {
            this.urls = urls;
        }

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_parise_icon_item, parent, false);
            return new IconViewHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull final IconViewHolder holder, final int position) {
            final String url = this.urls.get(position);
            GlideImageLoader.loadImageWithPlaceholder(getContext(), holder.icon, url, 0);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Analytics.onEvent(getContext(), "rewardPanelToRewardDetailsPage");
                    final Intent intent = new Intent(getActivity(), PariseDetailActivity.class);
                    intent.putExtra(PariseDetailActivity.albumKey, albumId);
                    // Icon rows exist only after the panel response has set rewardInfo, so
                    // author.authorId is available here.
                    intent.putExtra(PariseDetailActivity.userKey, rewardInfo.author.authorId);
                    getActivity().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.urls.size();
        }

        public final class IconViewHolder extends RecyclerView.ViewHolder {
            public NiceImageView icon;

            public IconViewHolder(final View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.fragment_parise_icon_item);
            }
        }
    }

    /**
     * Sets up the sheet behaviour, both lists and every click handler before sending the panel
     * request, so the adapters and views already exist when the response is applied.
     */
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The design_bottom_sheet container exists only once the dialog is laid out, so the
        // behaviour is set up from a global layout listener; it runs on each layout pass.
        view.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final FrameLayout bottomSheet =
                        (FrameLayout) ((BottomSheetDialog) getDialog())
                            .findViewById(R.id.design_bottom_sheet);
                    final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setBottomSheetCallback(sheetCallback);
                    // Opening fully expanded with a peek height of 0 means any collapse hides the
                    // sheet completely, and sheetCallback then dismisses the dialog.
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setPeekHeight(0);
                }
            });
        this.closeButton = (ImageView) view.findViewById(R.id.fragment_parise_close);
        this.avatarView = (CircleImageView) view.findViewById(R.id.fragment_parise_icon);
        this.nameView = (TextView) view.findViewById(R.id.fragment_parise_name);
        this.othersAmountView = (TextView) view.findViewById(R.id.fragment_others_parise_amount);
        this.peopleCountView = (TextView) view.findViewById(R.id.fragment_people_parise_people);
        this.titleView = (TextView) view.findViewById(R.id.fragment_people_parise_title);
        this.rewardList = (RecyclerView) view.findViewById(R.id.fragment_parise_list);
        this.rewardAdapter = new RewardAdapter(this.rewardItems);
        // Cell spacing is 16 dp converted to pixels for the current screen.
        this.rewardList.addItemDecoration(new GridSpacingDecoration(ViewUtils.dpToPx(this.getActivity(), 16.0f)));
        // Three columns; GridSpacingDecoration reads this span count to split the spacing.
        final GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 3);
        this.rewardList.setLayoutManager(layoutManager);
        this.rewardList.setAdapter(this.rewardAdapter);
        this.iconList = (RecyclerView) view.findViewById(R.id.fragment_parise_icon_list);
        this.iconAdapter = new IconAdapter(this.iconUrls);
        final LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.getActivity());
        layoutManager2.setOrientation(RecyclerView.HORIZONTAL);
        this.iconList.setLayoutManager(layoutManager2);
        this.iconList.setAdapter(this.iconAdapter);

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BottomPariseFragment.this.dismiss();
            }
        });
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps on the avatar before the panel data arrives are ignored.
                if (rewardInfo == null) {
                    return;
                }
                final Intent intent = new Intent(BottomPariseFragment.this.getActivity(), MyHomeActivity.class);
                intent.putExtra(MyHomeActivity.USER_ID_EXTRA, rewardInfo.author.authorId);
                BottomPariseFragment.this.getActivity().startActivity(intent);
            }
        });
        this.othersAmountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Analytics.onEvent(getContext(), "rewardPanelOtherAmountButtonClicked");
                // Opens a dialog for a custom amount; its confirm handler validates the input
                // before any request is made.
                final PraiseInputDialog dialog = new PraiseInputDialog();
                dialog.listener = new PraiseInputDialog.PraiseConfirmListener() {
                    @Override
                    public void onConfirm(final String amount) {
                        Analytics.onEvent(getContext(), "rewardPanelOtherAmountConfirmButtonClicked");
                        // Empty input only shows a toast, and the dialog stays open so the user
                        // can correct it.
                        if (TextUtils.isEmpty(amount)) {
                            ToastHelper.showRes(view.getContext(), R.string.common_content_can_not_be_empty);
                            return;
                        }
                        // the entered amount is in yuan, the limit in cents
                        final int price;
                        try {
                            // Converts yuan to cents with rounding, e.g. "8.8" gives 880 and "0.5"
                            // gives 50.
                            price = Math.round(Float.valueOf(amount).floatValue() * 100f);
                        } catch (NumberFormatException e) {
                            // Input that does not parse as a number shows a toast and leaves the
                            // dialog open.
                            ToastHelper.show(getActivity(), "请输入有效金额");
                            return;
                        }
                        // Without panel data there is no maximum to check against, so the
                        // confirmation does nothing.
                        if (rewardInfo == null) {
                            return;
                        }
                        // Both values are in cents; with a maximum of 20000, an entry of "250"
                        // gives 25000 and is rejected with a message that shows the maximum in
                        // yuan.
                        if (price > rewardInfo.maxTipsFee) {
                            final String priceText = NumberFormatter.formatPercent(rewardInfo.maxTipsFee);
                            final String message = "每次打赏最高金额为" + priceText + "元";
                            ToastHelper.show(getActivity(), message);
                            return;
                        }
                        // The dialog is closed only after every check has passed, just before the
                        // balance request.
                        if (dialog != null)
                            dialog.dismiss();
                        ApiClient.create(getActivity(), OrderApi.class)
                            .getUserBalance()
                            .enqueue(new PayInfoCallback(BottomPariseFragment.this, price));
                    }
                };
                dialog.show(getFragmentManager(), "base_bottom_dialog");
            }
        });

        // Opens the same detail screen as the avatar row, once the panel data has arrived.
        this.peopleCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Analytics.onEvent(getContext(), "rewardPanelToRewardDetailsPage");
                if (rewardInfo == null) {
                    return;
                }
                final Intent intent = new Intent(getActivity(), PariseDetailActivity.class);
                intent.putExtra(PariseDetailActivity.userKey, rewardInfo.author.authorId);
                intent.putExtra(PariseDetailActivity.albumKey, albumId);
                getActivity().startActivity(intent);
            }
        });
        // Panel request for this album; a failed call is ignored, which leaves the lists empty and
        // rewardInfo null, so the guarded taps do nothing.
        ApiClient.create(getContext(), OrderApi.class)
            .getTipsIndex(albumId)
            .enqueue(new Callback<ApiResult<TipsInfo>>() {
                @Override
                public void onResponse(final Call<ApiResult<TipsInfo>> call,
                    final Response<ApiResult<TipsInfo>> response) {
                    // Only a body with code 0 counts as success; any other response leaves the
                    // panel unfilled.
                    if (response.body() != null && response.body().code == 0) {
                        rewardInfo = response.body().data;
                        if (rewardInfo != null) {
                            if (avatarView != null)
                                GlideImageLoader.loadImageWithPlaceholder(getContext(), avatarView,
                                    rewardInfo.author.avatarUrl, 0);
                            if (nameView != null)
                                nameView.setText(rewardInfo.author.nickname);
                            if (rewardItems != null && rewardAdapter != null) {
                                // New entries are appended to whatever the lists already hold, and
                                // notifyDataSetChanged redraws the whole grid.
                                rewardItems.addAll(rewardInfo.moneyList);
                                rewardAdapter.notifyDataSetChanged();
                            }
                            if (iconUrls != null && iconAdapter != null) {
                                iconUrls.addAll(rewardInfo.tipsAvatarList);
                                iconAdapter.notifyDataSetChanged();
                            }
                            // With no tips yet the count is hidden and the title invites the user
                            // to be the first; otherwise the count is shown with a "次" suffix.
                            if (rewardInfo.tipsNum == 0) {
                                peopleCountView.setVisibility(View.GONE);
                                titleView.setText("成为第一个打赏的人");
                            } else {
                                if (peopleCountView != null)
                                    peopleCountView.setText(rewardInfo.tipsNum + "次");
                                titleView.setText("已被打赏");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(final Call<ApiResult<TipsInfo>> call, final Throwable t) {
                }
            });
    }

    /**
     * Dismisses the dialog when the sheet collapses, which with a peek height of 0 means it has
     * been dragged out of view.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull final View bottomSheet, final int newState) {
            // the peek height is 0, so a collapsed sheet closes the dialog
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                BottomPariseFragment.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull final View bottomSheet, final float slideOffset) {
        }
    };

    /**
     * Unregisters from the WeChat SDK and removes this fragment as a response listener, so no
     * later payment response is delivered to it.
     */
    public void onDestroy() {
        super.onDestroy();
        WeChatSdk.open().unregister();
        WeChatSdkResponseListenerManager.open().remove(this);
    }

    @Override
    public void onLoginResponse(@NonNull final LoginResponse loginResponse) {
    }

    @Override
    public void onShareResponse(@NonNull final ShareResponse shareResponse) {
    }

    /**
     * A code of 0 is treated as a successful payment; otherwise only a failure toast is shown and
     * the fragment stays registered.
     */
    @Override
    public void onPayResponse(@NonNull final PayResponse payResponse) {
        if (payResponse.getCode() == 0) {
            ToastHelper.showWithIcon(this.getActivity(), R.mipmap.toast_success, "打赏成功");
            // Removes itself once payment succeeds, so no later responses reach this fragment.
            WeChatSdkResponseListenerManager.open().remove(this);
            if (this.listener != null) {
                // getUserInfo is called only when a listener is set, just before the host is told
                // about the success.
                SessionManager.getInstance(this.getContext()).getUserInfo();
                this.listener.onRewardSuccess();
            }
        } else {
            ToastHelper.showWithIcon(this.getActivity(), R.mipmap.toast_fail, "打赏失败");
        }
    }

    @Override
    public void onLaunchResponse(@NonNull final LaunchMiniProgramResponse launchMiniProgramResponse) {
    }

    /**
     * Spreads a fixed spacing across the columns of a grid so that every cell gets the same
     * horizontal inset while the gap between neighbouring cells equals the spacing.
     */
    static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private boolean reversed;

        GridSpacingDecoration(final int space) {
            this.spacing = space;
            this.reversed = false;
        }

        @Override
        public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
            final RecyclerView.Adapter adapter = parent.getAdapter();
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            final GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // If the adapter, the grid manager or the layout params are not available, the offsets
            // are left as they are.
            if (adapter == null || gridLayoutManager == null || layoutParams == null) {
                return;
            }
            final int position = parent.getChildAdapterPosition(view);
            final int spanIndex = layoutParams.getSpanIndex();
            final int spanCount = gridLayoutManager.getSpanCount();
            // Items of view type 1 get only left and top spacing and skip the column calculation.
            if (adapter.getItemViewType(position) == 1) {
                outRect.left = (outRect.top = this.spacing);
                return;
            }
            if (this.reversed) {
                // Mirrored split that also puts the full spacing on both outer edges: with 48 px
                // and 3 columns, column 0 gets 48 left and 16 right, and column 2 gets 16 left and
                // 48 right.
                outRect.left = this.spacing - spanIndex * this.spacing / spanCount;
                outRect.right = (spanIndex + 1) * this.spacing / spanCount;
                outRect.top = this.spacing;
            } else {
                // With a spacing of 48 px and 3 columns, column 0 gets 0 left and 32 right, column
                // 1 gets 16 and 16, and column 2 gets 32 and 0. Each cell loses 32 px, and each
                // gap adds up to 48.
                outRect.left = spanIndex * this.spacing / spanCount;
                outRect.right = this.spacing - (spanIndex + 1) * this.spacing / spanCount;
                outRect.top = this.spacing;
            }
        }
    }
}
