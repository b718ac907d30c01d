/*
 * Tries five source loaders for one AdRequest2 in a stored order and stops at the first that
 * reports success, with a two-entry fallback list and two retry helpers as further routes.
 * startLoading walks the order held in indexMap and passes over disabled loader indices. Each
 * loader's loadSimple broadcasts the request, stamps a start time, calls its SourceLoaders method,
 * records the completed step and elapsed time, then broadcasts again. runFallbacks walks the
 * fallbacks array the same way through loadWithFlags. stepIndex and chainIndex persist between
 * calls, so a later call without a reset resumes after the entry last tried.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;

import com.calmevan.music.AppUtils;
import com.calmevan.music.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import k.g.a.a.n.c;
import k.g.a.a.n.e;

import org.json.JSONException;

/**
 * Runs the loaders in the configured order until one succeeds, and keeps a
 * separate list of fallback steps that are tried the same way.
 */
public class AdLoadChain {

    /**
     * The request the loaders fill in; its completedStep, pendingStep, cached and errorLog fields
     * are written by this class.
     */
    public final AdRequest2 request;
    public final Context context;
    public final boolean analyticsEnabled;
    /**
     * Looked up once in the constructor through AdManager by the request id, with 1 or 0 passed
     * for the telemetry flag; getResult returns it unchanged.
     */
    public final AdRequest2 result;
    /**
     * Order of loaders: position i holds the index into loaders that is tried i-th, so every entry
     * must lie from 0 to loaders.length - 1.
     */
    public final int[] indexMap;
    /**
     * Loader indices, not positions in indexMap, that startLoading passes over.
     */
    public final ArrayList<Integer> skipSet;

    /**
     * Position in indexMap of the loader last tried by startLoading; -1 means none yet, and
     * reportDuration logs nothing then.
     */
    public int stepIndex = -1;
    /**
     * Index into fallbacks last tried; its start value is set once by runFallbacks, guarded by
     * configured.
     */
    public int chainIndex = -1;
    /**
     * Milliseconds from System.currentTimeMillis, written by markStart; elapsedTime is the gap
     * from here up to applyResult.
     */
    public long startTime = -1;
    public long elapsedTime = -1;
    public boolean started = false;
    public boolean configured = false;

    /**
     * Five loaders, each known by its position in this array, which is the number passed to
     * markStep and applyStep and stored in request.completedStep. Only loadSimple does work here;
     * loadWithFlags goes to LoadStepHelper and reports false.
     */
    public final LoadStep[] loaders = {
        new LoadStep() {
            @Override
            public boolean loadSimple(LocalBroadcastManager broadcaster, Context ctx) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, c, InterruptedException {
                // Broadcasting before and after lets a receiver see the request both before the
                // load and with completedStep updated.
                sendToHost(AdLoadChain.this, broadcaster);
                markStep(AdLoadChain.this, 0);
                boolean ok = SourceLoaders.loadPrimary(ctx, getRequest(AdLoadChain.this));
                // Records this loader's index as completed whether or not ok is true, along with
                // the time since markStep.
                applyStep(AdLoadChain.this, ok, 0);
                sendToHost(AdLoadChain.this, broadcaster);
                return ok;
            }

            @Override
            public boolean loadWithFlags(LocalBroadcastManager broadcaster, Context ctx, boolean first, boolean second) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, InterruptedException, c {
                return LoadStepHelper.tryLoadStepFlags(this, broadcaster, ctx, first, second);
            }
        },
        new LoadStep() {
            @Override
            public boolean loadSimple(LocalBroadcastManager broadcaster, Context ctx) throws InterruptedException, IOException, JSONException, c {
                sendToHost(AdLoadChain.this, broadcaster);
                markStep(AdLoadChain.this, 1);
                boolean ok = SourceLoaders.loadSecondary(ctx, getRequest(AdLoadChain.this));
                applyStep(AdLoadChain.this, ok, 1);
                sendToHost(AdLoadChain.this, broadcaster);
                return ok;
            }

            @Override
            public boolean loadWithFlags(LocalBroadcastManager broadcaster, Context ctx, boolean first, boolean second) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, InterruptedException, c {
                return LoadStepHelper.tryLoadStepFlags(this, broadcaster, ctx, first, second);
            }
        },
        new LoadStep() {
            @Override
            public boolean loadSimple(LocalBroadcastManager broadcaster, Context ctx) throws JSONException, InterruptedException, IOException, c {
                sendToHost(AdLoadChain.this, broadcaster);
                markStep(AdLoadChain.this, 2);
                boolean ok = SourceLoaders.loadTertiary(ctx, getRequest(AdLoadChain.this));
                applyStep(AdLoadChain.this, ok, 2);
                sendToHost(AdLoadChain.this, broadcaster);
                return ok;
            }

            @Override
            public boolean loadWithFlags(LocalBroadcastManager broadcaster, Context ctx, boolean first, boolean second) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, InterruptedException, c {
                return LoadStepHelper.tryLoadStepFlags(this, broadcaster, ctx, first, second);
            }
        },
        new LoadStep() {
            @Override
            public boolean loadSimple(LocalBroadcastManager broadcaster, Context ctx) throws InterruptedException, IOException, JSONException, c {
                sendToHost(AdLoadChain.this, broadcaster);
                markStep(AdLoadChain.this, 3);
                boolean ok = SourceLoaders.loadQuaternary(ctx, getRequest(AdLoadChain.this));
                applyStep(AdLoadChain.this, ok, 3);
                sendToHost(AdLoadChain.this, broadcaster);
                return ok;
            }

            @Override
            public boolean loadWithFlags(LocalBroadcastManager broadcaster, Context ctx, boolean first, boolean second) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, InterruptedException, c {
                return LoadStepHelper.tryLoadStepFlags(this, broadcaster, ctx, first, second);
            }
        },
        new LoadStep() {
            @Override
            public boolean loadSimple(LocalBroadcastManager broadcaster, Context ctx) throws InterruptedException, IOException, c {
                sendToHost(AdLoadChain.this, broadcaster);
                markStep(AdLoadChain.this, 4);
                // False marks a normal load. retryLastLoader calls the same loader with true.
                boolean ok = SourceLoaders.loadLast(ctx, getRequest(AdLoadChain.this), false);
                applyStep(AdLoadChain.this, ok, 4);
                sendToHost(AdLoadChain.this, broadcaster);
                return ok;
            }

            @Override
            public boolean loadWithFlags(LocalBroadcastManager broadcaster, Context ctx, boolean first, boolean second) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, InterruptedException, c {
                return LoadStepHelper.tryLoadStepFlags(this, broadcaster, ctx, first, second);
            }
        }
    };

