/*
 * Builds a padded text view and sets its text from one string in the fragment's arguments, whose
 * key is a resource string.
 */
package app.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calmevan.music.R;

/**
 * Shows the title it is given.
 */
public class ContentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        // Converts 16 density-independent pixels to pixels; for example, density 2.0 gives 32 px
        // on each side.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(18);
        Bundle args = getArguments();
        // With no arguments the view stays blank instead of failing.
        if (args != null) {
            title.setText(args.getString(StringResources.get(inflater.getContext(), R.string.RespectiveUseLived)));
        }
        return title;
    }
}
