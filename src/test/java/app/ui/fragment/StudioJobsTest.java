/*
 * Drives MainActivity's studio screen end to end under Robolectric, with StudioKit seeding the app
 * folders, starting the activity and reading rows from the top fragment's lists. Each test calls
 * start() first, which wipes the folders and rebinds the shared activity. It then creates files
 * whose last-modified times set the list order, newest first. Row menus open through menu() and
 * choose(), which fire the popup listener directly and return the latest dialog so its buttons can
 * be clicked. Outcomes are checked against files on disk, toasts, started intents and the rows the
 * lists show.
 */
package app.ui.fragment;

import static app.ui.fragment.StudioKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.videomaker.effects.glitchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudioJobsTest {

    /**
     * Clicking the row's overflow icon makes its popup the latest one, which choose() then reads.
     */
    private static Dialog menu(View row, int more, int item) {
        click(row.findViewById(more));
        return choose(item);
    }

    /** Chooses item in the row menu opened last; the dialog shown last. */
    private static Dialog choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric does not click popup items itself, so the shadow's listener is called with
        // the item found by id. The dialog returned is the last one shown at all, which may be an
        // older one when the item opened none; detailAfterNarrowing relies on that.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(int id) {
        return a.findViewById(id).isShown();
    }

    @Test
    public void studioListsOpensAndManagesFiles() throws Exception {
        start();
        // Clip is 3000 zero bytes; only the duration registered by meta() lets it be listed as a
        // video.
        String clip = video("Clip", 2000);
        photo("Beach", 1000);
        click(R.id.imgStudioHome);
        assertEquals(List.of("Clip"), rows(R.id.rvVideo, R.id.tvNameVideo));
        // The 3000 ms registered by meta() shows as 0:03, and the 3000-byte file shows as 2 KB on
        // the next line.
        assertEquals(List.of("0:03"), rows(R.id.rvVideo, R.id.tvDurationVideo));
        assertEquals(List.of("Size: 2 KB"), rows(R.id.rvVideo, R.id.tvContentVideo));
        assertEquals(List.of("Beach"), rows(R.id.rvPhoto, R.id.tvNamePhoto));
        // The photo line is date, time and size, matched only by shape because the date depends on
        // the time zone and the size on the JPEG encoder.
        assertTrue(rows(R.id.rvPhoto, R.id.tvContentPhoto).get(0).matches("\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d:\\d\\d, .+ KB"));

        // Tapping a row opens the matching display fragment; back returns to the studio so row()
        // finds the lists again.
        click(row(R.id.rvVideo, 0));
        assertTrue(top() instanceof DisplayVideoFragment);
        back();
        click(row(R.id.rvPhoto, 0));
        assertTrue(top() instanceof DisplayPhotoFragment);
        back();

        // Registers a duration for the new name before the rename; without it the renamed file has
        // no readable duration to be listed with.
        String clip2 = meta("Clip2");
        Dialog d = menu(row(R.id.rvVideo, 0), R.id.imgMoreVideo, R.id.action_menu_rename);
        ((EditText) d.findViewById(R.id.edtRename)).setText("Clip2");
        click(d.findViewById(R.id.tvRenameOk));
        assertEquals("File renamed", toast());
        // Rename moves the file on disk: the new path exists and the old one is gone.
        assertTrue(new File(clip2).exists() && !new File(clip).exists());
        assertEquals(List.of("Clip2"), rows(R.id.rvVideo, R.id.tvNameVideo));

        d = menu(row(R.id.rvVideo, 0), R.id.imgMoreVideo, R.id.action_menu_detail);
        assertEquals("Title: Clip2", ((TextView) d.findViewById(R.id.tvTitleDetail)).getText().toString());
        assertEquals("Path: " + clip2, ((TextView) d.findViewById(R.id.tvPathDetail)).getText().toString());
        click(d.findViewById(R.id.tvOkDetail));

        // Share goes through a chooser; chosen() consumes that started activity, so the next
        // getNextStartedActivity returns the edit intent.
        menu(row(R.id.rvVideo, 0), R.id.imgMoreVideo, R.id.action_menu_share);
        Intent send = chosen();
        assertEquals("video/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Edit starts a view intent to a web host directly, with no chooser.
        menu(row(R.id.rvVideo, 0), R.id.imgMoreVideo, R.id.action_menu_edit);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, edit.getAction());
        assertEquals("play.google.com", edit.getData().getHost());

        // Cancel is tried first and leaves the file in place; a second menu opens a fresh dialog
        // for OK.
        d = menu(row(R.id.rvVideo, 0), R.id.imgMoreVideo, R.id.action_menu_delete);
        assertEquals(a.getString(R.string.delete_question), ((TextView) d.findViewById(R.id.tvDeleteQuestion)).getText().toString());
        click(d.findViewById(R.id.deleteCancel));
        assertTrue(new File(clip2).exists());
        d = menu(row(R.id.rvVideo, 0), R.id.imgMoreVideo, R.id.action_menu_delete);
        click(d.findViewById(R.id.deleteOK));
        assertFalse(new File(clip2).exists());
        assertEquals("Deleted", toast());
        // With the last video gone the list is empty and its empty-state text becomes visible.
        assertTrue(rows(R.id.rvVideo, R.id.tvNameVideo).isEmpty());
        assertTrue(shown(R.id.tvNoVideo));
    }

    @Test
    public void renameRefusesBlankLongAndTakenNames() throws Exception {
        start();
        // Beach (2000) is newer than Other (1000), so it is row 0 and is the one renamed.
        String beach = photo("Beach", 2000);
        photo("Other", 1000);
        click(R.id.imgStudioHome);
        Dialog d = menu(row(R.id.rvPhoto, 0), R.id.imgMorePhoto, R.id.action_menu_rename);
        EditText name = d.findViewById(R.id.edtRename);
        // Each refused name keeps the dialog open and the file untouched: spaces only, 101
        // characters, and the other photo's name.
        String[] refused = {"  ", "a".repeat(101), "Other"};
        String[] toasts = {"The name can't be blank", "The name is too long", "A file with this name already exists"};
        for (int i = 0; i < 3; i++) {
            name.setText(refused[i]);
            click(d.findViewById(R.id.tvRenameOk));
            assertEquals(toasts[i], toast());
            assertTrue(d.isShowing() && new File(beach).exists());
        }
        // 100 characters is accepted, and the list then shows the renamed photo ahead of Other.
        name.setText("a".repeat(100));
        click(d.findViewById(R.id.tvRenameOk));
        assertEquals(List.of("a".repeat(100), "Other"), rows(R.id.rvPhoto, R.id.tvNamePhoto));
    }

    @Test
    public void emptyStudioShowsEmptyTexts() {
        start();
        click(R.id.imgStudioHome);
        // With no files neither list has rows, so both empty-state texts show.
        assertTrue(shown(R.id.tvNoVideo));
        assertTrue(shown(R.id.tvNoPhoto));
    }

    @Test
    public void searchFiltersAndActsOnSelection() throws Exception {
        start();
        // Times 3000, 2000 and 1000 give the order Holiday, old_HOLI, Work.
        String holiday = video("Holiday", 3000);
        video("old_HOLI", 2000);
        String work = video("Work", 1000);
        click(R.id.imgStudioHome);
        click(R.id.imgSearchStudio);
        EditText search = a.findViewById(R.id.edtSearch);
        // "holi" matches both Holiday and old_HOLI, so the match ignores case and finds the text
        // anywhere in the name.
        search.setText("holi");
        idle();
        assertEquals(List.of("Holiday", "old_HOLI"), rows(R.id.rvSearch, R.id.tvNameVideo));
        search.setText("zzz");
        idle();
        assertTrue(rows(R.id.rvSearch, R.id.tvNameVideo).isEmpty());
        assertTrue(shown(R.id.tvNoDataSearch));
        // Clearing the query hides the no-data text and lists all three videos again.
        search.setText("");
        idle();
        assertFalse(shown(R.id.tvNoDataSearch));

        // A long press enters selection mode without selecting the row, so share and delete both
        // report that nothing is selected.
        row(R.id.rvSearch, 0).performLongClick();
        idle();
        assertTrue(shown(R.id.layoutMultilSearch) && !shown(R.id.layoutSearch));
        for (int button : new int[]{R.id.imgShareSearch, R.id.imgDeleteSearch}) {
            // Reset so each button's own toast is checked, not the one left by the previous
            // button.
            ShadowToast.reset();
            click(button);
            assertEquals("No file selected", toast());
        }
        // In selection mode a tap toggles the row's checkbox instead of opening the file.
        click(row(R.id.rvSearch, 0));
        assertTrue(((CheckBox) row(R.id.rvSearch, 0).findViewById(R.id.checkboxVideo)).isChecked());
        click(R.id.imgShareSearch);
        assertEquals(Intent.ACTION_SEND, chosen().getAction());
        // Sharing leaves selection mode and the plain search bar returns.
        assertTrue(shown(R.id.layoutSearch));

        row(R.id.rvSearch, 0).performLongClick();
        idle();
        // Rows 0 and 2 are Holiday and Work; both go after the confirm, leaving old_HOLI.
        click(row(R.id.rvSearch, 0));
        click(row(R.id.rvSearch, 2));
        click(R.id.imgDeleteSearch);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK));
        assertFalse(new File(holiday).exists() || new File(work).exists());
        assertEquals("Deleted", toast());
        assertEquals(List.of("old_HOLI"), rows(R.id.rvSearch, R.id.tvNameVideo));
        // The studio list behind the search reflects the deletion as well.
        back();
        assertEquals(List.of("old_HOLI"), rows(R.id.rvVideo, R.id.tvNameVideo));
    }

    /** Search: a row's menu opened, the list narrowed to fewer rows, then Detail chosen. */
    private static void detailAfterNarrowing(int more, String keep) {
        // Search opens with every row; the menu is then opened on row 1, the older file.
        click(R.id.imgSearchStudio);
        click(row(R.id.rvSearch, 1).findViewById(more));
        ((EditText) a.findViewById(R.id.edtSearch)).setText(keep);
        // The query keeps only the newer file, so the row the open menu belongs to is no longer
        // listed.
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        // Choosing Detail then shows no dialog: the latest dialog is still the one from before.
        assertSame(before, choose(R.id.action_menu_detail));
    }

    @Test
    public void detailOfARowGoneSinceTheMenuOpenedDoesNothing() throws Exception {
        start();
        video("Holiday", 2000);
        video("Work", 1000);
        photo("Beach", 2000);
        photo("Bar", 1000);
        click(R.id.imgStudioHome);
        // Videos Holiday and Work: the menu opens on Work and the query keeps Holiday.
        detailAfterNarrowing(R.id.imgMoreVideo, "holiday");
        back();
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Tab 1 holds the photos; there the menu opens on Bar and the query keeps Beach.
        idle();
        detailAfterNarrowing(R.id.imgMorePhoto, "beach");
    }

    @Test
    public void multiSelectCountsSharesAndDeletes() throws Exception {
        start();
        photo("A", 3000);
        String b = photo("B", 2000);
        photo("C", 1000);
        click(R.id.imgStudioHome);
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        // Multi-select lists every photo, newest first, with the count starting at zero.
        click(R.id.imgMultilSelectStudio);
        assertEquals(List.of("A", "B", "C"), rows(R.id.rvMultil, R.id.tvNamePhoto));
        assertEquals("Select files (0)", text(R.id.tvSelectedFile));
        for (int i = 0; i < 3; i++) {
            click(row(R.id.rvMultil, i));
            assertEquals("Select files (" + (i + 1) + ")", text(R.id.tvSelectedFile));
        }
        // Once every row is checked the select-all control reads Deselect all; one tap clears all,
        // the next checks all three.
        assertEquals("Deselect all", text(R.id.tvSelectAll));
        click(R.id.tvSelectAll);
        assertEquals("Select files (0)", text(R.id.tvSelectedFile));
        assertFalse(((CheckBox) row(R.id.rvMultil, 0).findViewById(R.id.checkboxPhoto)).isChecked());
        click(R.id.tvSelectAll);
        assertEquals("Select files (3)", text(R.id.tvSelectedFile));
        click(R.id.layoutShareMultil);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // All three checked photos go out as one ACTION_SEND_MULTIPLE with three stream URIs.
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Clears the selection, then checks only row 1, which is B.
        click(R.id.tvSelectAll);
        click(row(R.id.rvMultil, 1));
        click(R.id.layoutDeleteMultil);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK));
        assertFalse(new File(b).exists());
        assertEquals(List.of("A", "C"), rows(R.id.rvMultil, R.id.tvNamePhoto));
        // Back on the studio, the photo list shows the deletion too.
        back();
        assertEquals(List.of("A", "C"), rows(R.id.rvPhoto, R.id.tvNamePhoto));
    }
}
