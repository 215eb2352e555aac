/*
 * Lets ArrayAdapter create or reuse each row and drop-down view, then overwrites its text with the
 * frame's weekday and time. The closed spinner and its open list therefore show the same label.
 */
package dk.tv2.vejret.model.overlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists overlay frames in the timeframe spinners as weekday plus hour.minute, e.g. "Mandag kl.
 * 09.05". The layout's root must be a TextView.
 */
public class SpinnerTimeAdapter extends ArrayAdapter<OverlayTimeStamp> {

    public SpinnerTimeAdapter(Context context, int layout, List<OverlayTimeStamp> times) {
        super(context, layout, times);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The text ArrayAdapter wrote from the item is replaced at once. A layout whose root is
        // not a TextView fails here with ClassCastException.
        return showTime((TextView) super.getView(position, convertView, parent), getItem(position));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showTime((TextView) super.getDropDownView(position, convertView, parent), getItem(position));
    }

    private TextView showTime(TextView view, OverlayTimeStamp time) {
        // Hour and minute are joined by a dot, not a colon, after the literal " kl. ".
        view.setText(MapOverlayUtils.getDayOfWeek(time.getWeekday()) + " kl. "
                + MapOverlayUtils.formatTime(time.getHour()) + "." + MapOverlayUtils.formatTime(time.getMin()));
        return view;
    }
}
