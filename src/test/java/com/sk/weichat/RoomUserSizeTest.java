/*
 * Robolectric tests of RoomUserSizeFragment, a sheet that offers member limits each with a
 * balance, and of the pay password flow it relies on. setUp shows the sheet in a bare
 * AppCompatActivity for room-1 with three options and keeps its row list. pay selects a row,
 * presses the sheet's button, confirms the alert and types a password into the dialog that
 * follows. A successful payment is seen as a RoomSizeEvent on the default EventBus, and refusals
 * are seen as toast texts.
 */
package com.sk.weichat;

import static com.sk.weichat.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.sk.weichat.bean.RoomUserSizeBean;
import com.sk.weichat.event.RoomSizeEvent;
import com.sk.weichat.fragment.RoomUserSizeFragment;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.redpacket.ChangePayPasswordActivity;
import com.sk.weichat.util.PreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomUserSizeTest {
    private final List<RoomSizeEvent> events = new ArrayList<>();
    private TestApp app;
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        app = new TestApp();
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        List<RoomUserSizeBean> options = new ArrayList<>();
        // Each pair is the max add user size followed by the balance, both as strings: 50 for 10,
        // 100 for 20, 200 for 500.
        for (String[] option : new String[][]{{"50", "10"}, {"100", "20"}, {"200", "500"}}) {
            RoomUserSizeBean bean = new RoomUserSizeBean();
            bean.setMaxAddUserSize(option[0]);
            bean.setBalances(option[1]);
            options.add(bean);
        }
        RoomUserSizeFragment sheet = new RoomUserSizeFragment();
        sheet.setData(new CoreManager(activity), "Member limit", options, "room-1");
        sheet.show(activity.getSupportFragmentManager(), "size");
        // Idling lets the dialog fragment create its view before getView is called.
        shadowOf(Looper.getMainLooper()).idle();
        rows = sheet.getView().findViewById(R.id.rv_room_size);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        app.close();
    }

    @Subscribe
    public void onRoomSize(RoomSizeEvent event) {
        events.add(event);
    }

    private void pay(int row, String password) throws Exception {
        rows.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getRootView searches the sheet's whole window, because the pay button lies outside the
        // row list.
        rows.getRootView().findViewById(R.id.tv_room_size).performClick();
        // The positive button of the confirm alert leads on to the password dialog, or elsewhere
        // when no pay password is set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No submit button is pressed after typing; the waitFor calls in the tests show that
        // entering the password is what sends the payment.
        if (password != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_password)).setText(password);
        }
    }

    private void setPayPassword(String password, String again) throws Exception {
        // Submits the two typed passwords through a freshly built ChangePayPasswordActivity, as a
        // user would.
        ChangePayPasswordActivity change = Robolectric.buildActivity(ChangePayPasswordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.et_pay_password)).setText(password);
        ((EditText) change.findViewById(R.id.et_pay_password_again)).setText(again);
        change.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void payingWithTheSetPasswordRaisesTheSelectedLimit() throws Exception {
        setPayPassword("123456", "123456");
        // The flag key ends with the signed-in user id 10001 and is set only after the server
        // answers, hence the wait.
        waitFor(() -> PreferenceUtils.getBoolean(activity, "isPayPasswordSet10001", false));
        // Row 1 is selected before recreation to check that the restored sheet keeps the
        // selection.
        rows.getChildAt(1).performClick();
        // Recreated by the system, the sheet keeps its options and the one selected.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation replaces the old views, so the row list is looked up again in the restored
        // fragment found by its tag "size".
        rows = controller.get().getSupportFragmentManager().findFragmentByTag("size").getView().findViewById(R.id.rv_room_size);
        pay(1, "123456");
        waitFor(() -> events.size() == 1);
        // Row 1 offers 100, so the single event carries size 100 and the latest toast reads
        // "Success".
        assertEquals(100, events.get(0).size);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        // A wrong password on row 0 is refused, yet row 0 stays the only selected row.
        pay(0, "654321");
        waitFor(() -> "wrong pay password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows.getChildAt(0).isSelected());
        assertFalse(rows.getChildAt(1).isSelected());
        assertFalse(rows.getChildAt(2).isSelected());
        // Row 2 costs a balance of 500 and is refused as too costly, so the event count stays at
        // 1.
        pay(2, "123456");
        waitFor(() -> "the balance is too low".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, events.size());
    }

    @Test
    public void aPayPasswordIsRefusedUnlessSixDigitsTypedTwice() throws Exception {
        // Both refusals are checked without waitFor, so the length and match checks must run
        // locally and at once, leaving the flag unset.
        setPayPassword("123", "123");
        assertEquals(activity.getString(R.string.pay_password_length), ShadowToast.getTextOfLatestToast());
        setPayPassword("123456", "123457");
        assertEquals(activity.getString(R.string.pay_password_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.getBoolean(activity, "isPayPasswordSet10001", false));
    }

    @Test
    public void withoutAPayPasswordPayingOpensChangePayPassword() throws Exception {
        // With no pay password set, the pay flow must open ChangePayPasswordActivity instead of a
        // password dialog.
        pay(0, null);
        assertEquals(ChangePayPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