    /**
     * Two fallback steps for runFallbacks; here only loadWithFlags does work, and loadSimple goes
     * to LoadStepHelper and reports false.
     */
    public final LoadStep[] fallbacks = {
        new LoadStep() {
            @Override
            public boolean loadWithFlags(LocalBroadcastManager broadcaster, Context ctx, boolean fb1, boolean fb2) throws JSONException, InterruptedException, IOException, c {
                // Ignores both flags.
                return SourceLoaders.loadFallback(ctx, getRequest(AdLoadChain.this));
            }

            @Override
            public boolean loadSimple(LocalBroadcastManager broadcaster, Context ctx) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, InterruptedException, c {
                return LoadStepHelper.tryLoadStep(this, broadcaster, ctx);
            }
        },
        new LoadStep() {
            @Override
            public boolean loadWithFlags(LocalBroadcastManager broadcaster, Context ctx, boolean fb1, boolean fb2) throws InterruptedException, c, JSONException, IOException {
                // Tries loadAlternative first; if it returns false or throws e, the exception is
                // printed and loadBackup gets the same flags. Other exceptions from
                // loadAlternative skip loadBackup and reach the caller.
                try {
                    if (SourceLoaders.loadAlternative(ctx, getRequest(AdLoadChain.this), fb1, fb2)) {
                        return true;
                    }
                } catch (e e) {
                    e.printStackTrace();
                }
                return SourceLoaders.loadBackup(ctx, getRequest(AdLoadChain.this), fb1, fb2);
            }

            @Override
            public boolean loadSimple(LocalBroadcastManager broadcaster, Context ctx) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, InterruptedException, c {
                return LoadStepHelper.tryLoadStep(this, broadcaster, ctx);
            }
        }
    };

    public AdLoadChain(AdRequest2 target, Context ctx, boolean telemetry) {
        this.request = target;
        this.context = ctx;
        this.analyticsEnabled = telemetry;
        this.result = AdManager.getInstance(ctx).findRequest(target.id, telemetry ? 1 : 0);
        // The stored order is reset when its length differs from the number of loaders, and
        // indexMap is read only after that, so it sees the reset order.
        if (AppUtils.getLoaderOrder(ctx).length != this.loaders.length) {
            AppUtils.resetLoaderOrder(ctx);
        }
        this.indexMap = AppUtils.getLoaderOrder(ctx);
        this.skipSet = AppUtils.getDisabledLoaders(ctx);
    }

