/*
 * Queries a remote catalog for a track and keeps the name, artist, album and image template of the
 * first result that fits the given track and artist text. The constructor does all the work: it
 * builds the endpoint from a query form of the track name, fetches and parses the JSON, and walks
 * the result array. The getters and formatTemplate only read what it stored, and matched stays
 * false when nothing fits or anything fails.
 */
package app.ads;

import com.calmevan.music.AppUtils;
import com.calmevan.music.R;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks a track up in a remote JSON catalog and keeps the first entry whose
 * names all appear in the given track and artist.
 */
public class SongLookup {

    /**
     * Image address pattern taken from the matched entry; null until a match.
     */
    public String template;
    public String matchedName = null;
    public String matchedArtist = null;
    public String matchedAlbum = null;
    public boolean matched = false;

    public boolean isMatched() {
        return this.matched;
    }

    public String getMatchedAlbum() {
        return this.matchedAlbum;
    }

    public String getMatchedName() {
        return this.matchedName;
    }

    public String getMatchedArtist() {
        return this.matchedArtist;
    }

    /**
     * Returns null when the template is empty. Otherwise the placeholder is replaced by the
     * size on both sides of a separator, for example 300 gives 300, the separator, then 300.
     */
    public String formatTemplate(int imageSize) {
        if (StringUtils.isNotEmpty(this.template)) {
            return this.template.replace(StringResources.get(AppUtils.getAppContext(), R.string.GiveOfferingMoney), imageSize + StringResources.get(AppUtils.getAppContext(), R.string.VaryingExampleNewsmlExperienceUnmet) + imageSize);
        }
        return null;
    }

    public SongLookup(String trackName, String artistField) {
        this.template = null;
        String slug = AppUtils.toQuery(trackName, true, false);
        // Lower-cased track and artist text that entry names are checked against by substring; a
        // null artist appends the NONE constant instead of the separator and artist.
        String stripped = trackName.toLowerCase(Locale.ENGLISH) + (artistField != null ? TextConstants.SEPARATOR + artistField.toLowerCase(Locale.ENGLISH) : TextConstants.NONE);
        String endpoint = StringResources.get(AppUtils.getAppContext(), R.string.CompleteAroundSingularObscure) + slug;
        JSONObject aggregate = null;
        JSONObject entry;
        String skippedToken = null;
        try {
            aggregate = new JSONObject(Crypto.fetch(endpoint));
            // A count of 0 in the response leaves all matched fields null and matched false.
            if (aggregate.getInt(StringResources.get(AppUtils.getAppContext(), R.string.OmlAffectedWorthNeil)) == 0) {
                this.matchedName = null;
                this.matchedArtist = null;
                this.matchedAlbum = null;
            } else {
                JSONArray array = aggregate.getJSONArray(StringResources.get(AppUtils.getAppContext(), R.string.EnvironmentalBecameDesign));
                // Token that never disqualifies an entry, even when the track text lacks it.
                skippedToken = StringResources.get(AppUtils.getAppContext(), R.string.OnlinelawwustleduUnitedSlashCompatible);
                for (int elementIdx = 0; elementIdx < array.length(); elementIdx++) {
                    entry = array.getJSONObject(elementIdx);
                    String[] normalizedKey = AppUtils.normalize(entry.getString(StringResources.get(AppUtils.getAppContext(), R.string.DvdbymailCompleteVlc)), false).split(TextConstants.SEPARATOR);
                    this.matched = true;
                    // With a single result the artist tokens are not checked, so a lone entry
                    // always passes this first test.
                    if (array.length() > 1) {
                        for (String token : normalizedKey) {
                            // Each token is tested with contains on the whole combined string, so
                            // partial words pass too: a token ban passes inside urban.
                            if (!token.equals(skippedToken) && !stripped.contains(token)) {
                                this.matched = false;
                                break;
                            }
                        }
                    }
                    if (this.matched) {
                        // Title tokens are checked only when the normalized artist splits into two
                        // or fewer parts; longer artist names skip this test.
                        if (normalizedKey.length <= 2) {
                            for (String token2 : AppUtils.normalize(entry.getString(StringResources.get(AppUtils.getAppContext(), R.string.MegabytesWorthProtocolsIssues)), false).split(TextConstants.SEPARATOR)) {
                                if (!token2.equals(skippedToken) && !stripped.contains(token2)) {
                                    this.matched = false;
                                    break;
                                }
                            }
                        }
                        if (this.matched) {
                            this.matchedName = entry.getString(StringResources.get(AppUtils.getAppContext(), R.string.MegabytesWorthProtocolsIssues));
                            this.matchedArtist = entry.getString(StringResources.get(AppUtils.getAppContext(), R.string.DvdbymailCompleteVlc));
                            this.matchedAlbum = entry.getString(StringResources.get(AppUtils.getAppContext(), R.string.SongExpansionArtMade));
                            this.template = entry.getString(StringResources.get(AppUtils.getAppContext(), R.string.ThemselvesPopulationLandEnd));
                            this.matched = true;
                            // The first entry that passes wins and later entries are not read. Any
                            // failure is printed and leaves the lookup unmatched.
                            return;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.matched = false;
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            this.matched = false;
        } catch (Throwable th) {
            th.printStackTrace();
            this.matched = false;
        }
    }
}
