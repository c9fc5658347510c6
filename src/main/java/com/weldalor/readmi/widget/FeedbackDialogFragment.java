/*
 * Shows a centred, untitled dialog with two controls: one saves a bundled image to the device
 * gallery and reports the result in a toast, the other closes the dialog. The save handler turns
 * the mipmap resource into PNG bytes and hands them to ImageSaver.saveBytes. onStart sizes and
 * dims the window once it is showing.
 */
package com.weldalor.readmi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.weldalor.readmi.R;
import com.weldalor.readmi.h.gallery.ImageSaver;
import com.weldalor.readmi.h.toast.ToastUtils;

import java.io.ByteArrayOutputStream;

public final class FeedbackDialogFragment extends DialogFragment {

    private View rootView;

    private CardView feedbackButton;
    private ImageView closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_feedback, container);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        feedbackButton = (CardView) rootView.findViewById(R.id.fragment_feedback_button);

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int drawableId = R.mipmap.dialog_feedback_image;
                Drawable drawable = getResources().getDrawable(drawableId);
                // The cast assumes the mipmap resolves to a BitmapDrawable; another drawable type
                // would throw ClassCastException.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Context context = getContext();

                // The boolean from saveBytes alone picks the toast; a null bitmap skips the save
                // and counts as a failure.
                boolean result = false;

                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect; the whole bitmap is
                    // encoded into memory.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    result = ImageSaver.saveBytes(context, baos.toByteArray(), false);
                }

                if (result) {
                    ToastUtils.showShortResource(getContext(), R.string.photo_saver_save_photo_to_album_successfully);
                } else {
                    ToastUtils.showShortResource(getContext(), R.string.photo_saver_save_photo_to_album_failed);
                }
            }
        });

        closeButton = (ImageView) rootView.findViewById(R.id.fragment_feedback_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Closing only dismisses; nothing is saved or reported.
                dismiss();

            }
        });

        return rootView;

    }

    /**
     * This and the next two lifecycle overrides only call the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dim strength 0.2 behind a wrap-content window centred on screen, applied in onStart once
        // the dialog window exists.
        windowParams.dimAmount = 0.2f;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
        window.setAttributes(windowParams);
    }
}
