/*
 * Plays local media files and links through one ExoPlayer and mirrors its state on a bar of the
 * main screen. The player is built on the first play and reused for later ones. Both public play
 * entry points end in play(Uri, String, boolean), which replaces the source, starts playback and
 * redraws the bar. refresh() shows the bar only while an item is loaded and the bar is not hidden,
 * and it attaches the video surface only for video. The player's callbacks publish the playing
 * state to the application context, redraw the bar when play/pause flips, and log errors.
 */
package com.appyet.manager;

import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.bima.app.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

import java.io.File;

import app.core.common.MimeUtils;
import app.net.model.MediaDataSourceListener;
import app.util.PixelLog;

/**
 * The media player (ExoPlayer) and its bar at the bottom of the main screen.
 */
public class PlayerManager implements Player.Listener {

    public final ApplicationContext appContext;
    public SimpleExoPlayer player;
    public String title;
    public boolean isVideo;

    // The bar of the main screen: title, play/pause, the picture of a video
    public View playerBar;
    public boolean playerBarHidden;

    public PlayerManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Plays a local audio or video file of the media store.
     */
    public void playItem(MediaStoreItem item) {
        // A local file is played, so no feed item is marked as the one playing.
        appContext.playingFeedItemId = null;
        // A file counts as video only when moduleType is exactly "Local.Video". Any other value,
        // including null, plays as audio without a picture.
        play(Uri.fromFile(new File(item.path)), item.name, "Local.Video".equals(item.moduleType));
    }

    /**
     * Plays an audio or video link.
     */
    public void play(Uri uri) {
        String mimeType = MimeUtils.getMimeType(uri.toString());
        // When MimeUtils finds no type, mimeType is null and the link plays as audio. The title is
        // the URI's last path segment, which is null for a link with no path.
        play(uri, uri.getLastPathSegment(), mimeType != null && mimeType.startsWith("video"));
    }

    public void play(Uri uri, String title, boolean isVideo) {
        if (player == null) {
            // The listener is added only when the player is built, so later plays do not register
            // this object twice.
            player = new SimpleExoPlayer.Builder(appContext).build();
            player.addListener(this);
        }
        // Title and kind are stored before refresh() reads them at the end of this method.
        this.title = title;
        this.isVideo = isVideo;
        // the source of the link's kind; a downloaded enclosure plays from the download cache
        player.setMediaSource(new DefaultMediaSourceFactory(new MediaDataSourceListener(appContext, 0)
                .getDataSourceFactory(uri, appContext.userAgent)).createMediaSource(MediaItem.fromUri(uri)));
        // setMediaSource above replaces anything loaded before, so a new play always restarts the
        // bar's content.
        player.prepare();
        player.play();
        refresh();
    }

    public void togglePlayPause() {
        if (player != null) {
            // Does nothing before the first play. Flipping playWhenReady fires
            // onPlayWhenReadyChanged, and that redraws the play/pause icon.
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    /**
     * The bar of a new main screen.
     */
    public void setPlayerBar(View playerBar) {
        this.playerBar = playerBar;
        // A new bar starts unhidden, so a hide done on an earlier screen does not carry over.
        playerBarHidden = false;
        playerBar.findViewById(R.id.player_play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // Draws the current state at once, so a recreated screen shows media that is already
        // loaded.
        refresh();
    }

    /**
     * Shows the state of the player on its bar.
     */
    public void refresh() {
        if (playerBar == null) {
            return;
        }
        // The bar is gone when nothing is loaded or when it is hidden. With no media, the method
        // returns before touching the player.
        boolean hasMedia = player != null && player.getCurrentMediaItem() != null;
        playerBar.setVisibility(hasMedia && !playerBarHidden ? View.VISIBLE : View.GONE);
        if (!hasMedia) {
            return;
        }
        ((TextView) playerBar.findViewById(R.id.player_title)).setText(title);
        ((ImageButton) playerBar.findViewById(R.id.player_play_pause)).setImageResource(player.getPlayWhenReady()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        SurfaceView videoView = playerBar.findViewById(R.id.player_video);
        videoView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // The surface is attached only for video. Audio clears it, so the surface of an earlier
        // video is let go.
        if (isVideo) {
            player.setVideoSurfaceView(videoView);
        } else {
            player.clearVideoSurface();
        }
    }

    public void hidePlayerBar() {
        playerBarHidden = true;
        refresh();
    }

    public void showPlayerBar() {
        playerBarHidden = false;
        refresh();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // 1 only while actually playing; paused, buffering and ended states give 0.
        appContext.playbackState = isPlaying ? 1 : 0;
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        refresh();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are only logged; the bar keeps its last state.
        PixelLog.logException(error);
    }
}
