package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisanex.phone.R;

/**
 * The signed-in user's favourite wallpapers (first tab of FavouriteFragment), paged from the server.
 */
public class FavouriteListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_grid, container, false);
        new WallpaperGrid(getActivity(), view, 4, "").load();
        return view;
    }
}
