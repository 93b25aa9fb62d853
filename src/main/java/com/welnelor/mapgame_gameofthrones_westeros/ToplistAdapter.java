/*
 * Feeds a Toplist's entries into a list view, one toplist_row per entry showing its 1-based rank,
 * name and score in a font loaded from the app assets. The parent adapter and the toplistEntries
 * field hold the same list, and getView reads entries from it by position.
 */
package com.welnelor.mapgame_gameofthrones_westeros;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnelor.findtheplaceserver.io.Toplist;
import com.welnelor.findtheplaceserver.io.ToplistEntry;

import java.util.List;

public class ToplistAdapter extends ArrayAdapter<ToplistEntry> {

    private List<ToplistEntry> toplistEntries;
    private Context context;
    Typeface customFont;


    public ToplistAdapter( Toplist toplist, Context ctx) {

        super(ctx, R.layout.toplist_row, toplist.getEntries());
        this.toplistEntries = toplist.getEntries();
        this.context = ctx;

        // Loaded once per adapter and then applied to the views of each row.
        customFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/cocogoose.otf" );

    }


    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row is reused when given, and one is inflated only when convertView is null;
        // the fields are set on every call so a reused row shows the current entry.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context .LAYOUT_INFLATER_SERVICE );
            view = inflater.inflate(R.layout.toplist_row, parent, false);

        }


        TextView rankTv = (TextView) view.findViewById(R.id.rankTv );
        TextView nameTv = (TextView) view.findViewById(R.id.nameTv );
        TextView scoreTv = (TextView) view.findViewById(R.id.scoreTv );

        rankTv.setTypeface(customFont);
        nameTv.setTypeface(customFont);
        scoreTv.setTypeface(customFont);

        // Rank is position plus one, so the first entry shows "1.".
        rankTv.setText( (position + 1) + "." );
        nameTv.setText(toplistEntries.get( position ).getName() );
        scoreTv.setText( "" + toplistEntries.get( position ).getScore() );

        return view;

    }


}
