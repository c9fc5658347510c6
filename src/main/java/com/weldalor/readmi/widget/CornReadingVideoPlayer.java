/*
 * Video player view with its own layout and icons: both constructors set the fullscreen enlarge
 * and shrink images, and the start button shows a pause icon while playing and a play icon in
 * every other state.
 */
package com.weldalor.readmi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.weldalor.readmi.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class CornReadingVideoPlayer extends StandardGSYVideoPlayer {

    public CornReadingVideoPlayer(Context context) {
        super(context);
        initImageResources();
    }

    public CornReadingVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageResources();
    }

    /**
     * Called from both constructors, so inflated and code-built players get the same icons.
     */
    private void initImageResources() {
        setEnlargeImageRes(R.mipmap.corn_reading_video_player_enlarge);
        setShrinkImageRes(R.mipmap.corn_reading_video_player_shrink);
    }

    @Override
    public int getLayoutId() {
        return R.layout.corn_reading_video_player;
    }

    /**
     * 根据播放状态切换开始按钮图标
     */
    @Override
    public void updateStartImage() {
        // Only ImageView start buttons are updated; any other kind keeps its image.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.mipmap.corn_reading_video_player_pause);
            } else {

                imageView.setImageResource(R.mipmap.corn_reading_video_player_play);
            }
        }
    }

}
