/*
 * Links the user's AltetraDmp identifier to their external identifier under the "dk2" type on a
 * background thread; Tv2Altetra.init starts it after storing the email as the external identifier.
 */
package dk.tv2.tv2cxense.request;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.altetra.dmp.AltetraDmp;

import dk.tv2.tv2cxense.user.Tv2AltetraUser;

public class Tv2AltetraLinkExternalUser extends AsyncTask<Tv2AltetraUser, Integer, Void> {

    private static final String TAG = Tv2AltetraLinkExternalUser.class.getSimpleName();

    @Override
    protected Void doInBackground(@NonNull Tv2AltetraUser[] altetraUser) {

        Tv2AltetraUser user = altetraUser[0];
        String externalIdentifier = user.getExternalIdentifier();

        // A missing external identifier skips the call, and any exception is logged rather than
        // rethrown, so the task always completes with null.
        try {
            if (externalIdentifier != null) {
                AltetraDmp.setUserExternalLink(user.getUserIdentifier(), "dk2", externalIdentifier);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error during link of external Altetra user", e);
        }

        return null;
    }
}
