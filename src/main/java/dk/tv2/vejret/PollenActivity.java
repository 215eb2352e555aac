/*
 * Shows the pollen screen by placing a PollenFragment in the pollen container below an action bar
 * with an Up button, and logs the view to Stats on each creation. The Up button finishes the
 * activity rather than going to a parent.
 */
package dk.tv2.vejret;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import dk.releaze.android.tv2vejret.R;

public class PollenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Stats.logEvent(Stats.EVENT_SHOW_POLLEN, null);

        setContentView(R.layout.activity_pollen);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            DialogFragment newFragment = new PollenFragment();
            ft.add(R.id.pollen_container, newFragment);
            ft.commit();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

}
