package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Baidu map SDK's SupportMapFragment (not served here): its MapView (and BaiduMap) exist from
 * creation; the map counts as loaded once the fragment's placeholder surface has been created.
 */
public class SupportMapFragment extends Fragment {
    private final MapView mapView = new MapView();
    private BaiduMapOptions options;

    public static SupportMapFragment newInstance(BaiduMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.options = options;
        return fragment;
    }

    public MapView getMapView() {
        return mapView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapSurfaceView(inflater.getContext(), mapView.getMap());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView.getMap().surface = view;
        mapView.getMap().onLoaded();
    }

    @Override
    public void onDestroyView() {
        mapView.getMap().surface = null;
        super.onDestroyView();
    }
}
