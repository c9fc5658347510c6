/*
 * Shows a paged feed of albums in a RecyclerView host, optionally with a banner row at position 0
 * that is backed by a blank AlbumBase placeholder in the item list. attach starts the first page
 * load and registers a local broadcast receiver that syncs favourite state and re-requests banner
 * ads; detach unregisters it. Pull-to-refresh and load-more both go through loadPhotoAlbums, which
 * fetches a page from ContentApi and moves the shared page counter only on success. Banner images
 * come from AdApi's "index_banner" list once a banner holder has been bound, and collect buttons
 * call UserApi behind a single in-flight guard.
 */
package com.weldalor.readmi.ui.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.AdApi;
import com.weldalor.readmi.api.ContentApi;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.common.GlideImageLoader;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.host.list.ListHost;
import com.weldalor.readmi.model.AlbumBase;
import com.weldalor.readmi.model.AlbumTemplate;
import com.weldalor.readmi.model.TemplateItem;
import com.weldalor.readmi.api.model.AdLoadConfig;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.api.model.ItemFavouriteInfo;
import com.weldalor.readmi.api.model.PageResult;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.module.config.AppConfig;
import com.weldalor.readmi.photo.BannerImageLoader;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.AdActivity;
import com.weldalor.readmi.ui.activity.LoginActivity;
import com.weldalor.readmi.ui.activity.MyHomeActivity;
import com.weldalor.readmi.ui.activity.PhotoAlbumActivity;
import com.weldalor.readmi.util.NetworkUtils;
import com.weldalor.readmi.util.NumberFormatter;
import com.weldalor.readmi.toast.ToastHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public final class AlbumSquareListFragment extends ListHost<AlbumBase, RecyclerView.ViewHolder>
  implements OnLoadMoreListener, OnRefreshListener {
  /**
   * Sent as the page size on every list request, 10 unless changed.
   */
  public int pageSize = 10;
  /**
   * Last non-empty ad list from loadBanner; banner clicks index into it by slide position, and
   * while it is null or empty a request_banner_ad broadcast loads it again.
   */
  List<TemplateItem> banners;
  /**
   * Taken from the first type-0 holder bound and configured only then; loadBanner fills banner
   * images only when it is non-null.
   */
  BannerViewHolder bannerHolder;
  /**
   * Shared by all collect buttons: while one favourite request is in flight, taps on any item are
   * ignored; both callbacks clear it.
   */
  boolean loading;
  /**
   * Shared by pull-to-refresh and load-more, which both ask for the next page and advance it once
   * that page loads: after the first load (page 1), a pull asks for 2 and a following load-more asks for 3.
   */
  private int page = 1;
  /**
   * True until a blank AlbumBase is inserted at index 0 to hold the banner slot; an init load sets
   * it back so the replaced list gets a new placeholder.
   */
  private boolean headerPending = true;
  /**
   * Created on the first attach and kept after detach, so later attaches register the same
   * instance.
   */
  private PhotoAlbumReceiver receiver;
  /**
   * When true, adapter position 0 is the banner (view type 0) and every other position is an album
   * (type 1).
   */
  private boolean hasBanner;
  /**
   * Opening an album passes display mode 0 to PhotoAlbumActivity when true and 1 when false.
   */
  private boolean singleColumn;

  public AlbumSquareListFragment(boolean hasBanner, boolean singleColumn) {
    this.hasBanner = hasBanner;
    this.singleColumn = singleColumn;
  }

  /**
   * Any attached instance whose receiver hears this broadcast loads banner ads if it holds none; a
   * null context sends nothing.
   */
  public static void requestBannerAd(Context context) {
    if (context == null) {
      return;
    }
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("request_banner_ad"));
  }

  @Override
  public final void attach(FragmentManager fragmentManager, ViewGroup viewGroup) {
    super.attach(fragmentManager, viewGroup);
    // Initial load with no refresh layout and no recommend toast; on a non-empty result isInit
    // clears old items and re-arms the banner placeholder, and on the first attach page is 1, so
    // page 1 is requested.
    loadPhotoAlbums(null, page, pageSize, true, false, true);
    if (context != null) {
      // 注册广播接收器
      if (receiver == null) {
        receiver = new PhotoAlbumReceiver();
      }
      IntentFilter filter = new IntentFilter();
      filter.addAction("update_photo_album_data");
      filter.addAction("request_banner_ad");
      LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }
  }

  @Override
  public final void detach() {
    super.detach();
    if (context != null && receiver != null) {
      // 注销广播接收器
      LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
  }

  @Override
  public final int getLayoutRes(int viewType) {
    // View type 0 means banner only when hasBanner is set; otherwise every row uses the album
    // layout.
    return (hasBanner && viewType == 0) ? R.layout.list_item_banner : R.layout.list_item_photo_album;
  }

  @Override
  public final RecyclerView.ViewHolder createViewHolder(int viewType, View itemView) {
    return (hasBanner && viewType == 0) ? new BannerViewHolder(itemView) : new PhotoAlbumViewHolder(itemView);
  }

  @Override
  public final void bindViewHolder(int viewType, RecyclerView.ViewHolder holder, int position, int offset) {
    // Banner setup runs once, for the first type-0 holder: slides rotate every 3000 ms and a click
    // passes the slide index to onBannerClick.
    if (viewType == 0 && bannerHolder == null) {
      bannerHolder = (BannerViewHolder) holder;
      bannerHolder.banner.setDelayTime(3000);
      bannerHolder.banner.setImageLoader(new BannerImageLoader());
      bannerHolder.banner.setOnBannerListener(position1 -> onBannerClick(position1));
      // Ads are fetched here only when none are held yet and the app config holds a non-empty
      // banner setting.
      if ((banners == null || banners.size() == 0) && !TextUtils.isEmpty(AppConfig.getBannerConfig(context))) {
        loadBanner(context);
      }
    }
    if (viewType == 1) {
      PhotoAlbumViewHolder vHolder = (PhotoAlbumViewHolder) holder;
      // Positions map straight into items because the banner row is itself an item (the
      // placeholder), so no index shift is needed.
      AlbumBase item = items.get(position);
      vHolder.itemView.setOnClickListener(view -> openPhotoAlbum(item, view));
      // Cover and mask images load only when offset is 0; for any other offset the cover shows the
      // placeholder and both masks are cleared, and the avatar below follows the same rule.
      if (offset == 0) {
        GlideImageLoader.loadImageWithPlaceholder(context, vHolder.coverImage,
          item.coverImgUrl, R.mipmap.common_corn_logo_placeholder);
        vHolder.topMask.setImageResource(R.mipmap.common_top_mask_layer);
        vHolder.bottomMask.setImageResource(R.mipmap.common_bottom_mask_layer);
      } else {
        vHolder.coverImage.setImageResource(R.mipmap.common_corn_logo_placeholder);
        vHolder.topMask.setImageDrawable(null);
        vHolder.bottomMask.setImageDrawable(null);
      }
      vHolder.title.setText(item.title);
      vHolder.playCount.setText(NumberFormatter.formatCount(item.pv));
      vHolder.supportCount.setText(NumberFormatter.formatCount(item.likeAmount));
      vHolder.photoCount.setText(String.valueOf(item.photoNum));
      if (offset == 0) {
        GlideImageLoader.loadImageWithPlaceholder(context, vHolder.avatar,
          item.author.avatarUrl, R.mipmap.photo_album_list_item_user_avatar_image_placeholder);
      } else {
        vHolder.avatar.setImageResource(R.mipmap.photo_album_list_item_user_avatar_image_placeholder);
      }
      vHolder.avatar.setOnClickListener(view -> openMyHome(item, view));
      vHolder.nickname.setText(item.author.nickname);
      // Icon and label follow item.isFavour: gray "collect" when false, yellow "collected" when
      // true.
      if (!item.isFavour) {
        vHolder.collectButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_collect_gray, 0, 0, 0);
        vHolder.collectButton.setText(R.string.common_collect);
      } else {
        vHolder.collectButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_collected_yellow, 0, 0, 0);
        vHolder.collectButton.setText(R.string.common_collected);
      }
      vHolder.collectButton.setOnClickListener(view -> toggleCollect(vHolder, item, view));
    }
  }

  /**
   * position is the slide index into banners; a "template" item opens PhotoAlbumActivity with an
   * AlbumTemplate built from the banner's album id, template type and url, a "url" item opens
   * AdActivity, and any other type opens nothing, though the click is still logged for every
   * non-null banner.
   */
  private void onBannerClick(int position) {
    if (banners == null || banners.size() == 0) {
      return;
    }
    TemplateItem banner = banners.get(position);
    if (banner == null) {
      return;
    }
    if ("template".equals(banner.type)) {
      AlbumTemplate template = new AlbumTemplate();
      template.albumId = banner.albumId;
      template.templateType = banner.templateType;
      template.htmlUrl = banner.url;
      PhotoAlbumActivity.start(context, template.templateType, template, 0);
    } else if ("url".equals(banner.type)) {
      AdActivity.start(context, banner.url);
    }

    Analytics.logEvent(context, "squarePageBannerClicked");
  }

  /**
   * Opens the album by its type and id, with display mode 0 for single column and 1 otherwise.
   */
  private void openPhotoAlbum(AlbumBase item, View view) {
    PhotoAlbumActivity.start(context, item.type, item.albumId, singleColumn ? 0 : 1);
  }

  /**
   * Opens MyHomeActivity for the album's author, passing authorId under USER_ID_EXTRA; item.author
   * must be non-null.
   */
  private void openMyHome(AlbumBase item, View view) {
    Intent intent = new Intent(context, MyHomeActivity.class);
    intent.putExtra(MyHomeActivity.USER_ID_EXTRA, item.author.authorId);
    context.startActivity(intent);
  }

  /**
   * Without a login session it only opens LoginActivity: no request is sent and no event is
   * logged.
   */
  private void toggleCollect(PhotoAlbumViewHolder vHolder, AlbumBase item, View view) {
    if (SessionManager.getInstance(context).getLoginInfo() == null) {
      context.startActivity(new Intent(context, LoginActivity.class));
      return;
    }
    // A tap during another favourite request returns here, before the analytics event.
    if (loading) {
      return;
    }
    loading = true;
    // collected is the requested new state, the inverse of the current one; e.g. isFavour false
    // sends favourite true and, on code 0, shows the yellow "collected" icon.
    final boolean collected = !item.isFavour;
    final TextView collectButton = vHolder.collectButton;
    if (collectButton != null && item != null) {
      ItemFavouriteInfo info = new ItemFavouriteInfo();
      info.itemId = item.albumId;
      // Item type 3 is sent with every album favourite request.
      info.type = 3;
      info.favourite = collected;
      ApiClient.create(context, UserApi.class).updateFavorite(info).enqueue(new Callback<ApiResult<BaseResponse>>() {
        @Override
        public final void onResponse(Call<ApiResult<BaseResponse>> call, Response<ApiResult<BaseResponse>> response) {
          loading = false;
          if (response.body() != null && response.body().code == 0) {
            if (collected) {
              collectButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_collected_yellow, 0, 0, 0);
              collectButton.setText(R.string.common_collected);
              ToastHelper.show(context, "已收藏");
            } else {
              collectButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.common_collect_gray, 0, 0, 0);
              collectButton.setText(R.string.common_collect);
              ToastHelper.show(context, "已取消收藏");
            }
            // State changes only on a code-0 response, so any other reply or a failure leaves the
            // button and isFavour as they were before the tap.
            item.isFavour = collected;
            notifyDataChanged();
          } else {
            ToastHelper.show(context, "收藏失败，请稍后重试");
          }
        }

        @Override
        public final void onFailure(Call<ApiResult<BaseResponse>> call, Throwable t) {
          loading = false;
          ToastHelper.show(context, "收藏失败，请稍后重试");
        }
      });
    }
    // Logged once the request is queued, whatever its outcome.
    Analytics.logEvent(view.getContext(), "squarePageCollectionButtonClicked");
  }

  @Override
  public final int getItemType(int position) {
    // Relies on the placeholder at index 0 so that the banner row takes up a list slot.
    return (hasBanner && position == 0) ? 0 : 1;
  }

  @Override
  public final void onRefresh(RefreshLayout refreshLayout) {
    // Not an init load, so existing items stay, and the recommend toast reports how many rows
    // arrived.
    loadPhotoAlbums(refreshLayout, page + 1, pageSize, true, true, false);
  }

  @Override
  public final void onLoadMore(RefreshLayout refreshLayout) {
    // Asks for the same next page as a refresh but with isRefresh false, so rows go through the
    // load-more branch and the load-more indicator is finished.
    loadPhotoAlbums(refreshLayout, page + 1, pageSize, false, true, false);
  }

  /**
   * Shows the recommend message with requestCount filled into its %s.
   */
  private void showRecommendToast(int requestCount) {
    ToastHelper.show(context, "玉米为你推荐了 %s 条内容", requestCount);
  }

  /**
   * The page argument is sent as-is; the page field is set to it once a response with code 0 arrives.
   */
  public final void loadPhotoAlbums(RefreshLayout refreshLayout, int page, int pageSize, boolean isRefresh, boolean showRecommendToast, boolean isInit) {
    // Offline: the matching indicator is stopped, a network toast is shown, no request is made and
    // page stays as it was.
    if (!NetworkUtils.isNetworkAvailable(context)) {
      if (isRefresh) {
        if (refreshLayout != null) {
          refreshLayout.finishRefresh();
        }
      } else if (refreshLayout != null) refreshLayout.finishLoadMore();
      ToastHelper.show(context, R.string.common_network_unavailable);
      return;
    }
    ApiClient.create(context, ContentApi.class).getSquareAlbumList(page, pageSize).enqueue(new Callback<ApiResult<PageResult<AlbumBase>>>() {
      @Override
      public final void onResponse(Call<ApiResult<PageResult<AlbumBase>>> call, Response<ApiResult<PageResult<AlbumBase>>> response) {
        if (response.body() != null && response.body().code == 0) {
          AlbumSquareListFragment.this.page = page;
          List<AlbumBase> items = response.body().data.rows;
          if (isRefresh) {
            if (refreshLayout != null) refreshLayout.finishRefresh();
            // An empty page calls setNoMoreData(true) on the layout and leaves the list unchanged.
            if (items == null || items.size() == 0) {
              if (refreshLayout != null) {
                refreshLayout.setNoMoreData(true);
              }
            } else {                           // 来自下拉 头部推荐
              if (isInit) {
                // Init loads replace the list, call setNoMoreData(false) and re-arm the banner placeholder.
                clearItems();
                if (refreshLayout != null) {
                  refreshLayout.setNoMoreData(false);
                }
                headerPending = true;
              }
              // Example with hasBanner: a first load of 10 rows gets a blank AlbumBase at index 0,
              // giving 11 entries with albums at positions 1 to 10; later refreshes add no second
              // placeholder because headerPending is now false.
              if (hasBanner && headerPending) {
                items.add(0, new AlbumBase());
                headerPending = false;
              }
              addItems(items, true);
              if (showRecommendToast) {
                // count is taken after any placeholder insert; e.g. 10 refreshed rows show the
                // message with 10, posted 500 ms later through the container.
                int count = items.size();
                container.postDelayed(() -> showRecommendToast(count), 500);
              }
            }
          } else {
            if (refreshLayout != null) refreshLayout.finishLoadMore();
            if (items == null || items.size() == 0) {
              if (refreshLayout != null) {
                refreshLayout.setNoMoreData(true);
              }
            } else {                           // 来自底部 后续分页
              // Unlike the refresh branch, an init here clears the list and resets no-more-data
              // without re-arming headerPending, so no banner placeholder is added.
              if (isInit) {
                clearItems();
                if (refreshLayout != null) {
                  refreshLayout.setNoMoreData(false);
                }
              }
              // addItems gets false here and true in the refresh branch.
              addItems(items, false);
              if (showRecommendToast) {
                int count = items.size();
                container.postDelayed(() -> showRecommendToast(count), 500);
              }
            }
          }
        } else if (refreshLayout != null) {
          if (isRefresh) {
            refreshLayout.finishRefresh();
          } else {
            refreshLayout.finishLoadMore();
          }
        }
      }

      @Override
      public final void onFailure(Call<ApiResult<PageResult<AlbumBase>>> call, Throwable t) {
        if (refreshLayout != null) {
          if (isRefresh) {
            refreshLayout.finishRefresh();
          } else {
            refreshLayout.finishLoadMore();
          }
        }
        // A failed call stops the indicator and shows the network-unavailable toast; page stays
        // unchanged.
        ToastHelper.show(context, R.string.common_network_unavailable);
      }
    });
  }

  @Override
  public final boolean isAutoLoadEnabled() {
    return true;
  }

  /**
   * Holds the album row's views, looked up once when the holder is created.
   */
  final class PhotoAlbumViewHolder extends RecyclerView.ViewHolder {
    ImageView coverImage;
    ImageView topMask;
    ImageView bottomMask;
    TextView title;
    TextView playCount;
    TextView supportCount;
    TextView photoCount;
    CircleImageView avatar;
    TextView nickname;
    TextView collectButton;

    PhotoAlbumViewHolder(@NonNull View itemView) {
      super(itemView);
      coverImage = itemView.findViewById(R.id.photo_album_list_item_cover_image);
      topMask = itemView.findViewById(R.id.fragment_photo_album_list_item_top_mask_layer);
      bottomMask = itemView.findViewById(R.id.fragment_photo_album_list_item_bottom_mask_layer);
      title = itemView.findViewById(R.id.photo_album_list_item_title);
      playCount = itemView.findViewById(R.id.photo_album_list_item_play_count);
      supportCount = itemView.findViewById(R.id.photo_album_list_item_support_count);
      photoCount = itemView.findViewById(R.id.photo_album_list_item_photo_count);
      avatar = itemView.findViewById(R.id.photo_album_list_item_user_avatar_image);
      nickname = itemView.findViewById(R.id.photo_album_list_item_user_nickname);
      collectButton = itemView.findViewById(R.id.photo_album_list_item_collect);
    }
  }

  /**
   * Holds the banner card and its Banner view, looked up once.
   */
  final class BannerViewHolder extends RecyclerView.ViewHolder {
    CardView bannerContainer;
    Banner banner;

    BannerViewHolder(@NonNull View itemView) {
      super(itemView);
      bannerContainer = itemView.findViewById(R.id.list_item_banner_container);
      banner = itemView.findViewById(R.id.list_item_banner);
    }
  }

  /**
   * Handles two local broadcasts independently: favourite-state updates for a listed album, and
   * requests to load banner ads.
   */
  final class PhotoAlbumReceiver extends BroadcastReceiver {
    PhotoAlbumReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      String action = intent.getAction();
      if (TextUtils.isEmpty(action)) {
        return;
      }

      if ("update_photo_album_data".equals(action)) {
        try {
          String albumId = intent.getStringExtra("photo_album_id");
          boolean isCollected = intent.getBooleanExtra("is_photo_album_collected", false);
          AlbumBase targetAlbum = null;
          // Finds the first listed album whose id matches; no id, an empty list or no match leaves
          // the list unchanged.
          if (!TextUtils.isEmpty(albumId) && items != null && items.size() != 0) {
            for (AlbumBase item : items) {
              if (item != null
                && albumId.equals(item.albumId)) {
                targetAlbum = item;
                break;
              }
            }
          }
          if (targetAlbum != null) {
            // Only isFavour changes, then the list rebinds so the collect button shows the new
            // state.
            targetAlbum.isFavour = isCollected;
            notifyDataChanged();
          }
        } catch (Exception e) {
        }
      }

      if ("request_banner_ad".equals(action)) {
        // Banner ads load on this broadcast only while none are held.
        if (banners == null || banners.size() == 0) {
          loadBanner(AlbumSquareListFragment.this.context);
        }
      }
    }
  }

  /**
   * Fetches the "index_banner" ad list; a non-empty result is stored in banners even when no
   * banner holder is bound, and once a holder exists its image URLs, skipping null entries, are
   * set and the banner started; failed or non-zero replies change nothing.
   */
  private void loadBanner(Context context) {
    if (context == null) {
      return;
    }
    final boolean isRequest = false;
    ApiClient.create(context, AdApi.class).getAdList("index_banner")
      .enqueue(new Callback<ApiResult<AdLoadConfig<TemplateItem>>>() {
        @Override
        public final void onResponse(Call<ApiResult<AdLoadConfig<TemplateItem>>> call, Response<ApiResult<AdLoadConfig<TemplateItem>>> response) {
          if (response.body() != null && response.body().code == 0) {
            List<TemplateItem> items = response.body().data.rows;
            if (items != null && items.size() > 0) {
              banners = items;
              if (bannerHolder == null || items == null || items.size() == 0) {
                return;
              } else {
                List<String> imageUrls = new ArrayList();
                for (TemplateItem item : items) {
                  if (item != null) {
                    imageUrls.add(item.imgUrl);
                  }
                }
                if (isRequest) {
                  bannerHolder.banner.update(imageUrls);
                } else {
                  bannerHolder.banner.setImages(imageUrls);
                }
                bannerHolder.banner.start();
              }
            }
          }
        }

        @Override
        public final void onFailure(Call<ApiResult<AdLoadConfig<TemplateItem>>> call, Throwable t) {
        }
      });
  }
}
