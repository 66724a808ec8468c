/*
 * Builds a DialogFragment that shows one fixed alert, chosen by a Type constant whose string
 * resource ids supply the title and message. Simple puts the constant into the fragment's
 * arguments under "type", and AccessDialogFragment reads it back from there when the framework
 * asks for the dialog. The choice therefore lives in the arguments bundle, not in a field of the
 * fragment.
 */
package com.pelnenix.bearing.client.navigation.access;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;

public class AccessDialogBuilder {

    public enum Type {
        ACCESS_REVOKED_RESTRICTED_ACCESS(R.string.access_revoked_title, R.string.access_revoked_message);

        final int title;
        final int message;

        Type(int title, int message) {
            this.title = title;
            this.message = message;
        }
    }

    public static class Simple {
        private final Type type;

        public Simple(Type type) {
            this.type = type;
        }

        public DialogFragment build() {
            AccessDialogFragment fragment = new AccessDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("type", type);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    public static class AccessDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Type type = (Type) requireArguments().getSerializable("type");
            // The OK button has a null listener, but AlertDialog buttons still close the dialog
            // when tapped.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(type.title)
                    .setMessage(type.message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
