/*
 * Robolectric tests for the bank card manager, each with a fresh local server and a verified user
 * from CardsRun. The first test switches to the credit tab and adds a card through
 * AddCreditCardActivity, whose result is fed back to the manager. It then sets the card's reminder
 * day through SetCardDeteActivity and checks the server's stored card. The second test opens
 * ChangeCardActivity from the settlement card and sends a code. It checks that a wrong code is
 * refused and the sent code replaces the savings card. Started screens are always built from the
 * intents the manager started.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.CardsRun;
import com.quateza.dsmobleps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class CardManagerActivityTest {

    /**
     * Opened from the mine page: the settlement card shows; on the credit tab "+" adds a credit
     * card (its bank found from the number), the list shows it, and its reminder day is set.
     */
    @Test
    public void addsACreditCardAndSetsItsReminder() throws Exception {
        AppServer server = AppRun.server();
        try {
            // A verified user already has a settlement card, the one row awaited below.
            CardsRun.verified(server, "13800138000");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardManagerActivity.class).putExtra("title", "银行卡管理");
            CardManagerActivity manager = Robolectric.buildActivity(CardManagerActivity.class, intent).setup().get();
            ListView cards = (ListView) manager.findViewById(R.id.lv_cardLists);
            AppRun.await("the settlement card", () -> cards.getCount() == 1);

            // On the credit tab, the top-right button starts the add screen.
            manager.findViewById(R.id.tv_creditCard).performClick();
            manager.findViewById(R.id.top_right).performClick();
            Intent add = shadowOf(manager).getNextStartedActivity();
            assertEquals(AddCreditCardActivity.class.getName(), add.getComponent().getClassName());
            AddCreditCardActivity adding = Robolectric.buildActivity(AddCreditCardActivity.class, add).setup().get();
            ((TextView) adding.findViewById(R.id.et_bankNum)).setText("6253 3012 3456 7892");
            TextView bank = (TextView) adding.findViewById(R.id.tv_bankName);
            // The bank name fills from the number typed, so adding waits for it.
            AppRun.await("the bank of the number", () -> bank.getText().toString().equals("中国工商银行"));
            // CardsRun.tap clicks the button.
            CardsRun.tap(adding.findViewById(R.id.btn_confirm));
            // Success is shown as an AlertDialog, whose positive button finishes the add screen
            // with RESULT_OK.
            AppRun.await("the card added", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());

            // The manager reloads the credit list once the add screen's result comes back.
            shadowOf(manager).receiveResult(add, Activity.RESULT_OK, null);
            // The count is 1 again, now for the credit tab, so the row's bank name tells the new
            // card from the settlement card.
            AppRun.await("the credit card listed", () -> cards.getCount() == 1
                    && ((TextView) cards.getAdapter().getView(0, null, cards).findViewById(R.id.tv_bankName)).getText().toString().contains("中国工商银行"));
            // Tapping a credit card opens a dialog whose set-date item starts SetCardDeteActivity.
            shadowOf(cards).performItemClick(0);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_setDate).performClick();
            Intent set = shadowOf(manager).getNextStartedActivity();
            SetCardDeteActivity setting = Robolectric.buildActivity(SetCardDeteActivity.class, set).setup().get();
            setting.findViewById(R.id.rl_date).performClick();
            ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
            // Day rows are zero-based: position 14 is day 15, which is the day the server stores
            // below.
            shadowOf(days).performItemClick(14);
            ((android.widget.Switch) setting.findViewById(R.id.sv_swith_date)).setChecked(true);
            setting.findViewById(R.id.btn_confirm).performClick();
            // The toast confirms the reminder is on after the server answers.
            AppRun.await("the reminder set", () -> "已开启还款提醒".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

            User.Card card = server.state().user("13800138000").creditCards.get(0);
            assertEquals("6253301234567892", card.number);
            assertEquals("15", card.day);
            // The open flag is stored as the string "1".
            assertEquals("1", card.open);
        } finally {
            server.stop();
        }
    }

    /**
     * Tapping the settlement card opens the change screen: the new card's bank is found from its
     * number, a code goes to the phone; a wrong code is refused, the one sent changes the card.
     */
    @Test
    public void changesTheSettlementCardWithTheCodeSentToItsPhone() throws Exception {
        AppServer server = AppRun.server();
        try {
            // A different phone from the first test.
            CardsRun.verified(server, "13800138001");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardManagerActivity.class);
            CardManagerActivity manager = Robolectric.buildActivity(CardManagerActivity.class, intent).setup().get();
            ListView cards = (ListView) manager.findViewById(R.id.lv_cardLists);
            AppRun.await("the settlement card", () -> cards.getCount() == 1);
            // Tapping the settlement card starts the change screen directly, with no dialog.
            shadowOf(cards).performItemClick(0);
            Intent change = shadowOf(manager).getNextStartedActivity();
            ChangeCardActivity changing = Robolectric.buildActivity(ChangeCardActivity.class, change).setup().get();
            ((TextView) changing.findViewById(R.id.et_bankNum)).setText("6217009876543213");
            TextView bank = (TextView) changing.findViewById(R.id.tv_bankName);
            // As with adding, the new number's bank must show before a code is asked for.
            AppRun.await("the bank of the number", () -> bank.getText().toString().equals("中国建设银行"));
            CardsRun.tap(changing.findViewById(R.id.tv_getCode));
            AppRun.await("the code sent", () -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            // Reads the code the server sent to this phone.
            String code = server.state().smsCode("13800138001");

            TextView codeField = (TextView) changing.findViewById(R.id.et_code);
            // Chooses a code that is always wrong: if the sent code is 000000 it types 111111,
            // otherwise 000000.
            codeField.setText(code.equals("000000") ? "111111" : "000000");
            CardsRun.tap(changing.findViewById(R.id.btn_confirm));
            AppRun.await("the wrong code refused", () -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            // The field is reused with the real code, and the second confirm sends it.
            codeField.setText(code);
            CardsRun.tap(changing.findViewById(R.id.btn_confirm));
            AppRun.await("the card changed", () -> "结算卡更换成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

            // The server's savings card now holds the new number, and the change screen returned
            // RESULT_OK.
            assertEquals("6217009876543213", server.state().user("13800138001").savingsCard.number);
            assertEquals(Activity.RESULT_OK, shadowOf(changing).getResultCode());
        } finally {
            server.stop();
        }
    }
}
