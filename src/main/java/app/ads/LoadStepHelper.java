/*
 * Gives the second LoadStep method of each AdLoadChain step a body: both helpers ignore every
 * argument and return false, so a call through that method reads as a failed load. Their throws
 * clauses match the interface, so step bodies can return the result directly.
 */
package app.ads;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import k.g.a.a.n.c;

import org.json.JSONException;

/**
 * Default bodies for the AdLoadChain.LoadStep methods; both report no success.
 */
public final class LoadStepHelper {

    /**
     * Backs loadSimple for the fallback steps.
     */
    public static boolean tryLoadStep(AdLoadChain.LoadStep step, LocalBroadcastManager broadcaster, Context context)
            throws BadPaddingException, InvalidKeyException,
                   IllegalBlockSizeException, JSONException,
                   InvalidAlgorithmParameterException, IOException,
                   InterruptedException, c {
        return false;
    }

    /**
     * Backs loadWithFlags for the five loaders.
     */
    public static boolean tryLoadStepFlags(AdLoadChain.LoadStep step, LocalBroadcastManager broadcaster, Context context,
            boolean testMode, boolean detectionEnabled)
            throws BadPaddingException, InvalidKeyException,
                   IllegalBlockSizeException, JSONException,
                   InvalidAlgorithmParameterException, IOException,
                   InterruptedException, c {
        return false;
    }
}
