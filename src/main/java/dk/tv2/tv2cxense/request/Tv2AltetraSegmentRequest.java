/*
 * Fetches, on a background thread, the AltetraDmp segment ids of one user within the single site
 * group given to the constructor, returning them as the task result.
 */
package dk.tv2.tv2cxense.request;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.altetra.dmp.AltetraDmp;
import com.altetra.dmp.IdentityMap;

import dk.tv2.tv2cxense.user.Tv2AltetraUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tv2AltetraSegmentRequest extends AsyncTask<Tv2AltetraUser, Integer, List<String> > {

        private final String TAG = getClass().getSimpleName();

        private String altetraSiteGroupId;

        public Tv2AltetraSegmentRequest(@NonNull String siteGroupIdentifier) {
            altetraSiteGroupId = siteGroupIdentifier;
        }

        @Override
        protected List<String> doInBackground(@NonNull Tv2AltetraUser[] altetraUser) {
            Tv2AltetraUser user = altetraUser[0];
            // The user identifier is keyed with type "cx" here, whereas the other requests use
            // "dk2" for external identifiers.
            Map<String, String> identityMap = IdentityMap.of(user.getUserIdentifier(), "cx");
            List<String> siteGroupIds = new ArrayList<>();

            siteGroupIds.add(this.altetraSiteGroupId);

            List<String> userSegmentIds = null;
            // Any exception from AltetraDmp is logged and swallowed, so a failed lookup yields
            // null rather than an empty list.
            try {
                userSegmentIds = AltetraDmp.getUserSegmentIds(identityMap, siteGroupIds);
            } catch (Exception e) {
                Log.e(TAG, "Exception from AltetraDMP", e);
            }

            return userSegmentIds;
        }
    }