    /**
     * Static pass-throughs the anonymous loaders use to reach the chain's instance methods.
     */
    public static void sendToHost(AdLoadChain chain, LocalBroadcastManager broadcaster) {
        chain.sendResultIntent(broadcaster);
    }

    public static void markStep(AdLoadChain chain, int id) {
        chain.markStart(id);
    }

    public static AdRequest2 getRequest(AdLoadChain chain) {
        return chain.request;
    }

    public static void applyStep(AdLoadChain chain, boolean ok, int id) {
        chain.applyResult(ok, id);
    }

    /**
     * Logs only when analytics was enabled at construction and some loader has finished, meaning
     * completedStep is 0 or more.
     */
    public void reportTiming(int state, int event) {
        if (this.analyticsEnabled && this.request.completedStep >= 0) {
            Analytics.getInstance().logEvent(state, event);
            Analytics.getInstance().flush();
        }
    }

    /**
     * Logs the loader index found at stepIndex, not the position itself, with elapsed time in
     * whole seconds: 2500 ms gives 2.
     */
    public void reportDuration(boolean success) {
        if (this.stepIndex >= 0) {
            Analytics analytics = Analytics.getInstance();
            analytics.logResult(this.indexMap[this.stepIndex], success, (int) (this.elapsedTime / 1000));
            Analytics.getInstance().flush();
        }
    }

