/*
 * Shows a comment box. a(View) finds the input and send button in the inflated view, focuses the
 * input and schedules a soft-keyboard request 500 ms later on a Timer. On each send press it hands
 * the input's current text to the public listener. b() supplies the layout id, and onDestroy
 * cancels the Timer so a request that is still pending is dropped.
 */
package com.weldalor.readmi.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weldalor.readmi.R;
import com.google.android.material.button.MaterialButton;

import java.util.Timer;
import java.util.TimerTask;

public final class CommentDialog extends me.shaohui.bottomdialog.a_2 {
    public PublishDialog.OnPublishListener listener;
    private Timer timer;

    @Override
    public final void a(View v) {
        final EditText input = v.findViewById(R.id.activity_myhome_input_comment);
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // The keyboard is requested after 500 ms on a Timer thread, using the input's own
        // context.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                InputMethodManager inputManager = (InputMethodManager) input.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(input, 0);
            }
        }, 500);
        MaterialButton sendButton = v.findViewById(R.id.activity_myhome_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The text is passed as typed, even when empty, and the input is not cleared
                // afterwards.
                String msg = input.getText().toString();

                if (listener != null) {
                    listener.onPublish(msg);
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        // timer stays null if a(View) never ran.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final int b() {
        return R.layout.activity_my_home_bottom_bar;
    }
}
