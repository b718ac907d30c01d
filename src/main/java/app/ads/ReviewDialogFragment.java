/*
 * Builds a two-button alert whose positive button opens, in a view intent, a URI read from a
 * string resource. The negative button only dismisses the alert.
 */
package app.ads;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calmevan.music.R;

/**
 * Asks for a review and opens the app's store page.
 */
public class ReviewDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(StringResources.get(requireActivity(), R.string.HttpThreatensTapesPrevalentEnclosure))
                .setMessage(R.string.review_message)
                .setPositiveButton(StringResources.get(requireActivity(), R.string.HttpThreatensTapesPrevalentEnclosure),
                        (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(StringResources.get(requireActivity(), R.string.ArchivedRokuBarrettCapable)))))
                .setNegativeButton(StringResources.get(requireActivity(), R.string.ViaXbelDoingNewEntire), null)
                .create();
    }
}
