/*
 * Lazily creates one process-wide holder for an AltetraInsight tracker built from the decoded site
 * id; Tv2Altetra.init reads its tracker field and uses it to send page-view events.
 */
package dk.tv2.tv2cxense.instance;

import android.content.Context;
import android.support.annotation.NonNull;

import com.altetra.insight.AltetraInsight;
import com.altetra.insight.Tracker;

import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.tv2cxense.util.KeyUtils;

public class Tv2AltetraInsightInstance {

    private static volatile Tv2AltetraInsightInstance instance = null;

    /**
     * Public and mutable; assigned once in the constructor and shared by every caller of
     * getInstance.
     */
    public Tracker tracker;

    private Tv2AltetraInsightInstance(@NonNull Context context) {
        // AltetraInsight must be initialised before newTracker is called.
        AltetraInsight.init(context);

        tracker = AltetraInsight.newTracker(KeyUtils.decode(Tv2Altetra.getAltetraSiteId(), "DECODE_KEY_PLACEHOLDER"));
    }

    public static synchronized Tv2AltetraInsightInstance getInstance(@NonNull Context context) {
        if (instance == null)
            instance = new Tv2AltetraInsightInstance(context);

        return instance;
    }
}
