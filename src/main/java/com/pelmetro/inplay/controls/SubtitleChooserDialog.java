/*
 * Builds a list dialog of subtitle track names from a list passed in through newInstance, and
 * reports the tapped row back to the target fragment as an activity result. newInstance stores the
 * list in the fragment arguments under "subtitles", and onCreateDialog reads it back and puts a
 * "none" entry first. Each tap sends an Intent whose "index" extra is the tapped row. Callers must
 * set a target fragment before the dialog is shown, since the click handler calls
 * getTargetFragment() directly.
 */
package com.pelmetro.inplay.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.pelmetro.inplay.subtitles.SubtitleTrack;
import com.pelmetro.inplay.utils.ResUtils;

import java.util.ArrayList;

/**
 * Shows subtitle dialog.
 * 
 */
public class SubtitleChooserDialog extends DialogFragment {
    /**
     * The tracks go into the arguments Bundle rather than a field, so they are there again when
     * the fragment is re-created. SubtitleTrack must be serializable for the list to be written.
     */
    public static final SubtitleChooserDialog newInstance(
            ArrayList<SubtitleTrack> subtitles) {
        SubtitleChooserDialog dialog = new SubtitleChooserDialog();

        // create bundle and pass data
        Bundle args = new Bundle();
        args.putSerializable("subtitles", subtitles);

        dialog.setArguments(args);

        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        ArrayList<SubtitleTrack> subtitles = (ArrayList<SubtitleTrack>) getArguments()
                .getSerializable("subtitles");
        // subtitle data not found
        if (subtitles == null) {
            // With no list in the arguments, the plain DialogFragment dialog is returned instead
            // of the chooser.
            return super.onCreateDialog(savedInstanceState);
        }

        // prepare list of subtitle names
        int i = 0;
        // Holds one slot more than the track count because row 0 is the "none" entry, so two
        // tracks give three names.
        String[] subs = new String[subtitles.size() + 1];
        subs[i++] = getString(ResUtils.getResourceString(getActivity(), "int_menu_subtitles_none"));
        for (SubtitleTrack sub : subtitles) {
            subs[i++] = sub.name;
        }

        // prepare dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResUtils.getResourceString(getActivity(), "int_menu_subtitles_choose"));
        builder.setItems(subs, new DialogInterface.OnClickListener() {
            /*
             * (non-Javadoc)
             * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // prepare intent that contains data about selected item
                Intent data = new Intent();
                data.putExtra("index", which);
                // which counts the "none" row, so 0 means no subtitles and track k of the list
                // arrives as k + 1. The receiver must subtract one to index the list.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                        data);
            }
        });
        return builder.create();
    }
}
