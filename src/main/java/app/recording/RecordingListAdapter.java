/*
 * Drives a RecyclerView of recordings that works both as a single-track player and as a
 * multi-select list. Rows are bound from fileList, and a tap either toggles the row's selection or
 * starts and stops playback through one shared MediaPlayer. Selection is kept twice: in
 * selectedList and in the position-keyed selectedPositions. While a track plays, a
 * PlaybackProgressTimer rewrites that row's detail text, and the completion listener clears every
 * playing flag when the track ends. The context and listener must be supplied through the setters
 * before rows are created or tapped.
 */
package app.recording;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.recorder.NotificationHelper;
import app.recorder.RecordingModel;

import java.util.ArrayList;

import voicerecording.livehearing.hearingamplifier.sss.AaForegroundService;

import databinding.ItemRecordingBinding;

public final class RecordingListAdapter extends RecyclerView.Adapter<RecordingListAdapter.RecordingViewHolder> {

   /**
    * Set through setContext and used to inflate rows, check the hearing service and show the
    * toast, so it must be set before rows are created.
    */
   private Context context;
   private ArrayList<RecordingModel> fileList = new ArrayList<>();
   private RecordingActionListener listener;
   private ArrayList<RecordingModel> selectedList = new ArrayList<>();
   /**
    * Selected rows by adapter position, kept in step with selectedList, which holds the same rows
    * as models. bindItem reads this one to tick the checkbox.
    */
   private SparseBooleanArray selectedPositions = new SparseBooleanArray(0);
   private boolean selectionMode;
   private MediaPlayer mediaPlayer;
   /**
    * Cancelled when playback is stopped or completes, and replaced when a new track starts.
    */
   private CountDownTimer progressTimer;
   /**
    * Row last started. It starts at 0, so the first play also redraws row 0 before the new row is
    * flagged.
    */
   private int playingPosition;

   public RecordingListAdapter() {
   }

   /**
    * On completion, the finished player is released, every item loses its playing flag and the
    * whole list is redrawn before the listener hears of it.
    */
   private final MediaPlayer.OnCompletionListener createCompletionListener() {
      return (mp) -> {
         for (RecordingModel item : this.getFileList()) {
            if (this.mediaPlayer != null) {
               MediaPlayer player = this.mediaPlayer;
               // A completed player no longer reports playing, so only the row's flag is asked.
               if (item.isPlaying()) {
                  player.stop();
                  player.release();
                  this.mediaPlayer = null;
                  CountDownTimer timer = this.progressTimer;
                  if (timer != null) {
                     timer.cancel();
                  }
               }
            }

            // Every row's flag is cleared. The player is released on the first flagged row, after
            // which later rows see a null player.
            item.setPlaying(false);
         }

         this.notifyDataSetChanged();
         RecordingActionListener actionListener = this.getListener();
         actionListener.onStateChanged();
      };
   }

   /**
    * Leaves selection mode entirely. The listener gets a null recording because the change covers
    * every row.
    */
   public final void clearAll() {
      this.selectedPositions.clear();
      this.selectedList.clear();
      this.setSelectionMode(false);
      this.notifyDataSetChanged();
      RecordingActionListener actionListener = this.listener;
      if (actionListener != null) {
         actionListener.onSelectionChanged(null, this.isSelectionMode());
      }

   }

   /**
    * Empties the selection but stays in selection mode, so checkboxes remain visible.
    */
   public final void clearSelectionKeepMode() {
      this.selectedPositions.clear();
      this.selectedList.clear();
      this.notifyDataSetChanged();
      RecordingActionListener actionListener = this.listener;
      if (actionListener != null) {
         actionListener.onSelectionChanged(null, this.isSelectionMode());
      }

   }

   /**
    * Does nothing if already selecting; otherwise it shows every checkbox. A listener must be set,
    * since it is called without a null check.
    */
   public final void startSelectionMode() {
      if (!this.isSelectionMode()) {
         this.setSelectionMode(true);
         this.notifyDataSetChanged();
         RecordingActionListener actionListener = this.listener;
         actionListener.onSelectionChanged(null, this.isSelectionMode());
      }

   }

   public final Context getContext() {
      return this.context;
   }

   public final ArrayList<RecordingModel> getFileList() {
      return this.fileList;
   }

   public final MediaPlayer getMediaPlayer() {
      return this.mediaPlayer;
   }

   public final ArrayList<RecordingModel> getSelectedList() {
      return this.selectedList;
   }

   public final RecordingActionListener getListener() {
      return this.listener;
   }

   public final boolean isSelectionMode() {
      return this.selectionMode;
   }

   @Override
   public int getItemCount() {
      return this.getFileList().size();
   }

   @Override
   public void onBindViewHolder(RecordingViewHolder holder, int position) {
      this.bindItem(holder, position);
   }

