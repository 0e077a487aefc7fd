/*
 * Tests the recordings screen MaRecActivity against real files on Robolectric's shadow external
 * storage. file() creates empty recordings with a chosen modified time and registers a fake
 * duration with both the shadow metadata retriever and the shadow media player. start() then
 * builds the activity and polls until its background listing has reached the list. Each test
 * drives rows through their view-holder bindings, popup menu and confirm dialog. It then checks
 * files on disk, adapter state, view visibility and toasts.
 */
package voicerecording.livehearing.hearingamplifier;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.GregorianCalendar;

import app.recording.RecordingListAdapter;
import databinding.ActivityMaRecBinding;
import databinding.ItemRecordingBinding;
import databinding.PopupMenuBinding;
import dialog.ConfirmDialog;
import voicerecording.livehearing.hearingamplifier.sss.AaForegroundService;
import voicerecording.livehearing.hearingamplifier.uu.aa.MaRecActivity;

/** The recordings screen (main screen's btnRecordings): list, playback, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for every test method, so the nanoTime suffix gives each test
     * its own storage root and keeps one test's files out of another's listing.
     */
    private final File storage = ShadowEnvironment.addExternalDir("sd" + System.nanoTime()); // a fresh shared storage
    /**
     * The folder the screen lists: the first external media directory plus the appName string.
     * file() creates it on first use.
     */
    private final File dir = new File(app.getExternalMediaDirs()[0], app.getString(R.string.appName));
    private ActivityController<MaRecActivity> controller;
    private MaRecActivity activity;
    private ActivityMaRecBinding ui;

    /** A recording last changed on day-of-March-2024, with what a device would decode of it. */
    private File file(String name, int day, Integer ms) throws Exception {
        // mkdirs is repeated on every call and does nothing once the folder exists. createNewFile
        // is asserted, so reusing a name within one test fails immediately.
        dir.mkdirs();
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        // GregorianCalendar months are zero-based, so 2 is the third month. Noon is used so the
        // day is unambiguous; the modified time drives both the newest-first order and the date in
        // each row.
        f.setLastModified(new GregorianCalendar(2024, 2, day, 12, 0).getTimeInMillis());
        // With null no duration is registered, and the row then shows 00:00, as the first test
        // checks.
        if (ms != null) {
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_DURATION, ms.toString());
            // The same length goes to the player so that playback, progress and completion all see
            // the duration the listing showed.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
        return f;
    }

    /** Opens the screen and waits for its IO listing to reach the UI and lay out {@code rows} rows. */
    private void start(int rows) throws Exception {
        controller = Robolectric.buildActivity(MaRecActivity.class).setup();
        activity = controller.get();
        ui = activity.binding;
        // Polls at most 250 times, each pass advancing the main looper 20 ms and sleeping 20 ms of
        // real time, which gives the listing thread roughly five seconds. For zero rows it waits
        // for the empty view to become visible; otherwise it waits for the laid-out child count to
        // equal rows.
        for (int i = 0; i < 250 && (rows == 0 ? ui.emptyView.getVisibility() != VISIBLE
                : ui.recyclerView.getChildCount() != rows); i++) {
            idle();
            Thread.sleep(20);
        }
        // A timeout is not reported separately. It surfaces here as a row-count mismatch.
        assertEquals(rows, adapter().getItemCount());
    }

    private void idle() {
        // The main looper runs paused, so this advances its clock 20 ms and runs every task due by
        // then, such as posted UI updates and progress ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private RecordingListAdapter adapter() {
        return activity.maRecListAdapter;
    }

    private ItemRecordingBinding row(int i) {
        // Idling first lets any pending layout run. findViewHolderForAdapterPosition returns null
        // for a row that is not laid out, and the cast would then throw.
        idle();
        return ((RecordingListAdapter.RecordingViewHolder) ui.recyclerView.findViewHolderForAdapterPosition(i)).getBinding();
    }

    private void tap(int i) {
        row(i).getRoot().performClick();
        idle();
    }

    private String title(int i) {
        return row(i).titleText.getText().toString();
    }

    private PopupMenuBinding popup(int i) {
        row(i).moreButton.performClick();
        // The popup is not a child of the activity's views, so it is found through the shadow
        // application's most recently shown popup window.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return PopupMenuBinding.bind(window.getContentView());
    }

    private ConfirmDialog dialog() {
        // Only the most recent dialog is returned, and the cast fails if that dialog is not a
        // ConfirmDialog.
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsNewestFirstWithDateAndDurationOrTheEmptyView() throws Exception {
        // The modified days 5, 3 and 1 give the order new, bare, old. 3000 ms shows as 00:03 and
        // 65000 ms as 01:05.
        File old = file("old.m4a", 1, 65000), fresh = file("new.m4a", 5, 3000), bare = file("bare.m4a", 3, null);
        start(3);
        assertEquals("new.m4a", title(0));
        assertEquals("05-03-2024 | 00:03", row(0).detailText.getText().toString());
        assertEquals("03-03-2024 | 00:00", row(1).detailText.getText().toString()); // no duration tag
        assertEquals("old.m4a", title(2));
        assertEquals("01-03-2024 | 01:05", row(2).detailText.getText().toString());
        assertEquals(GONE, ui.emptyView.getVisibility());

        assertTrue(old.delete() && fresh.delete() && bare.delete());
        // Builds a second activity over the same folder, replacing controller, activity and ui.
        // The first activity is left set up.
        start(0);
        assertEquals(GONE, ui.recyclerView.getVisibility());
    }

    @Test
    public void tapPlaysOneRecordingAtATimeUnlessHearingRuns() throws Exception {
        File a = file("a.m4a", 2, 65000), b = file("b.m4a", 1, 30000);
        start(2);
        // Tapping a row outside selection mode plays it, marks its play button selected and shows
        // its playing indicator.
        tap(0);
        ShadowMediaPlayer first = shadowOf(adapter().getMediaPlayer());
        assertEquals(DataSource.toDataSource(a.getPath()), first.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        assertTrue(row(0).playButton.isSelected());
        assertEquals(VISIBLE, row(0).playingIndicator.getVisibility());

        tap(1);
        // END means the first player was released when the second row was tapped, so at most one
        // player is alive at a time.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(DataSource.toDataSource(b.getPath()), shadowOf(adapter().getMediaPlayer()).getDataSource());
        assertFalse(row(0).playButton.isSelected());
        assertTrue(row(1).playButton.isSelected());

        // Tapping the row that is already playing stops it, and the adapter drops its player
        // reference.
        tap(1);
        assertNull(adapter().getMediaPlayer());
        assertFalse(row(1).playButton.isSelected());
        assertEquals(INVISIBLE, row(1).playingIndicator.getVisibility());

        // Makes the shadow player throw on a's data source, so tapping a must leave no player and
        // no selected button behind.
        ShadowMediaPlayer.addException(DataSource.toDataSource(a.getPath()), new IOException("unreadable"));
        tap(0);
        assertNull(adapter().getMediaPlayer());
        assertFalse(row(0).playButton.isSelected());

        // A running-service entry for AaForegroundService is enough for the screen to refuse
        // playback and show a toast instead.
        ActivityManager.RunningServiceInfo hearing = new ActivityManager.RunningServiceInfo();
        hearing.service = new ComponentName(app, AaForegroundService.class);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(hearing));
        tap(0);
        assertEquals("First stop hearing then play recording", ShadowToast.getTextOfLatestToast());
        assertNull(adapter().getMediaPlayer());
        assertFalse(row(0).playButton.isSelected());
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        file("a.m4a", 1, 1000);
        start(1);
        // Sharing wraps an ACTION_SEND intent in a chooser. Its stream is a content URI built from
        // the app's provider authority, the recordings path and the file name.
        popup(0).shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://voicerecording.livehearing.hearingamplifier.provider/recordings/a.m4a"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteFromThePopupAsksThenRemovesOnlyThatRecording() throws Exception {
        File a = file("a.m4a", 3, 1000), b = file("b.m4a", 2, 1000), c = file("c.m4a", 1, 1000);
        start(3);
        // Row 1 is b, because the days 3, 2 and 1 sort a, b, c. Cancelling must leave both the
        // file and the list unchanged.
        popup(1).deleteButton.performClick();
        dialog().binding.cancelButton.performClick();
        assertTrue(b.exists());
        assertEquals(3, adapter().getItemCount());

        popup(1).deleteButton.performClick();
        dialog().binding.confirmButton.performClick();
        // Confirming dismisses the dialog and deletes only b. The remaining rows keep newest-first
        // order.
        assertFalse(dialog().isShowing());
        assertFalse(b.exists());
        assertTrue(a.exists() && c.exists());
        assertEquals(2, adapter().getItemCount());
        assertEquals("a.m4a", title(0));
        assertEquals("c.m4a", title(1));
    }

    @Test
    public void selectionModeDeletesExactlyTheSelectedRecordings() throws Exception {
        File a = file("a.m4a", 3, 1000), b = file("b.m4a", 2, 1000), c = file("c.m4a", 1, 1000);
        start(3);
        ui.selectButton.performClick();
        assertEquals(VISIBLE, ui.selectAllButton.getVisibility());
        assertEquals(VISIBLE, ui.deleteButton.getVisibility());
        assertEquals(VISIBLE, row(0).selectionBox.getVisibility());

        // The first select-all click selects all three rows. The second click clears the selection
        // but stays in selection mode, so delete then only shows a toast.
        ui.selectAllButton.performClick();
        assertTrue(ui.selectAllButton.isSelected());
        assertEquals(3, adapter().getSelectedList().size());
        ui.selectAllButton.performClick();
        assertTrue(adapter().isSelectionMode());
        assertFalse(ui.selectAllButton.isSelected());
        ui.deleteButton.performClick();
        assertEquals("Select at least one audio file", ShadowToast.getTextOfLatestToast());

        // In selection mode a tap toggles the row's selection instead of starting playback. Rows 0
        // and 2 are a and c.
        tap(0);
        tap(2);
        ui.deleteButton.performClick();
        assertEquals(app.getString(R.string.deleteMultipleMessage), dialog().binding.messageText.getText().toString());
        dialog().binding.confirmButton.performClick();
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        assertEquals(1, adapter().getItemCount());
        assertEquals("b.m4a", title(0));
        // After a multi-delete the screen leaves selection mode and hides its delete button.
        assertFalse(adapter().isSelectionMode());
        assertEquals(GONE, ui.deleteButton.getVisibility());
    }

    @Test
    public void backLeavesSelectionModeFirstThenTheScreen() throws Exception {
        file("a.m4a", 1, 1000);
        start(1);
        ui.selectButton.performClick();
        // The first back press only leaves selection mode and restores the select button. The
        // second one finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(adapter().isSelectionMode());
        assertEquals(VISIBLE, ui.selectButton.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playbackShowsProgressAndEndsOnCompletionOrWhenTheScreenStops() throws Exception {
        file("a.m4a", 1, 65000);
        start(1);
        tap(0);
        ShadowMediaPlayer finished = shadowOf(adapter().getMediaPlayer());
        // The select button is hidden while a recording plays.
        assertEquals(INVISIBLE, ui.selectButton.getVisibility());
        // 1100 ms lets at least one progress update run. One whole second of 65 shows as 00:01 /
        // 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01 / 01:05", row(0).detailText.getText().toString());

        // Idling past the 65 s duration makes the shadow player complete. The screen then releases
        // it, clears the row and restores the date and duration text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals(ShadowMediaPlayer.State.END, finished.getState());
        assertNull(adapter().getMediaPlayer());
        assertFalse(row(0).playButton.isSelected());
        assertEquals("01-03-2024 | 01:05", row(0).detailText.getText().toString());
        assertEquals(VISIBLE, ui.selectButton.getVisibility());

        tap(0);
        ShadowMediaPlayer player = shadowOf(adapter().getMediaPlayer());
        // Pausing and stopping the screen must release a running player and clear the item's
        // playing flag.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertFalse(adapter().getFileList().get(0).isPlaying());
    }
}
