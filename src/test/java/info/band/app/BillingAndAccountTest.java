/*
 * Robolectric tests of the main screen against the stub server and the test billing helper. Each
 * test signs in with a point balance, drives the screen by clicking views and list rows, waits
 * with idleUntil for a fragment or an alert text, and then checks both the screen and the server's
 * state: member points, orders, inquiries, secessions and keys. The server's shared collections
 * are read and changed only while holding its lock. Several tests first alter its plans, reasons
 * or routes to force a refusal path.
 */
package info.band.app;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.billing.iab.util.BillingHelper;

import info.band.stub.AccountRoutes;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying points, the inquiry, help articles and account deletion. */
public class BillingAndAccountTest extends MainScreenTestBase {

    /** The billing stand-in keeps its test purchase and owned purchases across tests: none is left. */
    @After
    public void noPurchaseLeft() {
        BillingHelper.setTestPurchase(null);
    }

    private ListView openPoints() {
        activity.findViewById(R.id.tabPoint).performClick();
        // Waits for all five plan rows, then runs the main looper once more so work posted after
        // the list fills has finished before rows are read.
        idleUntil(() -> top() instanceof BillingFragment && ((ListView) view(top(), R.id.itemList)).getAdapter().getCount() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) view(top(), R.id.itemList);
    }

    @Test
    public void anUnpaidPurchaseFailsAndAddsNoPoints() {
        signInWith(40);
        ListView list = openPoints();
        assertEquals(string(R.string.textPointValue, 40), text(top(), R.id.pointText));

        // No test purchase is set, so this buy fails: no points and no order.
        row(list, 0).findViewById(R.id.btnBuy).performClick();
        idleUntil(() -> string(R.string.dialogErrorMessage).equals(alert()));
        assertEquals(40, me.points);
        assertTrue(AccountRoutes.of(server).orders.isEmpty());
    }

    @Test
    public void aPaidPurchaseIsCreditedAndConsumed() {
        signInWith(40);
        ListView list = openPoints();
        BillingHelper.setTestPurchase("band3500");
        row(list, 1).findViewById(R.id.btnBuy).performClick();
        idleUntil(() -> string(R.string.dialogMessage34, "370").equals(alert()));
        // 40 plus the 370 credited gives 410, both on the server and on screen.
        assertEquals(410, me.points);
        assertEquals(string(R.string.textPointValue, 410), text(top(), R.id.pointText));

        // Consumed: opening the screen again verifies nothing more.
        click(top(), R.id.btnBack);
        openPoints();
        synchronized (server) {
            assertEquals(1, AccountRoutes.of(server).orders.size());
        }
        assertEquals(1, calls("settlements/androidInAppBilling"));
    }

    @Test
    public void aRefusedPurchaseIsNotCreditedAndIsRetriedOnTheNextOpen() {
        signInWith(40);
        ListView list = openPoints();
        AccountRoutes account = AccountRoutes.of(server);
        synchronized (server) {
            // With the plan removed the server refuses it, and the purchase stays unconsumed.
            account.plans.remove("band1500");
        }
        BillingHelper.setTestPurchase("band1500");
        row(list, 0).findViewById(R.id.btnBuy).performClick();
        idleUntil(() -> "This plan is not sold.".equals(alert()));
        assertEquals(40, me.points);

        synchronized (server) {
            // Restoring the plan at 150 lets the next opening retry the held purchase: 40 + 150 =
            // 190.
            account.plans.put("band1500", 150);
        }
        click(top(), R.id.btnBack);
        openPoints();
        idleUntil(() -> string(R.string.dialogMessage34, "150").equals(alert()));
        assertEquals(190, me.points);
    }

    @Test
    public void anInquiryIsSentAndAnEmptyOneRefused() {
        signInWith(0);
        ((ListView) activity.findViewById(R.id.drawerListView)).performItemClick(null, 5, 5);
        // Drawer row 5 opens the inquiry form; sending empty text is refused by the screen itself.
        idleUntil(() -> top() instanceof InquiryFragment);
        click(top(), R.id.btnSend);
        assertEquals(string(R.string.dialogMessage30), alert());

        // Blank text passes the screen's check; the server refuses it and the screen shows why.
        ((EditText) view(top(), R.id.message)).setText("   ");
        click(top(), R.id.btnSend);
        idleUntil(() -> "Please enter your inquiry.".equals(alert()));

        ((EditText) view(top(), R.id.message)).setText("How do I change my photo?");
        click(top(), R.id.btnSend);
        idleUntil(() -> string(R.string.dialogMessage11).equals(alert()));
        // The server records each inquiry as the sender's uid and the text.
        String[] inquiry = AccountRoutes.of(server).inquiries.get(0);
        assertEquals(me.uid, inquiry[0]);
        assertEquals("How do I change my photo?", inquiry[1]);
    }

