/*
 * Provides the shared screen frame for fragments: a title bar, a My Album entry and a help button,
 * plus a content container that subclasses fill through onCreateContent. The same container hosts
 * three overlay pages that subclasses toggle: a loading page, an exception page and a tab-bar
 * page. Each is attached through the child fragment manager and styled by an overridable hook.
 * Opening My Album goes through openAlbum, which detours through login when needed and resumes in
 * onActivityResult. Lifecycle callbacks report to the NBS instrumentation, and the fragment
 * receives connectivity events only between onAttach and onDetach.
 */
package com.weldalor.readmi.ui.fragment.userlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.connectivity.ConnectivityRegistry;
import com.weldalor.readmi.host.base.ViewStyle;
import com.weldalor.readmi.host.exception.ExceptionHost;
import com.weldalor.readmi.host.loading.LoadingPage;
import com.weldalor.readmi.host.loading.LoadingParams;
import com.weldalor.readmi.host.tab.TabBarPage;
import com.weldalor.readmi.host.tab.TabItem;
import com.weldalor.readmi.module.analytics.Analytics;
import com.weldalor.readmi.module.photoalbum.PhotoAlbumGuide;
import com.weldalor.readmi.photo.PhotoAlbumPrefs;
import com.weldalor.readmi.photo.SessionManager;
import com.weldalor.readmi.ui.activity.LoginActivity;
import com.weldalor.readmi.ui.activity.MyAlbumActivity;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.util.ViewUtils;
import com.weldalor.readmi.widget.FeedbackDialog;
import com.weldalor.readmi.widget.CustomPopupWindow;
import com.github.ybq.android.spinkit.c.m;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.shehuan.niv.NiceImageView;

@NBSInstrumented
public abstract class BaseFragment extends Fragment implements ConnectivityRegistry.ConnectivityListener {

    /**
     * Assigned in onCreateView. Subclasses can read it only once the view has been created.
     */
    protected ConstraintLayout titleBar;
    public ConstraintLayout myAlbumTipContainer;
    public NiceImageView myAlbumIcon;
    private TextView helpButton;
    /**
     * The latest help popup, kept so the menu item listener can dismiss it before acting. Each
     * help tap replaces it.
     */
    CustomPopupWindow popupMenu;

    private ConstraintLayout contentContainer;
    /**
     * Stays null until showProgress runs, and is reassigned from createProgressView on every
     * showProgress call.
     */
    protected TabBarPage progressView;
    /**
     * stateView and loadingIndicator are created in onCreateView only when the content container
     * was found. Otherwise they stay null and the show and hide methods return early.
     */
    private ExceptionHost stateView;
    private LoadingPage loadingIndicator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with removeListener in onDetach, so connectivity changes reach
        // onConnectivityChanged only while the fragment is attached.
        ConnectivityRegistry.getInstance().addListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The two instrumentation calls bracket super.onCreate: the trace starts before it and is
        // closed after it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.ui.fragment.base.BaseFragment", container);
        View view = inflater.inflate(R.layout.fragment_base, container, false);
        titleBar = view.findViewById(R.id.fragment_base_title);
        TextView myAlbumName = view.findViewById(R.id.fragment_base_my_album);
        // Tapping the My Album label opens the album and logs an event. Tapping the tip container,
        // wired further down, opens it without logging.
        myAlbumName.setOnClickListener(v -> BaseFragment.this.onMyAlbumClick(v));
        myAlbumTipContainer = view.findViewById(R.id.fragment_base_my_album_tip_container);
        myAlbumIcon = view.findViewById(R.id.base_my_album_icon);
        helpButton = view.findViewById(R.id.fragment_base_help);
        contentContainer = view.findViewById(R.id.fragment_base_content_container);

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Analytics.trackEvent(getContext(), "createAlbumPageHelpButtonClicked");
                // A new menu view and a new popup are built on every help tap.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu, null);
                View.OnClickListener menuClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The popup is dismissed first, then the tapped item is dispatched by its
                        // view id.
                        if (popupMenu != null) {
                            popupMenu.dismiss();
                        }
                        switch (v.getId()) {
                            case R.id.pop_menu_create_album_help:
                                // The guide needs an activity. Without one, only the analytics
                                // event is sent.
                                if(getActivity() != null) {
                                    PhotoAlbumGuide.INSTANCE.showCreateAlbumGuide(getActivity());
                                }
                                Analytics.trackEvent(getContext(), "createPageHelpMenucreateClicked");
                                break;
                            case R.id.pop_menu_feedback_help:
                                FeedbackDialog dialog = new FeedbackDialog();
                                // The feedback dialog is shown on the fragment's own fragment
                                // manager under a fixed tag.
                                dialog.show(getFragmentManager(), "base_feedback_dialog");
                                Analytics.trackEvent(getContext(), "createPageHelpMenuFeedbackClicked");
                                break;
                            default:
                                break;
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                };
                view.findViewById(R.id.pop_menu_create_album_help).setOnClickListener(menuClickListener);
                view.findViewById(R.id.pop_menu_feedback_help).setOnClickListener(menuClickListener);
                // The popup returned by showAsDropDown is stored in popupMenu, replacing any
                // earlier one. It is anchored to helpButton.
                popupMenu = new CustomPopupWindow.Builder(getActivity())
                        .setContentView(view)
                        .dimBackground()
                        .setDefaultDimAmount()
                        .create()
                        .showAsDropDown(helpButton);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        myAlbumTipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openAlbum();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ViewUtils.applyStatusBarPadding(titleBar);
        ViewUtils.applyStatusBarPadding(myAlbumTipContainer);

