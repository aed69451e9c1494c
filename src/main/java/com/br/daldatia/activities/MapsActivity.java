/*
 * Shows a map of care locations read from a bundled JSON asset, lets the user filter the pins by
 * category, and centres the camera on the user's last known position. Once the map is ready, the
 * activity builds the pins and, if location permission is granted, connects a Google API client.
 * On connection it checks location settings, possibly through a system resolution dialog. It then
 * polls the fused last location on a worker thread. The poll reports back through a main-thread
 * Handler, which either moves the camera to the user or falls back to a fixed position. Marker
 * taps, the filter dialog and the suggest button also record a one-time map-visit flag in the KPI
 * store.
 */
package com.br.daldatia.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.FerramentasKPIDao;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.CommunityDialog;
import com.br.daldatia.ferramentas.IntercomTracker;
import com.br.daldatia.ferramentas.PermissionUtils;
import com.br.daldatia.objects.FerramentasKPI;
import com.br.daldatia.objects.MarkerInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own Google API connection listener and map-ready callback. Its permission,
 * settings-resolution and location-poll steps talk to each other only through the shared fields
 * below, request codes 1 and 2, and the message codes 1 and 2 on the handler.
 */
public class MapsActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
                                                       GoogleApiClient.OnConnectionFailedListener,
                                                       OnMapReadyCallback {

    private static final String TAG = "MapsActivity";
    /**
     * Stays null until location permission is known to be granted, so connectClient and
     * disconnectClient do nothing before then.
     */
    private GoogleApiClient apiClient;
    /**
     * Written by fetchLastLocation on the poll thread and read on the main thread when the handler
     * receives message code 1.
     */
    private Location lastLocation;
    private UiSettings uiSettings;
    private LocationRequest locationRequest;
    /**
     * Set only by fetchLastLocation, and true only when a non-null last location was just read.
     */
    private boolean locationReady = false;
    private Context context;
    private MapFragment mapFragment;
    /**
     * Links each map pin to the data it was built from, so a tapped Marker can be resolved to its
     * name, address and category.
     */
    private HashMap<Marker, MarkerInfo> markerInfos;
    private GoogleMap map;
    private boolean permissionDenied = false;
    /**
     * Starts true and is cleared by the first permission request from onMapReady or
     * fetchLastLocation, so neither asks again during this activity instance.
     */
    private boolean canRequestPermission = true;
    /**
     * The MarkerInfo of the last pin tapped by a user who has at least one stored patient. The
     * info window adapter reads it instead of the Marker passed to it.
     */
    private MarkerInfo selectedMarker;
    /**
     * Index into the filter dialog's choices: 0 shows every pin, and 1 to 4 match the category
     * numbers stored in MarkerInfo.
     */
    private int selectedFilter;
    private ArrayAdapter filterAdapter;
    private Button suggestPlaceButton;
    /**
     * Tracks the state the button is heading to, not its current visibility, so repeated map
     * clicks or marker taps do not restart an animation.
     */
    private boolean suggestButtonVisible = false;
    private SweetAlertDialog loadingDialog;
    /**
     * Cache of the parsed asset, so a second map-ready callback does not read and parse the JSON
     * again.
     */
    private ArrayList<MarkerInfo> markers;
    private Tracker tracker;

    /**
     * Built without an explicit Looper during activity construction, so it is bound to the main
     * thread, and the worker-thread poll can safely trigger camera and UI work through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            boolean handled = true;

            // Every message first closes the progress dialog, whether the poll succeeded, gave up,
            // or the settings dialog was declined.
            setLoadingVisible(false);

            switch (msg.arg1) {
                // Code 1 comes from fetchLastLocation after a non-null location was stored.
                case 1:
                    moveToUserLocation();
                    break;

                // Code 2 comes from the poll after its attempts run out, or from onActivityResult
                // when the user declines the location-settings resolution.
                case 2:
                    // Fallback position when the user's location is unavailable
                    if (map != null) {
                        LatLng defaultLatLng = new LatLng(-23.595933, -46.689886);
                        // Zoom 13 matches the zoom used for the user's own location, so both
                        // outcomes look the same.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 13.0f));
                    }
                    Toast.makeText(context, "Não foi possível encontrar sua localização atual. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;

        }
    });

    /**
     * Sets up the toolbar, the suggest button and the async map load. Location work is not started
     * here; it waits for onMapReady and the permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // Start with the "show everything" choice, matching the full set of pins added by
        // addMarkers.
        selectedFilter = 0;

        DaldatiaUtils.animateStatusAndActionBar(
                context,
                0,
                ContextCompat.getColor(context, R.color.tools_fragment_action_bar),
                0,
                ContextCompat.getColor(context, R.color.tools_fragment_status_bar),
                false);

        suggestPlaceButton = (Button) findViewById(R.id.btn_suggest_place);
        suggestPlaceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                recordMapVisit();

                Intent intent = new Intent(context, MapsSuggestPlaceDialogActivity.class);
                startActivity(intent);

            }
        });

        // The button is in the layout and visible at start, so the flag begins as true to let the
        // first marker tap animate it away.
        suggestButtonVisible = true;

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is invoked later with the map; until then map is null, and moveToUserLocation
        // and the handler's fallback check for that.
        mapFragment.getMapAsync(this);

        // Placeholder so the map is never null before onMapReady; addMarkers replaces it with a
        // fresh map.
        markerInfos = new HashMap<Marker, MarkerInfo>();

        IntercomTracker intercomTracker = new IntercomTracker(this);
        intercomTracker.logViewMap();

        tracker = ((MainApplication) getApplication()).getTracker();

    }

    /**
     * Connects only when a client exists and is neither connecting nor connected, so repeated
     * onStart calls or permission callbacks do not start a second connection.
     */
    private void connectClient() {
        if (apiClient != null) {
            if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                apiClient.connect();
            }
        }

    }

    private void disconnectClient() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("MapsActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a stop and restart this reconnects, which calls onConnected again and so starts a
        // new settings check and location poll.
        connectClient();
    }

    @Override
    protected void onStop() {
        disconnectClient();
        super.onStop();
    }

    /**
     * Requests whatever permissions PermissionUtils.collectPermission added to the list for fine
     * location. The result arrives in onRequestPermissionsResult under the given request code;
     * both callers pass 1.
     */
    public void requestLocationPermission(int requestCode) {
        final List<String> permissionsList = new ArrayList<String>();

        PermissionUtils.collectPermission((MapsActivity) this.context, permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);

        PermissionUtils.requestPermissions(
                this,
                requestCode,
                permissionsList.toArray(new String[permissionsList.size()]),
                false,
                false);
    }

    /**
     * Runs once the map is available. It wires click handling, adds the asset pins, configures
     * gestures and then either starts the API client or asks for location permission.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map space brings the suggest button back after a marker tap hid
                // it.
                showSuggestButton();
            }

        });

        // Pins must be added after map is set, because addMarkers calls map.addMarker for each
        // entry.
        addMarkers(loadMarkersFromAssets());

        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // With no stored patients, a marker tap opens the community dialog instead of
                // selecting the pin, so selectedMarker keeps its previous value.
                PacienteDao pacienteDao = new PacienteDao(context);
                int userCount = pacienteDao.countPacientes();
                if (userCount < 1) {

                    CommunityDialog.showCommunityDialog(context, "acao_abrir_marker_mapa");

                } else {

                    // The KPI is recorded before selectedMarker is set, so the info window that
                    // opens right after this callback sees the newly selected pin.
                    recordMapVisit();

                    selectedMarker = markerInfos.get(marker);
                    hideSuggestButton();

                }

                // Returning false keeps the map's default tap behaviour, which centres the pin and
                // opens its info window through MarkerInfoWindowAdapter.
                return false;
            }
        });

        uiSettings = this.map.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        // Tilt is disabled, while rotate, zoom and scroll gestures stay enabled along with the
        // zoom and compass controls.
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The null check prevents a second client if the map callback ever runs again after
            // one was built.
            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
                connectClient();
            }
        } else if (canRequestPermission) {

            // This line is only reached while the flag is true, so it always becomes false here.
            canRequestPermission = canRequestPermission ? false : true;

            requestLocationPermission(1);

        }

    }

    /**
     * Handles request code 1 from both permission paths. On grant it builds and connects the
     * client exactly as onMapReady does. On denial it defers the explanation dialog to
     * onResumeFragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (apiClient == null) {
                        apiClient = new GoogleApiClient.Builder(this)
                                .addConnectionCallbacks(this)
                                .addOnConnectionFailedListener(this)
                                .addApi(LocationServices.API)
                                .build();
                        connectClient();
                    }
                } else {
                    // The dialog is not shown here. It waits until fragments resume, where a
                    // fragment transaction can be committed.
                    permissionDenied = true;
                }
                break;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (permissionDenied) {
            PermissionUtils.MessageDialog
                    .newInstance(R.string.location_permission_denied, false)
                    .show(getSupportFragmentManager(), "dialog");
            // Reset so the denial dialog appears once per denial and not on every later resume.
            permissionDenied = false;
        }
    }

    /**
     * Request code 2 is the location-settings resolution started in onConnected. RESULT_OK means
     * settings now allow location, so polling starts. Anything else goes straight to the fallback
     * camera position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {

                setLoadingVisible(true);
                new Thread(new LocationPollTask()).start();

            } else {

                // No progress dialog was shown on this path. The handler's dismiss then acts on a
                // null or already closed dialog, and setLoadingVisible's catch absorbs that.
                Message message = new Message();
                message.arg1 = 2;
                handler.sendMessage(message);

            }

        }

    }

    /**
     * Reads the KPI record and writes it back only when the map flag is not yet set, so repeat
     * visits cost a single read. The online flag is cleared in the same write.
     */
    private void recordMapVisit() {

        FerramentasKPIDao kpiDao = new FerramentasKPIDao(context);
        FerramentasKPI ferramentasKPI = kpiDao.readKpi();
        if (!ferramentasKPI.isMapa()) {
            ferramentasKPI.setMapa(true);
            ferramentasKPI.setOnline(false);
            kpiDao.updateKpi(ferramentasKPI);
        }

    }

    /**
     * Requires the map, a successful location read and a stored location. If any of these is
     * missing the camera stays where it is. The my-location layer is enabled only here, after
     * fetchLastLocation has confirmed the fine-location permission.
     */
    private void moveToUserLocation() {

        if (map != null) {
            if (locationReady) {
                if (lastLocation != null) {

                    uiSettings.setMyLocationButtonEnabled(true);

                    map.setMyLocationEnabled(true);

                    LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0f));

                    // Flurry takes floats, so the coordinates lose precision beyond the float
                    // range of digits.
                    FlurryAgent.setLocation((float) lastLocation.getLatitude(), (float) lastLocation.getLongitude());

                }
            }
        }
    }

    /**
     * Asks for high-accuracy updates every 10 s, accepting them as often as every 5 s. It is used
     * only to build the settings check in onConnected; no location updates are requested from it
     * here.
     */
    private void createLocationRequest() {

        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void addMarkers(ArrayList<MarkerInfo> markers) {

        // Starts a new map each call, so pins added by an earlier call are no longer found by the
        // filter or info window.
        markerInfos = new HashMap<Marker, MarkerInfo>();

        for (MarkerInfo info : markers) {
            Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(info.getLatitude(), info.getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(categoryIcon(info.getCategory())))
                            .draggable(false)
            );
            // Keyed by the Marker the map returned, which is the object later handed to click
            // listeners and the info window adapter.
            markerInfos.put(marker, info);
        }

    }

    /**
     * Parses the asset once and reuses the cached list afterwards. An empty cache counts as not
     * loaded, so it is read again.
     */
    private ArrayList<MarkerInfo> loadMarkersFromAssets() {

        if (markers == null || markers.isEmpty()) {
            org.json.simple.JSONArray json = null;
            try (InputStream is = getAssets().open("json/adresses.json")) {
                Gson gson = new Gson();

                // Parsing into a raw JSONArray type makes Gson fill it with its generic map
                // objects, where every JSON number becomes a Double.
                json = (org.json.simple.JSONArray) gson.fromJson(
                        new BufferedReader(
                                new InputStreamReader(is, Charset.defaultCharset())
                        ),
                        new TypeToken<org.json.simple.JSONArray>() {
                        }.getType()
                );
            } catch (IOException e) {

            }

            markers = new ArrayList<MarkerInfo>();
            // Each array element becomes one MarkerInfo, and the list keeps the order of the file.
            for (int i = 0; i < json.size(); i++) {

                com.google.gson.internal.LinkedTreeMap markerObject = (com.google.gson.internal.LinkedTreeMap) json.get(i);

                MarkerInfo dataPoint = new MarkerInfo();

                dataPoint.setLatitude((Double) markerObject.get("latitude"));
                dataPoint.setLongitude((Double) markerObject.get("longitude"));
                // Category comes back as a Double, for example 3.0, and is truncated to the int 3
                // used by the filter and category helpers.
                dataPoint.setCategory((int) ((Double) markerObject.get("category")).doubleValue());
                dataPoint.setAddress(String.valueOf(markerObject.get("address")));
                dataPoint.setName(String.valueOf(markerObject.get("name")));
                dataPoint.setPhone(String.valueOf(markerObject.get("phone")));
                dataPoint.setWebsite(String.valueOf(markerObject.get("website")));

                markers.add(dataPoint);

            }

            return markers;

        } else {

            return markers;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_menu, menu);
        return true;
    }

    /**
     * Handles the filter action with a single-choice dialog that hides or shows pins in place.
     * Every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_filter) {

            recordMapVisit();

            AlertDialog.Builder filterDialogBuilder = new AlertDialog.Builder(context);
            filterDialogBuilder.setTitle("Mostrar no Mapa");

            // The adapter is built once and kept, so reopening the dialog reuses the same five
            // choices in the same order.
            if (filterAdapter == null) {
                filterAdapter = new ArrayAdapter(context, R.layout.dialog_select_single_choice);
                filterAdapter.add("Tudo");
                filterAdapter.add("Hospitais");
                filterAdapter.add("Exames");
                filterAdapter.add("Clínicas");
                filterAdapter.add("Grupos de Apoio");
            }

            // Preselects the last chosen filter, so the dialog opens on the state the map is
            // already showing.
            filterDialogBuilder.setSingleChoiceItems(filterAdapter, selectedFilter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Choices 1 to 4 keep only pins of that category; for example, choice 2 shows
                    // category-2 pins and hides all others. Choice 0, or any other index, makes
                    // every pin visible.
                    if (which > 0 && which <= 4) {
                        for (Map.Entry entry : markerInfos.entrySet()) {
                            MarkerInfo markerInfo = (MarkerInfo) entry.getValue();
                            if (markerInfo.getCategory() == which) {
                                ((Marker) entry.getKey()).setVisible(true);
                            } else {
                                ((Marker) entry.getKey()).setVisible(false);
                            }
                        }
                    } else {
                        for (Iterator iterator = markerInfos.keySet().iterator(); iterator.hasNext(); ) {
                            Marker currentMarker = (Marker) iterator.next();
                            currentMarker.setVisible(true);
                        }
                    }

                    // Stored only after visibility is applied, so the next dialog opens on the
                    // filter that is actually in effect.
                    selectedFilter = which;

                    dialog.dismiss();

                }

            }).show();

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }


    /**
     * Called when the API client connects. It builds the location request and checks it against
     * the device's location settings, then either starts polling or asks the user to change
     * settings. Status codes other than the two handled ones do nothing, so no poll starts and no
     * fallback is shown.
     */
    @Override
    public void onConnected(Bundle bundle) {

        createLocationRequest();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {

                Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        setLoadingVisible(true);
                        new Thread(new LocationPollTask()).start();

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Opens the system dialog; its outcome arrives in onActivityResult
                            // with request code 2.
                            status.startResolutionForResult(MapsActivity.this, 2);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;

                }

            }
        });

    }

    /**
     * Runs on the poll thread. It reads the fused last location and, on success, posts message
     * code 1 so the camera moves on the main thread. A null result only clears locationReady and
     * leaves the retry to LocationPollTask.
     */
    private void fetchLastLocation() {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // The last known location can be null right after settings change or when no fix
            // exists yet, which is why the caller retries.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (lastLocation != null) {

                locationReady = true;
                Message message = new Message();
                message.arg1 = 1;
                handler.sendMessage(message);

            } else {

                locationReady = false;
            }


        } else if (canRequestPermission) {

            canRequestPermission = canRequestPermission ? false : true;

            requestLocationPermission(1);

        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "ConnectionSuspended i = " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "ConnectionFailed\nError Message = " + connectionResult.getErrorMessage());
    }

    /**
     * Retries fetchLastLocation once per second, up to 10 attempts, by calling run again after
     * each sleep. For example, if a location first appears on attempt 3, that call posts code 1
     * and the recursion ends. If all 10 attempts return null, the following call posts code 2,
     * about 10 s after the start.
     */
    class LocationPollTask implements Runnable {

        /**
         * A fresh task is created for each poll, so every poll gets its own budget of 10 attempts.
         */
        private int attempts = 0;

        @Override
        public void run() {

            if (attempts < 10) {

                Log.d(TAG, "GetLocationRunnable, Tentativa = " + (attempts + 1));

                attempts++;

                fetchLastLocation();

                // Checked after fetchLastLocation returns, so a successful read stops the retries.
                if (lastLocation == null) {

                    try {
                        Thread.sleep(1000);
                        run();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } else {

                Message message = new Message();
                message.arg1 = 2;
                handler.sendMessage(message);
            }

        }
    }

    /**
     * Each show builds a new non-cancelable progress dialog, and each hide closes only the most
     * recent one. Exceptions from either branch are caught and ignored, including hiding before
     * any dialog exists.
     */
    private void setLoadingVisible(boolean visible) {

        try {
            if (visible) {

                loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#2d99ec"));
                loadingDialog.setTitleText("Carregando ...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();

            } else {

                loadingDialog.dismiss();

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Label text for categories 1 to 4, the same numbering as the filter choices. Any other value
     * gives an empty label.
     */
    private String categoryName(int category) {

        String categoryString = "";

        switch (category) {
            case 1:
                categoryString = "HOSPITAL";
                break;
            case 2:
                categoryString = "EXAMES";
                break;
            case 3:
                categoryString = "CLÍNICA";
                break;
            case 4:
                categoryString = "GRUPO DE APOIO";
        }

        return categoryString;
    }

    /**
     * Label colour for the info window, using the same colour family as the pin icons. Unknown
     * categories use the accent colour.
     */
    private int categoryColor(int category) {

        int color;

        switch (category) {
            case 1:
                color = ContextCompat.getColor(context, R.color.maps_pin_red);
                break;
            case 2:
                color = ContextCompat.getColor(context, R.color.maps_pin_green);
                break;
            case 3:
                color = ContextCompat.getColor(context, R.color.maps_pin_pink);
                break;
            case 4:
                color = ContextCompat.getColor(context, R.color.maps_pin_purple);
                break;
            default:
                color = ContextCompat.getColor(context, R.color.colorAccent);
        }

        return color;

    }

    /**
     * Pin drawable per category. The default covers category 4 and every unknown value, so each
     * pin gets an icon.
     */
    private int categoryIcon(int category) {

        int icon;

        switch (category) {
            case 1:
                icon = R.drawable.map_pin_vermelho;
                break;
            case 2:
                icon = R.drawable.map_pin_verde;
                break;
            case 3:
                icon = R.drawable.map_pin_rosa;
                break;
            default:
                icon = R.drawable.map_pin_roxo;
        }

        return icon;

    }

    /**
     * Fills the map's default info-window frame with details of selectedMarker. One inflated view
     * is reused for every pin and refilled on each call.
     */
    class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private View infoView = getLayoutInflater().inflate(R.layout.map_info_layout, null);

        public MarkerInfoWindowAdapter() {


        }

        /**
         * Returning null keeps the map's standard frame and asks getInfoContents for the inner
         * content.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // With no selection the adapter returns null, and the map falls back to its own
            // default content.
            if (selectedMarker == null) {
                return null;
            }

            // Hospital is the starting image, so category 1 and any unlisted category keep it.
            int resourceId = R.drawable.mapicon_hospital;

            switch (selectedMarker.getCategory()) {
                case 2:
                    resourceId = R.drawable.mapicon_exame;
                    break;
                case 3:
                    resourceId = R.drawable.mapicon_clinica;
                    break;
                case 4:
                    resourceId = R.drawable.mapicon_gruposapoio;
                    break;
            }

            // The image loads asynchronously, while the map draws the info window as a still
            // snapshot. ThumbnailLoadListener reopens the window once the image is ready, so the
            // picture appears.
            Glide
                    .with(getApplicationContext())

                    .load(Integer.valueOf(resourceId))

                    .error(R.drawable.imagem_indisponivel)

                    .placeholder(R.drawable.ic_launcher)

                    .listener(new ThumbnailLoadListener(marker))

                    .into((ImageView) infoView.findViewById(R.id.location_image));


            TextView textViewCategory = (TextView) infoView.findViewById(R.id.location_category);
            textViewCategory.setText(categoryName(selectedMarker.getCategory()));
            textViewCategory.setTextColor(categoryColor(selectedMarker.getCategory()));

            ((TextView) infoView.findViewById(R.id.location_name)).setText(selectedMarker.getName());

            ((TextView) infoView.findViewById(R.id.location_adress)).setText(selectedMarker.getAddress());

            TextView textViewPhone = (TextView) infoView.findViewById(R.id.location_phone);
            // Phone and website rows are hidden when empty or null, so the reused view does not
            // keep values from the previously shown pin.
            if (selectedMarker.getPhone() != null && !selectedMarker.getPhone().equals("")) {
                textViewPhone.setText(selectedMarker.getPhone());
                textViewPhone.setVisibility(View.VISIBLE);
            } else {
                textViewPhone.setVisibility(View.GONE);
            }

            TextView textViewSite = (TextView) infoView.findViewById(R.id.location_website);
            if (selectedMarker.getWebsite() != null && !selectedMarker.getWebsite().equals("")) {
                textViewSite.setText(selectedMarker.getWebsite());
                textViewSite.setVisibility(View.VISIBLE);
            } else {
                textViewSite.setVisibility(View.GONE);
            }

            return infoView;
        }

    }

    /**
     * Holds the Marker whose info window started the load, so the window can be reopened once
     * Glide finishes.
     */
    private class ThumbnailLoadListener implements RequestListener {
        Marker marker = null;

        ThumbnailLoadListener(Marker marker) {
            this.marker = marker;
        }

        /**
         * Returning false lets Glide go on and show the error drawable in the image view.
         */
        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {

            Log.e(getClass().getSimpleName(), "Error loading thumbnail!");
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {

            // Re-open the info window so it shows the loaded image. The reopened window loads it
            // again, from the memory cache, and that load does not reopen it once more.
            if (!isFromMemoryCache && marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
            return false;
        }
    }

    /**
     * Animates the button back in and marks it visible at once. The view itself becomes visible
     * only when the animation ends.
     */
    private void showSuggestButton() {

        if (suggestPlaceButton != null && !suggestButtonVisible) {

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_up);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    suggestPlaceButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            suggestPlaceButton.startAnimation(animation);
            suggestButtonVisible = true;

        }

    }

    /**
     * Counterpart of showSuggestButton: it clears the flag at once and sets the view to GONE when
     * the hide animation ends.
     */
    private void hideSuggestButton() {

        if (suggestPlaceButton != null && suggestButtonVisible) {

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_down);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    suggestPlaceButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            suggestPlaceButton.startAnimation(animation);
            suggestButtonVisible = false;


        }

    }

    /**
     * Wrapping the base context lets Calligraphy apply its font settings to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
