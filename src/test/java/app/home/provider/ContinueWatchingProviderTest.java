/*
 * Signs in an account, waits for its profile to load, then checks the continue-watching page and
 * the error path of the watching count. Both run against the Backend that StandIn starts once for
 * the class. Items must come back newest first, with positions and durations in milliseconds. A
 * 503 on the watchings path must surface as an error in the count LiveData and appear in the
 * request log with a token parameter.
 */
package app.home.provider;

import android.arch.lifecycle.LiveData;

import account.manager.AccountManager2;
import api.model.ErrorInfo;

import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider.ContinueWatchingItem;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Continue watching: the signed-in profile's watchings (catalog.json home.watchings and home.positions) from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContinueWatchingProviderTest {

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stop() {
        StandIn.stop();
    }

    @Test
    public void signedInProfilesWatchingsAndAnErrorAnswer() throws Exception {
        // An account of accounts.json kept by the account store: the profile provider makes its token at the next load.
        String type = RuntimeEnvironment.getApplication().getString(R.string.dalrera_account_sfr_type_sfr);
        // authenticate runs on a worker thread, and the test blocks until it returns, for up to 60
        // seconds.
        StandIn.onWorker(() -> AccountManager2.getInstance().getAccount(type).getAccountStore().authenticate("0612345678", "secret-one"));
        ProfileProvider profile = StandIn.provider(ProfileProvider.class);
        profile.connect(true);
        // At most 400 rounds of StandIn.idle, each at least 10 ms. No assertion follows, so a
        // profile still loading shows up as the later awaitUntil failing.
        for (int i = 0; i < 400 && !profile.getCurrentProfile().isFullyDone(); i++) {
            StandIn.idle();
        }

        IContinueWatchingProvider provider = StandIn.provider(IContinueWatchingProvider.class);
        provider.forceRefresh();
        // forceRefresh asks again; awaitUntil observes the first page of up to 10 items and waits
        // until all 8 watchings are there.
        List<ContinueWatchingItem> items = StandIn.awaitUntil(provider.getPageLiveData(0, 10), l -> l.size() == 8);
        assertEquals("v2", ((Content) items.get(0).content).getId());
        assertEquals("Course Contre la Nuit", ((Content) items.get(0).content).getTitle());
        // 2460_000 ms is 41 minutes watched, out of a 95-minute video (5700_000 ms).
        assertEquals(2460_000L, items.get(0).positionMs);
        assertEquals(5700_000L, items.get(0).durationMs);
        assertEquals("v6", ((Content) items.get(1).content).getId());
        assertEquals(780_000L, items.get(1).positionMs);
        assertTrue(items.get(0).lastUpdateMs > items.get(1).lastUpdateMs);

        // An error answer reaches the count's observers instead of a count.
        StandIn.backend.fail("/auth/mobile/v1/watchings", 503);
        provider.forceRefresh();
        Response2<Integer> count = StandIn.awaitUntil(provider.getWatchingCountLiveData(), r -> r.getError() != null);
        assertEquals("FAILURE_503", ((ErrorInfo) count.getError().getData()).getInternalCode());
        // (?s) lets . cross line breaks, and [^,]* keeps the match inside one entry of the list's
        // comma-separated toString.
        assertTrue(StandIn.backend.requests().toString().matches("(?s).*GET /auth/mobile/v1/watchings\\?[^,]*token=[^,]* -> 503.*"));
    }
}
