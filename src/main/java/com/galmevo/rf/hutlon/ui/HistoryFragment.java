/*
 * Shows an adapter's records in a ListView and falls back to an empty view whose tip text depends
 * on the kind of adapter. The adapter comes only through the constructor and is attached in
 * onCreateView. The history-or-warning choice is written to the arguments in the constructor and
 * read back from them in onCreateView, where it overrides the field.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class HistoryFragment extends Fragment {

    private ListView mListView = null;
    private BaseAdapter mAdapter = null;
    private boolean mIsHistoryRecord = true;
    private TextView mTxtNoRecordTip = null;
    private static final String ARG_IS_HISTORY_RECORD = "isHistoryRecord";

    /**
     * Sets no adapter and no arguments, so a fragment built this way shows its list without an
     * adapter, and mIsHistoryRecord keeps its default of true.
     */
    public HistoryFragment() {
        super();
    }

    /**
     * A HutlonHistoryAdapter shows the no-history tip; any other adapter shows the no-warning tip.
     * The choice is kept in the arguments, so a fragment that the system rebuilds keeps it.
     */
    public HistoryFragment(BaseAdapter adp) {
        mAdapter = adp;
        if (mAdapter instanceof HutlonHistoryAdapter) {
            mIsHistoryRecord = true;
        } else {
            mIsHistoryRecord = false;
        }
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_HISTORY_RECORD, mIsHistoryRecord);
        setArguments(args);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // a parent; the annotation on this method silences the lint warning about this.
        View view = inflater.inflate(R.layout.fragment_listview, null);

        mListView = (ListView) view.findViewById(R.id.lv_history);
        mTxtNoRecordTip = (TextView) view.findViewById(R.id.txt_no_history);

        View emptyView = view.findViewById(R.id.rl_history_set_empty);
        mListView.setEmptyView(emptyView);

        if(mAdapter != null) {
            mListView.setAdapter(mAdapter);

            // When the adapter already has rows, this hides the empty view at once instead of
            // waiting for a later data change.
            if (!mAdapter.isEmpty()) {
                emptyView.setVisibility(View.GONE);
            }
        }

        // The flag stored in the arguments wins over the field set by the constructor; a missing
        // key reads as false.
        if (getArguments() != null) {
            mIsHistoryRecord = getArguments().getBoolean(ARG_IS_HISTORY_RECORD);
        }
        if (mIsHistoryRecord) {
            mTxtNoRecordTip.setText(getString(R.string.no_history));
        } else {
            mTxtNoRecordTip.setText(getString(R.string.htl_no_warn));
        }

        return view;
    }
}
