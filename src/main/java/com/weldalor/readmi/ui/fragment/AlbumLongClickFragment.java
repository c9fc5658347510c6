/*
 * Builds a share-image bottom sheet each time the view is created and opens it as a child dialog
 * whenever a long click arrives, consuming that click.
 */
package com.weldalor.readmi.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AlbumLongClickFragment extends com.previewlibrary.c.a_2
{
    private ShareImageBottomSheetFragment dialog;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Created once per onViewCreated, so every long click on this view reuses the same sheet
        // instance.
        dialog = new ShareImageBottomSheetFragment(a.a());
        b.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                dialog.show(getChildFragmentManager(),null);
                NBSActionInstrumentation.onLongClickEventExit();
                // Returning true consumes the long click, so no ordinary click is delivered after
                // it.
                return true;
            }
        });
    }
}
