/*
 * Reads the external data AltetraDmp holds for the wrapped user's external identifier, caches it
 * on the user and writes a profile back under "dk2"; the user is returned on success, or null when
 * the lookup returns null.
 */
package dk.tv2.tv2cxense.request;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.altetra.dmp.AltetraDmp;
import com.altetra.dmp.Profile;
import com.altetra.dmp.UserExternalData;

import dk.tv2.tv2cxense.user.Tv2AltetraUser;

import java.util.ArrayList;
import java.util.List;

public class Tv2AltetraSetExternalUser extends AsyncTask<Void, Integer, Tv2AltetraUser> {

    private static final String TAG = Tv2AltetraSetExternalUser.class.getSimpleName();

    private Tv2AltetraUser mAltetraUser;

    public Tv2AltetraSetExternalUser(Tv2AltetraUser altetraUser) {
        mAltetraUser = altetraUser;
    }

    @Override
    @Nullable
    protected Tv2AltetraUser doInBackground(Void... params) {
        Tv2AltetraUser altetraUser = null;

        String externalIdentifier = mAltetraUser.getExternalIdentifier();

        List<UserExternalData> userExternalData = AltetraDmp.getUserExternalData(externalIdentifier, "dk2");

        if (userExternalData != null) {
            mAltetraUser.setUserData(userExternalData);

            // With existing records, the first record's profile is written back unchanged; with
            // none, a new list holding one Profile built from "dk2-source" and "android" is
            // written instead.
            if (userExternalData.size() > 0) {
                UserExternalData data = userExternalData.get(0);

                List<Profile> profile = data.getProfile();

                AltetraDmp.setUserExternalData(externalIdentifier, "dk2", profile);
            } else {
                List<Profile> dk2source = new ArrayList<>();
                Profile source = new Profile("dk2-source", "android");
                dk2source.add(source);

                AltetraDmp.setUserExternalData(externalIdentifier, "dk2", dk2source);
            }

            // The object given to the constructor is returned, now carrying the fetched user data.
            altetraUser = mAltetraUser;
        }

        return altetraUser;
    }
}
