/*
 * Lazily creates one process-wide object whose construction initialises the AltetraDmp client with
 * the admin user and API key taken from Tv2Altetra, each passed through KeyUtils.decode first.
 */
package dk.tv2.tv2cxense.instance;

import android.content.Context;
import android.support.annotation.NonNull;

import com.altetra.dmp.AltetraDmp;

import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.tv2cxense.util.KeyUtils;

public class Tv2AltetraDmpInstance {

    private static volatile Tv2AltetraDmpInstance instance = null;

    private Tv2AltetraDmpInstance(@NonNull Context context) {

        // Runs once per process because of the singleton. Both credentials are decoded before
        // AltetraDmp.init.
        AltetraDmp.init(context, KeyUtils.decode(Tv2Altetra.getAltetraAdminUser(), "DECODE_KEY_PLACEHOLDER"), KeyUtils.decode(Tv2Altetra.getAltetraAdminApiKey(), "DECODE_KEY_PLACEHOLDER"));
    }

    /**
     * Synchronized, so concurrent first calls build at most one instance; later calls ignore their
     * context and return the first object.
     */
    public static synchronized Tv2AltetraDmpInstance getInstance(@NonNull Context context) {
        if (instance == null)
            instance = new Tv2AltetraDmpInstance(context);

        return instance;
    }
}
