/*
 * Checks how launch links reach the LaunchHelper callbacks, how StringCheckerHelper maps locales,
 * how LocalNotificationHelper treats ids and delays, and which TalkingData events are logged.
 * Before each test BULL is launched, the first launchFrom is awaited and the engine is reset
 * again, so a test's awaitAny sees only the launch it caused.
 */
package jp.ixdaro.Yggdrasil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import host.Engine;
import host.Launch;

/** Launch sources, language codes, local notification ids and TalkingData events. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    private BULL bull;

    @Before
    public void launch() {
        Engine.reset();
        bull = Launch.bull();
        // The user launch reaches the engine on its GL thread; later launches are awaited alone.
        Engine.awaitAny("LaunchHelper.launchFrom", 5000);
        Engine.reset();
    }

    /**
     * Delivers a view intent to the running activity and waits up to 5 seconds for the named
     * callback, returning its arguments.
     */
    private Object[] launchedBy(String uri, String call) {
        Launch.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        return Engine.awaitAny("LaunchHelper." + call, 5000).args;
    }

    @Test
    public void eachLaunchSourceReachesItsCallback() {
        // A campaign link passes campaign_id, a raid link passes lcoBtnId and from, and any other
        // scheme reaches launchFromOtherApp with the whole URI and its scheme.
        assertArrayEquals(new Object[] {"c9"}, launchedBy("ygg://campaign?campaign_id=c9", "launchFrom"));
        assertArrayEquals(new Object[] {"b1", "top"}, launchedBy("ygg://raid?lcoBtnId=b1&from=top", "launchFromRaid"));
        assertArrayEquals(new Object[] {"other://x?y=1", "other"}, launchedBy("other://x?y=1", "launchFromOtherApp"));
    }

    @Test
    public void languagesOutsideJaKoEnAreZhHantOrEn() {
        // Pairs of locale and expected code: ja and ko pass through, zh becomes zh-Hant and fr
        // falls back to en.
        String[] codes = {"ja", "ja", "ko", "ko", "zh", "zh-Hant", "fr", "en"};
        for (int i = 0; i < codes.length; i += 2) {
            Locale.setDefault(new Locale(codes[i]));
            assertEquals(codes[i + 1], StringCheckerHelper.getLanguageCode());
        }
    }

    @Test
    public void notificationsKeepTheirOwnIdsAndANegativeDelayIsIgnored() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) bull.getSystemService(Context.ALARM_SERVICE));
        // Delay 0 still schedules an alarm; the second send with id 2 takes the place of the
        // first, and delay -1 schedules nothing, so 2 alarms remain.
        LocalNotificationHelper.send("first", 0, 1);
        LocalNotificationHelper.send("second", 0, 2);
        LocalNotificationHelper.send("again", 0, 2);
        LocalNotificationHelper.send("never", -1, 3);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Firing each pending alarm posts one notification per id, with the latest text for id 2
        // and none for id 3.
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        Engine.idle(0);
        NotificationManager nm = (NotificationManager) bull.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("first", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
        assertEquals("again", shadowOf(shadowOf(nm).getNotification(2)).getContentText());
        assertNull(shadowOf(nm).getNotification(3));
    }

    @Test
    public void onlyEventsOneToTenAreReported() {
        // Event 10 is logged but 11 and 0 are not, so the last entry under the tag is still
        // onCustEvent10.
        TalkingDataHelper.castEvent(10);
        TalkingDataHelper.castEvent(11);
        TalkingDataHelper.castEvent(0);
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TalkingDataAppCpa");
        assertEquals("onCustEvent10", logs.get(logs.size() - 1).msg);
    }
}
