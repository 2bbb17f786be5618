/*
 * Checks UpgradeDialog on a bare Robolectric activity. For each of the two buttons, a fresh dialog
 * shows a message, the message view is read back, and the button is clicked. The dialog must then
 * be closed, and the callback's answers are collected across both rounds.
 */
package cn.weldabex.wcsf.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.weldabex.wcsf.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    @Test
    public void showsTheMessageConfirmAnswersTrueCancelFalseAndEachCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        for (int button : new int[]{R.id.confirm, R.id.cancel}) {
            UpgradeDialog dialog = new UpgradeDialog(activity);
            dialog.show("发现新版本，是否升级？", (upgradeDialog, confirm) -> answers.add(confirm));
            // Runs the main looper's queued work before the dialog's views are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("发现新版本，是否升级？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // The order follows the loop: confirm comes first and cancel second, so the answers are
        // true, then false.
        assertEquals(List.of(true, false), answers);
    }
}
