/*
 * Binds ListItemSelector rows to the list_selector_item layout. getView reuses a recycled row
 * unless forceNewView is set and fills title and subtitle through a cached ViewHolder. It then
 * shows or hides the label and tints the label's background according to the item's label color.
 */
package be.solbetix.timeapp.CustomViews;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.solbetix.timeapp.R;

import java.util.ArrayList;

public class ListItemSelectorAdapter extends ArrayAdapter<ListItemSelector> {
    private final Activity context;
    private final ArrayList<ListItemSelector> items;
    private int selectPosition = -1;
    private boolean forceNewView = false;

    public ListItemSelectorAdapter(Activity context, ArrayList<ListItemSelector> items) {
        super(context, R.layout.list_selector_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        ListItemSelector item = items.get(position);

        // With forceNewView true, every call inflates a fresh row and ignores the recycled view.
        if (view == null || forceNewView) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.list_selector_item, null);


            ViewHolder holder= new ViewHolder();
            holder.titel = view.findViewById(R.id.listitem_titel);
            holder.subtitel = view.findViewById(R.id.listitem_subtitel);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titel.setText(item.getTitle());
        holder.subtitel.setText(item.getSubTitle());

        // The label view is not cached in the holder, so it is looked up on every bind.
        TextView label = view.findViewById(R.id.listitem_textview_label);
        // Visibility is set in both branches because a recycled row may have shown or hidden the
        // label for a different item.
        if(item.hasLabel()){
            label.setVisibility(View.VISIBLE);
            label.setText(item.getLabel());

            // The label's background in list_selector_item must be a GradientDrawable, or this
            // cast throws. It is mutated so that each row keeps its own color.
            GradientDrawable drawable = (GradientDrawable) label.getBackground().mutate();

            // Colors are read from resources on each bind. NONE, like any other unmatched value,
            // falls to the default grey, the same as GRAY.
            switch (item.getLabelColor()){
                case GREEN:
                    drawable.setColor(context.getResources().getColor(R.color.listitem_backgroundcolor_green));
                    break;
                case ORANGE:
                    drawable.setColor(context.getResources().getColor(R.color.listitem_backgroundcolor_orange));
                    break;
                case GRAY:
                    drawable.setColor(context.getResources().getColor(R.color.listitem_backgroundcolor_grey));
                    break;
                default:
                    drawable.setColor(context.getResources().getColor(R.color.listitem_backgroundcolor_grey));
            }


        }else{
            // GONE rather than INVISIBLE, so an unlabeled row takes no space for the label.
            label.setVisibility(View.GONE);
        }



        return view;
    }

    static class ViewHolder {
        public TextView titel;
        public TextView subtitel;
    }

    public ArrayList<ListItemSelector> getValues(){
        return items;
    }
}
