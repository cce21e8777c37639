/*
 * Shows one photo's description, a photographer button, a comment list and the image, all taken
 * from a JSON result that download fetches or that a saved state or resume replays. The raw result
 * string is cached in lastDownloadResult. It is saved with id to the instance state bundle and
 * restored from it, so a rebuilt view can be refilled without fetching again. downloadReady parses
 * the JSON, fills the current view and then starts a bitmap download whose address is built from
 * id, so setImageID or a restored state must supply id before that call.
 */
package com.cyrino.de;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowImage extends Fragment {

    String lastDownloadResult;
    /**
     * Empty until setImageID or a restored bundle sets it; it becomes the file name part of the
     * image address fetched in downloadReady.
     */
    String id = "";
    // The view that downloadReady last filled, so a resume refills only a new one.
    View filledView;

    public void setImageID(String xid) {
        this.id = xid;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A non-null bundle means the fragment is being rebuilt; both cached values come back, and
        // a result saved as null stays null so onResume draws nothing.
        if (savedInstanceState != null) {
            lastDownloadResult = (String) savedInstanceState.getCharSequence("lastDownloadResult");
            id = (String) savedInstanceState.getCharSequence("lastID");
        }

        return inflater.inflate(R.layout.imageview, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A newly inflated view is refilled from the cached JSON; one that shows it already is
        // left alone. If no result has arrived yet, nothing is drawn.
        if (lastDownloadResult != null && getView() != filledView) {
            Log.d("Last", lastDownloadResult);
            Log.d("LastLength", String.valueOf(lastDownloadResult.length()));
            try {
                downloadReady(lastDownloadResult);
            }
            catch (JSONException e) {e.printStackTrace();}
        }
    }

    /**
     * The result is stored before parsing, so a later save or resume replays it. Without a view
     * the result is only kept, and a missing key throws JSONException.
     */
    public void downloadReady(String result) throws JSONException {

        lastDownloadResult = result;
        JSONObject bild = new JSONObject(result);

        View l = getView();
        if (l == null) return;
        filledView = l;

        TextView imagetext = l.findViewById(R.id.imagetext);
        imagetext.setText(Html.fromHtml(bild.getString("beschreibung")));

        Button button = l.findViewById(R.id.buttonProfil);
        button.setTag(bild.getString("fotograf_id"));
        button.setText(bild.getString("name"));

        // Each call appends one inflated row per entry to listkommentare without clearing it
        // first, which is why onResume checks filledView before replaying into a view.
        JSONArray kommentare = bild.getJSONArray("kommentare");

        if (kommentare.length() > 0) {
            for (int i = 0; i < kommentare.length(); i++) {
                JSONObject comment = kommentare.getJSONObject(i);

                LinearLayout c = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.comment, null);

                TextView cname = c.findViewById(R.id.cname);
                cname.setText(comment.getString("fotograf"));

                TextView cdate = c.findViewById(R.id.datum);
                cdate.setText(comment.getString("timestamp"));

                TextView ckommentar = c.findViewById(R.id.kommentar);
                ckommentar.setText(Html.fromHtml(comment.getString("kommentar")));

                LinearLayout kommentarliste = l.findViewById(R.id.listkommentare);
                kommentarliste.addView(c);
            }
        }

        ImageView thumbview = l.findViewById(R.id.image);
        // The bitmap fetch starts only after the text and comments are set, so a JSONException
        // above leaves the image unloaded.
        new DownloadBitmapTask(thumbview).execute("http://www.trainphotos.example/bilder/" + id + ".jpg");
    }


    public void download(String[] url) {

        // The callback routes the fetched string into downloadReady; a parse or key error is only
        // printed, and the string stays cached for a later resume.
        DownloadWebpageTask task = new DownloadWebpageTask(new MainActivity.DownloadInterface() {
            @Override
            public void onPostExecute(String result) {
                try {
                    downloadReady(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        task.execute(url);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d("NearImages", "onSaveInstanceState");

        // Null is stored as is when no result has arrived yet.
        outState.putCharSequence("lastDownloadResult", lastDownloadResult);
        outState.putCharSequence("lastID", id);
    }
}
