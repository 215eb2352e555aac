/*
 * Looks up, on a background thread, the external data records AltetraDmp holds for a user's
 * external identifier under the "dk2" type and returns the list as the task result; with debugging
 * on it logs each record and its profile group and item pairs.
 */
package dk.tv2.tv2cxense.request;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.altetra.dmp.AltetraDmp;
import com.altetra.dmp.Profile;
import com.altetra.dmp.UserExternalData;

import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.tv2cxense.user.Tv2AltetraUser;

import java.util.List;

public class Tv2AltetraExternalUserDataRequest extends AsyncTask<Tv2AltetraUser, Integer, List<UserExternalData>> {

    private static final String TAG = Tv2AltetraExternalUserDataRequest.class.getSimpleName();

    @Override
    protected List<UserExternalData> doInBackground(@Nullable Tv2AltetraUser... altetraUser) {

        List<UserExternalData> userExternalData = null;

        // A null argument array yields a null result; only the first user in the array is read,
        // and any further users are ignored.
        if (altetraUser != null) {
            Tv2AltetraUser user = altetraUser[0];
            String externalIdentifier = user.getExternalIdentifier();

            userExternalData = AltetraDmp.getUserExternalData(externalIdentifier, "dk2");

            // Logging is gated on the global flag in Tv2Altetra, set through
            // Tv2Altetra.setDebugging.
            if (Tv2Altetra.isDebugging()) {
                for (UserExternalData data : userExternalData) {
                    Log.d(TAG, "Data; id: " + data.getId() + ", type: " + data.getType() + ", profile: " + data.getProfile());
                    for (Profile profile : data.getProfile()) {
                        Log.d(TAG, "Profile; group: " + profile.getGroup() + ", item: " + profile.getItem());
                    }
                }
            }
        }

        return userExternalData;
    }
}
