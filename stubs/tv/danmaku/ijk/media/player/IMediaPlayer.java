// Stand-in for ijkplayer's Java interface (its native engine can't run here), written from its callers in this app.
package tv.danmaku.ijk.media.player;

/**
 * A media player's callbacks, as the app listens to them.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
