/*
 * Shows a bottom sheet to save or share one image given by URL, plus a cancel button. The URL
 * comes from the constructor and goes through the saved-state Bundle, so a sheet the system
 * rebuilds keeps it. Save hands the URL to PhotoSaver.saveToAlbum. Share builds a Photo and has
 * Glide load the image as a bitmap into a PhotoShareCallback. Every button dismisses the sheet.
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

import com.bumptech.glide.Glide;
import com.weldalor.readmi.R;
import com.weldalor.readmi.photo.PhotoSaver;
import com.weldalor.readmi.photo.PhotoShareCallback;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.mm.opensdk.wrapper.model.share.Photo;

/**
 * 弹起分享图片的面板
 */

@NBSInstrumented
public final class ShareImageBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Set once in the constructor, or restored in onCreate when the system recreates the sheet,
     * and never null afterwards. Both the save and the share actions read it.
     */
    private String imageUrl;

    /**
     * Used when the system recreates the sheet. imageUrl is then filled from savedInstanceState in
     * onCreate.
     */
    public ShareImageBottomSheetFragment() {
    }

    public ShareImageBottomSheetFragment(@NonNull String imageUrl) {
        // A null URL is rejected here because @NonNull is not checked at run time.
        if (imageUrl == null) throw new IllegalArgumentException("ImageUrl must not be null");

        this.imageUrl = imageUrl;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Reads the same "imageUrl" key that onSaveInstanceState writes, so the two string
        // literals must stay equal.
        if (savedInstanceState != null) {
            imageUrl = savedInstanceState.getString("imageUrl");
        }
        // The style is set before the dialog is created, as in the photo-choice sheet.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUrl", imageUrl);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.BottomSheetFragment", container);
        View contentView = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        ((TextView)contentView.findViewById(R.id.fragment_bottom_sheet_save_image)).setOnClickListener(this::saveImage);
        ((TextView)contentView.findViewById(R.id.fragment_bottom_sheet_share_image)).setOnClickListener(this::shareImage);
        ((TextView)contentView.findViewById(R.id.fragment_bottom_sheet_cancel)).setOnClickListener(this::onCancelClick);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.BottomSheetFragment");
        return contentView;
    }

    // ------------------------------ Events  ---------------------------------------

    private void saveImage(View view) {
        // The view's context is used for the save. dismiss follows straight after the call
        // returns.
        PhotoSaver.saveToAlbum(view.getContext(), imageUrl);
        dismiss();
    }

    private void shareImage(View view) {
        Context context = view.getContext();
        if (context != null) {
            Photo photo = new Photo();
            // The title is null, the description is a fixed text, and the scene is set to 0.
            photo.setTitle(null);
            photo.setDescription("美文 听得见");
            photo.setScene(0);

            // Any exception thrown while starting the Glide request is dropped, so a failed share
            // shows nothing to the user.
            try {
                // The image load is asynchronous, and PhotoShareCallback receives it together with
                // the prepared photo.
                Glide.with(context).asBitmap().load(imageUrl).into(new PhotoShareCallback(photo));
            } catch (Exception e) {
                // ignore
            }
        }
        // Runs even when the context is null or Glide throws, so a share tap always closes the
        // sheet.
        dismiss();
    }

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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.BottomSheetFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.weldalor.readmi.ui.fragment.BottomSheetFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.ui.fragment.BottomSheetFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.ui.fragment.BottomSheetFragment");
    }
}
