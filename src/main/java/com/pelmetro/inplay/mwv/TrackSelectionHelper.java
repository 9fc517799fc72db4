/*
 * Builds two dialogs for a player screen: one lists the track groups of a single renderer as
 * checkable rows, the other edits caption style through spinners. For tracks,
 * showTrackSelectionDialog copies the renderer's disabled flag and override out of
 * selectionParameters into fields, createTrackSelectionView builds rows from them, each row click
 * edits only those fields through onClick(View) and updateCheckedStates repaints, and the OK
 * button's onClick(DialogInterface) writes them back and tells the SubtitleSettingsListener. For
 * captions, createCaptionSettingsView loads the stored values, preselects each spinner and wires
 * listeners that, after each spinner's first callback, apply the style through commitSettings and
 * save the value under its preference key. Both dialogs share one instance, so view and state
 * fields are overwritten each time a dialog is built.
 */
package com.pelmetro.inplay.mwv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.i.d;
import com.google.android.exoplayer2.i.e;
import com.google.android.exoplayer2.i.f;
import com.google.android.exoplayer2.i.g;
import com.google.android.exoplayer2.k.n;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.pelmetro.inplay.R;
import com.pelmetro.inplay.a.SubtitleSettingsListener;
import com.pelmetro.inplay.utils.SystemFontManager;
import com.pelmetro.inplay.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Helper for displaying track selection UI. */
/* package */ final class TrackSelectionHelper
    implements DialogInterface.OnClickListener, View.OnClickListener {

  private static final String TAG = "TrackSelectionHelper";

  /**
   * Used by updateOverride whenever an override holds exactly one track, and for every fresh
   * single-track override started by a row click.
   */
  private static final g.a
      fixedFactory = new d.a();
  /**
   * Chosen for overrides of two or more tracks when random adaptation is on; updateCheckedStates
   * reads the option back by testing whether the override's factory is an f.a.
   */
  private static final g.a
      randomFactory = new f.a();

  /**
   * Used for multi-track overrides when random adaptation is off; when it is null no group counts
   * as multi-selectable, so clicks never build multi-track overrides and the random row is never
   * added.
   */
  private final g.a adaptiveFactory;

    /**
     * Example: width 1280 and height 720 give "1280x720"; if either is Format.NO_VALUE the label
     * is empty.
     */
    private static String getResolutionLabel(Format format) {
    return format.width != Format.NO_VALUE && format.height != Format.NO_VALUE
        ? format.width + "x" + format.height : "";
  }

    /**
     * Example: 2 channels at 48000 Hz give "2ch, 48000Hz"; empty when either value is
     * Format.NO_VALUE.
     */
    private static String getAudioLabel(Format format) {
    return format.channelCount != Format.NO_VALUE && format.sampleRate != Format.NO_VALUE
        ? format.channelCount + "ch, " + format.sampleRate + "Hz" : "";
  }

    /**
     * A null or empty language and the code "und" both yield an empty label.
     */
    private static String getLanguageLabel(Format format) {
    return !TextUtils.isEmpty(format.language) && !"und".equals(format.language) ? format.language
        : "";
  }

    /**
     * Locale.US keeps the decimal point fixed; example: 2500000 bits per second gives "2.50Mbit".
     */
    private static String getBitrateLabel(Format format) {
    return format.bitrate == Format.NO_VALUE ? ""
        : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
  }

    private static String getIdLabel(Format format) {
    return (format.id == null) ? "" : ("id:" + format.id);
  }

    /**
     * Skips empty parts so no stray comma appears: ("1280x720", "") gives "1280x720", while ("a",
     * "b") gives "a, b".
     */
    private static String joinNonEmpty(String first, String second) {
    if (first.length() == 0) {
      return second;
    } else if (second.length() == 0) {
      return first;
    } else {
      return first + ", " + second;
    }
  }

    /**
     * When n.b accepts the sample MIME type the name is resolution, bitrate and id, e.g.
     * "1280x720, 2.50Mbit, id:3"; otherwise only the language is used, and an empty result becomes
     * "unknown".
     */
    private static String getTrackName(Format format) {
    String trackName;
    if (n.b(format.sampleMimeType)) {
      trackName = joinNonEmpty(
          joinNonEmpty(getResolutionLabel(format), getBitrateLabel(format)), getIdLabel(format));
    } else {
      trackName = getLanguageLabel(format);
    }
    return trackName.length() == 0 ? "unknown" : trackName ;
  }

// preference for subtitle settings
  private SubtitleSettingsListener preferences;

  /**
   * Holds the applied per-renderer state: it is read when the track dialog opens and written only
   * from the OK button's onClick(DialogInterface).
   */
  private final e selectionParameters;

  /**
   * Per group of the current renderer: true when adaptiveFactory is set,
   * trackInfo.a(rendererIndex, group, false) is non-zero and the group has more than one track; it
   * picks multiple-choice rows and lets a click add or remove tracks instead of replacing the
   * override.
   */
  private boolean[] multiSelectable;
  /**
   * trackInfo, rendererIndex and trackGroups are set by showTrackSelectionDialog before the view
   * is built; createTrackSelectionView and both onClick methods read them.
   */
  private e.a trackInfo;
  private int rendererIndex;
  private TrackGroupArray trackGroups;
  /**
   * Pending choice shown in the open dialog; onClick(View) edits it and only
   * onClick(DialogInterface) writes it back.
   */
  private boolean disabledSelected;
  /**
   * Null means no override, in which case the default row is checked unless disabledSelected is
   * set.
   */
  private e.b selectionOverride;

  // Subtitle styles
  private String fontColor;
  /**
   * With fontColor above, these hold the texts shown for each caption style: loaded by
   * loadSettings, changed by spinner listeners or the default button, and passed to commitSettings
   * and savePreferences.
   */
  private String fontSize;
  private String fontOpacity;
  private String backgroundColor;
  private String backgroundOpacity;
  private String windowColor;
  private String windowOpacity;
  private String edgeStyle;

  /**
   * Each style has a Spinner to choose from and a TextView echoing the chosen text;
   * createCaptionSettingsView looks them all up again for every new dialog.
   */
  private TextView fontFamilyView;
  private Spinner fontFamilySpinner;
  private Spinner fontColorSpinner;
  private Spinner fontSizeSpinner;

  private TextView fontColorView;
  private TextView fontSizeView;

  private Spinner backgroundColorSpinner;
  private TextView backgroundColorView;

  private Spinner windowOpacitySpinner;
  private Spinner backgroundOpacitySpinner;

  private TextView windowOpacityView;
  private TextView backgroundOpacityView;

  private Spinner windowColorSpinner;
  private TextView windowColorView;

  private Spinner fontOpacitySpinner;
  private TextView fontOpacityView;

  private Spinner edgeStyleSpinner;
  private TextView edgeStyleView;

  private Button defaultButton;

  /**
   * Rows of the track dialog; randomAdaptationOption is created only when at least one track is
   * supported and some group is multi-selectable.
   */
  private CheckedTextView defaultOption;
  private CheckedTextView disabledOption;
  private CheckedTextView randomAdaptationOption;

  /**
   * Indexed [groupIndex][trackIndex], matching the Pair tags on clickable rows; unsupported rows
   * are stored too, disabled.
   */
  private CheckedTextView[][] trackOptions;

  /**
   * Derives every row's checked state from disabledSelected and selectionOverride, skipping rows
   * not built. A track row is checked when the override's a() equals its group and a(j) is true
   * for its index. The random row is enabled only for an override of more than one track (c > 1),
   * and then checked when the override's a field is an f.a; while disabled, its checked state is
   * left untouched.
   */
  private void updateCheckedStates() {
    if (disabledOption != null) {
      disabledOption.setChecked(disabledSelected);
    }
    if (defaultOption != null) {
      defaultOption.setChecked(!disabledSelected && selectionOverride == null);
    }
    if (trackOptions != null) {
      for (int i = 0; i < trackOptions.length; i++) {
        for (int j = 0; j < trackOptions[i].length; j++) {
          trackOptions[i][j].setChecked(
              selectionOverride != null
                  && selectionOverride.a() == i
                  && selectionOverride.a(j));
        }
      }
    }
    if (randomAdaptationOption != null) {
      boolean randomAdaptationEnabled = !disabledSelected && selectionOverride != null
              && selectionOverride.c > 1;
      randomAdaptationOption.setEnabled(randomAdaptationEnabled);
      randomAdaptationOption.setFocusable(randomAdaptationEnabled);
      if (randomAdaptationEnabled) {
        randomAdaptationOption.setChecked(!disabledSelected
                && selectionOverride.a instanceof f.a);
      }
    }
  }

  /**
   * Appends trackIndex to a copy of override.b, e.g. [0, 2] plus 3 gives [0, 2, 3]; the caller
   * only adds a track whose row is unchecked.
   */
  private static int[] addTrack(e.b override, int trackIndex) {
    int[] tracks = Arrays.copyOf(override.b, override.b.length + 1);
    tracks[tracks.length - 1] = trackIndex;
    return tracks;
  }

  /**
   * Builds an array one shorter than override.c from the first c entries of override.b, dropping
   * trackIndex: [0, 2, 3] minus 2 gives [0, 3]. trackIndex must be among those entries; if it is
   * absent, the c-th copy overruns and throws ArrayIndexOutOfBoundsException.
   */
  private static int[] removeTrack(e.b override, int trackIndex){
    int[] tracks = new int[override.c - 1];
    for (int i = 0, j = 0; i < tracks.length + 1; i++) {
        int track = override.b[i];
        if (track != trackIndex) {
            tracks[j++] = track;
        }
    }
    return tracks;
  }

  /**
   * Replaces selectionOverride for groupIndex, picking the factory by track count: one track takes
   * fixedFactory, while more take randomFactory when requested, else adaptiveFactory. Example:
   * tracks [0, 3] with random off use adaptiveFactory.
   */
  private void updateOverride(int groupIndex, int[] tracks, boolean randomAdaptationEnabled) {
    g.a factory = tracks.length == 1
            ? fixedFactory : (randomAdaptationEnabled ? randomFactory : adaptiveFactory);
    selectionOverride = new e.b(factory, groupIndex, tracks);
  }

  /**
   * prefs must be non-null before OK is pressed in the track dialog or the caption dialog is
   * built, since both call it.
   */
  public TrackSelectionHelper(e selectionParameters, g.a adaptiveTrackSelectionFactory, SubtitleSettingsListener prefs) {
    this.selectionParameters = selectionParameters;
    this.adaptiveFactory = adaptiveTrackSelectionFactory;
    this.preferences = prefs;
  }

  /**
   * A spinner's first onItemSelected comes from its initial selection, so each counter lets a
   * spinner skip its first callback. Each new caption settings view starts them again at 0.
   */
  private int fontFamilyChanges = 0;
  private int fontColorChanges = 0;
  private int fontSizeChanges = 0;
  private int backgroundColorChanges = 0;
  private int backgroundOpacityChanges = 0;
  private int fontOpacityChanges = 0;
  private int windowOpacityChanges = 0;
  private int windowColorChanges = 0;
  private int edgeStyleChanges = 0;


  /**
   * Shows the selection dialog for a given {@link e.a} from a single
   * renderer.
   *
   * @param activity The parent activity.
   * @param title The dialog's title.
   * @param trackInfo The current tracks information.
   * @param rendererIndex The renderer index.
   */
  public void showTrackSelectionDialog(Activity activity, CharSequence title,
      e.a trackInfo, int rendererIndex) {
    // These fields must be set before createTrackSelectionView runs below, as it builds rows from
    // them.
    this.trackInfo = trackInfo;
    this.rendererIndex = rendererIndex;
    trackGroups = trackInfo.a(rendererIndex);
    multiSelectable = new boolean[trackGroups.length];
    // Example: a three-track group with a non-zero trackInfo.a(...) result is multi-selectable
    // when adaptiveFactory is set; a one-track group never is.
    for (int i = 0; i < trackGroups.length; i++) {
      multiSelectable[i] = adaptiveFactory != null
          && trackInfo.a(rendererIndex, i, false) != 0
          && trackGroups.get(i).length > 1;
    }
    // Seeds the pending state from the applied one; Cancel has a null listener, so edits made in
    // the dialog are dropped unless OK is pressed.
    disabledSelected = selectionParameters.a(rendererIndex);
    selectionOverride = selectionParameters.b(rendererIndex, trackGroups);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(title)
              .setView(createTrackSelectionView(LayoutInflater.from(builder.getContext())))
              .setPositiveButton(android.R.string.ok, this)
              .setNegativeButton(android.R.string.cancel, null)
              .create()
              .show();
  }

  /**
   * Shows the subtitle style settings dialog.
   *
   * @param activity The parent activity.
   */
  public void showCaptionSettingsDialog(Activity activity) {
    // There are no buttons: each spinner change is applied and saved as it happens, so closing the
    // dialog keeps them.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("Subtitle Settings")
            .setView(createCaptionSettingsView(LayoutInflater.from(builder.getContext())))
            .create()
            .show();
  }

  /**
   * Shows an informational dialog about subtitle settings.
   *
   * @param activity The parent activity.
   */
  public void showCaptionSettingsInfoDialog(Activity activity) {
    new AlertDialog.Builder(activity)
            .setTitle("Subtitle Settings")
            .setMessage("Please contact Acme Video Corp for more information")
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show();
  }

  /**
   * Returns the pending override, which may differ from the applied one while a dialog is open or
   * after it was cancelled.
   */
  public e.b getSelectionOverride() {
    return selectionOverride;
  }

  // Dialog callbacks

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Called only by the OK button. The disabled flag is stored first; then either the override is
    // stored and the listener learns its group index from a(), or, with no override,
    // selectionParameters.b(rendererIndex) is called instead.
    selectionParameters.b(rendererIndex, disabledSelected);
    if (selectionOverride != null) {
      selectionParameters.a(rendererIndex, trackGroups, selectionOverride);
      preferences.onTrackSelected(rendererIndex, selectionOverride.a());
    } else {
      selectionParameters.b(rendererIndex);
    }
  }

  // OnClickListener methods

  private String selectedFontFamily;

  @Override
  public void onClick(View view) {
    // Spinner views are tested first so they never fall through to the track branch, which casts
    // the view's tag to a Pair.
    if (view == fontFamilySpinner) {
      Log.d(TAG, "fontFamilySelection clicked...");
    }
    else if (view == fontColorSpinner || view == fontSizeSpinner|| view == backgroundColorSpinner ||
        view == backgroundOpacitySpinner || view == windowColorSpinner){
      // clicks on these spinners are ignored
    }
    else if (view == disabledOption) {
      // Disabled row: clears any override so only the disabled row ends up checked.
      disabledSelected = true;
      selectionOverride = null;
    } else if (view == defaultOption) {
      // Default row: neither disabled nor overridden, which updateCheckedStates shows as the
      // default row checked.
      disabledSelected = false;
      selectionOverride = null;
    } else if (view == randomAdaptationOption) {
      // The click does not toggle the row itself, so the new state is the inverse of the current
      // one. The row is enabled only while an override of more than one track exists, so
      // selectionOverride is non-null here; the same group and tracks are rebuilt with the factory
      // updateOverride picks.
      boolean enableRandomAdaptation = !randomAdaptationOption.isChecked();
      updateOverride(selectionOverride.a(), selectionOverride.b, enableRandomAdaptation);
    } else {
      disabledSelected = false;
      // Only supported track rows carry this tag and this listener, set in
      // createTrackSelectionView.
      Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
      int groupIndex = tag.first;
      int trackIndex = tag.second;
      // A click replaces the override with a single track when its group is not multi-selectable,
      // there is no override, or the override belongs to another group; e.g. clicking track 2 of
      // group 1 while group 0 is overridden gives group 1 with [2].
      if (!multiSelectable[groupIndex] || selectionOverride == null
          || selectionOverride.a() != groupIndex) {
        // Start new override.
        selectionOverride = new e.b(fixedFactory, groupIndex,
            trackIndex);
      } else {
        // The group already has an override: add or remove the track.
        boolean isChecked = ((CheckedTextView) view).isChecked();
        int overrideLength = selectionOverride.c;
        if (isChecked) {
          // Unchecking the only remaining track yields the disabled state instead of an empty
          // override.
          if (overrideLength == 1) {
            // The last track is being removed, so the group will become empty.
            selectionOverride = null;
            disabledSelected = true;
          } else {
            // Reaching here needs a clickable row in a multi-selectable group, which is exactly
            // when createTrackSelectionView built randomAdaptationOption, so it is non-null.
            int[] tracks = removeTrack(selectionOverride, trackIndex);
            updateOverride (groupIndex, tracks, randomAdaptationOption.isChecked());
          }
        } else {
          // Example: an override [0] in this group plus track 2 gives [0, 2], which switches the
          // factory from fixed to adaptive or random.
          int[] tracks = addTrack(selectionOverride, trackIndex);
          updateOverride (groupIndex, tracks, randomAdaptationOption.isChecked());
        }
      }
    }
    // Update UI
    updateCheckedStates();
  }

  /** Creates a view for the track selection dialog. */
  @SuppressLint("InflateParams")
  private View createTrackSelectionView(LayoutInflater inflater) {
    // Rows go in this order: divider, disabled, divider, default, then a divider and the rows of
    // each group, the optional random row, and a closing divider.
    View view = inflater.inflate(R.layout.track_selection_dialog, null);
    ViewGroup root = (ViewGroup) view.findViewById(R.id.root);

    // View for disabling the renderer.
    root.addView(inflater.inflate(R.layout.list_divider, root, false));
    disabledOption = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root,
        false);
    disabledOption.setText(R.string.selection_disabled);
    disabledOption.setFocusable(true);
    disabledOption.setOnClickListener(this);
    root.addView(disabledOption);

    // View for clearing the override to allow the selector to use its default selection logic.
    defaultOption = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root,
        false);
    defaultOption.setText(R.string.selection_default);
    defaultOption.setFocusable(true);
    defaultOption.setOnClickListener(this);
    root.addView(inflater.inflate(R.layout.list_divider, root, false));
    root.addView(defaultOption);

    // Per-track views.
    boolean haveSupportedTracks = false;
    boolean haveAdaptiveTracks = false;
    trackOptions = new CheckedTextView[trackGroups.length][];
    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
      TrackGroup group = trackGroups.get(groupIndex);
      boolean groupIsAdaptive = multiSelectable[groupIndex];
      haveAdaptiveTracks |= groupIsAdaptive;
      trackOptions[groupIndex] = new CheckedTextView[group.length];
      for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
        if (trackIndex == 0) {
          root.addView(inflater.inflate(R.layout.list_divider, root, false));
        }
        // Multi-selectable groups get the multiple-choice layout; the rest get single-choice rows.
        int trackViewLayoutId = groupIsAdaptive ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        CheckedTextView trackView = (CheckedTextView) inflater.inflate(trackViewLayoutId, root, false);
        trackView.setText(getTrackName(group.getFormat(trackIndex)));
        // 4: the format is handled by the renderer
        if (trackInfo.a(rendererIndex, groupIndex, trackIndex) == 4) {
          // Only supported rows are clickable and tagged; the rest are disabled so onClick(View)
          // never sees an untagged track row.
          trackView.setFocusable(true);
          trackView.setTag(Pair.create(groupIndex, trackIndex));
          trackView.setOnClickListener(this);
          haveSupportedTracks = true;
        } else {
          trackView.setFocusable(false);
          trackView.setEnabled(false);
        }
        trackOptions[groupIndex][trackIndex] = trackView;
        root.addView(trackView);
      }
    }

    // With nothing supported the random row is never added, even when some group is
    // multi-selectable.
    if (!haveSupportedTracks) {
      // Indicate that the default selection will be nothing.
      defaultOption.setText(R.string.selection_default_none);
    } else if (haveAdaptiveTracks) {
      // View for using random adaptation.
      randomAdaptationOption = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_multiple_choice,
          root, false);
      randomAdaptationOption.setText(R.string.enable_random_adaptation);
      randomAdaptationOption.setOnClickListener(this);
      root.addView(inflater.inflate(R.layout.list_divider, root, false));
      root.addView(randomAdaptationOption);
    }
    root.addView(inflater.inflate(R.layout.list_divider, root, false));

    // Shows the state seeded by showTrackSelectionDialog before the user clicks anything.
    updateCheckedStates();
    return view;
  }

  @SuppressLint("InflateParams")
  private View createCaptionSettingsView(LayoutInflater inflater) {
    // Resets the counters so each new dialog again ignores each spinner's first, automatic
    // callback.
    View view = inflater.inflate(R.layout.caption_setting_dialog, null);
    fontFamilyChanges = fontColorChanges = fontSizeChanges = backgroundColorChanges = backgroundOpacityChanges = 0;
    fontOpacityChanges = windowOpacityChanges = windowColorChanges = edgeStyleChanges = 0;

    fontFamilySpinner = (Spinner) view.findViewById(R.id.font_family_selection);
    // The family adapter must be filled before selectSpinnerValue looks up the stored family, and
    // loadSettings must run before the labels below are set from its fields.
    populateFontFamilySpinner(fontFamilySpinner.getContext());
    loadSettings();
    selectSpinnerValue(fontFamilySpinner, "pref_key_cc_option_font_family");
    fontFamilyView = (TextView) view.findViewById(R.id.font_family);
    fontFamilyView.setText(selectedFontFamily);

    fontFamilySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {
        // The chosen text is read from the selected row view, so it is the adapter's display
        // string.
        selectedFontFamily = ((TextView) view).getText().toString();
        fontFamilyView.setText(selectedFontFamily);
        fontFamilyChanges++;
        // the first callback comes from the initial selection
        if (fontFamilyChanges > 1) {
          // Apply the subtitle style
          commitSettings();
          // Save changes in preferences
          preferences.onSettingChanged("pref_key_cc_option_font_family", selectedFontFamily);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });


    // font color
    fontColorSpinner = (Spinner) view.findViewById(R.id.font_color_selection);
    selectSpinnerValue(fontColorSpinner, "pref_key_cc_option_font_color");
    fontColorView = (TextView) view.findViewById(R.id.font_color);
    fontColorView.setText(fontColor);
    // Same pattern as the family spinner: update the field and label, count the call, and apply
    // and save only from the second callback on.
    fontColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {
        fontColor = ((TextView) view).getText().toString();
        fontColorView.setText(fontColor);
        fontColorChanges++;
        if (fontColorChanges > 1) {
          commitSettings();
          preferences.onSettingChanged("pref_key_cc_option_font_color", fontColor);

        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });


    // font Size
    fontSizeSpinner = (Spinner) view.findViewById(R.id.font_size_selection);
    selectSpinnerValue(fontSizeSpinner, "pref_key_cc_option_font_size");
    fontSizeView = (TextView) view.findViewById(R.id.font_size);
    fontSizeView.setText(fontSize);
    fontSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {
        fontSize = ((TextView) view).getText().toString();
        fontSizeView.setText(fontSize);
        fontSizeChanges++;
        if (fontSizeChanges > 1) {
          // Unlike the other spinners, this one skips commitSettings, whose arguments leave out
          // fontSize, and instead hands the new size to onSettingRemoved before saving it.
          preferences.onSettingRemoved(fontSize);
          preferences.onSettingChanged("pref_key_cc_option_font_size", fontSize);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // background color
    backgroundColorSpinner = (Spinner) view.findViewById(R.id.background_color_selection);
    selectSpinnerValue(backgroundColorSpinner, "pref_key_cc_option_bg_color");
    backgroundColorView = (TextView) view.findViewById(R.id.background_color);
    backgroundColorView.setText(backgroundColor);
    backgroundColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {
        backgroundColor = ((TextView) view).getText().toString();
        backgroundColorView.setText(backgroundColor);
        backgroundColorChanges++;
        if (backgroundColorChanges > 1) {
          commitSettings();
          preferences.onSettingChanged("pref_key_cc_option_bg_color", backgroundColor);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });


    backgroundOpacitySpinner = (Spinner) view.findViewById(R.id.background_opacity_selection);
    selectSpinnerValue(backgroundOpacitySpinner, "pref_key_cc_option_bg_opacity");
    backgroundOpacityView = (TextView) view.findViewById(R.id.background_opacity);
    backgroundOpacityView.setText(backgroundOpacity);
    backgroundOpacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {
        backgroundOpacity = ((TextView) view).getText().toString();
        backgroundOpacityView.setText(backgroundOpacity);
        backgroundOpacityChanges++;
        if (backgroundOpacityChanges > 1) {
          commitSettings();
          preferences.onSettingChanged("pref_key_cc_option_bg_opacity", backgroundOpacity);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });


    fontOpacitySpinner = (Spinner) view.findViewById(R.id.font_opacity_selection);
    selectSpinnerValue(fontOpacitySpinner, "pref_key_cc_option_font_opacity");
    fontOpacityView = (TextView) view.findViewById(R.id.font_opacity);
    fontOpacityView.setText(fontOpacity);
    fontOpacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {
        fontOpacity = ((TextView) view).getText().toString();
        fontOpacityView.setText(fontOpacity);
        fontOpacityChanges++;
        if (fontOpacityChanges > 1) {
          commitSettings();
          preferences.onSettingChanged("pref_key_cc_option_font_opacity", fontOpacity);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    windowOpacitySpinner = (Spinner) view.findViewById(R.id.window_opacity_selection);
    selectSpinnerValue(windowOpacitySpinner, "pref_key_cc_option_window_opacity");
    windowOpacityView = (TextView) view.findViewById(R.id.window_opacity);
    windowOpacityView.setText(windowOpacity);
    windowOpacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {
        windowOpacity = ((TextView) view).getText().toString();
        windowOpacityView.setText(windowOpacity);
        windowOpacityChanges++;
        if (windowOpacityChanges > 1) {
          commitSettings();
          preferences.onSettingChanged("pref_key_cc_option_window_opacity", windowOpacity);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });


    windowColorSpinner = (Spinner) view.findViewById(R.id.window_color_selection);
    selectSpinnerValue(windowColorSpinner, "pref_key_cc_option_window_color");
    windowColorView = (TextView) view.findViewById(R.id.window_color);
    windowColorView.setText(windowColor);
    windowColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {
        windowColor = ((TextView) view).getText().toString();
        windowColorView.setText(windowColor);
        windowColorChanges++;
        if (windowColorChanges > 1) {
          commitSettings();
          preferences.onSettingChanged("pref_key_cc_option_window_color", windowColor);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });



    edgeStyleSpinner = (Spinner) view.findViewById(R.id.edge_style_selection);
    // Edge style is stored and shown as its text; commitSettings converts it with edgeStyleToType.
    selectSpinnerValue(edgeStyleSpinner, "pref_key_cc_option_edge_style");
    edgeStyleView = (TextView) view.findViewById(R.id.edge_style);
    edgeStyleView.setText(edgeStyle);
    edgeStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent,
                                 View view, int position, long id) {
        edgeStyle = ((TextView) view).getText().toString();
        edgeStyleView.setText(edgeStyle);
        edgeStyleChanges++;
        if (edgeStyleChanges > 1) {
          commitSettings();
          preferences.onSettingChanged("pref_key_cc_option_edge_style", edgeStyle);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });


    defaultButton = (Button) view.findViewById(R.id.default_button);
    // Resets every style to fixed defaults and updates the labels; the spinners keep their current
    // positions, so their listeners do not fire.
    defaultButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The default family name comes from the same string resource that
        // populateFontFamilySpinner adds to the family list.
        selectedFontFamily = fontFamilySpinner.getContext().getString(R.string.subtitles_option_font_family_default);

        fontColor = "White";
        fontSize = "100%";
        backgroundColor = "Black";
        backgroundOpacity = "100%";
        fontOpacity = "100%";
        windowOpacity = "100%";
        windowColor = "Black";
        edgeStyle = "None";

        fontFamilyView.setText(selectedFontFamily);
        fontColorView.setText(fontColor);
        fontSizeView.setText(fontSize);
        fontOpacityView.setText(fontOpacity);
        backgroundColorView.setText(backgroundColor);
        backgroundOpacityView.setText(backgroundOpacity);
        windowColorView.setText(windowColor);
        windowOpacityView.setText(windowOpacity);
        edgeStyleView.setText(edgeStyle);

         // save preferences
        savePreferences();
        // apply the subtitle style
        commitSettings();

        // As in the size listener, the new size goes to onSettingRemoved, here after saving and
        // applying the rest.
        preferences.onSettingRemoved(fontSize);
      }
    });


    return view;
  }

  /**
   * Sends the current style to the listener; fontSize is not among the arguments, and edgeStyle
   * must be non-null because edgeStyleToType switches on it.
   */
  private void commitSettings() {
    preferences.onSubtitleStyleChanged(selectedFontFamily,
      fontColor,
      fontOpacity,
      backgroundColor,
      backgroundOpacity,
      windowColor,
      windowOpacity,
      edgeStyleToType(edgeStyle));
  }

  /**
   * Writes all nine values under the same keys loadSettings reads.
   */
  private void savePreferences() {
    preferences.onSettingChanged("pref_key_cc_option_font_family", selectedFontFamily);
    preferences.onSettingChanged("pref_key_cc_option_font_color", fontColor);
    preferences.onSettingChanged("pref_key_cc_option_font_size", fontSize);
    preferences.onSettingChanged("pref_key_cc_option_font_opacity", fontOpacity);
    preferences.onSettingChanged("pref_key_cc_option_bg_color", backgroundColor);
    preferences.onSettingChanged("pref_key_cc_option_bg_opacity", backgroundOpacity);
    preferences.onSettingChanged("pref_key_cc_option_window_color", windowColor);
    preferences.onSettingChanged("pref_key_cc_option_window_opacity", windowOpacity);
    preferences.onSettingChanged("pref_key_cc_option_edge_style", edgeStyle);
  }

  /**
   * Fills the nine style fields from the keys savePreferences writes; the labels and spinners in
   * createCaptionSettingsView read them afterwards.
   */
  private void loadSettings() {
    selectedFontFamily = preferences.lookupSetting("pref_key_cc_option_font_family");
    fontColor = preferences.lookupSetting("pref_key_cc_option_font_color");
    fontSize = preferences.lookupSetting("pref_key_cc_option_font_size");
    fontOpacity = preferences.lookupSetting("pref_key_cc_option_font_opacity");
    backgroundColor = preferences.lookupSetting("pref_key_cc_option_bg_color");
    backgroundOpacity = preferences.lookupSetting("pref_key_cc_option_bg_opacity");
    windowColor = preferences.lookupSetting("pref_key_cc_option_window_color");
    windowOpacity = preferences.lookupSetting("pref_key_cc_option_window_opacity");
    edgeStyle = preferences.lookupSetting("pref_key_cc_option_edge_style");

  }

  /** Maps an edge style name to its caption edge type; unknown names map to 0. */
  private int edgeStyleToType(String style) {
    // Matching is case-sensitive, e.g. "DropShadow" gives 2 but "dropshadow" gives 0; a null style
    // throws NullPointerException, as any switch on a null String does.
    int type ;
    switch (style) {
      case "Outline":
        type = 1;
        break;
      case "DropShadow":
        type = 2;
        break;
      case "Raised":
        type = 3;
        break;
      case "Depressed":
        type = 4;
        break;
      default:
        type = 0;
    }
    return type;
  }

  /**
   * A helper method to select a spinner item.
   *
   * @param spinner A {@link Spinner}
   * @param prefKey preference key of the item value
   */
  private void selectSpinnerValue(Spinner spinner, final String prefKey) {
    spinner.setSelection(findSpinnerPosition(spinner, prefKey));
  }


     /**
      * A helper method to populate the Font of a Spinner.
      *
      * @param context {@link Context}
      */
     private void populateFontFamilySpinner(final Context context) {
       // Fills the family spinner with the map's keys in its iteration order; fontFamilySpinner
       // must be assigned before this runs, as the adapter is set on the field rather than on a
       // parameter.
       final List<String> dropdownList = new ArrayList<>();

         final String systemFontTitle = context.getString(R.string.subtitles_option_font_family_default);

         LinkedHashMap<String, Typeface> systemFonts = SystemFontManager.getSystemFontManager().getSSystemFontMap();

          // the default font goes first
          Utils.addToMap(systemFonts, 0, systemFontTitle, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

          for (Map.Entry<String, Typeface> entry : systemFonts.entrySet()) {
             dropdownList.add(entry.getKey());
            }

         //Creating array adapter to set data in the spinner
          final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                dropdownList);
         dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            fontFamilySpinner.setAdapter(dataAdapter);
       }

  /**
   * A helper method to find a spinner item position.
   *
   * @param spinner Spinner
   * @param prefKey preference key of the item value
   * @return spinner position
   */
  private int findSpinnerPosition(Spinner spinner, final String prefKey) {
    // The adapter must be an ArrayAdapter or the cast throws ClassCastException. getPosition gives
    // -1 when the stored value is not in the list, and the check then falls back to 0; e.g. a
    // stored "Purple" missing from the colors selects the first item.
    ArrayAdapter spinnerAdapter = (ArrayAdapter) spinner.getAdapter();
    int suitablePosition = spinnerAdapter.getPosition(preferences.lookupSetting(prefKey));
    return spinner.getCount() > suitablePosition && suitablePosition >= 0 ? suitablePosition : 0;
  }

}
