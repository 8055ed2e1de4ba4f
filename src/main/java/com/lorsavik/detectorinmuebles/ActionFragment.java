package com.lorsavik.detectorinmuebles;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A card with an icon and a label; tapping it calls the listener with the card, whose url and row
 * are those of the property it was made for.
 */
public class ActionFragment extends Fragment {

    public interface Listener {
        void onActionPerformed(ActionFragment card);
    }

    private int mIconRes;
    private int mLabelRes;
    private Listener mListener;
    private String mUrl;
    private int mRow;

    public static ActionFragment create(int iconRes, int labelRes, Listener listener) {
        ActionFragment fragment = new ActionFragment();
        fragment.mIconRes = iconRes;
        fragment.mLabelRes = labelRes;
        fragment.mListener = listener;
        return fragment;
    }

    /** A new card with this one's icon, label and listener, for another page. */
    public ActionFragment copy() {
        return create(mIconRes, mLabelRes, mListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_fragment, container, false);
        ((ImageView) view.findViewById(R.id.action_icon)).setImageResource(mIconRes);
        ((TextView) view.findViewById(R.id.action_label)).setText(mLabelRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onActionPerformed(ActionFragment.this);
            }
        });
        return view;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getRow() {
        return mRow;
    }

    public void setRow(int row) {
        mRow = row;
    }
}
