// Stand-in for the wearable support library's CardFragment (com.google.android.support:wearable is
// not served by any registry): the called members only. A white card at the bottom of the page
// with an icon, a title and a text.
package android.support.wearable.view;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardFragment extends Fragment {
    private static final String KEY_TITLE = "CardFragment_title";
    private static final String KEY_TEXT = "CardFragment_text";
    private static final String KEY_ICON = "CardFragment_icon";

    public static CardFragment create(CharSequence title, CharSequence text, int iconRes) {
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_TEXT, text);
        args.putInt(KEY_ICON, iconRes);
        CardFragment fragment = new CardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a plain card in code, whereas the library's CardFragment puts its content in a
     * CardFrame that can expand and scroll; this stub has no expansion.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        LinearLayout card = new LinearLayout(inflater.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(padding, padding, padding, padding);
        if (args.getInt(KEY_ICON) != 0) {
            ImageView icon = new ImageView(inflater.getContext());
            icon.setImageResource(args.getInt(KEY_ICON));
            card.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView title = new TextView(inflater.getContext());
        title.setText(args.getCharSequence(KEY_TITLE));
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        card.addView(title);
        TextView text = new TextView(inflater.getContext());
        text.setText(args.getCharSequence(KEY_TEXT));
        text.setTextColor(Color.DKGRAY);
        card.addView(text);
        FrameLayout page = new FrameLayout(inflater.getContext());
        page.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return page;
    }
}
