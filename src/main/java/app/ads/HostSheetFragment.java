/*
 * Shows a ContentFragment inside a bottom sheet dialog and passes on this fragment's own
 * arguments. onCreateDialog supplies the SheetDialog, onCreateView inflates the container layout
 * with a background colour from the theme, and onViewCreated adds the child into that container on
 * first creation only.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmevan.music.AppUtils;
import com.calmevan.music.R;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

/**
 * Bottom sheet that shows a ContentFragment with this fragment's arguments.
 */
public class HostSheetFragment extends AppCompatDialogFragment {

    /**
     * Sizes its window after the dialog's own onCreate has run; the height always fills the
     * parent.
     */
    public static class SheetDialog extends BottomSheetDialog {
        public SheetDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int width = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_width);
            Window window = getWindow();
            if (window != null) {
                // A dimension of 0 or less means the sheet fills the width.
                window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new SheetDialog(getActivity(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cameronhalfscid, container, false);
        // Takes element 0 of the colours AppUtils resolves from the background attribute and the
        // white default.
        int bgColor = AppUtils.resolveColors(root.getContext(),
                new int[]{R.attr.customAttrColorBackgrounds},
                new int[]{android.R.color.white})[0];
        root.setBackgroundColor(bgColor);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation: after a restore the child fragment manager brings back the child
        // it already holds, so adding again would place a second copy.
        if (savedInstanceState == null) {
            Fragment child;
            try {
                FragmentFactory factory = new FragmentFactory();
                ClassLoader classLoader = ContentFragment.class.getClassLoader();
                Objects.requireNonNull(classLoader);
                // Builds the child through FragmentFactory with the child class's own class
                // loader; if that throws, Fragment.instantiate is used with the activity, or with
                // the app context when there is none.
                child = factory.instantiate(classLoader, ContentFragment.class.getName());
                child.setArguments(getArguments());
            } catch (Exception e) {
                e.printStackTrace();
                Context activity = getActivity();
                if (activity == null) {
                    activity = AppUtils.getAppContext();
                }
                child = Fragment.instantiate(activity, ContentFragment.class.getName(), getArguments());
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The container id must exist in the layout inflated in onCreateView, since the child
            // is added into it.
            transaction.add(R.id.blogosphereespeciallyetymologyedit, child);
            transaction.commit();
        }
    }
}
