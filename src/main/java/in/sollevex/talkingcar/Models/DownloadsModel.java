/*
 * Bundles a progress dialog, a URL and a Uri with two column names and an integer whereId.
 */
package in.sollevex.talkingcar.Models;

import android.app.ProgressDialog;
import android.net.Uri;

public class DownloadsModel {
    public ProgressDialog dialog;
    public String url, urlColumn, whereColumn;
    public Uri uri;
    public int whereId;

}
