/*
 * Shows a photographer's profile, with the name, the text and two buttons tagged with the profile
 * id, from a JSON result that download fetches or that onResume replays. The raw result and id are
 * kept in fields and carried across recreation through the instance state bundle.
 */
package com.cyrino.de;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowProfile extends Fragment {

    String lastDownloadResult;
    /**
     * Kept and saved but not read by the code here; the id put on the buttons comes from the JSON
     * "id" key.
     */
    String id = "";

    public void setProfileID(String xid) {
        this.id = xid;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            lastDownloadResult = (String) savedInstanceState.getCharSequence("lastDownloadResult");
            id = (String) savedInstanceState.getCharSequence("lastID");
        }

        return inflater.inflate(R.layout.profileview, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike ShowImage there is no view check here, so every resume refills the fields; this
        // is harmless because each call only overwrites text and tags.
        if (lastDownloadResult != null) {
            Log.d("Last", lastDownloadResult);
            Log.d("LastLength", String.valueOf(lastDownloadResult.length()));
            try {
                downloadReady(lastDownloadResult);
            }
            catch (JSONException e) {e.printStackTrace();}
        }
    }

    /**
     * Stored before parsing so it can be replayed. This needs the keys "name", "text" and "id",
     * and without a view the result is only kept.
     */
    public void downloadReady(String result) throws JSONException {

        lastDownloadResult = result;
        JSONObject profil = new JSONObject(result);

        View l = getView();
        if (l == null) return;

        TextView fotograf = l.findViewById(R.id.name);
        fotograf.setText(profil.getString("name"));

        TextView beschreibung = l.findViewById(R.id.beschreibung);
        beschreibung.setText(profil.getString("text"));


        // Both buttons carry the same profile id as their tag and differ only in their label;
        // "name" is read again for each label.
        Button buttonBilderFromNear = l.findViewById(R.id.buttonBilderFromNear);
        buttonBilderFromNear.setTag(profil.getString("id"));
        buttonBilderFromNear.setText("Bilder von " + profil.getString("name") + " aus der Umgebung");

        Button buttonBilderFrom = l.findViewById(R.id.buttonBilderFrom);
        buttonBilderFrom.setTag(profil.getString("id"));
        buttonBilderFrom.setText("Neue Bilder von " + profil.getString("name"));
    }


    public void download(String[] url) {

        // The callback hands the fetched string to downloadReady; failures are only printed, and
        // the string stays cached for the next resume.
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

        // These keys match the ones onCreateView reads back.
        outState.putCharSequence("lastDownloadResult", lastDownloadResult);
        outState.putCharSequence("lastID", id);
    }
}