   /**
    * Shows checkboxes only in selection mode and swaps the more button for the playing indicator
    * on a playing row. Both click listeners capture the position and recording as bound here.
    */
   public void bindItem(RecordingViewHolder holder, int position) {
      // holds the bound recording for the click listeners
      RecordingModel recording = this.getFileList().get(position);
      holder.getBinding().selectionBox
              .setVisibility(this.isSelectionMode() ? View.VISIBLE : View.GONE);
      holder.getBinding().playButton
              .setSelected(recording.isPlaying());
      // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift.
      holder.getBinding().moreButton
              .setVisibility(!this.isSelectionMode() && !recording.isPlaying() ? View.VISIBLE : View.INVISIBLE);
      holder.getBinding().playingIndicator
              .setVisibility(!this.isSelectionMode() && recording.isPlaying() ? View.VISIBLE : View.INVISIBLE);
      holder.getBinding().selectionBox
              .setSelected(this.selectedPositions.get(position));
      holder.getBinding().titleText
              .setText(recording.getFileName());
      // A playing row keeps the progress text written by PlaybackProgressTimer, whose
      // notifyItemChanged calls land here.
      if (!recording.isPlaying()) {
         holder.getBinding().detailText.setText(recording.getDate() + " | " + recording.getDuration());
      }

      holder.getBinding().moreButton
              .setOnClickListener((v) -> {
         RecordingActionListener actionListener = this.listener;
         actionListener.onMoreClick(v, recording, position);
      });
      holder.itemView.setOnClickListener((v) -> {
         // Example: with rows 1 and 3 selected, tapping 3 unselects it and redraws only that row.
         // Tapping 1 next empties the selection, so the mode ends and every row redraws to hide
         // its checkbox.
         if (this.isSelectionMode()) {
            if (this.selectedPositions.get(position)) {
               this.selectedList.remove(recording);
               this.selectedPositions.delete(position);
               if (this.selectedList.isEmpty()) {
                  this.setSelectionMode(false);
                  this.notifyDataSetChanged();
               } else {
                  this.notifyItemChanged(position);
               }
            } else {
               this.selectedList.add(recording);
               this.selectedPositions.put(position, true);
               this.notifyItemChanged(position);
            }

            RecordingActionListener selectionListener = this.listener;
            selectionListener.onSelectionChanged(recording, this.isSelectionMode());
         } else {
            Context currentContext = this.getContext();
            // Playback is refused while the hearing foreground service runs.
            if (NotificationHelper.isServiceRunning(currentContext, AaForegroundService.class)) {
               Toast.makeText(this.getContext(), "First stop hearing then play recording", Toast.LENGTH_SHORT).show();
               return;
            }

            // Any player still playing is stopped and released first, whichever row it belongs to.
            if (this.mediaPlayer != null) {
               MediaPlayer player = this.mediaPlayer;
               if (player.isPlaying()) {
                  player.stop();
                  player.release();
                  this.mediaPlayer = null;
                  CountDownTimer timer = this.progressTimer;
                  if (timer != null) {
                     timer.cancel();
                  }
               }
            }

            // Tapping the playing row acts as stop: its flag is cleared and the row is redrawn.
            if (recording.isPlaying()) {
               recording.setPlaying(false);
               if (this.mediaPlayer != null) {
                  MediaPlayer player = this.mediaPlayer;
                  if (player.isPlaying()) {
                     player.stop();
                     player.release();
                     this.mediaPlayer = null;
                     CountDownTimer timer = this.progressTimer;
                     if (timer != null) {
                        timer.cancel();
                     }
                  }
               }

               this.notifyItemChanged(position);
            } else {
               // Starting a new row: every flag is cleared so only the tapped row ends up flagged,
               // and the previously playing row is redrawn without its indicator.
               for (RecordingModel item : this.getFileList()) {
                  if (this.mediaPlayer != null) {
                     MediaPlayer player = this.mediaPlayer;
                     if (player.isPlaying() && item.isPlaying()) {
                        player.stop();
                        player.release();
                        this.mediaPlayer = null;
                        CountDownTimer timer = this.progressTimer;
                        if (timer != null) {
                           timer.cancel();
                        }
                     }
                  }

                  item.setPlaying(false);
               }

               this.notifyItemChanged(this.playingPosition);
               this.getFileList().get(position).setPlaying(true);
               // A player that is no longer playing (finished or failed) is released before it is
               // replaced.
               if (this.mediaPlayer != null) {
                  this.mediaPlayer.release();
                  this.mediaPlayer = null;
               }

               // prepare() runs synchronously on this thread and start() follows at once. The
               // completion listener later clears the flags when the track ends.
               try {
                  this.mediaPlayer = new MediaPlayer();
                  MediaPlayer player = this.mediaPlayer;
                  player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                  player.setDataSource(this.getFileList().get(position).getFile().getAbsolutePath());
                  player.setOnCompletionListener(this.createCompletionListener());
                  player.prepare();
                  player.start();
                  // Only reached if every step above succeeded; on an exception playingPosition
                  // keeps the old row, the row is not left flagged playing and the player is
                  // released.
                  this.playingPosition = position;
               } catch (Exception e) {
                  e.printStackTrace();
                  this.getFileList().get(position).setPlaying(false);
                  if (this.mediaPlayer != null) {
                     this.mediaPlayer.release();
                     this.mediaPlayer = null;
                  }
               }

               // A timer starts only when the try block succeeded. Any earlier timer is cancelled
               // and dropped first.
               if (this.mediaPlayer != null && this.getFileList().get(position).isPlaying()) {
                  if (this.progressTimer != null) {
                     CountDownTimer timer = this.progressTimer;
                     timer.cancel();
                     this.progressTimer = null;
                  }

                  MediaPlayer player = this.mediaPlayer;
                  // MediaPlayer.getDuration gives milliseconds, so the timer runs for the track
                  // length and ticks every 200 ms.
                  long duration = player.getDuration();
                  this.progressTimer = new PlaybackProgressTimer(this, position, holder, duration).start();
               }

               // Redraws the new row on success, or the old row again after a failure.
               this.notifyItemChanged(this.playingPosition);
            }

            // The listener hears of every non-selection tap that gets past the service check, and
            // must be set.
            RecordingActionListener stateListener = this.listener;
            stateListener.onStateChanged();
         }

      });
   }

