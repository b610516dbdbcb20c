/*
 * Keeps a Google map in step with the members of the current mission and moves its camera.
 * onCreate connects a location client. Once the map fragment, found by MapSettingFragment.MAP_TAG,
 * is ready, onConnected turns on the my-location layer and moves to the last known position.
 * update, called from onResume with the host activity's incident and mission, marks every known
 * marker, refreshes or creates one per other member, then removes the markers still marked. The
 * last camera zoom decides isVisibleMarkers.
 */
package jp.fentaria.bcp.ui.map;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.PermissionChecker;

import com.eaglesakura.lib.android.game.thread.UIHandler;
import com.eaglesakura.lib.android.game.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.model.incident.MissionModel;
import jp.fentaria.bcp.model.incident.MissionUserInfomationModel;
import jp.fentaria.bcp.ui.IncidentDetailActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.map.MarkerObject;
import jp.fentaria.bcp.util.map.MemberMarkerObject;

/**
 *  マップインターフェース機能
 */
public class MapInterfaceFragment extends BaseFragment
		implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		GoogleMap.OnCameraChangeListener {
	public static final String TAG = MapInterfaceFragment.class.getSimpleName();

	private GoogleApiClient locationClient;

	/**
	 * Holds one marker per other mission member, keyed by user id. Entries are added only in
	 * map-ready callbacks and removed only by the sweep at the end of update.
	 */
	private final Map<String, MemberMarkerObject> members = new HashMap<>();

	public static final float ZOOM_DEFAULT = 16.5f;

	/**
	 * Zoom levels above this count as showing markers; ZOOM_DEFAULT sits just above it.
	 */
	public static final float ZOOM_THRESHOULD = 16.0f;

	public MapInterfaceFragment() {
		// Starts with an empty Bundle so getArguments() is non-null from construction.
		setArguments(new Bundle());
	}

	/**
	 * Updated by onCameraChange. It starts at the default zoom, so isVisibleMarkers is true before
	 * any camera move.
	 */
	private float lastCameraZoom = ZOOM_DEFAULT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		locationClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		// Connects asynchronously. Until the connection is up, getLastLocationDirect returns null.
		locationClient.connect();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Requires the host to be an IncidentDetailActivity; otherwise the cast throws
		// ClassCastException.
		update(((IncidentDetailActivity) getActivity()).getIncident(), ((IncidentDetailActivity) getActivity()).getMission());
	}

	@Override
	public void onDestroy() {

		try {
			// Any exception from disconnect is printed and swallowed, so super.onDestroy still
			// runs.
			locationClient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	MapFragment getMapFragment() {
		if (getFragmentManager() == null) {
			return null;
		}

		// Returns null when no fragment carries MAP_TAG. A fragment of another type under that tag
		// makes the cast throw ClassCastException.
		return (MapFragment) getFragmentManager().findFragmentByTag(MapSettingFragment.MAP_TAG);
	}

	/**
	 * 即座に現在位置を取得する
	 */
	public Location getLastLocationDirect() {
		if (locationClient != null && locationClient.isConnected()) {
			// Below Android M, location permission is granted at install time, so no runtime check
			// is made. From M on, fine location must be granted or null is returned.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return LocationServices.FusedLocationApi.getLastLocation(locationClient);
			} else if (PermissionChecker.checkSelfPermission(getBaseActivity(),
					android.Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
				return LocationServices.FusedLocationApi.getLastLocation(locationClient);
			}
		}
		return null;
	}

	/**
	 * マーカーを注視する
	 */
	public void lookAt(final MarkerObject marker) {
		if (marker == null) {
			return;
		}

		LatLng latLng = new LatLng(marker.getLatitude(), marker.getLongitude());
		// Centres on the marker at ZOOM_DEFAULT, which is above ZOOM_THRESHOULD, so markers count
		// as visible after the move.
		final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, MapInterfaceFragment.ZOOM_DEFAULT);
		getMapFragment().getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				googleMap.animateCamera(cameraUpdate);
			}
		});
	}

	public void lookAtUser(String userId) {
		// Does nothing for a user without a marker, since getMember returns null and lookAt
		// ignores null.
		lookAt(getMember(userId));
	}

	@Override
	public void onConnected(Bundle bundle) {
		MapFragment mapFragment = getMapFragment();
		if (mapFragment == null) {
			return;
		}

		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {

				// Retries the whole connection step after 1 ms, looking up the map fragment again
				// each time.
				if (googleMap == null) {
					// マップがまだ作成されていない場合
					UIHandler.postDelayedUI(new Runnable() {
						@Override
						public void run() {
							onConnected(null);
						}
					}, 1);
					return;
				}

                /*
                 * カレントロケーションへ移動する
                 */
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					googleMap.setMyLocationEnabled(true);

					Location loc = LocationServices.FusedLocationApi.getLastLocation(locationClient);
					// getLastLocation can return null when no fix is known, and the camera then
					// stays where it is.
					if (loc != null) {
						CameraPosition pos = CameraPosition.fromLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), MapInterfaceFragment.ZOOM_DEFAULT);
						googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
					}

				} else if (PermissionChecker.checkSelfPermission(getBaseActivity(),
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
					googleMap.setMyLocationEnabled(true);

					Location loc = LocationServices.FusedLocationApi.getLastLocation(locationClient);
					if (loc != null) {
						CameraPosition pos = CameraPosition.fromLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), MapInterfaceFragment.ZOOM_DEFAULT);
						googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
					}
				} else {
					// Without fine location permission, the map keeps its initial camera and the
					// permission_location_2 message is shown.
					getBaseActivity().toast(getString(R.string.permission_location_2), true);
				}
			}
		});
	}

	/**
	 * Suspension and failure are ignored; getLastLocationDirect then returns null while
	 * isConnected is false.
	 */
	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	public MemberMarkerObject getMember(String userId) {
		return members.get(userId);
	}

	/**
	 * 地図を最新状態に更新する。
	 */
	public void update(final Incident incident, MissionModel missionModel) {
		// Skips the update while the fragment is detached, since marker creation needs
		// getActivity().
		if (getActivity() == null) {
			return;
		}
		LogUtil.log("update mission");

		for (Map.Entry<String, MemberMarkerObject> member : members.entrySet()) {
			// Marks every known marker before the pass; the sweep at the end removes each one that
			// still reports isEscaped().
			member.getValue().escape();
		}

		// A mission with no uniqueId refreshes no marker, so the sweep treats every marker as no
		// longer in the mission.
		if (missionModel != null && missionModel.uniqueId != null) {
			// ミッション情報を構築
			String userId = getSetting().getUserId();

			for (final MissionUserInfomationModel person : missionModel.persons) {
				// 自分自身はマーカーに含めない
				if (person.userId.equals(userId)) {
					continue;
				}
				MemberMarkerObject memberMarker = getMember(person.userId);
				if (memberMarker == null) {
					// New markers are created only once the map is ready, so they are added to
					// members after this method returns. The sweep below does not see them, and an
					// update before then asks again: the later callback finds the person added.
					getMapFragment().getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap googleMap) {
							// A second update before this callback runs can queue another request
							// for the same person. This check keeps one marker per user.
							if (getMember(person.userId) != null) {
								return;
							}
							MemberMarkerObject newMarker = new MemberMarkerObject(getActivity(), incident, person);
							newMarker.setupMarker(googleMap);
							// A map shows a new marker; show() hides it without a usable position.
							newMarker.show();

							members.put(newMarker.getUserId(), newMarker);
						}
					});
				} else {
					// マーカーを更新する
					memberMarker.update(incident, person);
					// An existing marker's show() is called only when the member has a known,
					// accurate location.
					if (person.loc != null && !person.loc.inaccuracy) {
						memberMarker.show();
					}
				}
			}
		}

		// 各マーカーの削除処理を行う
		for (Iterator<Map.Entry<String, MemberMarkerObject>> it = members.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, MemberMarkerObject> member = it.next();
			if (member.getValue().isEscaped()) {
				// 削除対象を削除
				member.getValue().remove();
				// Removing through the iterator avoids ConcurrentModificationException while
				// walking members.
				it.remove();
			}
		}
	}

	public boolean isVisibleMarkers() {
		// The comparison is strict: at zoom 16.0 this is false, and at 16.5 it is true.
		return this.lastCameraZoom > MapInterfaceFragment.ZOOM_THRESHOULD;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Records only the zoom, which is the value isVisibleMarkers compares.
		this.lastCameraZoom = cameraPosition.zoom;
	}
}
