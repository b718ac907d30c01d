package app.ads;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.calmevan.music.AppUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The order in which the ad networks are asked: 1 AdMob, 2 StartApp, 3 Facebook, 4 MoPub. Each
 * network is asked once per round; 0 ends the round.
 */
public class AdFallbackOrder {
    public static final String PREF_ORDER = "ad_network_order";
    public static AdFallbackOrder instance;
    /**
     * Used until load runs; after load it is whatever parseIds returns for the stored list.
     */
    public int[] order = {1, 2, 3, 4};
    public final Set<Integer> bannerTried = new HashSet<>();
    public final Set<Integer> interstitialTried = new HashSet<>();

    public static synchronized AdFallbackOrder getInstance() {
        if (instance == null) {
            instance = new AdFallbackOrder();
        }
        return instance;
    }

    /**
     * Reads the stored order, a comma list such as "3,1,2,4".
     */
    public void load(Context context) {
        // The default "1,2,3,4" applies only when the key is absent; reset then starts both rounds
        // with nothing tried.
        this.order = AppUtils.parseIds(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_ORDER, "1,2,3,4"));
        reset();
    }

    public void reset() {
        this.bannerTried.clear();
        this.interstitialTried.clear();
    }

    /**
     * Clearing first makes every call start a new round from the head of the order.
     */
    public int firstBanner() {
        this.bannerTried.clear();
        return next(this.bannerTried);
    }

    /**
     * With order 3,1,2,4 and failed 3 this gives 1; once 1, 2 and 4 have failed too it gives 0.
     */
    public int nextBanner(int failed) {
        this.bannerTried.add(failed);
        return next(this.bannerTried);
    }

    public int firstInterstitial() {
        this.interstitialTried.clear();
        return next(this.interstitialTried);
    }

    public int nextInterstitial(int failed) {
        this.interstitialTried.add(failed);
        return next(this.interstitialTried);
    }

    /**
     * Once StartApp has failed in a round, forcing it would only ask it again.
     */
    public boolean startAppFailed() {
        return this.bannerTried.contains(2) || this.interstitialTried.contains(2);
    }

    /**
     * Returns 0 once every id in order is in tried, or at once when order is empty.
     */
    public int next(Set<Integer> tried) {
        for (int network : this.order) {
            if (!tried.contains(network)) {
                return network;
            }
        }
        return 0;
    }
}
