/*
 * Opens another member's ProfileFragment over MainActivity for a signed-in member, then checks
 * point costs, the favorite toggle, lifting the limit and sending a message. open() seeds the stub
 * server with that member and adds a headless Opener as the profile's target fragment. It waits
 * until the name and points have loaded; each test then taps views under root and reads text from
 * whichever fragment is on top. Point totals are checked on the server's member me, which starts
 * these tests at 100 pt.
 */
package info.band.app;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import info.band.stub.MessageRoutes;
import info.band.stub.PointRoutes;
import info.band.stub.ProfileRoutes;
import info.band.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another member's profile, favorites, the limit and a message from it. */
public class ProfileTest extends MemberTestBase {
    private StubServer.Member other;
    private MainActivity activity;
    private Opener opener;
    private View root;

    /** The screen that opens the profile; it keeps what the profile reports back. */
    public static class Opener extends Fragment {
        /**
         * Set from the Intent passed back through the target-fragment link; stays null until the
         * profile reports.
         */
        Intent result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            result = data;
        }
    }

    private void open() {
        signIn(2);
        // The member is built under the server's lock so its fields are all set before any request
        // can read them.
        synchronized (server) {
            other = server.addMember();
            other.registCd = 2;
            other.nickname = "Yui";
            other.sex = 1;
            other.birthday = "1990-01-01";
            other.selfIntroduction = "Hi";
            server.files.put("yui.png", new byte[] {1});
            other.image = "yui.png";
        }
        activity = launch();
        opener = new Opener();
        // commitNow adds the opener at once, so it exists before it becomes the profile's target.
        activity.getSupportFragmentManager().beginTransaction().add(opener, "opener").commitNow();
        ProfileFragment profile = new ProfileFragment();
        Bundle args = new Bundle();
        // The profile is addressed by a numeric id, so other.uid must parse as an int.
        args.putInt("userId", Integer.parseInt(other.uid));
        profile.setArguments(args);
        // The target link with request code 1 is how the profile's result on closing reaches
        // Opener.onActivityResult.
        profile.setTargetFragment(opener, 1);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.rootLayout, profile)
                .addToBackStack(null).commit();
        // Waits for both the name and the point tab, since the tests assert on both right after
        // opening.
        idleUntil(() -> profile.getView() != null && "Yui".equals(text(R.id.nicknameText)) && text(R.id.tabPointText).length() > 0);
        root = profile.getView();
    }

    private String text(int id) {
        // Reads from the top fragment rather than root, so it follows whichever screen is shown
        // after a tap.
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void fullImageCostsPointsAndTheVisitIsRecorded() {
        open();
        assertEquals("100 pt", text(R.id.tabPointText));
        // Opening the profile records a visit whose entry starts with the visitor's uid and an
        // equals sign.
        assertTrue(ProfileRoutes.visits(other).get(0).startsWith(me.uid + "="));
        idleUntil(() -> root.findViewById(R.id.imageBadge).getVisibility() == View.VISIBLE);
        assertEquals("5 pt", text(R.id.imageBadge));

        // Viewing the full image costs the 5 pt shown on the badge: 100 - 5 = 95. It opens
        // ImageViewFragment with the file's server URL.
        click(R.id.thumbnail);
        idleUntil(() -> top(activity) instanceof ImageViewFragment);
        assertEquals(server.url() + "files/yui.png", top(activity).getArguments().getString("imageUrl"));
        assertEquals(95, me.points);
    }

    @Test
    public void anEmptyImageCostReplyLeavesTheImageFree() {
        // An empty body for the image cost leaves the badge hidden; the favorite tap afterwards
        // shows the screen still responds.
        server.route("points/getActionPoint", p -> "");
        open();
        idleUntil(() -> called("points/getActionPoint"));
        click(R.id.tabFavorite);
        idleUntil(() -> activity.getString(R.string.textFavoriteOn).equals(text(R.id.tabFavoriteText)));
        assertTrue(root.findViewById(R.id.imageBadge).getVisibility() != View.VISIBLE);
    }

    @Test
    public void notEnoughPointsOffersThePointShop() {
        open();
        idleUntil(() -> root.findViewById(R.id.imageBadge).getVisibility() == View.VISIBLE);
        synchronized (server) {
            // 2 pt is below the 5 pt image cost, so the tap offers the point shop and nothing is
            // charged.
            me.points = 2;
        }
        click(R.id.thumbnail);
        idleUntil(() -> dialog() != null && activity.getString(R.string.dialogPointErrorMessage).equals(shadowOf(dialog()).getMessage()));
        yes();
        assertTrue(top(activity) instanceof BillingFragment);
        assertEquals(2, me.points);
    }

    /** On, off and on again: each is sent, and back reports the changed state to the opener. */
    @Test
    public void favoriteOnAndOffIsSentAndReportedBack() {
        open();
        // Each toggle must reach the server's favorite list and the label before the next click;
        // the waits capture the loop variable on.
        for (boolean on : new boolean[] {true, false, true}) {
            click(R.id.tabFavorite);
            idleUntil(() -> ProfileRoutes.favorites(me).contains(other.uid) == on);
            idleUntil(() -> activity.getString(on ? R.string.textFavoriteOn : R.string.textFavorite).equals(text(R.id.tabFavoriteText)));
        }
        click(R.id.btnBack);
        // Back hands the opener CHANGE_FAVORITE true and removes the profile, leaving home on top.
        assertTrue(opener.result.getBooleanExtra("CHANGE_FAVORITE", false));
        assertTrue(top(activity) instanceof HomeFragment);
    }

    @Test
    public void limitIsLiftedAfterConfirming() {
        open();
        click(R.id.tabLimit);
        // The confirmation quotes the 30 pt price; paying it leaves 100 - 30 = 70 and records the
        // payment for this member.
        idleUntil(() -> dialog() != null && activity.getString(R.string.dialogMessage3, 30).equals(shadowOf(dialog()).getMessage()));
        yes();
        idleUntil(() -> PointRoutes.isPaid(me, PointRoutes.LIMIT, other.uid));
        assertEquals(70, me.points);
        idleUntil(() -> activity.getString(R.string.dialogMessage4).equals(shadowOf(dialog()).getMessage()));
    }

    @Test
    public void limitWithTooFewPointsOffersThePointShop() {
        open();
        synchronized (server) {
            // 10 pt is below the 30 pt price, so confirming shows the point error and records no
            // payment.
            me.points = 10;
        }
        click(R.id.tabLimit);
        idleUntil(() -> dialog() != null && activity.getString(R.string.dialogMessage3, 30).equals(shadowOf(dialog()).getMessage()));
        yes();
        idleUntil(() -> activity.getString(R.string.dialogPointErrorMessage).equals(shadowOf(dialog()).getMessage()));
        assertTrue(!PointRoutes.isPaid(me, PointRoutes.LIMIT, other.uid));
    }

    @Test
    public void messageWithImageIsSent() throws Exception {
        open();
        click(R.id.btnSendMessage);
        // Pressing send with an empty message shows dialogMessage10 instead of sending.
        assertEquals(activity.getString(R.string.dialogMessage10), shadowOf(dialog()).getMessage());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.btnAttachment);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File picture = File.createTempFile("photo", ".png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // The picked file is handed to the profile fragment as the picker's result.
        top(activity).onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ((EditText) root.findViewById(R.id.message)).setText("Hello there");
        click(R.id.btnSendMessage);
        idleUntil(() -> activity.getString(R.string.dialogMessage11).equals(shadowOf(dialog()).getMessage()));
        // The first stored message between the two members holds the text and an image name. The
        // send costs 10 pt, taking 100 to 90, and clears the input.
        MessageRoutes.Message sent = MessageRoutes.of(server).between(me.uid, other.uid).messages.get(0);
        assertEquals("Hello there", sent.text);
        assertTrue(sent.image.length() > 0);
        assertEquals(90, me.points);
        assertEquals("", ((EditText) root.findViewById(R.id.message)).getText().toString());
    }
}
