/*
 * Lists a lock's users from a list handed in by the caller, in two groups: users with no name
 * ("unedited") and users with a name ("edited"). The first row drawn for each group shows a
 * header, and tapping that header collapses or expands every row of the group. Rows show a
 * portrait keyed by the serial number, and the display name with an admin or hijack suffix for
 * unnamed users of those types. Tapping a row passes its user to the registered listener.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class HutlonUserFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnUserSelectedListener {
        void onSelected(HtlUserManageStat stat);
    }

    /**
     * Default constructor leaves this empty; the other constructor keeps the caller's list itself,
     * so changes to it show after notifyDataSetChanged.
     */
    private List<HtlUserManageStat> mUserList = null;
    private long mSn = 0;
    /**
     * Positions of the rows that got the edited and unedited headers; positionFlag starts at 0 and
     * unEditPositionFlag at -1 until such a row is drawn.
     */
    int positionFlag;
    int unEditPositionFlag = -1;

    /**
     * Nothing shown resets these, so the header goes to whichever row of each kind is drawn first
     * in this fragment's life.
     */
    boolean firstEdit = true;
    boolean firstUnEdit = true;

    private ListView mListView = null;
    private UserInfoAdapter mAdapter = null;
    private LayoutInflater mInflater = null;
    private OnUserSelectedListener mListener = null;
    private int dtType;

    public HutlonUserFragment() {
        mUserList = new ArrayList<>();
        mSn = 0;
    }

    public HutlonUserFragment(List<HtlUserManageStat> users, long sn, int dtType,
                              OnUserSelectedListener listener) {
        mUserList = users;
        mSn = sn;
        mListener = listener;
        this.dtType = dtType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;

        // Inflated without a parent, which the lint suppression above covers; the inflater is kept
        // for the adapter to build rows.
        View view = inflater.inflate(R.layout.fragment_user_manage_listview, null);
        mListView = (ListView) view.findViewById(R.id.user_manager_lv);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is built once over mUserList. Later starts attach it to the current list
        // view and redraw, so changes made to that list show up.
        if (mAdapter == null) {
            mAdapter = new UserInfoAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        } else {
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnUserSelectedListener(OnUserSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Reads rows from mDataSource and uses the fragment's inflater, serial number and dtType; the
     * two hide flags apply to whole groups.
     */
    class UserInfoAdapter extends BaseListAdapter<HtlUserManageStat> {

        private boolean isHideUnedit;
        private boolean isHideEdit;

        public UserInfoAdapter(Context context) {
            super(context, mUserList);
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_user_manage_list, null);

                // create view holder to store reference to sub-views
                holder = new ViewHolder();
                holder.mPortrait = (ImageView) view.findViewById(R.id.user_manager_icon);
                holder.mName = (TextView) view.findViewById(R.id.user_manager_name);
                holder.edType = (TextView) view.findViewById(R.id.user_manager_edit);
                holder.edTypeLayout = (LinearLayout) view.findViewById(R.id.user_manager_edit_layout);
                holder.userInfoLayout = (LinearLayout) view.findViewById(R.id.user_info_layout);
                holder.userHideIv = (ImageView) view.findViewById(R.id.user_manager_hide_img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Rows are recycled, so every branch below sets the header's and info layout's
            // visibility explicitly rather than relying on the old row.
            HtlUserManageStat stat = mDataSource.get(position);
            HtlHelper.setUserProtrait(mContext, mSn, stat.pic_id_byte2Int(), stat.index,
                    holder.mPortrait);
            StringBuilder builder = new StringBuilder(HtlHelper.getUserShowName(getContext(), stat,
                    dtType));
            // The suffix is added only for unnamed users: id_type 1 gets the admin string and 3
            // the hijack string, each in full-width brackets.
            if (TextUtils.isEmpty(stat.name)) {
                if (stat.id_type == 1) {
                    builder.append("（");
                    builder.append(getString(R.string.htl_admin));
                    builder.append("）");
                } else if (stat.id_type == 3) {
                    builder.append("（");
                    builder.append(getString(R.string.htl_hijack));
                    builder.append("）");
                }
            }

            if (TextUtils.isEmpty(stat.name)) {

                // For [unnamed, unnamed, "Bob"]: row 0 is the first unedited row, gets the header
                // and sets unEditPositionFlag to 0; row 1 is neither 0 nor that flag, so its
                // header hides.
                if (firstUnEdit) {
                    holder.edType.setText(getString(R.string.htl_unedited));
                    firstUnEdit = false;
                    unEditPositionFlag = position;
                    holder.edTypeLayout.setVisibility(View.VISIBLE);
                } else if (position != 0 && position != unEditPositionFlag) {
                    holder.edTypeLayout.setVisibility(View.GONE);
                } else {
                    holder.edType.setText(getString(R.string.htl_unedited));
                    firstUnEdit = false;
                    holder.edTypeLayout.setVisibility(View.VISIBLE);
                }

                if (isHideUnedit) {
                    holder.userInfoLayout.setVisibility(View.GONE);
                    holder.userHideIv.setImageResource(R.drawable.stb_right);
                } else {
                    holder.userInfoLayout.setVisibility(View.VISIBLE);
                    holder.userHideIv.setImageResource(R.drawable.stb_down);
                }
            } else {
                // 如果第一次则显示已编辑
                if (firstEdit) {
                    holder.edType.setText(getString(R.string.htl_edited));
                    firstEdit = false;
                    positionFlag = position;
                    holder.edTypeLayout.setVisibility(View.VISIBLE);
                } else { // 如果不是第一次则不显示
                    holder.edTypeLayout.setVisibility(View.GONE);
                }

                // Keeps the edited header on its recorded row when that row is redrawn after
                // firstEdit has been cleared.
                if (positionFlag == position) {
                    holder.edType.setText(getString(R.string.htl_edited));
                    holder.edTypeLayout.setVisibility(View.VISIBLE);
                }
                // 是否显示
                if (isHideEdit) {
                    holder.userInfoLayout.setVisibility(View.GONE);
                    holder.userHideIv.setImageResource(R.drawable.stb_right);
                } else {
                    holder.userInfoLayout.setVisibility(View.VISIBLE);
                    holder.userHideIv.setImageResource(R.drawable.stb_down);
                }
            }
            holder.mName.setText(builder.toString());

            // Toggles collapse for the tapped row's group only, then redraws all rows so every row
            // of that group hides or shows.
            holder.edTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(mDataSource.get(position).name)) {
                        isHideUnedit = !isHideUnedit;
                    } else {
                        isHideEdit = !isHideEdit;
                    }
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        class ViewHolder {
            public ImageView mPortrait = null;
            public ImageView userHideIv = null;
            public TextView mName = null;
            public TextView edType = null;
            public LinearLayout edTypeLayout = null;
            public LinearLayout userInfoLayout = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3) {
        if (mListener != null) {
            // Looks up the user by position in mUserList, the list given to the adapter; taps are
            // ignored when no listener is set.
            HtlUserManageStat stat = mUserList.get(position);
            mListener.onSelected(stat);
        }
    }
}