   @Override
   public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflates with the context from setContext rather than the parent's.
      ItemRecordingBinding binding = ItemRecordingBinding.inflate(LayoutInflater.from(this.getContext()), parent, false);
      return new RecordingViewHolder(binding);
   }

   /**
    * Marks every row by index 0 to size-1 without turning selection mode on; for three rows,
    * selectedPositions becomes {0,1,2}.
    */
   public final void selectAll() {
      this.selectedPositions.clear();
      this.selectedList.clear();
      this.notifyDataSetChanged();
      this.selectedList.addAll(this.getFileList());

      for(int i = 0; i < this.getFileList().size(); ++i) {
         this.selectedPositions.put(i, true);
      }

      this.notifyDataSetChanged();
      RecordingActionListener actionListener = this.listener;
      if (actionListener != null) {
         actionListener.onSelectionChanged(null, this.isSelectionMode());
      }

   }

   /**
    * The caller has removed the row from the list already; this only tells the RecyclerView.
    */
   public final void removeItem(int position) {
      this.notifyItemRemoved(position);
   }

   public final void notifyDataChanged() {
      this.notifyDataSetChanged();
   }

   public final void setContext(Context context) {
      this.context = context;
   }

   /**
    * Only swaps the reference. No redraw is triggered here, and selectedPositions is left as it
    * was.
    */
   public final void setFileList(ArrayList<RecordingModel> value) {
      this.fileList = value;
   }

   public final void setSelectionMode(boolean selectionMode) {
      this.selectionMode = selectionMode;
   }

   public final void setListener(RecordingActionListener listener) {
      this.listener = listener;
   }

   /**
    * Acts only when a player exists and is playing: it clears every row's flag, releases the
    * player and cancels the timer. The list is redrawn in every case.
    */
   public final void stopPlayback() {

      if (this.mediaPlayer != null) {

         MediaPlayer player = this.mediaPlayer;

         if (player != null) {

            if (player.isPlaying()) {

               for (RecordingModel item : getFileList()) {
                  item.setPlaying(false);
               }

               player.stop();
               player.release();
               this.mediaPlayer = null;
               CountDownTimer timer = this.progressTimer;

               if (timer != null) {
                  timer.cancel();
               }
            }
         }
      }

      this.notifyDataSetChanged();
   }

   /**
    * Holds the generated binding so bindItem and the timer reach the row's views without lookups.
    */
   public static final class RecordingViewHolder extends RecyclerView.ViewHolder {
      private ItemRecordingBinding binding;

      public RecordingViewHolder(ItemRecordingBinding itemView) {
         super(itemView.getRoot());
         this.binding = itemView;
      }

      public final ItemRecordingBinding getBinding() {
         return this.binding;
      }
   }

   /**
    * onSelectionChanged receives the tapped recording for single toggles, and null for bulk
    * changes from clearAll, clearSelectionKeepMode, startSelectionMode and selectAll.
    */
   public interface RecordingActionListener {

      void onMoreClick(View view, RecordingModel audio, int position);

      void onStateChanged();

      void onSelectionChanged(RecordingModel recording, boolean isSelectionMode);
   }
}
