/*
 * Maps technical audio track names to localized display labels by testing the lower-cased name's
 * ending against a fixed sequence of language codes, and wraps each pair in a TrackName value.
 * getTrackNames applies the same mapping to a whole array.
 */
package app.tv.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.tv.ui.core.R;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackNames {

  private static final Logger log = LoggerFactory.getLogger(TrackNames.class);

  /**
   * Returns null for a null name; otherwise always returns a TrackName, using the unknown label
   * when no code matches.
   */
  public static TrackName getTrackName(Context context, String technicalTrackName) {
    if(technicalTrackName == null) {
      return null;
    }

    TrackName trackName;
    // matches() must cover the whole string, so each pattern tests only the suffix, and the first
    // branch that matches wins.
    String lcTechnicalTrackName = technicalTrackName.toLowerCase(Locale.getDefault());
    String humanReadableTrackName;

    // Example: "Audio-ENG" lower-cases to "audio-eng", fails this suffix test and matches the next
    // one, giving the vm_picker_vang label.
    if(lcTechnicalTrackName.matches(".*(fra|fr|fre)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vf);
    }
    else if(lcTechnicalTrackName.matches(".*(en|eng)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vang);
    }
    else if(lcTechnicalTrackName.matches(".*(qaa)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vo);
    }
    else if(lcTechnicalTrackName.matches(".*(qad)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vmal_v);
    }
    else if(lcTechnicalTrackName.matches(".*(spa|es)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vesp);
    }
    else if(lcTechnicalTrackName.matches(".*(ita)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vita);
    }
    else if(lcTechnicalTrackName.matches(".*(por)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vpor);
    }
    else if(lcTechnicalTrackName.matches(".*(rus)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vrus);
    }
    else if(lcTechnicalTrackName.matches(".*(deu)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vall);
    }
    else if(lcTechnicalTrackName.matches(".*(pol)")) {
      humanReadableTrackName = context.getString(R.string.vm_picker_vpol);
    }
    else {
      humanReadableTrackName = context.getString(R.string.vm_picker_unknown);
    }

    trackName = new TrackName(technicalTrackName, humanReadableTrackName);

    return trackName;
  }

  /**
   * Null or empty input yields an empty list; otherwise the result keeps the input order, and a
   * null entry becomes a null element.
   */
  public static List<TrackName> getTrackNames(Context context, String[] technicalTrackNames) {
    List<TrackName> trackNames = new ArrayList<>();

    if(technicalTrackNames != null && technicalTrackNames.length > 0) {
      for (String technicalTrackName : technicalTrackNames) {
        trackNames.add(getTrackName(context, technicalTrackName));
      }
    }

    return trackNames;
  }

  /**
   * Pair of the raw track name and its display label, with no setters.
   */
  public static class TrackName {
    private String technicalName;
    private String humanReadableName;

    public TrackName(String technicalName, String humanReadableName) {
      this.technicalName = technicalName;
      this.humanReadableName = humanReadableName;
    }

    public String getHumanReadableName() {
      return humanReadableName;
    }

    public String getTechnicalName() {
      return technicalName;
    }

    @Override
    public boolean equals(Object figure) {
      return figure instanceof TrackName && ((TrackName)figure).technicalName.equalsIgnoreCase(this.technicalName);
    }

    @Override
    public String toString() {
      return TrackName.class.getSimpleName()+"{technicalTrackName='"+technicalName+"', humanReadableTrackName='"+humanReadableName+"'}";
    }

  }
}
