package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisanex.phone.R;

/**
 * Wallpapers of the category in argument "cid" ("cname" and "from" are for the caller, which also
 * sets the title), paged from the server.
 */
public class CategoryWallpapersFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_grid, container, false);
        new WallpaperGrid(getActivity(), view, 3, getArguments().getString("cid")).load();
        return view;
    }
}
