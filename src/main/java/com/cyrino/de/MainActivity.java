/*
 * Both pages are built the same way: a fragment gets its id, is committed into fragment_container,
 * and is then told to download the JSON for that id; only the profile goes on the back stack.
 */
package com.cyrino.de;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The app's start: shows the picture whose id came with the launching Intent (string extra "id"),
 * and a photographer's profile when the photographer's button is tapped.
 */
public class MainActivity extends FragmentActivity {

    /** Receives a downloaded page's text on the main thread. */
    public interface DownloadInterface {
        void onPostExecute(String result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager brings the fragment back, rebuilt from its saved JSON.
        if (savedInstanceState == null) {
            // Without the extra the id is null, and the path becomes /bilder/null.json.
            String id = getIntent().getStringExtra("id");
            ShowImage image = new ShowImage();
            image.setImageID(id);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, image).commit();
            image.download(new String[] {"http://www.trainphotos.example/bilder/" + id + ".json"});
        }
    }

    /** The photographer's button: its tag holds the photographer's id. */
    public void showProfile(View button) {
        // The cast fails for a tag that is not a String; with id 42 the path is
        // /fotografen/42.json.
        String id = (String) button.getTag();
        ShowProfile profile = new ShowProfile();
        profile.setProfileID(id);
        // Using replace together with addToBackStack lets Back pop the profile and bring the image
        // fragment back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, profile).addToBackStack(null).commit();
        profile.download(new String[] {"http://www.trainphotos.example/fotografen/" + id + ".json"});
    }
}
