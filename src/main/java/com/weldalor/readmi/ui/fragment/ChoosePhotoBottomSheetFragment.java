/*
 * Shows a bottom sheet with three text buttons: take a photo, pick from the album, or cancel. The
 * two choice buttons report to the ChoosePhotoListener passed to the constructor and then dismiss
 * the sheet. Cancel only dismisses. The listener is kept only in a field, so a sheet rebuilt
 * through the no-argument constructor still closes on every button but reports no choice.
 */
package com.weldalor.readmi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldalor.readmi.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 选择图片的弹出面板
 */

@NBSInstrumented
public class ChoosePhotoBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Null when the sheet was built with the no-argument constructor, so both choice handlers
     * check it before calling. It is not saved into any Bundle.
     */
    private ChoosePhotoListener listener;

    /**
     * The system recreates a shown sheet through this one; the listener is then null.
     */
    public ChoosePhotoBottomSheetFragment() {
    }

    public ChoosePhotoBottomSheetFragment(ChoosePhotoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the sheet is created with
        // R.style.BottomSheetDialog. Calling setStyle any later would not change a dialog that
        // already exists.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end trace calls enclose the inflate and the button wiring. The same
        // class-name string is used at each stage of the lifecycle.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.ChoosePhotoBottomSheetFragment", container);
        // attachToRoot is false, so the dialog machinery attaches the returned view. Each of the
        // three buttons is then bound to its handler through a method reference.
        View contentView = inflater.inflate(R.layout.fragment_choose_photo_bottom_sheet, container, false);
        ((TextView)contentView.findViewById(R.id.fragment_choose_photo_bottom_sheet_take_photos)).setOnClickListener(this::takePhoto);
        ((TextView)contentView.findViewById(R.id.fragment_choose_photo_bottom_sheet_select_from_photo_album)).setOnClickListener(this::chooseFromAlbum);
        ((TextView)contentView.findViewById(R.id.fragment_choose_photo_bottom_sheet_cancel)).setOnClickListener(this::onCancelClick);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.ChoosePhotoBottomSheetFragment");
        return contentView;
    }

    // ------------------------------ Events  ---------------------------------------

    private void takePhoto(View view) {
        // The listener is told first and dismiss runs afterwards whether or not a listener exists,
        // so the sheet never stays open after a choice.
        if (listener != null) {
            listener.onTakePhoto();
        }
        dismiss();
    }

    private void chooseFromAlbum(View view) {
        if (listener != null) {
            listener.onChooseFromAlbum();
        }
        dismiss();
    }

    /**
     * Cancel never touches the listener, so no callback fires and the caller is not told that the
     * sheet closed.
     */
    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Paired resume begin and end calls enclose super.onResume, as the start calls do in
        // onStart.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.ChoosePhotoBottomSheetFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.ChoosePhotoBottomSheetFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.ChoosePhotoBottomSheetFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.ChoosePhotoBottomSheetFragment");
    }

    // ------------------------------ Others  ---------------------------------------

    public interface ChoosePhotoListener {

        /**
         * 用户选择了“拍照”按钮
         */
        void onTakePhoto();

        /**
         * 用户选择了“从相册选取”按钮
         */
        void onChooseFromAlbum();
    }

}