    public final void markStart(int id) {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Clears pendingStep to -1 and derives elapsedTime from the startTime set by markStart, so
     * markStart must run first for the value to mean anything.
     */
    public final void applyResult(boolean ok, int id) {
        this.request.completedStep = id;
        this.request.pendingStep = -1;
        this.elapsedTime = System.currentTimeMillis() - this.startTime;
    }

    public final void sendResultIntent(LocalBroadcastManager host) {
        // A null broadcaster, as loadStepSilently passes, sends nothing. The intent carries the
        // fixed code 13 and the request itself as extras.
        if (host != null) {
            Intent broadcast = new Intent(StringResources.get(AppUtils.getAppContext(), R.string.ThreeInstantRelyWouldntDuplicate));
            broadcast.putExtra(StringResources.get(AppUtils.getAppContext(), R.string.OfferingInfrastructureSlow), 13);
            broadcast.putExtra(StringResources.get(AppUtils.getAppContext(), R.string.FilesMediumAccessibilityOne), this.request);
            host.sendBroadcast(broadcast);
        }
    }

    /**
     * Returns true or throws; it never returns false. Interruptions pass through unchanged, while
     * other exceptions and errors are written into request.errorLog and the walk goes on.
     */
    public boolean startLoading(boolean initial) throws AdException, InterruptedException, InterruptedIOException {
        this.started = true;
        // A forcedStep of 0 or more bypasses the order and skip list: cached is cleared, only that
        // loader runs, and any failure ends in AdException naming the step.
        if (this.request.forcedStep >= 0) {
            this.request.cached = null;
            try {
                if (this.loaders[this.request.forcedStep].loadSimple(LocalBroadcastManager.getInstance(this.context), this.context)) {
                    return true;
                }
            } catch (InterruptedException | InterruptedIOException ie) {
                throw ie;
            } catch (Exception | Error err) {
                err.printStackTrace();
                this.request.errorLog.append(StringResources.get(this.context, R.string.ProjectEtymologyPublicEdublogLowered));
                this.request.errorLog.append(this.request.forcedStep);
                this.request.errorLog.append(err.getMessage());
                this.request.errorLog.append(TextConstants.SEPARATOR);
            }
            throw new AdException(String.format(StringResources.get(this.context, R.string.ConcurrentlyWebcomicApps), this.request.forcedStep));
        }
        boolean done = false;
        // With initial false, stepIndex keeps its last value and the walk resumes at the next
        // position, so a loader that already succeeded is not tried again.
        if (initial) {
            this.stepIndex = -1;
        }
        // Example: indexMap 2,0,1,3,4 with skipSet holding 0 tries loader 2, passes over 0, then
        // tries 1 and onward until one returns true or position 4 has been tried.
        while (!done && this.stepIndex < this.loaders.length - 1) {
            this.stepIndex++;
            try {
                if (!this.skipSet.contains(this.indexMap[this.stepIndex])) {
                    done = this.loaders[this.indexMap[this.stepIndex]].loadSimple(LocalBroadcastManager.getInstance(this.context), this.context);
                }
            } catch (InterruptedException | InterruptedIOException ie2) {
                throw ie2;
            } catch (Exception | Error err2) {
                err2.printStackTrace();
                this.request.errorLog.append(StringResources.get(this.context, R.string.SeditMediationRequirementsScheduling));
                // Logs the position in the order, unlike the forced path, which logs the loader
                // index.
                this.request.errorLog.append(this.stepIndex);
                this.request.errorLog.append(err2.getMessage());
                this.request.errorLog.append(TextConstants.SEPARATOR);
            }
        }
        if (!done) {
            throw new AdException(StringResources.get(this.context, R.string.SurveysTextTransitionLowered));
        }
        return true;
    }

    /**
     * Calls the last loader's source with true up to attempts times; any exception or error is
     * printed and counts as a failed try. With attempts 0 or less it throws at once.
     */
    public boolean retryLastLoader(int attempts) throws AdException {
        while (attempts > 0) {
            try {
                if (SourceLoaders.loadLast(this.context, this.request, true)) {
                    return true;
                }
            } catch (Exception | Error err) {
                err.printStackTrace();
            }
            attempts--;
        }
        throw new AdException(StringResources.get(this.context, R.string.InsteadShareLowensohnDesign));
    }

    /**
     * Tries loadAlternative up to attempts times, then loadBackup once, both with the given flags;
     * attempts 0 or less means only loadBackup runs.
     */
    public boolean runLegacyFallback(int attempts, boolean first, boolean second) throws AdException {
        while (attempts > 0) {
            try {
                if (SourceLoaders.loadAlternative(this.context, this.request, first, second)) {
                    return true;
                }
            } catch (Exception | Error err) {
                err.printStackTrace();
            }
            attempts--;
        }
        try {
            if (SourceLoaders.loadBackup(this.context, this.request, first, second)) {
                return true;
            }
        } catch (Exception | Error err) {
            err.printStackTrace();
        }
        throw new AdException(StringResources.get(this.context, R.string.InsteadShareLowensohnDesign));
    }

    public boolean runFallbacks(int attempts, boolean first, boolean second) throws AdException, InterruptedException, InterruptedIOException, c {
        boolean done = false;
        // The start point is chosen only on the first call. attempts of 1 or less sets chainIndex
        // to fallbacks.length - 2, which is 0, so the first increment lands on 1 and only the
        // second fallback runs; larger values start from -1 and try both.
        if (!this.configured) {
            this.configured = true;
            if (attempts <= 1) {
                this.chainIndex = this.fallbacks.length - 2;
            } else {
                this.chainIndex = -1;
            }
        }
        while (true) {
            // Later calls resume after chainIndex; once it reaches the last fallback no step runs
            // and the call throws.
            if (done || this.chainIndex >= this.fallbacks.length - 1) {
                break;
            }
            this.chainIndex++;
            try {
                done = this.fallbacks[this.chainIndex].loadWithFlags(LocalBroadcastManager.getInstance(this.context), this.context, first, second);
            } catch (InterruptedException | InterruptedIOException | c ee) {
                throw ee;
            } catch (Exception | Error err) {
                err.printStackTrace();
            }
        }
        if (!done) {
            throw new AdException(StringResources.get(this.context, R.string.MatterthatGaryNorm));
        }
        return true;
    }

    public boolean isStarted() {
        return this.started;
    }

    public AdRequest2 getResult() {
        return this.result;
    }

    public int getStepCount() {
        return this.loaders.length;
    }

    /**
     * stepIndex here indexes loaders directly, not indexMap, and the skip list is not checked. The
     * null broadcaster means no intents are sent, and checked exceptions give false.
     */
    public boolean loadStepSilently(int stepIndex) {
        try {
            return this.loaders[stepIndex].loadSimple(null, this.context);
        } catch (BadPaddingException | InvalidKeyException | IllegalBlockSizeException | JSONException | InvalidAlgorithmParameterException | IOException | InterruptedException | c err) {
            err.printStackTrace();
            return false;
        }
    }

    /**
     * One load route; which of the two methods does the work depends on the array the step sits
     * in.
     */
    public static interface LoadStep extends Serializable {
        boolean loadWithFlags(LocalBroadcastManager broadcaster, Context context, boolean first, boolean second) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, InterruptedException, c;

        boolean loadSimple(LocalBroadcastManager broadcaster, Context context) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, JSONException, InvalidAlgorithmParameterException, IOException, InterruptedException, c;
    }
}
