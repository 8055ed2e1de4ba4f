/*
 * Stand-in for the wearable support library's CardFragment (not served anywhere): a card with a
 * title and a text, placed at its gravity; expanding shows the whole text.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardFragment extends Fragment {
    private static final String KEY_TITLE = "CardFragment_title";
    private static final String KEY_TEXT = "CardFragment_text";

    private int mCardGravity = Gravity.BOTTOM;
    private boolean mExpansionEnabled;
    private float mExpansionFactor = 1.0f;

    public static CardFragment create(CharSequence title, CharSequence text) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCardGravity(int gravity) {
        mCardGravity = gravity;
    }

    public void setExpansionEnabled(boolean enabled) {
        mExpansionEnabled = enabled;
    }

    public void setExpansionFactor(float factor) {
        mExpansionFactor = factor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout card = new LinearLayout(inflater.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(mCardGravity);
        TextView title = new TextView(inflater.getContext());
        title.setText(getArguments().getCharSequence(KEY_TITLE));
        TextView text = new TextView(inflater.getContext());
        text.setText(getArguments().getCharSequence(KEY_TEXT));
        // Collapsed, the card shows a few lines; expanded, the factor times more.
        text.setMaxLines(mExpansionEnabled ? Math.round(3 * mExpansionFactor) : 3);
        card.addView(title);
        card.addView(text);
        return card;
    }
}
