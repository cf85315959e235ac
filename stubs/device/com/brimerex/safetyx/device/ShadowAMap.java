package com.brimerex.safetyx.device;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the map renderer's camera, which AMap keeps in its native engine: where the app's camera
 * updates put it, the projection between the MapView's pixels and coordinates around it (Web Mercator,
 * 256·2^zoom pixels around the world), and the camera-change callbacks the renderer gives after a move.
 */
@Implements(value = AMap.class, isInAndroidSdk = false)
public class ShadowAMap {
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 20;

	private LatLng target = new LatLng(39.90923, 116.397428);
	private float zoom = 10;
	private AMap.OnCameraChangeListener listener;
	View view;

	@Implementation
	protected CameraPosition getCameraPosition() {
		// Tilt and bearing are always 0 in this stub, while AMap reports the camera's real tilt
		// and bearing.
		return new CameraPosition(target, zoom, 0, 0);
	}

	@Implementation
	protected void moveCamera(CameraUpdate update) {
		AbstractCameraUpdateMessage m = update.getCameraUpdateFactoryDelegate();
		if (m.bounds != null) {
			fit(m.bounds, m.paddingLeft);
		} else if (m.nowType == AbstractCameraUpdateMessage.Type.scrollBy) {
			scrollBy(m.xPixel, m.yPixel);
		} else if (m.cameraPosition != null || !Float.isNaN(m.zoom)) {
			target = m.cameraPosition != null ? m.cameraPosition.target : target;
			zoom = Float.isNaN(m.zoom) ? zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, m.zoom));
		}
		changed();
	}

	@Implementation
	protected void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	@Implementation
	protected void animateCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		animateCamera(update, 0, callback);
	}

	/**
	 * The duration is ignored: the camera jumps at once and onFinish follows on the main looper,
	 * where AMap animates over the given milliseconds.
	 */
	@Implementation
	protected void animateCamera(CameraUpdate update, long duration, AMap.CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(callback::onFinish);
		}
	}

	@Implementation
	protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
		this.listener = listener;
	}

	@Implementation
	protected Projection getProjection() {
		Projection projection = new Projection(null);
		((ShadowProjection) Shadow.extract(projection)).map = this;
		return projection;
	}

	/** A finger dragged dy pixels down the map: the map follows it, so the camera moves north. */
	public void drag(float dy) {
		scrollBy(0, -dy);
		changed();
	}

	/** Like the phone's renderer, tells the app of the new camera once the frame is drawn. */
	private void changed() {
		final AMap.OnCameraChangeListener l = listener;
		final CameraPosition position = getCameraPosition();
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> {
				l.onCameraChange(position);
				l.onCameraChangeFinish(position);
			});
		}
	}

	private void scrollBy(float dx, float dy) {
		double[] c = world(target, zoom);
		target = geo(c[0] + dx, c[1] + dy, zoom);
	}

	/** The camera that shows the bounds whole inside the map less the padding. */
	private void fit(LatLngBounds bounds, int padding) {
		double[] sw = world(bounds.southwest, 0);
		double[] ne = world(bounds.northeast, 0);
		double fitZoom = Math.min(Math.log((width() - 2 * padding) / Math.max(ne[0] - sw[0], 1e-9)),
				Math.log((height() - 2 * padding) / Math.max(sw[1] - ne[1], 1e-9))) / Math.log(2);
		zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fitZoom));
		target = geo((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0);
	}

	/** The MapView's size, or the screen's before the MapView is laid out. */
	int width() {
		return view != null && view.getWidth() > 0 ? view.getWidth() : RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
	}

	int height() {
		return view != null && view.getHeight() > 0 ? view.getHeight() : RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
	}

	/** The map point under the MapView's pixel. */
	LatLng fromScreen(Point p) {
		double[] c = world(target, zoom);
		return geo(c[0] + p.x - width() / 2.0, c[1] + p.y - height() / 2.0, zoom);
	}

	/** The MapView's pixel over the map point. */
	Point toScreen(LatLng latLng) {
		double[] c = world(target, zoom);
		double[] w = world(latLng, zoom);
		return new Point((int) Math.round(w[0] - c[0] + width() / 2.0), (int) Math.round(w[1] - c[1] + height() / 2.0));
	}

	/** Web Mercator: the world pixel of a point at that zoom. */
	private static double[] world(LatLng p, double zoom) {
		double size = 256 * Math.pow(2, zoom);
		double sin = Math.sin(Math.toRadians(p.latitude));
		return new double[] {(p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
	}

	private static LatLng geo(double x, double y, double zoom) {
		double size = 256 * Math.pow(2, zoom);
		double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / size) * 2 * Math.PI)) - Math.PI / 2);
		return new LatLng(lat, x / size * 360 - 180);
	}
}
