/*
 * Shows an error screen, an image with a message, that fills the attached container. attach
 * inflates the layout, passes it to ViewUtils.adjustView and adds it at match-parent size. bind
 * sets the image resource and message from ExceptionParams, and detach removes the view again.
 * bind throws before attach, since canSkipAttach returns false.
 */
package com.weldalor.readmi.host.exception;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.weldalor.readmi.R;
import com.weldalor.readmi.host.base.HostView;
import com.weldalor.readmi.host.base.StyleParams;
import com.weldalor.readmi.util.ViewUtils;

public final class ExceptionHost extends HostView {

    private View exceptionView;
    private ImageView imageView;
    private TextView messageView;

    @Override
    public final void attach(FragmentManager fragmentManager, ViewGroup container) {
        super.attach(fragmentManager, container);

        // The container is given only so the inflater can resolve layout params; the view is added
        // further down with its own params.
        this.exceptionView = LayoutInflater.from(this.context).inflate(
            R.layout.common_exception, container, false);
        ViewUtils.adjustView(exceptionView);
        imageView = this.exceptionView.findViewById(R.id.common_exception_image);
        messageView = this.exceptionView.findViewById(R.id.common_exception_copy_writing);

        ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        container.addView(this.exceptionView, params);
    }

    @Override
    public final void bind(StyleParams style) {
        super.bind(style);

        if (style instanceof ExceptionParams) {
            ExceptionParams params = (ExceptionParams) style;

            ImageView imageView = this.imageView;
            // These null checks cover a layout in which findViewById found no view with that id.
            if (imageView != null) {
                imageView.setImageResource(params.imageRes);
            }
            TextView msgView = this.messageView;
            if (msgView != null) {
                msgView.setText(params.message);
            }
        }
    }

    @Override
    public final void detach() {
        super.detach();

        // Null means attach never ran, so there is nothing to remove.
        if (this.exceptionView == null) {
            return;
        }

        this.container.removeView(this.exceptionView);
    }

    @Override
    public final boolean canSkipAttach() {
        return false;
    }
}
