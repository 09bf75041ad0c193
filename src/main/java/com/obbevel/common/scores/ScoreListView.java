/*
 * Shows one board's score list from the game's server. The constructor starts a background thread
 * that fetches the list and hands the reply to a Handler. The Handler applies it to the adapter on
 * the thread that built the view, so the view must be built on a thread with a looper, normally
 * the UI thread. Until a reply arrives, and for good if the fetch fails, the list shows only the
 * description row at position 0.
 */
package com.obbevel.common.scores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A board's list from the game's server: the description first, then one row a player, this
 * device's row marked.
 */
public class ScoreListView extends ListView {

    private final ScoreAdapter adapter;

    public ScoreListView(Context context, final String gameId, final String board, final String deviceId, String description) {
        super(context);
        adapter = new ScoreAdapter(description);
        setAdapter(adapter);
        // Created here so that posted work runs on the constructing thread, where the adapter may
        // be changed.
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                try {
                    final String answer = Computation.read(new URL(Computation.SERVER + "list.php?game=" + Computation.encode(gameId)
                            + "&board=" + Computation.encode(board) + "&id=" + Computation.encode(deviceId)));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setRows(answer);
                        }
                    });
                } catch (Exception e) {
                    // A failure is only printed, and the list keeps its description row.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public ScoreAdapter getAdapter() {
        return adapter;
    }

    public class ScoreAdapter extends BaseAdapter {

        private final String description;
        private final List<String> rows = new ArrayList<String>();
        /**
         * Because the description sits at position 0, 0 can mark "no own row".
         */
        private int ownPosition = 0;

        ScoreAdapter(String description) {
            this.description = description;
        }

        /**
         * Rows come as "rank;name;score;own" lines.
         */
        void setRows(String answer) {
            rows.clear();
            ownPosition = 0;
            for (String line : answer.split("\n")) {
                // Java's split drops trailing empty fields, so a line whose last field is empty
                // has three fields and is skipped, as are all other lines without exactly four
                // fields.
                String[] fields = line.split(";");
                if (fields.length == 4) {
                    rows.add(fields[0] + ". " + fields[1] + "  " + fields[2]);
                    if ("1".equals(fields[3])) {
                        // rows.size() after the add equals the list position, because the
                        // description sits at 0. For "1;x;50;0\n2;y;40;1" the rows are "1. x  50"
                        // and "2. y  40", and ownPosition is 2. If several lines are marked, the
                        // last one wins.
                        ownPosition = rows.size();
                    }
                }
            }
            // Makes the list redraw with the new rows.
            notifyDataSetChanged();
        }

        /**
         * The list position of this device's row, 0 while it has none.
         */
        public int getOwnPosition() {
            return ownPosition;
        }

        @Override
        public int getCount() {
            // One more than the rows, for the description.
            return rows.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? description : rows.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            text.setText((String) getItem(position));
            text.setTextColor(Color.BLACK);
            // The typeface and background are set on every call, so a recycled view never keeps
            // another row's highlight. Position 0 is excluded, so the description is never marked.
            text.setTypeface(position != 0 && position == ownPosition ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            text.setBackgroundColor(position != 0 && position == ownPosition ? Color.YELLOW : Color.TRANSPARENT);
            return text;
        }
    }
}
