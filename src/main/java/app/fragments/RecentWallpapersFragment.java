/*
 * Fills the shared wallpaper grid from DataRepository instead of the server, so this screen makes
 * no network request of its own.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisanex.phone.R;
import com.prisanex.utils.AppConfig;
import com.prisanex.utils.DataRepository;

/**
 * The wallpapers of the current type viewed on this device, newest first, from local storage.
 */
public class RecentWallpapersFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_grid, container, false);
        // show marks the grid as ended, so its scroll listener never starts a search request even
        // though posType is 0.
        new WallpaperGrid(getActivity(), view, 0, "").show(new DataRepository(getActivity())
                .getRecentWallpapers(AppConfig.AppPreferences.getWallType(), "", "50"));
        return view;
    }
}
