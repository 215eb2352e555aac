/*
 * Stand-in for the Google Maps class GoogleMap (the real one renders through a service of the
 * device). It keeps the camera, the markers and the ground overlays and draws them on a plain view
 * (see SupportMapFragment). As the real map does, it tells the camera-change listener after each
 * camera move (on the main thread, once the move is done) and after a drag, and calls the
 * marker-click listener when a marker is tapped; unless that listener returns true, the camera
 * then centres on the marker.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlayOptions> groundOverlays = new ArrayList<>();
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    GoogleMap(Context context) {
        view = new MapSurface(context);
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        view.postInvalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraChanged();
            }
        });
    }

    /** The move is made at once, without the real map's animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /**
     * Returns nothing in this stub, unlike Google Maps, whose addGroundOverlay returns the
     * GroundOverlay it adds.
     */
    public void addGroundOverlay(GroundOverlayOptions options) {
        groundOverlays.add(options);
        view.postInvalidate();
    }

    /** Removes all markers and ground overlays. */
    public void clear() {
        markers.clear();
        groundOverlays.clear();
        view.postInvalidate();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void cameraChanged() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    private Rect iconRect(Projection projection, Marker marker) {
        MarkerOptions options = marker.getOptions();
        Bitmap icon = options.getIcon().getBitmap();
        Point point = projection.toScreenLocation(options.getPosition());
        int left = point.x - Math.round(options.getAnchorU() * icon.getWidth());
        int top = point.y - Math.round(options.getAnchorV() * icon.getHeight());
        return new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    private void tap(int x, int y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconRect(projection, marker).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // Only centres the camera; by default Google Maps also opens the marker's info
                    // window.
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
    }

    /** The map's view: draws the overlays and markers; a drag moves the camera, a tap hits a marker. */
    private final class MapSurface extends View {

        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final int touchSlop;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;
        private boolean dragged;

        MapSurface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(170, 211, 223));
            Projection projection = getProjection();
            for (GroundOverlayOptions overlay : groundOverlays) {
                Point southWest = projection.toScreenLocation(overlay.getBounds().southwest);
                Point northEast = projection.toScreenLocation(overlay.getBounds().northeast);
                paint.setAlpha(Math.round((1 - overlay.getTransparency()) * 255));
                canvas.drawBitmap(overlay.getImage().getBitmap(), null,
                        new Rect(southWest.x, northEast.y, northEast.x, southWest.y), paint);
            }
            paint.setAlpha(255);
            for (Marker marker : markers) {
                canvas.drawBitmap(marker.getOptions().getIcon().getBitmap(), null, iconRect(projection, marker), paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger drags and taps are handled here; Google Maps also zooms by pinch and
            // double tap, which this stub ignores.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragged |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                    if (dragged) {
                        Point center = new Point(Math.round(getWidth() / 2f - event.getX() + lastX),
                                Math.round(getHeight() / 2f - event.getY() + lastY));
                        camera = new CameraPosition(getProjection().fromScreenLocation(center), camera.zoom);
                        lastX = event.getX();
                        lastY = event.getY();
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragged) {
                        cameraChanged();
                    } else {
                        tap(Math.round(event.getX()), Math.round(event.getY()));
                    }
                    break;
            }
            return true;
        }
    }
}
