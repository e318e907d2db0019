/*
 * Drives the album tab of MainActivity against the server, for a plain member and for a VIP. Tests
 * reach each screen through the member check, then act on whatever fragment is shown, waiting on
 * the adapters, pictures or dialogs that the asynchronous requests produce. The server's state,
 * set with makeVip and registerVipCode or reset by starting it again, decides which screens and
 * messages appear.
 */
package com.solmetia.leocalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solmetia.leocalendar.fragment.LeoGalleryAlbumFragment;
import com.solmetia.leocalendar.fragment.LeoMemberAlbumFragment;
import com.solmetia.leocalendar.fragment.LeoMemberFragment;
import com.solmetia.leocalendar.fragment.LeoPendingVideoFragment;
import com.solmetia.leocalendar.fragment.LeoVIPCodeFragment;
import com.solmetia.leocalendar.fragment.LeoVIPFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 to 17: the member check, the member page, the VIP code, the albums and the videos. */
public class AlbumTest extends AppTest {
    /**
     * Set by openAlbumTab, which each test calls first.
     */
    private MainActivity main;

    private void openAlbumTab(boolean vip) throws Exception {
        main = startMain("device-1");
        // VIP status must be set before the click, because the member check runs on each album tab
        // click.
        if (vip) {
            server.makeVip("device-1");
        }
        main.findViewById(R.id.tab_album).performClick();
        // Either page ends the wait, so a test that expects one asserts it afterwards.
        waitFor(() -> shown(main) instanceof LeoMemberFragment || shown(main) instanceof LeoVIPFragment);
    }

    private View view(int id) {
        // Always looks in the fragment shown now, so the same id finds a new screen's view after a
        // switch.
        return shown(main).getView().findViewById(id);
    }

    private static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void waitForPicture(ImageView image) throws Exception {
        // A plain drawable or a bitmap of another width keeps the wait going.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
    }

