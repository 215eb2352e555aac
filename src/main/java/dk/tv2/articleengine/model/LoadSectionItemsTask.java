package dk.tv2.articleengine.model;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Task used to fetch and parse TV2 articles leads
 */
public class LoadSectionItemsTask extends AsyncTask<ISection, Integer, List<ISectionItem>> {
    /**
     * Listener for contacting observers interested in errors or success when loading feeds
     */
    public interface OnSectionItemsLoadDoneListener {
        public void onSectionItemsLoaded(ISection section, int offset, int countLoaded);
        public void onSectionItemsLoadFailed(ISection section, int offset);
    }
    private OnSectionItemsLoadDoneListener onSectionItemsLoadDoneListener;

    /**
     * All three actions go out through LocalBroadcastManager, so only receivers in this process
     * get them. Every one carries SECTION_IDENTIFIER and SECTION_OFFSET, and only ITEMSLOADED also
     * carries ITEM_COUNT.
     */
    public static final String ITEMSBEGINLOAD = "LoadSectionItemsTaskITEMSBEGINLOAD"; //The load is started
    public static final String ITEMSLOADED = "LoadSectionItemsTaskITEMSLOADED"; //The load is complete
    public static final String ITEMSFAILEDTOLOAD = "LoadSectionItemsTaskITEMSFAILEDTOLOAD"; //The load did fail for some reason
    public static final String SECTION_IDENTIFIER = "LoadSectionItemsTaskSECTION_IDENTIFIER"; //Add this string to the intent to know for which section the broadcast is interested
    public static final String SECTION_OFFSET = "LoadSectionItemsTaskSECTION_OFFSET"; //Add this string to the intent to know for which offset   the broadcast is interested
    public static final String ITEM_COUNT = "LoadSectionItemsTaskITEM_COUNT"; //Add this string to the intent to know how many items were loaded

    public void setOnSectionItemsLoadDoneListener(OnSectionItemsLoadDoneListener onSectionItemsLoadDoneListener) {
        this.onSectionItemsLoadDoneListener = onSectionItemsLoadDoneListener;
    }

    private final ISection section;
    private final ISectionPrivate privateSection;
    private final int offset;

    private Context context;

    /**
     * Section and offset are fixed here, and doInBackground ignores the arguments given to
     * execute. Only sections that implement ISectionPrivate get their loading flag and items
     * updated.
     */
    public LoadSectionItemsTask(Context context, ISection section, int offset){
        this.context=context;
        this.section=section;
        this.privateSection = section instanceof ISectionPrivate ? (ISectionPrivate) section : null;
        this.offset=offset;
    }

    /**
     * Runs on the UI thread before the fetch, so the loading flag is set and ITEMSBEGINLOAD is
     * sent before any result broadcast for this offset.
     */
    @Override
    protected void onPreExecute() {
        if(privateSection!=null)
            privateSection.setLoading(true);

        Intent beginLoadIntent = new Intent(ITEMSBEGINLOAD);
        beginLoadIntent.putExtra(SECTION_IDENTIFIER, section.getIdentifier());
        beginLoadIntent.putExtra(SECTION_OFFSET, offset);
        LocalBroadcastManager.getInstance(context).sendBroadcast(beginLoadIntent);
    }

    @Override
    protected List<ISectionItem> doInBackground(ISection... sections) {

        // prepare parameters
        String theUrl = section.getLoadUrl(offset);
        List<ISectionItem> articleResult = null;

        // A null URL means the section offers nothing for this offset. It ends as a failure
        // without any network call.
        if (theUrl == null) {
            System.out.println(": did fail (no url/unsupported feed type)");
            return null;
        }

        // fetch data
        InputStream inputStream = HttpHelp.getInputStream(theUrl);
        if (inputStream == null) {
            System.out.println(theUrl + ": did fail (returned nothing)");
            return null;
        }

        // parse data
        ItemParser parser = new ItemParser();
        articleResult = parser.parse(section,inputStream, offset);

        // A close error is only logged, and the parsed items are still returned.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return articleResult;
    }

    /**
     * The loading flag is cleared first on both paths, so listeners and receivers below already
     * see the section as idle.
     */
    @Override
    protected void onPostExecute(List<ISectionItem> result) {
        if(privateSection!=null)
            privateSection.setLoading(false);

        if (result == null){
            if(onSectionItemsLoadDoneListener!=null)
                onSectionItemsLoadDoneListener.onSectionItemsLoadFailed(section, offset);

            //Send Broadcast
            Intent loadFailedIntent = new Intent(ITEMSFAILEDTOLOAD);
            loadFailedIntent.putExtra(SECTION_IDENTIFIER, section.getIdentifier());
            loadFailedIntent.putExtra(SECTION_OFFSET, offset);
            LocalBroadcastManager.getInstance(context).sendBroadcast(loadFailedIntent);
        }else{
            // Items are stored before the listener and the broadcast run, so both can read them.
            // Offset 0 replaces the items (append false) and any later offset appends.
            if(privateSection!=null)
                privateSection.newItems(result, offset!=0);
            if(onSectionItemsLoadDoneListener!=null)
                onSectionItemsLoadDoneListener.onSectionItemsLoaded(section, offset, result.size());

            //Send Broadcast
            Intent loadFinishedIntent = new Intent(ITEMSLOADED);
            loadFinishedIntent.putExtra(SECTION_IDENTIFIER, section.getIdentifier());
            loadFinishedIntent.putExtra(SECTION_OFFSET, offset);
            loadFinishedIntent.putExtra(ITEM_COUNT, result.size());
            LocalBroadcastManager.getInstance(context).sendBroadcast(loadFinishedIntent);
        }

        return;
    }


}
