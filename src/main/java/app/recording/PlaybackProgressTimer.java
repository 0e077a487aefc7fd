/*
 * Refreshes the playing row's elapsed-time text every 200 ms while the adapter's shared player
 * keeps playing that row. It stops itself once the row is no longer the one playing.
 */
package app.recording;

import android.media.MediaPlayer;
import android.os.CountDownTimer;

import app.recorder.NotificationHelper;

public final class PlaybackProgressTimer extends CountDownTimer {
    final RecordingListAdapter owner;
    final int position;
    final RecordingListAdapter.RecordingViewHolder holder;

    PlaybackProgressTimer(RecordingListAdapter adapter, int pos, RecordingListAdapter.RecordingViewHolder holder, long duration) {
        super(duration, 200L);
        this.owner = adapter;
        this.position = pos;
        this.holder = holder;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        if (owner.getMediaPlayer() != null) {

            MediaPlayer player = owner.getMediaPlayer();

            if (player.isPlaying() && !owner.getFileList().isEmpty()) {
                // Example: with five rows and row 2 flagged playing, each tick writes elapsed
                // time, " / ", then the stored duration. At position 5, or once row 2's flag
                // clears, it falls through and cancels.
                if (owner.getFileList().size() > position && owner.getFileList().get(position).isPlaying()) {

                    String timeElapsed = NotificationHelper.formatElapsedTime(player.getCurrentPosition());

                    String progressText = timeElapsed + " / " + owner.getFileList().get(position).getDuration();

                    holder.getBinding().detailText.setText(progressText);

                    // The rebind keeps this text because bindItem leaves detailText alone on a
                    // playing row.
                    owner.notifyItemChanged(position);

                    return;
                }
            }

        }

        cancel();
        onFinish();
    }

    @Override
    public void onFinish() {

    }
}
