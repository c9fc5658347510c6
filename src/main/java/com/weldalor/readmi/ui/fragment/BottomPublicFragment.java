/*
 * Shows a bottom sheet for one album with three actions: set its profile visibility, delete it
 * after a confirmation dialog, or cancel. The visibility and delete actions call UserApi through
 * ApiClient asynchronously, show a toast with the outcome, notify the public listener field on
 * success and dismiss the sheet when the reply or failure arrives. The album id and hidden flag
 * are plain fields set only by the two-argument constructor, so a sheet recreated through the
 * empty constructor closes itself in onViewCreated. The lifecycle overrides surround the
 * superclass calls with performance-instrumentation begin and end calls.
 */
package com.weldalor.readmi.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldalor.readmi.R;
import com.weldalor.readmi.api.UserApi;
import com.weldalor.readmi.api.model.ApiResult;
import com.weldalor.readmi.api.model.AlbumVisibility;
import com.weldalor.readmi.api.model.BaseResponse;
import com.weldalor.readmi.connectivity.ApiClient;
import com.weldalor.readmi.toast.ToastHelper;
import com.weldalor.readmi.widget.ConfirmDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public final class BottomPublicFragment extends BottomSheetDialogFragment {

    /**
     * Album that every action applies to; it is null only on a sheet built with the empty
     * constructor.
     */
    String photoAlbumId;
    /**
     * Chooses both the label text and the value sent: true sends isPublic 0 and false sends 1.
     */
    boolean hidden;

    /**
     * Used by the framework to recreate the sheet. A recreated sheet has no album and closes
     * itself.
     */
    public BottomPublicFragment() {
    }

    /**
     * Requires a non-null album id.
     */
    public BottomPublicFragment(final String photoAlbumId, final boolean hidden) {
        if (photoAlbumId == null) {
            throw new IllegalArgumentException("photoAlbumId must not be null");
        }
        this.photoAlbumId = photoAlbumId;
        this.hidden = hidden;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable final Bundle bundle) {
        // The begin and end calls surround inflation so that it is timed. attachToRoot is false,
        // so the view is returned and placed by the dialog rather than added to parent here.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.BottomPublicFragment", parent);
        final View view = inflater.inflate(R.layout.fragment_bottom_public, parent, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.BottomPublicFragment");
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Without an id neither request can be built, so the sheet closes before any listener is
        // wired; the state-loss variant lets it close even after state has been saved.
        if (photoAlbumId == null) {
            dismissAllowingStateLoss();
            return;
        }

        final TextView visible = view.findViewById(R.id.fragment_bottom_public_visible);
        if (hidden) {
            visible.setText("\u4e2a\u4eba\u4e3b\u9875\u4e0d\u53ef\u89c1");
        } else {
            visible.setText("\u4e2a\u4eba\u4e3b\u9875\u53ef\u89c1");
        }
        visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The exit call must also run on this early return to pair with the enter call.
                if (getContext() == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                final UserApi userApi = ApiClient.create(getContext(), UserApi.class);
                final AlbumVisibility params = new AlbumVisibility();

                params.albumId = photoAlbumId;
                // The value sent follows hidden, not the album's current state: hidden true sends
                // 0.
                final int isPublic = hidden ? 0 : 1;
                params.isPublic = isPublic;

                final Call<ApiResult<BaseResponse>> createResult = userApi.updateRole(params);
                createResult.enqueue(new Callback<ApiResult<BaseResponse>>() {
                    @Override
                    public void onResponse(final Call<ApiResult<BaseResponse>> call, final Response<ApiResult<BaseResponse>> response) {
                        // Success needs a parsed body with code 0. An HTTP error gives a null body
                        // and goes to the else branch.
                        if (response.body() != null && response.body().code == 0) {
                            if (listener != null) {
                                listener.onVisibilityChanged();
                            }
                            // The toast text is chosen from the value sent, not from the reply.
                            if (isPublic == 1) {
                                ToastHelper.show(getContext(), "\u5df2\u8bbe\u7f6e\u4e3b\u9875\u53ef\u89c1");
                            } else {
                                ToastHelper.show(getContext(), "\u5df2\u53d6\u6d88\u4e3b\u9875\u53ef\u89c1");
                            }
                        } else {
                            // Shows the server message when response.body() exists, otherwise a fixed
                            // text.
                            ToastHelper.show(getContext(), response.body() != null ? response.body().message : "\u8bbe\u7f6e\u5931\u8d25");
                        }
                        // The sheet is dismissed after every reply, whether or not it succeeded.
                        dismiss();
                    }

                    @Override
                    public void onFailure(final Call<ApiResult<BaseResponse>> call, final Throwable t) {
                        // The toast shows a fixed prefix followed by the throwable's message.
                        ToastHelper.show(getContext(), "\u8bbe\u7f6e\u5931\u8d25\uff1a" + t.getMessage());
                        dismiss();

                    }
                }); // 提交可见性修改

                NBSActionInstrumentation.onClickEventExit();
            }
        });

        final TextView delete = view.findViewById(R.id.fragment_bottom_public_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                final Context context = getContext();
                if (context == null) {
                    dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The application context is kept because this sheet is dismissed right after the
                // dialog opens, while the delete request and its toasts come later.
                final Context appContext = context.getApplicationContext();
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.message = "\u786e\u5b9a\u8981\u5220\u9664\u76f8\u518c\u53ca\u5f53\u4e2d\u7684\u5168\u90e8\u7167\u7247\u5417\uff1f";
                dialog.listener = new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onSure() {
                        // Runs only after the user confirms in the dialog.
                        final UserApi userApi = ApiClient.create(appContext, UserApi.class);
                        final Call<ApiResult<BaseResponse>> result = userApi.deleteAlbum(photoAlbumId);    // 删除相册
                        result.enqueue(new Callback<ApiResult<BaseResponse>>() {

                            @Override
                            public void onResponse(final Call<ApiResult<BaseResponse>> call, final Response<ApiResult<BaseResponse>> response) {
                                // listener.onDeleted runs only when response.body()'s code is 0.
                                if (response.body() != null && response.body().code == 0) {
                                    if (listener != null) {
                                        listener.onDeleted();
                                    }
                                    ToastHelper.show(appContext, "\u5220\u9664\u6210\u529f");
                                } else {
                                    ToastHelper.show(appContext, "\u5220\u9664\u5931\u8d25~");
                                }

                                // Runs after the reply arrives, on a sheet that was already
                                // dismissed when the dialog opened.
                                dismiss();
                            }

                            @Override
                            public void onFailure(final Call<ApiResult<BaseResponse>> call, final Throwable t) {
                                ToastHelper.show(appContext, "\u5220\u9664\u5931\u8d25\uff1a" + t.getMessage());
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only closes the dialog; nothing is sent, and the sheet is
                        // already closed.
                        dialog.dismiss();
                    }
                };
                // getFragmentManager returns the manager this sheet belongs to, so the dialog is
                // not a child of the sheet and stays open when the sheet is dismissed on the next
                // line.
                dialog.show(getFragmentManager(), "base_confirm_dialog");
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        final TextView cancel = view.findViewById(R.id.fragment_bottom_public_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Cancel only closes the sheet and sends no request.
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        // Tracing starts before super.onCreate and the end mark follows it, so the recorded span
        // covers the superclass's work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public final void onPause() {
        // The pause is reported before the superclass call, together with whether the sheet is
        // currently visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public final void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.BottomPublicFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.BottomPublicFragment");
    }

    @Override
    public final void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.ui.fragment.BottomPublicFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.BottomPublicFragment");
    }

    /**
     * Callbacks fire only after a reply with code 0, and each is skipped when listener is null.
     */
    public interface ActionListener {
        void onVisibilityChanged();    // 调用界面更新

        void onDeleted();
    }

    // 可见性变更或删除后的回调
    public ActionListener listener;

}
