/*
 * Binds ListItem rows to the listitem layout for a ListView. getView inflates a row only when no
 * recycled view is offered and caches its three TextViews in a ViewHolder stored as the view's
 * tag. On every call it then rewrites text, background, text color and typeface from the item at
 * that position.
 */
package be.solbetix.timeapp.CustomViews;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.solbetix.timeapp.R;

import java.util.ArrayList;

public class ListItemAdapter extends ArrayAdapter<ListItem> {
    private final Activity context;
    private final ArrayList<ListItem> items;
    private int selectPosition = -1;

    public ListItemAdapter(Activity context, ArrayList<ListItem> items) {
        super(context, R.layout.listitem, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        // Reads from the list given to the constructor, which is also the ArrayAdapter's backing
        // list, so edits to it show after notifyDataSetChanged.
        ListItem item = items.get(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.listitem, null);


            ViewHolder holder= new ViewHolder();
            holder.id = view.findViewById(R.id.listitem_textview_id);
            holder.naam = view.findViewById(R.id.listitem_textview_naam);
            holder.status = view.findViewById(R.id.listitem_textview_status);
            view.setTag(holder);
        }
        // Recycled views still carry the previous row's styling, so every property below is set on
        // each call, including the NORMAL branch for non-header rows.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.id.setText(item.getId());
        holder.naam.setText(item.getNaam());
        holder.status.setText(item.getStatusString());
        holder.id.setBackgroundColor(item.getBackgroundColor());
        holder.naam.setBackgroundColor(item.getBackgroundColor());
        holder.status.setBackgroundColor(item.getBackgroundColor());
        holder.id.setTextColor(item.getTextColor().intValue());
        holder.naam.setTextColor(item.getTextColor().intValue());
        holder.status.setTextColor(item.getTextColor().intValue());
        if(item.isBold()){
            holder.id.setTypeface(null, Typeface.BOLD);
            holder.naam.setTypeface(null, Typeface.BOLD);
            holder.status.setTypeface(null, Typeface.BOLD);
        }else{
            holder.id.setTypeface(null, Typeface.NORMAL);
            holder.naam.setTypeface(null, Typeface.NORMAL);
            holder.status.setTypeface(null, Typeface.NORMAL);
        }

        return view;
    }

    static class ViewHolder {
        public TextView id;
        public TextView naam;
        public TextView status;
    }

    /**
     * Returns the same list instance the adapter draws from, not a copy.
     */
    public ArrayList<ListItem> getValues(){
        return items;
    }
}