        // Subclasses add their views before the overlay pages are created. The default hook adds
        // nothing.
        onCreateContent(inflater, contentContainer);
        // contentContainer was looked up before onCreateContent ran, so whether these pages exist
        // depends only on the layout.
        if (contentContainer != null) {
            loadingIndicator = new LoadingPage();
        }
        if (contentContainer != null) {
            stateView = new ExceptionHost();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.base.BaseFragment");
        return view;
    }

    private void onMyAlbumClick(View v) {
        openAlbum();
        Analytics.trackEvent(v.getContext(), "createPhotoAlbumPageMyAlbumClicked");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 1 is the login request started from openAlbum()
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            // openAlbum runs again and checks the session afresh.
            openAlbum();
        }
    }

    protected void onCreateContent(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        try{
            NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.weldalor.readmi.ui.fragment.base.BaseFragment");
            super.onStart();
            NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.weldalor.readmi.ui.fragment.base.BaseFragment");
        }finally {
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.weldalor.readmi.ui.fragment.base.BaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.weldalor.readmi.ui.fragment.base.BaseFragment");
    }

    @Override
    public void onPause() {
        // isVisible is passed so the pause is recorded together with whether the fragment was
        // visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ConnectivityRegistry.getInstance().removeListener(this);
    }

    @Override
    public void onConnectivityChanged(boolean available) {
    }

    private void openAlbum() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        SessionManager sessionManager = SessionManager.getInstance(context);
        // A logged-out user is sent to login with request code 1. A logged-in user goes straight
        // to MyAlbumActivity.
        if (!sessionManager.isLoggedIn()) {
            try {
                LoginActivity.startForResultFromFragment(this, 1);
            } catch (Exception e) {
                // A failure to start either activity is caught and shown as a generic failure
                // toast rather than thrown.
                ToastHelper.showToast(context, R.string.common_operation_failed);
            }
        } else {
            try {
                MyAlbumActivity.launch(context);
            } catch (Exception e) {
                ToastHelper.showToast(context, R.string.common_operation_failed);
            }
            // Runs after the launch attempt even if it threw, and only on the logged-in path.
            PhotoAlbumPrefs.setNewPhotoAlbum(context, false);
        }
    }

    protected final void showLoading() {
        // Does nothing until onCreateView has made the loading page. The page is attached to the
        // content container first and then bound to the parameters built below.
        if (contentContainer == null || loadingIndicator == null) {
            return;
        }

        loadingIndicator.attach(getChildFragmentManager(), contentContainer);

        m indicator = new m();
        indicator.a(Color.parseColor("#FFE116"));
        // The indicator object is set directly on the builder's field before build().
        LoadingParams.Builder builder = new LoadingParams.Builder();
        builder.indicator = indicator;
        LoadingParams params = builder.build();
        loadingIndicator.bind(params);
    }

    public final void hideLoading() {
        // Checks only the loading page, so it works even when no content container exists.
        if (loadingIndicator == null) {
            return;
        }

        loadingIndicator.detach();
    }

    protected final void showStateView() {
        // The page is attached even when no style is available. With the default
        // createLoadingConfig, which returns null, it stays unbound.
        if (contentContainer == null || stateView == null) {
            return;
        }

        stateView.attach(getChildFragmentManager(), contentContainer);

        ViewStyle loadingConfig = createLoadingConfig();
        if (loadingConfig != null) {
            stateView.bind(loadingConfig);
        }
    }

    protected ViewStyle createLoadingConfig() {
        return null;
    }

    protected final void hideStateView() {
        if (stateView == null) {
            return;
        }

        stateView.detach();
    }


    protected final void applyProgressConfig(TabItem item) {
        // Has effect only after showProgress has created the page. Before that it returns without
        // binding.
        if (progressView == null) {
            return;
        }

        progressView.bindHost(item);
    }

    protected final void showProgress() {
        if (contentContainer == null) {
            return;
        }

        // Each call asks the subclass for a page. The default null shows nothing and also resets
        // progressView to null.
        progressView = createProgressView();
        if (progressView == null) {
            return;
        }

        progressView.attach(getChildFragmentManager(), contentContainer);

        ViewStyle config = createViewConfig();
        if (config != null) {
            progressView.bind(config);
        }
    }

    /**
     * The default null disables showProgress. A subclass returns the page to attach.
     */
    protected TabBarPage createProgressView() {
        return null;
    }

    /**
     * Style bound right after attaching in showProgress. A null style skips the bind.
     */
    protected ViewStyle createViewConfig() {
        return null;
    }
}
