/*
 * Shows a centered, untitled prompt dialog whose hint text depends on an int album type.
 * newInstance stores the type in the fragment arguments, and onCreate reads it back, so it
 * survives recreation without any saved-state code. onCreateView does all the window setup
 * (animation, transparent background, size, centering and dimming), then inflates the layout and
 * picks one of two fixed hints. The button and the close icon both only dismiss, and no result
 * reaches the caller.
 */
package com.weldalor.readmi.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public final class FirstTimeCreatePhotoAlbumPromptDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreate; it stays 0 when no arguments were set.
     */
    private int photoAlbumType;

    /**
     * Stores the type in arguments under photo_album_type rather than in a field, so the framework
     * restores it when it rebuilds the fragment through the no-argument constructor.
     */
    public static FirstTimeCreatePhotoAlbumPromptDialog newInstance(int photoAlbumType) {
        FirstTimeCreatePhotoAlbumPromptDialog dialog = new FirstTimeCreatePhotoAlbumPromptDialog();
        Bundle args = new Bundle();
        args.putInt("photo_album_type", photoAlbumType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // If the dialog was built with new instead of newInstance, there are no arguments, the
        // type stays 0, and the second hint is shown.
        if (getArguments() != null) {
            photoAlbumType = getArguments().getInt("photo_album_type");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.weldalor.readmi.widget.FirstTimeCreatePhotoAlbumPromptDialog", container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow may return null; then animation, background and sizing are all skipped and the
        // dialog keeps its default window.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.animate_dialog);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Wraps the content, centers it and dims the background to 0.2 on a 0-to-1 scale, all
            // before the layout is inflated.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.2f;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        View view = inflater.inflate(R.layout.dialog_first_time_create_photo_album_prompt, container);

        TextView contentView = view.findViewById(R.id.dialog_first_time_create_photo_album_content);
        // Only type 5 selects the first hint; every other value, including the default 0, gets the
        // second. setHint text shows only while the view holds no text.
        if (photoAlbumType == 5) {
            contentView.setHint("通过换模板可以制作不同的相册，还可以直接分享给朋友哦！");
        } else {
            contentView.setHint("你可以继续美化这个相册，保存后就可以分享给朋友啦！");
        }
        // Both this button and the close icon just dismiss, and the dialog offers no callback for
        // either.
        CardView button = view.findViewById(R.id.dialog_first_time_create_photo_album_prompt_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ImageView closeButton = view.findViewById(R.id.dialog_first_time_create_photo_album_prompt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.weldalor.readmi.widget.FirstTimeCreatePhotoAlbumPromptDialog");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.weldalor.readmi.widget.FirstTimeCreatePhotoAlbumPromptDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.weldalor.readmi.widget.FirstTimeCreatePhotoAlbumPromptDialog");
    }

    @Override
    public void onStart() {
        // No window changes are made here, since onCreateView has already applied them.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.weldalor.readmi.widget.FirstTimeCreatePhotoAlbumPromptDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.weldalor.readmi.widget.FirstTimeCreatePhotoAlbumPromptDialog");
    }
}
