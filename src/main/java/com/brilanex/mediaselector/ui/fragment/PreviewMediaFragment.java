/*
 * Shows one media item's image in a fragment. newInstance stores the item in the arguments under
 * the key "media", onCreate reads it back into the media field, and onCreateView inflates the
 * layout and hands media.path to Glide to load into the image view. Each lifecycle method is
 * bracketed by tracing calls from the imported instrumentation classes, and every early return
 * also makes the matching end call.
 */
package com.brilanex.mediaselector.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilanex.mediaselector.R;
import com.brilanex.mediaselector.model.base.BaseMediaItem;
import com.brilanex.mediaselector.ui.base.BaseFragment;
import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public final class PreviewMediaFragment extends BaseFragment {

    /**
     * 要预览的媒体文件
     */
    private BaseMediaItem media;

    /**
     * The framework recreates fragments through this no-argument constructor and restores only the
     * arguments bundle, which is why the item travels through setArguments.
     */
    public PreviewMediaFragment() {
        super();
    }

    /**
     * 创建PreviewMediaFragment实例
     * @param media 要预览的媒体文件
     * @throws IllegalArgumentException 若媒体文件为空
     */
    public static PreviewMediaFragment newInstance(BaseMediaItem media) {
        // Rejects null before any fragment or bundle is built.
        if (media == null) {
            throw new IllegalArgumentException("The media argument must not be null");
        }
        // 配置参数
        PreviewMediaFragment fragment = new PreviewMediaFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read with getParcelable in onCreate.
        bundle.putParcelable("media", media);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(PreviewMediaFragment.this.getClass().getName());

        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the method returns early and media stays null.
        if (args == null) {
            NBSFragmentSession.fragmentOnCreateEnd(PreviewMediaFragment.this.getClass().getName());
            return;
        }

        // Read on every onCreate, including after the fragment is recreated, so media always comes
        // from the arguments bundle.
        media = args.getParcelable("media");
        NBSFragmentSession.fragmentOnCreateEnd(PreviewMediaFragment.this.getClass().getName());
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PreviewMediaFragment.this.getClass().getName(), "com.brilanex.mediaselector.ui.fragment.PreviewMediaFragment", container);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_preview_media, container, false);
        ImageView mPhoto = view.findViewById(R.id.fragment_preview_media_photo);

        Activity activity = getActivity();
        // With no activity or one that is finishing, the image load is skipped and the bare view
        // is returned; otherwise Glide.with(this) ties the load to this fragment's lifecycle.
        if (activity == null || activity.isFinishing()) {
            NBSFragmentSession.fragmentOnCreateViewEnd(PreviewMediaFragment.this.getClass().getName(), "com.brilanex.mediaselector.ui.fragment.PreviewMediaFragment");
            return view;
        }

        // 加载图片
        Glide
                .with(this)
                .load(media.path)
                .into(mPhoto);
        NBSFragmentSession.fragmentOnCreateViewEnd(PreviewMediaFragment.this.getClass().getName(), "com.brilanex.mediaselector.ui.fragment.PreviewMediaFragment");
        return view;
    }

    @Override
    public final void onStart() {
        // The session-start call runs before super.onStart and the end call after it, so the
        // traced span covers the superclass work.
        NBSFragmentSession.getInstance().fragmentSessionStarted(PreviewMediaFragment.this.getClass().getName(), "com.brilanex.mediaselector.ui.fragment.PreviewMediaFragment");

        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PreviewMediaFragment.this.getClass().getName(), "com.brilanex.mediaselector.ui.fragment.PreviewMediaFragment");
    }

    @Override
    public final void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PreviewMediaFragment.this.getClass().getName(), "com.brilanex.mediaselector.ui.fragment.PreviewMediaFragment");

        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PreviewMediaFragment.this.getClass().getName(), "com.brilanex.mediaselector.ui.fragment.PreviewMediaFragment");
    }

    @Override
    public final void onPause() {
        // Passes the current visibility to the pause call before the superclass runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(PreviewMediaFragment.this.getClass().getName(), isVisible());

        super.onPause();
    }
}
