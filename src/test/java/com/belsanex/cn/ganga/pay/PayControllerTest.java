/*
 * Checks that PayController hands each order to the pay channel named in the manifest meta-data
 * only once the main looper runs. Each order should leave log lines under PayController.TAG, which
 * the tests read back from Robolectric's captured log in order. A normal order is expected to log
 * the decoded start message and then the channel's own line. A failing order should leave an error
 * line instead of an exception.
 */
package com.belsanex.cn.ganga.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belsanex.cn.ganga.base.IUtils;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.strings.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps only messages logged under PayController.TAG, oldest first, so lines from other tags
     * never shift the indexes the assertions use.
     */
    private List<String> payLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PayController.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void ordersReachPayChannelOnMainThread() {
        PayController controller = new PayController();
        controller.pay(context, new PayInfo("gems", 600));
        controller.pay(context, new PayInfo("gold", 3000));
        // The log is still empty because pay only posts to the main handler; a task that ran
        // inline would already have logged here.
        assertTrue(payLog().isEmpty());

        shadowOf(Looper.getMainLooper()).idle();

        String start = IUtils.bytesToString(Messages.LOG_MESSAGE);
        List<String> log = payLog();
        // Two orders give four lines: for each one, the start message and then the channel's
        // "Order ... stays unpaid" line, in the order the orders were posted.
        assertEquals(4, log.size());
        assertEquals(start, log.get(0));
        assertTrue(log.get(1).contains("gems (600 fen) stays unpaid"));
        assertEquals(start, log.get(2));
        assertTrue(log.get(3).contains("gold (3000 fen) stays unpaid"));
    }

    @Test
    public void failedPaymentIsLoggedAndNotThrown() {
        // A null PayInfo makes the channel's getProductName call throw NullPointerException. The
        // test expects that to be logged as the start message plus " e = " and the exception, and
        // not to escape the looper.
        new PayController().pay(context, null);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> log = payLog();
        assertEquals(2, log.size());
        assertTrue(log.get(1).startsWith(IUtils.bytesToString(Messages.LOG_MESSAGE) + " e = "));
        assertTrue(log.get(1).contains("NullPointerException"));
    }
}