    @Test
    public void helpArticlesOpenAndTheLastRowLeadsToAccountDeletion() {
        signInWith(0);
        ((ListView) view(top(), R.id.listView)).performItemClick(null, 7, 7);
        // My-page row 7 opens the help list: here the articles come first and the last row leads
        // to account deletion.
        idleUntil(() -> top() instanceof ArticleFragment
                && ((ListView) view(top(), R.id.listView)).getAdapter().getCount() == 3);
        ListView list = (ListView) view(top(), R.id.listView);
        assertEquals("What are points?", text(row(list, 0), R.id.menuListHeadline));
        assertEquals(string(R.string.titleSecession), text(row(list, 2), R.id.menuListHeadline));

        list.performItemClick(null, 0, 0);
        idleUntil(() -> top() instanceof ArticleDetailFragment);
        assertEquals("What are points?", text(top(), R.id.title));
        assertTrue(text(top(), R.id.content).startsWith("Sending a message costs points."));

        // Back returns to the help list, whose last row opens deletion.
        activity.onBackPressed();
        ((ListView) view(top(), R.id.listView)).performItemClick(null, 2, 2);
        idleUntil(() -> top() instanceof SecessionSelectFragment);
    }

    @Test
    public void articlesBeforeAFailedRowStayListed() {
        // A reply whose second line is FAILED: the article parsed before it stays listed and the
        // failure's text comes up as an alert.
        server.route("articles/getHelpContents", p -> "SUCCESS,What are points?,Points pay for messages.\nFAILED,Try again later.");
        signInWith(0);
        ((ListView) view(top(), R.id.listView)).performItemClick(null, 7, 7);
        idleUntil(() -> "Try again later.".equals(alert()));
        assertEquals(2, ((ListView) view(top(), R.id.listView)).getCount());
    }

    @Test
    public void leavingWithNoReasonsLoadedStaysOnTheList() {
        synchronized (server) {
            AccountRoutes.of(server).reasons.clear();
        }
        // With no reasons on the server, loading shows the generic error and the delete button
        // leaves the screen where it is.
        signInWith(0);
        ((ListView) activity.findViewById(R.id.drawerListView)).performItemClick(null, 6, 6);
        idleUntil(() -> string(R.string.dialogErrorMessage).equals(alert()));
        click(top(), R.id.btnSecession);
        assertTrue(top() instanceof SecessionSelectFragment);
    }

    /** Signs in and opens account deletion from the drawer, once its reasons have loaded. */
    private void openSecessionReasons() {
        signInWith(0);
        ((ListView) activity.findViewById(R.id.drawerListView)).performItemClick(null, 6, 6);
        // The three reason buttons have to be present before a test picks one.
        idleUntil(() -> top() instanceof SecessionSelectFragment
                && ((RadioGroup) view(top(), R.id.radioGroup)).getChildCount() == 3);
    }

    @Test
    public void deletingTheAccountEmptiesTheMemberAndTheNextStartIsProvisional() {
        openSecessionReasons();
        ((RadioGroup) view(top(), R.id.radioGroup)).check(1);
        // Checking the button with id 1 passes reasonId 2 to the next screen, and the server
        // records that reason as "2".
        click(top(), R.id.btnSecession);
        idleUntil(() -> top() instanceof SecessionFragment);
        assertEquals(2, top().getArguments().getInt("reasonId"));

        click(top(), R.id.btnSecession);
        idleUntil(() -> string(R.string.dialogMessage32).equals(alert()));
        // Deletion sets the member back to provisional with an empty nickname and removes every
        // key mapped to its uid.
        synchronized (server) {
            assertEquals(1, me.registCd);
            assertEquals("", me.nickname);
            assertTrue(!server.keys.containsValue(me.uid));
            assertEquals("2", AccountRoutes.of(server).secessions.get(0)[1]);
        }
        assertEquals(1, prefs().getInt("REGIST_CD", 0));
        // Confirming the final alert finishes the main activity.
        yes();
        assertTrue(activity.isFinishing());

        // The next start opens the main screen for the same uid, now provisional.
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // A fresh start with the same preferences goes on to MainActivity, and the server maps the
        // new key to the same uid.
        idleUntil(() -> {
            Intent next = shadowOf(start).getNextStartedActivity();
            return next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        synchronized (server) {
            assertEquals(me.uid, server.keys.get(prefs().getString("ONETIME_KEY", "")));
        }
    }

    @Test
    public void aDeletionTheServerRefusesKeepsTheMember() {
        openSecessionReasons();
        click(top(), R.id.btnSecession);
        idleUntil(() -> top() instanceof SecessionFragment);
        synchronized (server) {
            // An entry is removed from the server's reasons after the choice was made, so the
            // server refuses the chosen one.
            AccountRoutes.of(server).reasons.remove(1);
        }

        click(top(), R.id.btnSecession);
        idleUntil(() -> "Please choose a reason.".equals(alert()));
        synchronized (server) {
            // The member stays registered, no secession is recorded and the activity keeps
            // running.
            assertEquals(2, me.registCd);
            assertTrue(AccountRoutes.of(server).secessions.isEmpty());
        }
        assertTrue(!activity.isFinishing());
    }
}