    /** Sends the code; the server's verdict, as the dialog shows it. */
    private String unlock(String code) throws Exception {
        // Counting the dialogs first keeps a verdict from an earlier unlock from being taken for
        // this one.
        int before = ShadowDialog.getShownDialogs().size();
        ((EditText) view(R.id.inputVipCode)).setText(code);
        view(R.id.btnUnlock).performClick();
        // Progress dialogs are passed over; the first other alert after the click is the verdict.
        Callable<Dialog> verdict = () -> ShadowDialog.getShownDialogs().stream().skip(before)
                .filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).findFirst().orElse(null);
        waitFor(() -> verdict.call() != null);
        return shadowOf((AlertDialog) verdict.call()).getMessage().toString();
    }

    private Intent video() {
        // Returns and removes the next intent the activity started, null when none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void memberCheckLeadsAMemberToTheMemberPageAndAVipToTheVipArea() throws Exception {
        openAlbumTab(false);
        assertTrue(shown(main) instanceof LeoMemberFragment);
        // Making the device VIP and clicking again shows the check runs anew on each click rather
        // than reusing the first answer.
        server.makeVip("device-1");
        main.findViewById(R.id.tab_album).performClick();
        waitFor(() -> shown(main) instanceof LeoVIPFragment);

        // After the server is started afresh, the album click ends in the errorcheckvip message.
        StubServer.start(main.getString(R.string.api_key));
        main.findViewById(R.id.tab_album).performClick();
        // This search scans every dialog of the test, so it holds only while no earlier step
        // showed a non-progress alert.
        Callable<Dialog> error = () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).findFirst().orElse(null);
        waitFor(() -> error.call() != null);
        assertEquals(main.getString(R.string.errorcheckvip), shadowOf((AlertDialog) error.call()).getMessage().toString());
    }

    @Test
    public void memberPageShowsItsPromotionAndOpensTheVipCodeScreen() throws Exception {
        openAlbumTab(false);
        assertEquals(R.drawable.album_slide_promotion, resource(((ImageView) view(R.id.vip_background)).getDrawable()));
        view(R.id.btnVIPCode).performClick();
        assertTrue(shown(main) instanceof LeoVIPCodeFragment);
    }

    @Test
    public void vipCodeIsRefusedUnlessRegisteredAndARegisteredOneOpensTheVipArea() throws Exception {
        openAlbumTab(false);
        // Calling the listener directly stacks the VIP code screen without its button.
        main.onBtnVIPCodeClicked();
        assertEquals("This VIP code is not valid.", unlock("MADE-UP"));
        // A refused code leaves the code screen in place.
        assertTrue(shown(main) instanceof LeoVIPCodeFragment);

        server.registerVipCode("LEO-2026");
        assertEquals("Welcome, VIP member!", unlock("LEO-2026"));
        // A success reruns the member check through onVIPFinished, which now finds a VIP and opens
        // the VIP area.
        waitFor(() -> shown(main) instanceof LeoVIPFragment);
    }

    @Test
    public void emptyCodeSendsNothingCloseGoesBackAndTheAlbumButtonOpensTheMemberAlbum() throws Exception {
        openAlbumTab(false);
        main.onBtnVIPCodeClicked();
        int dialogs = ShadowDialog.getShownDialogs().size();
        view(R.id.btnUnlock).performClick();
        // An unchanged dialog count shows that an empty code sends no request.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        view(R.id.btnClose).performClick();
        // Close returns to the member page the code screen was stacked over.
        assertTrue(shown(main) instanceof LeoMemberFragment);
        main.onBtnVIPCodeClicked();
        view(R.id.btnAlbumView).performClick();
        assertTrue(shown(main) instanceof LeoMemberAlbumFragment);
    }

    @Test
    public void memberAlbumShowsTheFirstVideosPicturesAndPlaysIt() throws Exception {
        openAlbumTab(false);
        main.onMemberAlbumBtnClicked("device-1", main.getUserid(), main.getSession(), main.getAccesstoken());
        waitForPicture((ImageView) view(R.id.bgImg));
        waitForPicture((ImageView) view(R.id.videoThumbImg));
        view(R.id.playVideoBtn).performClick();
        assertEquals("vnd.youtube:LeoVideo001", video().getDataString());
        // After the play click the button is hidden, and the intent carries the first video's id
        // in the YouTube scheme.
        assertEquals(View.INVISIBLE, view(R.id.playVideoBtn).getVisibility());

        StubServer.start(main.getString(R.string.api_key));
        main.onMemberAlbumBtnClicked("device-1", main.getUserid(), main.getSession(), main.getAccesstoken());
        view(R.id.playVideoBtn).performClick();
        // With the server started afresh, a play click on the newly stacked album leaves the
        // button visible.
        assertEquals(View.VISIBLE, view(R.id.playVideoBtn).getVisibility());
    }

    @Test
    public void vipAreaShowsPhotoMonthsAndVideosThreeARow() throws Exception {
        openAlbumTab(true);
        ListView months = (ListView) view(R.id.galleryListView);
        waitFor(() -> months.getAdapter() != null);
        assertEquals(2, months.getAdapter().getCount());
        View lastRow = months.getAdapter().getView(1, null, months);
        // Row 1 is the last month row: its first cell carries tag 3 and its second none, so a row
        // can be partly filled.
        assertEquals(3, lastRow.findViewById(R.id.cellFirstImg).getTag());
        assertNull(lastRow.findViewById(R.id.cellSecondImg).getTag());
        // Row 1 is drawn into row 0's view; clicking its second cell must not keep row 0's action,
        // so the VIP area stays shown.
        View recycled = months.getAdapter().getView(1, months.getAdapter().getView(0, null, months), months);
        recycled.findViewById(R.id.cellSecondImg).performClick();
        assertTrue(shown(main) instanceof LeoVIPFragment);
        // The enabled background marks the photo tab as current.
        assertEquals(R.drawable.button_enable_round_rect, resource(view(R.id.showGalleryAlbumTextView).getBackground()));

        view(R.id.showVideoAlbumTextView).performClick();
        ListView videos = (ListView) view(R.id.videoListView);
        waitFor(() -> videos.getAdapter() != null);
        assertEquals(2, videos.getAdapter().getCount());
        // The same recycling check, for the third cell of the last video row.
        videos.getAdapter().getView(1, videos.getAdapter().getView(0, null, videos), videos).findViewById(R.id.cellThirdImg).performClick();
        assertTrue(shown(main) instanceof LeoVIPFragment);
        // Switching tabs swaps which list is visible and dims the photo tab's background.
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(View.INVISIBLE, months.getVisibility());
        assertEquals(R.drawable.button_disable_round_rect, resource(view(R.id.showGalleryAlbumTextView).getBackground()));

        view(R.id.showGalleryAlbumTextView).performClick();
        // A filled cell opens that month's gallery.
        months.getAdapter().getView(1, null, months).findViewById(R.id.cellFirstImg).performClick();
        assertTrue(shown(main) instanceof LeoGalleryAlbumFragment);
    }

    @Test
    public void monthPagesThroughItsPhotosWithTheIndicatorFollowing() throws Exception {
        openAlbumTab(true);
        ListView months = (ListView) view(R.id.galleryListView);
        waitFor(() -> months.getAdapter() != null);
        months.getAdapter().getView(0, null, months).findViewById(R.id.cellFirstImg).performClick();
        ViewPager pager = (ViewPager) view(R.id.viewPager);
        ViewGroup dots = (ViewGroup) view(R.id.pagerIndicator);
        // Month 0's gallery has three pages and one indicator dot per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.album_nav_white, resource(((ImageView) dots.getChildAt(0)).getDrawable()));

        pager.setCurrentItem(2);
        // After moving to page 2 the first dot turns red and the third white, so white marks the
        // current page.
        assertEquals(R.drawable.album_nav_red, resource(((ImageView) dots.getChildAt(0)).getDrawable()));
        assertEquals(R.drawable.album_nav_white, resource(((ImageView) dots.getChildAt(2)).getDrawable()));
    }

    @Test
    public void videoPageShowsItsPicturesPlaysAndGoesBack() throws Exception {
        openAlbumTab(true);
        waitFor(() -> ((ListView) view(R.id.galleryListView)).getAdapter() != null);
        view(R.id.showVideoAlbumTextView).performClick();
        ListView videos = (ListView) view(R.id.videoListView);
        waitFor(() -> videos.getAdapter() != null);
        videos.getAdapter().getView(1, null, videos).findViewById(R.id.cellFirstImg).performClick();
        // Row 1's first cell opens the pending video page for that video.
        assertTrue(shown(main) instanceof LeoPendingVideoFragment);
        waitForPicture((ImageView) view(R.id.bgImg));
        waitForPicture((ImageView) view(R.id.videoThumbImg));
        view(R.id.playVideoBtn).performClick();
        // Its play button starts the YouTube scheme with that video's id.
        assertEquals("vnd.youtube:LeoVideo004", video().getDataString());
        // The header's right-menu image acts as back and pops to the VIP area.
        view(R.id.right_menu).performClick();
        assertTrue(shown(main) instanceof LeoVIPFragment);
    }
}
