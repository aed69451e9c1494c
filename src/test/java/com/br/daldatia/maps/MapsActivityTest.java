package com.br.daldatia.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.activities.MapsActivity;
import com.br.daldatia.activities.MapsSuggestPlaceDialogActivity;
import com.br.daldatia.data.FerramentasKPIDao;
import com.br.daldatia.objects.MarkerInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The map screen under Robolectric: Google's MapFragment is the real one, and without Google's
 * services its map never becomes ready, so the markers themselves are never made. What the app
 * builds around the map is reached directly: the places it reads from the asset, the filter
 * dialog, the info window's texts (from the selected place) and the KPI flag.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private MapsActivity activity;

    @Before
    public void openMap() {
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        idle();
    }

    @Test
    public void thePlacesOfTheAssetAreLoadedWithTheirCategoriesAndTheButtonOpensTheSuggestion() throws Exception {
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.map) instanceof MapFragment);

        List<MarkerInfo> places = places();
        assertEquals(8, places.size());
        int[] categories = new int[places.size()];
        for (int i = 0; i < categories.length; i++)
            categories[i] = places.get(i).getCategory();
        assertEquals("[1, 1, 2, 2, 3, 3, 4, 4]", java.util.Arrays.toString(categories));

        MarkerInfo first = places.get(0);
        assertEquals(-23.5899, first.getLatitude(), 1e-9);
        assertEquals(-46.6801, first.getLongitude(), 1e-9);
        assertEquals("Hospital Modelo Vila Exemplo", first.getName());
        assertEquals("(11) 0000-0001", first.getPhone());
        assertEquals("www.hospital-modelo.example", first.getWebsite());
        assertEquals("", places.get(3).getWebsite());
        // Parsed once: a second call gives the same list.
        assertSame(places, places());

        assertFalse(new FerramentasKPIDao(activity).readKpi().isMapa());
        activity.findViewById(R.id.btn_suggest_place).performClick();
        idle();
        assertTrue(new FerramentasKPIDao(activity).readKpi().isMapa());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsSuggestPlaceDialogActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theFilterOffersTheFourCategoriesAndRemembersTheChoice() {
        AlertDialog dialog = openFilter();
        assertTrue(new FerramentasKPIDao(activity).readKpi().isMapa());
        assertEquals("Mostrar no Mapa", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        ListView rows = dialog.getListView();
        String[] labels = {"Tudo", "Hospitais", "Exames", "Clínicas", "Grupos de Apoio"};
        assertEquals(labels.length, rows.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++)
            assertEquals(labels[i], rows.getAdapter().getItem(i));
        assertEquals(0, rows.getCheckedItemPosition());

        shadowOf(rows).performItemClick(2);
        idle();
        assertFalse(dialog.isShowing());

        // The dialog opens again on the same rows, with the chosen one checked.
        ListView again = openFilter().getListView();
        assertEquals(labels.length, again.getAdapter().getCount());
        assertEquals(2, again.getCheckedItemPosition());
    }

    @Test
    public void theInfoWindowShowsTheSelectedPlacesFieldsEachInItsOwnLine() throws Exception {
        GoogleMap.InfoWindowAdapter adapter = infoWindowAdapter();
        assertNull(adapter.getInfoContents(null));

        List<MarkerInfo> places = places();
        View view = select(adapter, places.get(0));
        assertEquals("HOSPITAL", text(view, R.id.location_category));
        assertEquals(ContextCompat.getColor(activity, R.color.maps_pin_red),
                ((TextView) view.findViewById(R.id.location_category)).getCurrentTextColor());
        assertEquals("Hospital Modelo Vila Exemplo", text(view, R.id.location_name));
        assertEquals(places.get(0).getAddress(), text(view, R.id.location_adress));
        assertEquals("(11) 0000-0001", text(view, R.id.location_phone));
        assertEquals("www.hospital-modelo.example", text(view, R.id.location_website));

        // A place without a website hides that line only.
        view = select(adapter, places.get(3));
        assertEquals("EXAMES", text(view, R.id.location_category));
        assertEquals("(11) 0000-0004", text(view, R.id.location_phone));
        assertEquals(View.VISIBLE, view.findViewById(R.id.location_phone).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.location_website).getVisibility());

        // A place without a phone hides that line only, and the website line shows again.
        view = select(adapter, places.get(7));
        assertEquals("GRUPO DE APOIO", text(view, R.id.location_category));
        assertEquals("Roda de Conversa Juntos", text(view, R.id.location_name));
        assertEquals(View.GONE, view.findViewById(R.id.location_phone).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.location_website).getVisibility());
        assertEquals("www.roda-juntos.example", text(view, R.id.location_website));
    }

    private AlertDialog openFilter() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_filter));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The places the map would pin: MapsActivity.loadMarkersFromAssets (private, no map needed). */
    @SuppressWarnings("unchecked")
    private ArrayList<MarkerInfo> places() throws Exception {
        Method load = MapsActivity.class.getDeclaredMethod("loadMarkersFromAssets");
        load.setAccessible(true);
        return (ArrayList<MarkerInfo>) load.invoke(activity);
    }

    /** The adapter onMapReady gives the map (MapsActivity.MarkerInfoWindowAdapter). */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter() throws Exception {
        Class<?> type = Class.forName(MapsActivity.class.getName() + "$MarkerInfoWindowAdapter");
        Constructor<?> constructor = type.getDeclaredConstructor(MapsActivity.class);
        constructor.setAccessible(true);
        return (GoogleMap.InfoWindowAdapter) constructor.newInstance(activity);
    }

    /**
     * What a tap on a place's pin does before the map asks for its window: it becomes
     * selectedMarker. The window's content comes from it, so no Marker is needed.
     */
    private View select(GoogleMap.InfoWindowAdapter adapter, MarkerInfo place) throws Exception {
        Field selected = MapsActivity.class.getDeclaredField("selectedMarker");
        selected.setAccessible(true);
        selected.set(activity, place);
        View view = adapter.getInfoContents(null);
        idle();
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
